import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Menu screens of the game. It draws the mode held in cursorY2, reads key masks from keyState and
 * saves to the record store. All state is static.
 */
public final class GameScreen extends GameCanvas implements Runnable, GameConstants
{

    /**
     * Ids follow the order saveRecords first adds the records: 1 for the game state, 2 for the
     * player slots.
     */
    private static final int RECORD_ID = 1;
    private static final int PLAYER_RECORD_ID = 2;

    private static Graphics graphics;
    private static int selectedIndex = -1;
    private static boolean autoDeal;
    private static boolean savedGameExists;
    private static boolean flipped;
    private static boolean betting;
    private static boolean gameOver;
    private static Sprite font;

    private static Sprite bannerSprite;
    public static boolean isRunning;
    private static int gameMode;
    private static long lastTickTime;
    public static int currentPlayer2;
    private static boolean mooch;
    private static long startTime;
    public static Display display;
    public static Graphics screenGraphics;
    /**
     * Game-state record: byte 1 is always 0, bytes 2 and 3 hold betting and gameOver, and byte 89
     * holds savedGameExists. currentPlayer.save and load use the same buffer.
     */
    private static byte[] recordBuffer;
    /**
     * Player-slot record: byte 0 holds autoDeal, followed by the five slots written by saveSlot.
     */
    private static byte[] settingsBuffer;
    private static int phase;
    /**
     * Highlighted row of the current menu.
     */
    private static int clipLeft;
    private static int cursorX;
    private static int cursorY2;
    private static int maxCursor;
    private static int minCursor;
    private static boolean modeChanged;
    private static boolean confirmHeld;
    private static boolean cancelled;
    private static int frameCounter;
    private static int[] handValues;
    private static Image backgroundImage;
    private static int[] pixelBuffer;
    private static short[] minBets;
    private static short[] maxBets;
    private static int keyState;
    private static boolean changed;
    private static int stateValue;
    private static int[] clipRect;
    private static boolean needsRedraw;
    /**
     * Requests a partial redraw of the rows at clipLeft and cursorX.
     */
    private static boolean cursorChanged;
    private static boolean gameOver2;
    private static boolean quitRequested;
    private static Player currentPlayer;
    public static boolean compactLayout;
    private static int gameMode2;
    private static int y;
    private static int pageOffset;
    private static int animStep;
    private static boolean animDirection;
    private static boolean allIn;
    private static int stageIndex;
    private static int barIndex;
    private static boolean allowPrev;
    private static boolean animating;
    private static boolean drawingEnabled;
    private static int lastKey;
    private static boolean exitRequested;
    private static int bulletSpeed;
    private static Image image;
    private static int tickCount;
    private static Player[] players;

    private static boolean saveRecords(boolean flag)
    {
        // While allIn is set, nothing is written, yet callers still see success.
        if (allIn) return true;

        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("MidnightHoldEm", true);
            recordBuffer[1] = 0;
            recordBuffer[2] = betting ? (byte) 1 : 0;
            recordBuffer[3] = gameOver ? (byte) 1 : 0;

            currentPlayer.saveState(recordBuffer);
            // This is written after currentPlayer.save, so this byte wins over anything save puts
            // at index 89. loadRecords reads it after load for the same reason.
            recordBuffer[89] = savedGameExists ? (byte) 1 : 0;

            // Record ids start at 1 in a new store, so the first addRecord creates RECORD_ID, and
            // later saves overwrite it in place.
            if (recordStore.getNumRecords() == 0)
                recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
            else
                recordStore.setRecord(RECORD_ID, recordBuffer, 0, recordBuffer.length);

            if (flag) {
                settingsBuffer[0] = autoDeal ? (byte) 1 : 0;

                for (int i = 0; i < 5; ++i)
                    players[i].saveSlot(settingsBuffer, i);

                // With one record present, this addRecord gets id 2, matching PLAYER_RECORD_ID. It
                // relies on record 1 having been written just above in the same call.
                if (recordStore.getNumRecords() == 1)
                    recordStore.addRecord(settingsBuffer, 0, settingsBuffer.length);
                else
                    recordStore.setRecord(PLAYER_RECORD_ID, settingsBuffer, 0, settingsBuffer.length);
            }

            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    private static boolean loadRecords(boolean flag)
    {
        try
        {
            RecordStore recordStore;
            // An empty store turns both options on and returns false without touching
            // currentPlayer.
            if ((recordStore = RecordStore.openRecordStore("MidnightHoldEm", true)).getNumRecords() == 0) {
                gameOver = true;
                betting = true;
                return false;
            }

            // recordBuffer must be at least as long as the stored record, or getRecord throws and
            // the load returns false.
            recordStore.getRecord(RECORD_ID, recordBuffer, 0);
            betting = recordBuffer[2] == 1;
            gameOver = recordBuffer[3] == 1;
            currentPlayer.loadState(recordBuffer);
            savedGameExists = recordBuffer[89] == 1;

            // Byte 89 decides whether record 2 is read at all, so a store with this flag at 0
            // keeps an old record 2 that is ignored.
            if (flag && savedGameExists) {
                recordStore.getRecord(PLAYER_RECORD_ID, settingsBuffer, 0);
                autoDeal = settingsBuffer[0] == 1;

                for (int i = 0; i < 5; ++i)
                    players[i].loadSlot(settingsBuffer, i);
            }

            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    private static void setMode(int mode)
    {
        modeChanged = mode != 0;
        cursorY2 = mode;
    }

    private static boolean drawOverlay(boolean flag)
    {
        // Draws only when flag is set or a full redraw is pending. The result is always false.
        if (!flag && !needsRedraw) return false;

        fillRectColor(-1, 9, 132, 112, 0);
        drawRectColor(-1, 9, 131, 111, 0xFFFFFF);
        return false;
    }

    private static void toggleOption(int option)
    {
        if (option == 0) {
            flipped = !flipped;
            // Turning it off calls releaseLoader. In gameMode 2, setActiveSlot(3) runs on every
            // toggle.
            if (!flipped) releaseLoader();
            if (gameMode == 2) setActiveSlot(3);
        } else if (option == 1) {
            betting = !betting;
        } else if (option == 2) {
            gameOver = !gameOver;
        }
    }

    private static void drawMenu(int selected)
    {
        // Row i text sits at y 61 + 10i and its 9-pixel bar starts one pixel higher, so row 2
        // spans y 80 to 88.
        fillRectColor(0, 60 + 10 * clipLeft, 130, 9, HIGHLIGHT_COLORS[animStep]);
        if (needsRedraw) {
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(424), 65, 31, Graphics.HCENTER);

            // gameMode 3 hides the last row.
            int rowCount = gameMode == 3 ? 3 : 4;
            for (int i = 0; i < rowCount; ++i) {
                if (selected == i) {
                    font.colorIndex = 4;
                } else {
                    font.colorIndex = 0;
                }
                // on/off text for the first three options
                int textId = 0;
                if (i == 0) {
                    // 430 when the option is set, 431 when it is not.
                    textId = flipped ? 430 : 431;
                } else if (i == 1) {
                    textId = betting ? 430 : 431;
                } else if (i == 2) {
                    textId = gameOver ? 430 : 431;
                }

                if (i == 0 || i == 2 || i == 1) {
                    String string;
                    if (clipLeft == i) {
                        string = new StringBuffer().append("< ").append(getString(textId)).append(" >").toString();
                    } else {
                        string = getString(textId);
                    }                    
                    font.drawText(screenGraphics, string, 128, 61 + 10 * i, Graphics.RIGHT);
                }

                font.drawText(screenGraphics, getString(OPTION_LABELS[i]), 2, 61 + 10 * i, Graphics.LEFT);
            }
            needsRedraw = false;
        } else {
            if (cursorChanged) {
                // removes '< text >'
                int textId = 0;
                if (cursorX == 0) {
                    textId = flipped ? 430 : 431;
                } else if (cursorX == 1) {
                    textId = betting ? 430 : 431;
                } else if (cursorX == 2) {
                    textId = gameOver ? 430 : 431;
                }
                fillRectColor(0, 60 + 10 * cursorX, 130, 9, 0);
                // Repaints the row just left without arrows. If it is the current row, only the
                // highlight is refilled.
                if (cursorX != clipLeft) {
                    font.colorIndex = 0;
                    font.drawText(screenGraphics, getString(OPTION_LABELS[cursorX]), 2, 61 + 10 * cursorX, Graphics.LEFT);
                    if (cursorX == 0 || cursorX == 2 || cursorX == 1) {
                        font.drawText(screenGraphics, getString(textId), 128, 61 + 10 * cursorX, Graphics.RIGHT);
                    }
                } else {
                    fillRectColor(0, 60 + 10 * clipLeft, 130, 9, HIGHLIGHT_COLORS[animStep]);
                }
                cursorChanged = false;
            }

            font.colorIndex = 4;
            font.drawText(screenGraphics, getString(OPTION_LABELS[clipLeft]), 2, 61 + 10 * clipLeft, Graphics.LEFT);
            int textId = 0;
            if (clipLeft == 0) {
                textId = flipped ? 430 : 431;
            } else if (clipLeft == 1) {
                textId = betting ? 430 : 431;
            } else if (clipLeft == 2) {
                textId = gameOver ? 430 : 431;
            }
            if (clipLeft == 0 || clipLeft == 2 || clipLeft == 1) {
                String string = new StringBuffer().append("< ").append(getString(textId)).append(" >").toString();
                // Anchor 8 is Graphics.RIGHT, the same as the full redraw uses.
                font.drawText(screenGraphics, string, 128, 61 + 10 * clipLeft, 8);
            }
        }
        // Row 3 has no value text, and only it shows the second soft key.
        if (clipLeft != 3) {
            setSlots(1, -1);
        } else {
            setSlots(1, 0);
        }
    }

    private static void setSlots(int item1, int item2)
    {
        // soft key labels, -1 for none
        handValues[0] = item1;
        handValues[1] = item2;
    }

    private static void drawSlots2()
    {
        pushClip();
        // Full-screen clip so labels at y 122 are not cut by a narrower clip. popClip restores the
        // previous one.
        setClipRect(0, 0, 130, 130);
        // Skipped until font exists.
        if (font != null) {
            font.colorIndex = 0;
            if (handValues[0] != -1) font.drawText(screenGraphics, getString(SOFT_KEY_LABELS[handValues[0]]), 1, 122, Graphics.LEFT);
            if (handValues[1] != -1) font.drawText(screenGraphics, getString(SOFT_KEY_LABELS[handValues[1]]), 129, 122, Graphics.RIGHT);
        }

        popClip();
    }

    private static void drawConfirm(int id1, int id2, boolean flag)
    {
        if (id1 != -1) {
            bannerSprite.colorIndex = 2;
            bannerSprite.drawTextBlock(screenGraphics, getString(id1), 65, 29, Graphics.HCENTER, 126, 0, -1);
        }

        if (id2 != -1) {
            font.colorIndex = 0;
            font.drawTextBlock(screenGraphics, getString(id2), 65, 65, 3, 126, 0, -1);
        }

        String string = getString(435);
        // A true flag selects the left option (string 435), false the right (437).
        if (flag) string = new StringBuffer().append("> ").append(string).append(" <").toString();
        bannerSprite.colorIndex = flag ? (byte) 2 : 0;
        // x 32 and 98 are about the centres of the two halves of the 130-pixel width. The chosen
        // option gets "> <" and style 2.
        bannerSprite.drawText(screenGraphics, string, 32, 93, 1);
        string = getString(437);
        if (!flag) string = new StringBuffer().append("> ").append(string).append(" <").toString();
        bannerSprite.colorIndex = !flag ? (byte) 2 : 0;
        bannerSprite.drawText(screenGraphics, string, 98, 93, 1);
    }

    private static boolean loadStep(int step)
    {
        switch (step) {
            case 0:
                loadResources("/1");
                break;
            case 1:
                // The bytes must be decoded before clearResources drops them.
                image = Image.createImage(getResourceBytes(3), 0, getResourceBytes(3).length);
                clearResources();
                break;
            case 2:
                // darken the background to a third
                pixelBuffer = new int[13000];
                // The 130x100 band starts at y 15, where drawScreen paints backgroundImage between
                // the white lines at y 14 and 115. 13000 = 130 * 100.
                image.getRGB(pixelBuffer, 0, 130, 0, 15, 130, 100);
                for (int i = 0; i < pixelBuffer.length; i++) {
                    // Alpha has no visible effect, because step 3 draws the buffer with
                    // processAlpha false.
                    int alpha = (pixelBuffer[i] & 0xFF000000) >> 24;
                    int red = (pixelBuffer[i] & 0xFF0000) >> 16;
                    int green = (pixelBuffer[i] & 0x00FF00) >> 8;
                    int blue = (pixelBuffer[i] & 0x0000FF);
                    int alphaDim = alpha / 3;
                    // Each channel is divided by 3 with truncation, e.g. red 0x9C (156) becomes
                    // 0x34 (52).
                    int redDim = red / 3;
                    int greenDim = green / 3;
                    int blueDim = blue / 3;
                    int newValue = alphaDim << 24 | redDim << 16 | greenDim << 8 | blueDim;
                    pixelBuffer[i] = newValue;
                }
                break;
            case 3:
                backgroundImage = Image.createImage(130, 100);
                backgroundImage.getGraphics().drawRGB(pixelBuffer, 0, 130, 0, 0, 130, 100, false);
                // Frees the 52,000-byte buffer once the dimmed image exists. This step needs step
                // 2 to have run first.
                pixelBuffer = null;
                break;
            default:
                break;
        }

        // Steps 4 to 6 do nothing, and only step 7 reports the load as done.
        if (step == 7) {
            return true;
        }
        return false;
    }

    private static void drawScreen()
    {
        if (needsRedraw) {
            // Anchor 20 is TOP | LEFT.
            screenGraphics.drawImage(image, 0, 0, 20);
            screenGraphics.drawImage(backgroundImage, 0, 15, 20);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.fillRect(0, 14, 130, 1);
            screenGraphics.fillRect(0, 115, 130, 1);
        }

        // setMode(0) clears modeChanged, so the main menu never animates its highlight.
        if (modeChanged && animating) {
            // animStep bounces between 1 and 5 and holds each end for two frames, e.g. 4, 5, 5, 4,
            // 3, 2, 1, 1, 2. It starts at 0, so HIGHLIGHT_COLORS needs six entries.
            animStep = animDirection ? animStep + 1 : animStep - 1;
            if (animStep >= 6) {
                --animStep;
                animDirection = false;
            } else if (animStep <= 0) {
                ++animStep;
                animDirection = true;
            }
        }

        if (drawingEnabled) {
            String string;

            switch (cursorY2) {
                // Main menu
                case 0:
                    if (needsRedraw) {
                        bannerSprite.colorIndex = 2;
                        bannerSprite.drawText(screenGraphics, getString(206), 65, 23, 1);

                        for (int i = 0; i < 7; ++i) {
                            if (i >= 7) {
                                font.colorIndex = 0;
                            } else if (clipLeft == i + 1) {
                                font.colorIndex = 4;
                            } else {
                                font.colorIndex = 0;
                            }

                            font.drawText(screenGraphics, getString(MAIN_MENU_LABELS[i]), 65, 41 + 9 * i, 1);
                        }
                    } else if (cursorChanged) {
                        font.colorIndex = 4;
                        // Main menu rows are 1-based: row r uses MAIN_MENU_LABELS[r - 1] at y 41 +
                        // 9(r - 1). Only the new and the previous rows are redrawn.
                        font.drawText(screenGraphics, getString(MAIN_MENU_LABELS[clipLeft - 1]), 65, 41 + 9 * (clipLeft - 1), 1);
                        font.colorIndex = 0;
                        font.drawText(screenGraphics, getString(MAIN_MENU_LABELS[cursorX - 1]), 65, 41 + 9 * (cursorX - 1), 1);
                    }
                    break;
                // Options menu
                case 1:
                    drawMenu(clipLeft);
                    break;
                // Sub menu
                case 2:
                    drawSubMenu(false);
                    break;
                // Instructions screen
                case 3:
                    if (needsRedraw) {
                        bannerSprite.colorIndex = 2;
                        bannerSprite.drawText(screenGraphics, getString(557), 65, 18, 1);
                        if (pageOffset > 0) {
                            bannerSprite.drawText(screenGraphics, "<", 10, 18, 1);
                        }

                        if (pageOffset < 5) {
                            bannerSprite.drawText(screenGraphics, ">", 120, 18, 1);
                        }

                        int i6 = 0;
                        while (i6 < 10) {
                            int i2;
                            // Page p shows ids from 558 + 10p and stops after 617, so pages 0 to 5
                            // hold 60 lines.
                            if ((i2 = 558 + pageOffset * 10 + i6) > 617) {
                                break;
                            }

                            if (i2 == 565) {
                                // Line 565 gets the MIDlet-Version application property appended.
                                string = new StringBuffer().append(getString(565)).append(" ").append(((MIDlet) CMIDlet.instance).getAppProperty("MIDlet-Version")).toString();
                            } else {
                                string = getString(i2);
                            }
                            font.drawText(screenGraphics, string, 65, 28 + font.lineHeight * i6, 1);
                            ++i6;
                        }
                        needsRedraw = false;
                    }
                    break;
                case 4:     
                case 6:
                    if (needsRedraw) {
                        int i2;
                        int i4;
                        if (cursorY2 == 4) {
                            i2 = 408;
                            i4 = 409;
                        } else {
                            i2 = 410;
                            i4 = 411;
                        }
                        drawConfirm(i2, i4, confirmHeld);
                    }
                    break;
                case 5:
                    if (needsRedraw) {
                        drawConfirm(415, 416, confirmHeld);
                    }
                    break;
                case 7:
                    if (needsRedraw) {
                        drawConfirm(417, 418, confirmHeld);
                    }
                    break;
                case 8:
                    // Mode 8 redraws every frame, not only when needsRedraw is set.
                    bannerSprite.colorIndex = 2;
                    bannerSprite.drawText(screenGraphics, getString(417), 65, 29, 1);
                    font.colorIndex = 0;
                    font.drawTextBlock(screenGraphics, getString(419), 65, 65, 3, 122, 0, -1);
                    break;
                case 9:
                    drawBetScreen();
                    break;
                case 11:
                    if (needsRedraw) {
                        drawConfirm(412, gameMode2 == 3 ? 248 : 246, confirmHeld);
                    }
                    break;
            }
        }

        // Both redraw flags are consumed once per frame.
        if (needsRedraw || cursorChanged) {
            needsRedraw = false;
            cursorChanged = false;
        }
    }

    // draws the current page of the selected topic
    private static void drawBetScreen()
    {
        if (!needsRedraw) return;

        bannerSprite.colorIndex = 2;
        bannerSprite.drawText(screenGraphics, getString(TOPIC_TITLES[barIndex]), 65, 18, 1);
        if (pageOffset > 0 || (allowPrev && barIndex > 0)) {
            bannerSprite.drawText(screenGraphics, "<", 10, 18, 1);
        }

        // A topic has maxBets - minBets + 1 pages. With allowPrev, the arrows also cross into
        // neighbouring topics 0 to 4.
        if (pageOffset < maxBets[barIndex] - minBets[barIndex] || (allowPrev && barIndex < 4)) {
            bannerSprite.drawText(screenGraphics, ">", 120, 18, 1);
        }

        font.colorIndex = 0;
        // minBets and maxBets hold the first and last string id of each topic, so the page text id
        // is the first id plus pageOffset.
        font.drawTextBlock(screenGraphics, getString(minBets[barIndex] + pageOffset), 65, 65, 3, 126, 0, -1);
    }

    // flag hides the last row
    private static void drawSubMenu(boolean flag)
    {
        // Row i text sits at y 39 + 9i, with its bar from 38 + 9i.
        fillRectColor(0, 38 + 9 * clipLeft, 130, 9, HIGHLIGHT_COLORS[animStep]);
        if (needsRedraw) {
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(524), 65, 23, Graphics.HCENTER);

            for (int i = 0; i < 7 - (flag ? 1 : 0); ++i) {
                if (clipLeft == i) {
                    font.colorIndex = 4;
                } else {
                    font.colorIndex = 0;
                }
                font.drawText(screenGraphics, getString(SUB_MENU_LABELS[i]), 2, 39 + 9 * i, Graphics.LEFT);
            }
        } else {
            if (cursorChanged) {
                fillRectColor(0, 38 + 9 * cursorX, 130, 9, 0);
                font.colorIndex = 0;
                font.drawText(screenGraphics, getString(SUB_MENU_LABELS[cursorX]), 2, 39 + 9 * cursorX, Graphics.LEFT);
            }
            font.colorIndex = 4;
            font.drawText(screenGraphics, getString(SUB_MENU_LABELS[clipLeft]), 2, 39 + 9 * clipLeft, Graphics.LEFT);
        }
    }

    private static void moveSelection()
    {
        // Masks are tested with bitwise AND, so several can be set at once. Both directions in one
        // frame leave clipLeft unchanged but set cursorX to the row before it.
        if ((keyState & 0x404) != 0) { // previous item
            // cursorX keeps the row being left so the partial redraws can erase its highlight.
            cursorX = clipLeft;
            clipLeft--;
            // Wraps from the first row to the last and back, within minCursor to maxCursor
            // inclusive.
            if (clipLeft < minCursor) {
                clipLeft = maxCursor;
            }
            cursorChanged = true;
        }
        if ((keyState & 0x900) != 0) { // next item
            cursorX = clipLeft;
            clipLeft++;
            if (clipLeft > maxCursor) {
                clipLeft = minCursor;
            }
            cursorChanged = true;
        }
    }

    /**
     * Updates game status based on user input
     */
    private static void updateState()
    {
        if (exitRequested) {
            exitRequested = false;
            // When handleMenuInput2 returns true, the rest of this frame's input is skipped.
            if (handleMenuInput2()) return;
        }

        moveSelection(); // check for cursor shift
        // Most keys force a full redraw of the current screen.
        if ((keyState & 0x1fd74) != 0) {
            needsRedraw = true;
        }
        // 0x2040 moves the confirm choice to the right option and 0x1010 to the left. On the
        // options screen either one flips the current option.
        if ((keyState & 0x2040) != 0) {
            if (cursorY2 == 1) toggleOption(clipLeft);
            confirmHeld = false;
        }
        if ((keyState & 0x1010) != 0) {
            if (cursorY2 == 1) toggleOption(clipLeft);
            confirmHeld = true;
        }
        // back to the main menu
        if ((keyState & 0x8000) != 0) {
            // The switch below runs on the new mode in this same call. In mode 0 that only copies
            // clipLeft into gameMode2, because 0x8000 is not in the select mask 0x14020. Mode 3
            // handles its own back key, mode 9 returns to the sub menu, and modes 7 and 8 reach
            // the options handler at the end of this method.
            if (cursorY2 == 1 || cursorY2 == 2 || cursorY2 == 4 || cursorY2 == 5 || cursorY2 == 6 || cursorY2 == 10 || cursorY2 == 11) {
                clipLeft = 1;
                maxCursor = 7;
                minCursor = 1;
                setMode(0);
                setSlots(-1, 0);
            }
        }
        switch (cursorY2) {
            // main menu
            case 0:
                if ((keyState & 0x14020) != 0) {
                    switch (clipLeft) {
                        case 1:
                        case 2:
                            // 500 chips is the threshold, the same amount mode 11 hands back on
                            // confirm.
                            if (currentPlayer.stored11 < 500) {
                                setMode(11);
                                setSlots(1, 0);
                                break;
                            }
                            gameOver2 = true;
                            // True only for the second main-menu row.
                            compactLayout = clipLeft == 2;
                            setGameState(12);
                            releaseLoader();
                            setActiveSlot(6);
                            setSlots(-1, -1);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            cancelled = true;
                            frameCounter = -1;
                            setSlots(1, 0);
                            if (clipLeft == 4) {    // Options
                                cancelled = true;
                                frameCounter = -1;
                                setSlots(1, 0);
                                clipLeft = 0;
                                maxCursor = 3;
                                minCursor = 0;
                                animating = true;
                                setMode(1);
                                break;
                            }
                            if (clipLeft == 6) {     // Instructions
                                pageOffset = 0;
                                setSlots(1, -1);
                                animating = false;
                                setMode(3);
                                break;
                            }
                            if (clipLeft == 5) {
                                clipLeft = 0;
                                maxCursor = 6;
                                minCursor = 0;
                                animating = true;
                                cancelled = false;
                                setMode(2);
                                setSlots(1, 0);
                            }
                            break;
                        case 7:
                            cancelled = true;
                            confirmHeld = false;
                            frameCounter = -1;
                            animating = false;
                            setMode(5);
                            setSlots(1, 0);
                            break;
                        case 3:
                            // The buy-in is checked before the level, and level % 7 keeps the
                            // index in 0 to 6, e.g. level 8 uses LEVEL_STAKES[1].
                            if (currentPlayer.stored11 < LEVEL_STAKES[currentPlayer.stored0 % 7]) {
                                setMode(11);
                                break;
                            }
                            if (currentPlayer.stored0 >= 7) {
                                cancelled = true;
                                animating = false;
                                frameCounter = -1;
                                setMode(4);
                                setSlots(-1, 0);
                                break;
                            }
                            if (currentPlayer.flagged) {
                                cancelled = true;
                                animating = false;
                                frameCounter = -1;
                                autoDeal = false;
                                setMode(6);
                                setSlots(1, 0);
                                break;
                            }
                            gameOver2 = true;
                            quitRequested = false;
                            // clipLeft is 3 in this branch, so compactLayout is always false here.
                            compactLayout = clipLeft == 2;
                            setGameState(12);
                            releaseLoader();
                            setActiveSlot(6);
                            setSlots(-1, -1);
                            break;
                    }
                }
                // Runs on every main-menu frame. Once mode 11 opens, gameMode2 keeps the row that
                // led there, which picks the mode 11 message.
                gameMode2 = clipLeft;
                return;
            // options
            case 1:
                if ((keyState & 0x14020) != 0) {
                    if (clipLeft == 3) {
                        animating = false;
                        confirmHeld = false;
                        setMode(7);
                        setSlots(1, 0);
                    }
                } else {
                    // Any other key clears confirmHeld, so the 0x1010 keys above never leave it
                    // true on this screen.
                    if (keyState != 0) {
                        confirmHeld = false;
                    }
                }
                return;
            case 2:
                handleMainSelect();
                return;
            // instructions scroller
            case 3:
                if ((keyState & 0x2040) != 0) {
                    ++pageOffset;
                    // Clamped to pages 0 to 5, matching the ids shown on that screen.
                    if (pageOffset == 6) {
                        pageOffset = 5;
                    }
                    confirmHeld = false;
                } else if ((keyState & 0x1010) != 0) {
                    --pageOffset;
                    if (pageOffset < 0) {
                        pageOffset = 0;
                    }
                    confirmHeld = true;
                }

                if ((keyState & 0x8000) != 0) { // back to main menu
                    clipLeft = 1;
                    maxCursor = 7;
                    minCursor = 1;
                    setMode(0);
                    setSlots(-1, 0);
                }
                return;
            case 4:
                if ((keyState & 0x14020) != 0) {
                    // The left option restarts the career at level 0.
                    if (confirmHeld) {
                        currentPlayer.stored0 = 0;
                        currentPlayer.flagged = true;
                        compactLayout = clipLeft == 2;
                        setGameState(12);
                        releaseLoader();
                        setActiveSlot(6);
                        setSlots(-1, -1);
                    } else {
                        clipLeft = 3;
                        maxCursor = 7;
                        minCursor = 1;
                        setMode(0);
                        setSlots(-1, 0);
                    }
                }
                return;
            case 5:
                if ((keyState & 0x14020) != 0) {
                    if (confirmHeld) {
                        // Only record 1 is saved before setGameState(6).
                        saveRecords(false);
                        setGameState(6);
                    } else {
                        clipLeft = 7;
                        maxCursor = 7;
                        minCursor = 1;
                        setMode(0);
                        setSlots(-1, 0);
                    }
                }
                return;
            case 6:
                if ((keyState & 0x14020) != 0) {
                    // The left option sets gameOver2 false and the right sets it true. Both start
                    // from stageIndex 0.
                    if (confirmHeld) {
                        gameOver2 = false;
                    } else {
                        gameOver2 = true;
                    }
                    stageIndex = 0;
                    quitRequested = false;
                    setGameState(12);
                    releaseLoader();
                    setActiveSlot(6);
                    setSlots(-1, -1);
                }
                return;
            case 7:
                if ((keyState & 0x14020) != 0) {
                    if (confirmHeld) {
                        // Only record 1 is rewritten here. Record 2 stays in the store but is
                        // skipped on load because savedGameExists is now false.
                        currentPlayer = null;
                        currentPlayer = new Player(getString(0), 0, false);
                        selectedIndex = -1;
                        autoDeal = false;
                        savedGameExists = false;
                        saveRecords(false); // erase records
                        animating = false;
                        setMode(8);
                        setSlots(1, -1);
                        break;
                    }
                    clipLeft = 0;
                    maxCursor = 3;
                    minCursor = 0;
                    animating = true;
                    setMode(1); // resume options
                    setSlots(1, -1);
                }
                // break rather than return, so modes 7 and 8 reach the back-to-options check after
                // the switch.
                break;
            case 8:
                break;
            case 9:
                updateStakes();
                return;
            case 11:
                if ((keyState & 0x14020) != 0) {
                    if (confirmHeld) {
                        // Exactly the 500 needed to pass the check on the main menu.
                        currentPlayer.stored11 = 500; // give player chips so they can try again
                        gameOver2 = true;
                        compactLayout = clipLeft == 2;
                        gameMode2 = 1;
                        setGameState(12);
                        releaseLoader();
                        setActiveSlot(6);
                        setSlots(-1, -1);
                    } else {
                        clipLeft = 1;
                        maxCursor = 7;
                        minCursor = 1;
                        setMode(0); // main menu
                        setSlots(-1, 0);
                    }
                }
                return;
            default:
                return;
        }

        // back to the options menu
        if ((keyState & 0x8000) != 0) {
            clipLeft = 0;
            maxCursor = 3;
            minCursor = 0;
            animating = true;
            setMode(1);
            setSlots(1, -1);
        }
    }

    private static void updateStakes()
    {
        if ((keyState & 0x2040) != 0) {
            pageOffset++;
            setSlots(1, -1);
            // Past the last page of a topic, allowPrev moves on to page 0 of the next topic, up to
            // index 4; otherwise the last page stays. E.g. minBets 600 and maxBets 602 give pages
            // 0 to 2, so reaching 3 triggers this.
            if (pageOffset == maxBets[barIndex] - minBets[barIndex] + 1) {
                if (allowPrev) {
                    if (barIndex < 4) {
                        barIndex++;
                        pageOffset = 0;
                    } else {
                        pageOffset--;
                    }
                } else {
                    pageOffset--;
                }
            }
            confirmHeld = false;
        } else if ((keyState & 0x1010) != 0) {
            pageOffset--;
            setSlots(1, -1);
            if (pageOffset >= 0) {
                return;
            }
            if (cursorY2 != 9 || !allowPrev) {
                pageOffset = 0;
                return;
            }
            // Going back past page 0 lands on page 0 of the previous topic, not its last page.
            // Topic 0 stays put.
            barIndex--;
            pageOffset = 0;
            if (barIndex < 0) {
                barIndex = 0;
                return;
            }
        } else if ((keyState & 0x8000) != 0) // back to the sub menu
        {
            // gameMode 3 allows one row fewer.
            maxCursor = 6 - (gameMode == 3 ? 1 : 0);
            clipLeft = 0;
            minCursor = 0;
            animating = true;
            setMode(2);
            setSlots(1, 0);
        }
    }
    private static void handleMainSelect()    // submenu selection
    {
        if ((keyState & 0x14020) != 0) {
            switch (clipLeft) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Row 0 opens topic 0 with paging across all five topics. Rows 1 to 5 open
                    // topic clipLeft - 1 alone.
                    if (clipLeft == 0) {
                        barIndex = 0;
                        allowPrev = true;
                    } else {
                        barIndex = clipLeft - 1;
                        allowPrev = false;
                    }
                    setSlots(1, -1);
                    animating = false;
                    pageOffset = 0;
                    setMode(9);
                    break;
                case 6:
                    gameOver2 = false;
                    quitRequested = true;
                    // From here on, saveRecords stops writing and still returns true for as long
                    // as allIn stays set.
                    allIn = true;
                    releaseLoader();
                    setActiveSlot(6);
                    setGameState(3);
                    setSlots(-1, -1);
                    break;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // startTime is refreshed on every press, even when changed makes the key ignored.
        startTime = System.currentTimeMillis();
        int key;

        if (changed) {
            return;
        }
        // Negative key codes are folded to positive before mapping.
        key = keyCodeToMask(Math.abs(keyCode));
        if (pushKey(key, false) != 0) {
            // lastKey keeps only masks within 0x3df and stores -1 for anything else.
            if ((key & 0x3df) != 0) {
                lastKey = key;
            } else {
                lastKey = -1;
            }
            // Handled on the next updateState, which calls handleMenuInput2 first.
            exitRequested = true;
        }
    }

}

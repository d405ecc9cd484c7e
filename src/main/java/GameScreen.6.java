import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen game canvas whose state is held entirely in static fields, so every frame reads and
 * writes the same shared values.
 */
public final class GameScreen extends GameCanvas implements Runnable, GameConstants {

    private static Graphics graphics;
    /**
     * Holds one row per player for the status panel, so playerCount must not exceed 5.
     */
    private static int[] menuRows = new int[5];
    private static boolean amountBoxDrawn;
    private static int selectedIndex = -1;
    private static boolean autoDeal;
    private static boolean betting;
    private static boolean gameOver;
    private static Sprite font;
    private static Sprite bannerSprite;
    private static int stepIndex;
    public static int currentPlayer2;
    private static long animTimer;
    public static Display display;
    public static Graphics screenGraphics;
    private static int cursorX;
    private static int cursorY2;
    private static int maxCursor;
    private static int minCursor;
    private static int countdown;
    private static byte[] byteBufferA;
    private static boolean needsRedraw;
    private static boolean cursorChanged;
    public static boolean compactLayout;
    private static int actionCode;
    private static int currentSubState;
    private static String lastHandName;
    public static int stageNumber;
    private static int stateB;
    private static int ammo;
    private static byte[] byteBufferB;
    private static int[] counters;
    private static int optionIndex;
    private static int scrollY;
    private static int activeUnit;
    private static int messageType;
    private static boolean animPlaying;
    private static boolean awaitingConfirm;
    private static boolean confirmed;
    private static boolean menuTabsShown;
    private static boolean autoCycle;
    private static boolean bossActive;
    private static int cycleIndex;
    private static String hintText;
    private static boolean fastMode;
    private static int counter;
    private static int activeIndex;
    private static int activeSide;
    private static int lastIndex;
    private static int pendingIndex;
    private static int actionType;
    private static int holdDelta;
    private static int drawStep;
    private static int animStep;
    private static int comboCount;
    private static int animFrame2;
    private static Sprite footerSprite;
    private static Sprite iconSprite;
    private static Sprite arrowSprite;
    private static Sprite digitSprite;
    private static Sprite[] cardSprites;
    private static AnimationTrack actionBar;
    private static AnimationTrack[] actionBars;
    private static AnimationTrack bossSprite;
    private static int messageX;
    private static Sprite[] playerSprites;
    private static AnimationTrack[] cursorPanels;
    private static int bulletCount;
    private static boolean[] flagArray;
    private static boolean isFading;
    private static boolean allIn;
    private static int stageIndex;
    private static int cursorY;
    private static int blinkFrame;
    private static int cursorHeight;
    private static boolean showSpeech;
    private static boolean autoFire;
    private static String actionText;
    private static int bustedIndex;
    private static int fieldIndex;
    private static int endLevel;
    private static boolean facingRight;
    private static boolean hasEnteredAction;
    private static boolean hitWall;
    private static long bulletTime;
    private static int cameraX;
    private static boolean challengeMode;
    private static boolean hardMode;
    private static int[] clipBounds = new int[4];
    private static int bonusCounter;
    private static byte playerCount;
    private static int bombCount;
    private static int[] baseScores = new int[5];
    private static int cardOffsetX;
    private static int[] altScores = new int[5];
    private static Player[] players;

    /**
     * Draws one frame in layers. A full repaint runs when flagged, then the overlay for the
     * current actionCode, then the HUD, the boss sprite and the hint box. Full repaints happen
     * only when flagged so that other frames redraw just the clipped regions that changed.
     */
    private static void renderFrame() {
        // challengeMode forces one full pass even while actionCode is 7. It is cleared at once, so
        // it acts only for this frame.
        if (actionCode != 7 || challengeMode) {
            challengeMode = false;
            // && binds tighter than ||, so bossActive alone forces the full repaint whatever
            // needsRedraw, autoCycle, actionCode or currentSubState hold.
            if (needsRedraw && !autoCycle && actionCode != 11 && currentSubState != 11 && actionCode != 5 || bossActive) {
                drawBackground(false, false);
                if (!allIn) {
                    drawSlots();
                }
                if (!animPlaying && currentSubState != 2 && currentSubState != 1) {
                    drawSelectionMarker(-1);
                }
                drawPlayerMarkers();
                drawPlayerIcons();
                drawScores();
                if (!allIn) {
                    drawPlayerPanel();
                }
                if (allIn) {
                    drawItemSlots();
                }
                if (actionCode != 1) {
                    if (actionCode == 5) {
                        drawPlayerStatus(altScores, true);
                    } else {
                        drawPlayerStatus(null, true);
                    }
                }
                // The HUD value here is the sum of the two counters, unlike the later HUD calls,
                // which pass one of them.
                drawHud(cardOffsetX + bombCount);
                if (actionCode != 5 && !bossSprite.active) {
                    font.measure(hintText);
                    pushClip();
                    // The clip's right edge is always 128 whatever the text width. For a 20 px
                    // hint, x = 117 - 20 - 1 = 96 and width = 32, so 96 + 32 = 128.
                    setClipRect(117 - font.textWidth - 1, 10, 10 + font.textWidth + 2, font.textHeight + 1);
                    footerSprite.drawFrame(screenGraphics, 0, 127 - font.textWidth - 6, 14, 0, 0, 0);
                    popClip();
                }
                // Clearing both flags makes the next frames do partial redraws only, until
                // something sets them again.
                needsRedraw = false;
                bossActive = false;
                if (allIn) {
                    // stageIndex + 499 equal to 502 or 522 means stageIndex 3 or 23. Those stages
                    // skip the icon and item redraw.
                    if (stageIndex + 499 != 502 && stageIndex + 499 != 522) {
                        drawPlayerIcons();
                        drawItemSlots();
                    }
                    // stageIndex 12. The portrait box is filled with black (0) before the player
                    // sprite is drawn one pixel inside it.
                    if (stageIndex + 499 == 511) {
                        pushClip();
                        setClipRect(3, 4, 30, 34);
                        fillRectColor(3, 4, 30, 34, 0);
                        playerSprites[activeSide].drawFrame(screenGraphics, 0, 4, 5, 0, 0, 0);
                        popClip();
                    }
                    if (stageIndex + 499 == 522) {
                        drawStatBars();
                    }
                }
            }
        }
        switch (actionCode) {
            case 1:
                if (menuTabsShown) {
                    drawTabMenu(6, -1);
                }
                break;
            case 3:
                // While comboCount is 1, every player's chips and bet are zeroed again on each
                // frame spent in this state.
                if (comboCount == 1) {
                    for (int i = 0; i < playerCount; i++) {
                        players[i].betAmount = 0;
                        players[i].lastCall = 0;
                    }
                }
                if (!autoCycle && !hitWall) {
                    int doneCount = 0;
                    for (int i = 0; i < playerCount; i++) {
                        // A player counts as done with a zero total, or when folded or eliminated.
                        // doneCount >= playerCount - 1 means at most one player is still in.
                        if (players[i].chips == 0 || players[i].isAllIn || players[i].isFolded) {
                            doneCount++;
                        }
                    }
                    if (doneCount >= playerCount - 1) {
                        drawStatBars();
                    }
                    if (messageX >= 65) {
                        if (actionBar != null && actionBar.active) {
                            pushClip();
                            int boxW, boxH;
                            if (compactLayout) {
                                // The clip width depends on whether stageNumber is 2, and the layout
                                // picks both width and height.
                                boxW = stageNumber == 2 ? 69 : 23;
                                boxH = 17;
                            } else {
                                boxW = stageNumber == 2 ? 45 : 15;
                                boxH = 22;
                            }
                            // The clip is limited to the action bar's box, so the background and
                            // HUD repaint only that area before the bar is drawn over it.
                            setClipRect(actionBar.frameRect[0], actionBar.frameRect[1], boxW, boxH);
                            drawBackground(false, false);
                            drawHud(cardOffsetX);
                            actionBar.render(0, 0);
                            actionBar.update();
                            popClip();
                        }
                        if (!actionBar.active) {
                            drawSlots();
                        }
                    }
                    // The result banner needs more than one player still in and stageNumber other
                    // than 1. The text lookup uses stageNumber - 1, so stageNumber must be at least 1.
                    if (doneCount < playerCount - 1 && stageNumber != 1) {
                        pushClip();
                        bannerSprite.measure(getString(GameConstants.RESULT_TEXT_IDS[stageNumber - 1]));
                        setClipRect(0, 45, 130, bannerSprite.textHeight + 1);
                        drawBackground(false, false);
                        drawPlayerIcons();
                        bannerSprite.colorIndex = 0;
                        bannerSprite.drawText(screenGraphics,
                                getString(GameConstants.RESULT_TEXT_IDS[stageNumber - 1]), messageX, 46, 1);
                        popClip();
                    }
                }
                break;
            case 4:
                if (!autoCycle && !players[activeIndex].hasChance
                        && !players[activeIndex].isStuck) {
                    // The confirm dialog covers the play area and returns at once. All post-switch
                    // work (redraw flag, HUD, boss sprite, hint) is skipped while it shows.
                    if (awaitingConfirm) {
                        fillRectColor(-1, 9, 132, 112, 0);
                        drawRectColor(-1, 9, 131, 111, 0xFFFFFF);
                        drawConfirm(25, 20, confirmed);
                        return;
                    }
                    if (counter != 0) {
                        drawTabMenu(counter, -1);
                    }
                }
                break;
            case 5:
                drawMenu();
                break;
            case 6:
                if (!autoCycle && !hitWall && currentSubState == 6) {
                    int bt = -1;
                    if (compactLayout) {
                        // The panel state is read before advance() runs, so the bubble test
                        // further down uses the state from the start of this frame.
                        bt = cursorPanels[activeUnit].spriteIds[0];
                    }
                    if (compactLayout) {
                        if (cursorPanels[activeUnit] != null) {
                            if (cursorPanels[activeUnit].active) {
                                pushClip();
                                // The first clip uses the bounds before move(), so the background
                                // repaint erases the panel's old position. The second clip, after
                                // move(), covers the new one.
                                setClipRect(cursorPanels[activeUnit].frameRect[0],
                                        cursorPanels[activeUnit].frameRect[1],
                                        cursorPanels[activeUnit].frameRect[2],
                                        cursorPanels[activeUnit].frameRect[3]);
                                cursorPanels[activeUnit].computeFrameRect();
                                drawBackground(false, false);
                                drawSlots();
                                drawSelectionMarker(-1);
                                drawPlayerStatus(null, true);
                                drawPlayerMarkers();
                                setClipRect(cursorPanels[activeUnit].frameRect[0],
                                        cursorPanels[activeUnit].frameRect[1],
                                        cursorPanels[activeUnit].frameRect[2],
                                        cursorPanels[activeUnit].frameRect[3]);
                                cursorPanels[activeUnit].render(0, 0);
                                cursorPanels[activeUnit].update();
                                // hasEnteredAction makes the slot switch happen once per action.
                                // State 2, 1 and 0 map to slots 11, 15 and 12. hardMode suppresses
                                // one switch and is then cleared.
                                if (!hasEnteredAction && !autoCycle) {
                                    if (cursorPanels[activeUnit].spriteIds[0] == 2) {
                                        if (!hardMode) {
                                            setActiveSlot(11);
                                        }
                                        hardMode = false;
                                        hasEnteredAction = true;
                                    } else if (cursorPanels[activeUnit].spriteIds[0] == 1) {
                                        if (!hardMode) {
                                            setActiveSlot(15);
                                        }
                                        hardMode = false;
                                        hasEnteredAction = true;
                                    } else if (cursorPanels[activeUnit].spriteIds[0] == 0) {
                                        if (!hardMode) {
                                            setActiveSlot(12);
                                        }
                                        hardMode = false;
                                        hasEnteredAction = true;
                                    }
                                }
                                popClip();
                            } else {
                                needsRedraw = true;
                            }
                        }
                    } else {
                        if (autoFire) {
                            font.measure(getString(GameConstants.BUBBLE_TEXT_IDS[2]));
                            int boxW = font.textWidth + 5;
                            int boxH = font.textHeight + 6;
                            drawRoundRectColors(GameConstants.BUBBLE_X[activeSide] - boxW,
                                    GameConstants.BUBBLE_Y[activeSide] - boxH, boxW, boxH,
                                    GameConstants.BUBBLE_FILL_COLORS[cursorHeight],
                                    GameConstants.BUBBLE_EDGE_COLORS[cursorHeight]);
                            int cornerX;
                            drawCornerIcon(cornerX = activeIndex == 1
                                            ? GameConstants.BUBBLE_X[activeSide] - 20
                                            : GameConstants.BUBBLE_X[activeSide] - 10,
                                    GameConstants.BUBBLE_Y[activeSide] - 1,
                                    (activeSide == 0 || activeSide == 1) ? 1 : 0,
                                    GameConstants.BUBBLE_FILL_COLORS[cursorHeight],
                                    GameConstants.BUBBLE_EDGE_COLORS[cursorHeight]);
                            int pad = 0;
                            // blinkFrame values of 3 and above all use text entry 2.
                            int iconIndex = blinkFrame >= 3 ? 2 : blinkFrame;
                            font.drawText(screenGraphics, getString(GameConstants.BUBBLE_TEXT_IDS[iconIndex]),
                                    GameConstants.BUBBLE_X[activeSide] - boxW + 3,
                                    GameConstants.BUBBLE_Y[activeSide] - boxH + 3, 4);
                        }
                        if (!autoFire && currentSubState == 6
                                && actionBars[activeSide] != null) {
                            if (actionBars[activeSide].active) {
                                int sx;
                                // For sides 2 and 3 the bar extends leftward from bounds[0]. With
                                // bounds[0] = 100 and width 30, the clip starts at x = 70. Those
                                // sides are also drawn with mode 1 below.
                                setClipRect(
                                        sx = activeSide == 2 || activeSide == 3
                                                ? actionBars[activeSide].frameRect[0]
                                                - actionBars[activeSide].frameRect[2]
                                                : actionBars[activeSide].frameRect[0],
                                        actionBars[activeSide].frameRect[1],
                                        actionBars[activeSide].frameRect[2],
                                        actionBars[activeSide].frameRect[3]);
                                actionBars[activeSide].computeFrameRect();
                                drawBackground(false, false);
                                if (!allIn || stageIndex != 18) {
                                    drawSelectionMarker(-1);
                                }
                                drawPlayerMarkers();
                                if (activeIndex == 3 && !compactLayout) {
                                    int prev = activeIndex == 0 ? 4 : activeIndex - 1;
                                    if (!players[prev].isFolded) {
                                        if (players[2].isAllIn) {
                                            cardSprites[2].colorIndex = 1;
                                        } else {
                                            cardSprites[2].colorIndex = 0;
                                        }
                                        cardSprites[2].drawFrame(screenGraphics, 0,
                                                GameConstants.SEAT_SPRITE_X[2], GameConstants.SEAT_SPRITE_Y[2], 1, 0, 0);
                                    }
                                }
                                actionBars[activeSide].render(0,
                                        activeSide == 3 || activeSide == 2 ? 1 : 0);
                                actionBars[activeSide].update();
                                // The full 130x130 screen clip is restored before the panel and
                                // scores are redrawn.
                                setClipRect(0, 0, 130, 130);
                                if (!allIn) {
                                    drawPlayerPanel();
                                    drawPlayerStatus(null, false);
                                }
                                drawScores();
                                setClipRect(0, 0, 130, 130);
                                if (allIn) {
                                    font.colorIndex = 0;
                                    hintText = "" + (GameConstants.STAGE_BASE_VALUES[stageIndex] + cursorY);
                                    font.measure(hintText);
                                    getString(stageIndex + 473);
                                    footerSprite.drawFrame(screenGraphics, 0,
                                            127 - font.textWidth - 6, 14, 0, 0, 0);
                                    drawItemSlots();
                                }
                            } else {
                                needsRedraw = true;
                            }
                        }
                    }
                    // Without compact layout the bubble shows whenever autoFire is off. With
                    // compact layout it shows only for panel states 0 to 2 while currentSubState
                    // is 6.
                    if (!compactLayout && !autoFire
                            || compactLayout
                            && (bt == 0 || bt == 2 || bt == 1)
                            && currentSubState == 6) {
                        Object placeholder = null;
                        String suffix = "";
                        font.colorIndex = 0;
                        int boxW = 0;
                        int boxH = 0;
                        String label;
                        // A custom action reuses actionText and picks the colours by actionType.
                        // Otherwise the label comes from the string table and a fixed colour pair
                        // is used.
                        if (showSpeech) {
                            label = new String(actionText);
                            if (actionType == 2) {
                                // Action types 2 and 5 add a second line with the active player's
                                // chips, for example "$250".
                                suffix = (new StringBuffer()).append("$")
                                        .append(players[activeIndex].betAmount)
                                        .toString();
                                boxW = GameConstants.BUBBLE_FILL_COLORS[0];
                                boxH = GameConstants.BUBBLE_EDGE_COLORS[0];
                            } else if (actionType == 5) {
                                suffix = (new StringBuffer()).append("$")
                                        .append(players[activeIndex].betAmount)
                                        .toString();
                                boxW = GameConstants.BUBBLE_FILL_COLORS[0];
                                boxH = GameConstants.BUBBLE_EDGE_COLORS[0];
                            } else if (actionType == 1) {
                                boxW = GameConstants.BUBBLE_FILL_COLORS[1];
                                boxH = GameConstants.BUBBLE_EDGE_COLORS[1];
                            } else if (actionType == 4 || actionType == 3) {
                                boxW = GameConstants.BUBBLE_FILL_COLORS[2];
                                boxH = GameConstants.BUBBLE_EDGE_COLORS[2];
                            }
                        } else {
                            if (actionType == 2) {
                                label = getString(94);
                                suffix = (new StringBuffer()).append("$")
                                        .append(players[activeIndex].betAmount)
                                        .toString();
                            } else if (actionType == 5) {
                                label = getString(88);
                                suffix = (new StringBuffer()).append("$")
                                        .append(players[activeIndex].betAmount)
                                        .toString();
                            } else if (actionType == 1) {
                                label = getString(76);
                            } else if (actionType == 4) {
                                label = getString(72);
                            } else if (actionType == 3) {
                                label = getString(97);
                            } else {
                                // An unknown actionType has no label. This break leaves the whole
                                // switch, so no bubble is drawn.
                                break;
                            }
                            boxW = 2034791;
                            boxH = 5854945;
                        }
                        font.measure(label);
                        int labelWidth = font.textWidth;
                        font.measure(suffix);
                        if (font.textWidth > labelWidth) {
                            labelWidth = font.textWidth;
                        }
                        // The box width is the wider of label and suffix plus 5. A 30 px label and
                        // a 40 px suffix give 45.
                        labelWidth += 5;
                        font.measure(label);
                        int labelHeight = font.textHeight;
                        // The suffix's height is added only when the suffix is non-empty, so a
                        // one-line bubble stays one line tall. 6 px of padding goes on top.
                        if (suffix.compareTo("") != 0) {
                            font.measure(suffix);
                            labelHeight += font.textHeight;
                        }
                        labelHeight += 6;
                        // Compact layout anchors the bubble at a fixed point (117, 22) instead of
                        // the seat's anchor.
                        int boxX = compactLayout ? 117 : GameConstants.BUBBLE_X[activeSide];
                        int boxY = compactLayout ? 22 : GameConstants.BUBBLE_Y[activeSide];
                        // The left edge is clamped to 0 so the bubble never starts off screen. The
                        // text below uses the same clamped x plus 3.
                        drawRoundRectColors(boxX - labelWidth < 0 ? 0 : boxX - labelWidth,
                                boxY - labelHeight, labelWidth, labelHeight, boxW, boxH);
                        int cornerX;
                        // The corner icon sits near the right end of the box, except for seat
                        // index 1 or compact layout, where it sits 5 px in from the unclamped left
                        // end.
                        drawCornerIcon(cornerX = activeIndex != 1 && !compactLayout
                                        ? boxX - 10
                                        : boxX - labelWidth + 5,
                                boxY - 1,
                                compactLayout
                                        || activeSide == 0 || activeSide == 1
                                        ? 1
                                        : 0,
                                boxW, boxH);
                        font.drawText(screenGraphics, label,
                                (boxX - labelWidth < 0 ? 0 : boxX - labelWidth) + 3,
                                boxY - labelHeight + 3, 4);
                        if (compactLayout) {
                            amountBoxDrawn = false;
                        }
                        if (suffix.compareTo("") != 0) {
                            // font.textHeight here is that of the last string measured, the
                            // suffix. The suffix goes on the second line unless the label is
                            // empty.
                            int suffixY = label.compareTo("") == 0
                                    ? boxY - labelHeight + 3
                                    : boxY - labelHeight + 3 + font.textHeight;
                            font.drawText(screenGraphics, suffix,
                                    (boxX - labelWidth < 0 ? 0 : boxX - labelWidth) + 3,
                                    suffixY, 4);
                        }
                    }
                }
                break;
            case 7:
                if (!autoCycle) {
                    drawIntro();
                }
                break;
            case 8:
                if (isFading) {
                    drawTabMenu(6, -1);
                    break;
                }
                if (currentSubState == 8) {
                    if (compactLayout) {
                        if (!players[activeUnit].isFolded) {
                            if (flagArray[activeUnit]) {
                                iconSprite.drawFrame(screenGraphics, 13, 3, 8, 0);
                                drawIconPair(players[activeUnit].cardSuits[0], 9, 20,
                                        players[activeUnit].cardRanks[0], 9, 10);
                                iconSprite.drawFrame(screenGraphics, 13, 19, 8, 0);
                                drawIconPair(players[activeUnit].cardSuits[1], 25, 20,
                                        players[activeUnit].cardRanks[1], 25, 10);
                                drawSlots();
                            } else {
                                iconSprite.drawFrame(screenGraphics, 15, 3, 8, 0);
                                iconSprite.drawFrame(screenGraphics, 15, 19, 8, 0);
                                font.colorIndex = 3;
                                font.drawText(screenGraphics, getString(8), 18, 21, 3);
                            }
                        }
                    } else {
                        // Only the first playerCount - 1 players are drawn here. flagArray picks
                        // face-up cards or the hidden label, and the second card sits 15 px right
                        // of the first.
                        for (int i = 0; i < playerCount - 1; i++) {
                            if (!players[i].isFolded) {
                                if (flagArray[i]) {
                                    iconSprite.drawFrame(screenGraphics, 13, GameConstants.CARD_X[i],
                                            GameConstants.CARD_Y[i], 0);
                                    drawIconPair(
                                            players[i].cardSuits[0],
                                            GameConstants.CARD_VALUE_X[i],
                                            GameConstants.CARD_VALUE_Y[i],
                                            players[i].cardRanks[0],
                                            GameConstants.CARD_SUIT_X[i], GameConstants.CARD_SUIT_Y[i]);
                                    iconSprite.drawFrame(screenGraphics, 13,
                                            GameConstants.CARD_X[i] + 15, GameConstants.CARD_Y[i], 0);
                                    drawIconPair(
                                            players[i].cardSuits[1],
                                            GameConstants.CARD_VALUE_X[i] + 15,
                                            GameConstants.CARD_VALUE_Y[i],
                                            players[i].cardRanks[1],
                                            GameConstants.CARD_SUIT_X[i] + 15,
                                            GameConstants.CARD_SUIT_Y[i]);
                                } else {
                                    font.colorIndex = 3;
                                    font.drawText(screenGraphics, getString(8),
                                            GameConstants.HIDDEN_LABEL_X[i], GameConstants.HIDDEN_LABEL_Y[i], 4);
                                }
                            }
                        }
                    }
                }
                break;
            case 10:
                drawHud(bombCount);
                for (int i = 0; i < playerCount; i++) {
                    // Each row shows the change since the base score: total minus baseScores for
                    // that player.
                    menuRows[i] = players[i].chips - baseScores[i];
                }
                drawPlayerStatus(menuRows, true);
                break;
            case 11:
                clearScreen();
                // Loading steps run 1 to 8. The digit frame is stepIndex - 1 (0 to 7). The bar
                // percentage uses integer division, so step 3 gives 300 / 8 = 37.
                if (stepIndex > 0 && stepIndex <= 8 && currentSubState == 11 && needsRedraw) {
                    setSlots(-1, -1);
                    clearScreen();
                    digitSprite.drawFrame(screenGraphics, stepIndex - 1, 65, 65, 0, 0, 0);
                    drawLoadingBar(screenGraphics, (stepIndex * 100) / 8);
                }
                break;
            case 14:
                if (!hitWall) {
                    pushClip();
                    bannerSprite.measure(lastHandName);
                    setClipRect(0, 45, 130, bannerSprite.textHeight + 1);
                    drawBackground(false, false);
                    drawPlayerIcons();
                    if (compactLayout) {
                        drawPlayerMarkers();
                        drawPlayerIcons();
                        drawScores();
                    }
                    drawPlayerStatus(null, true);
                    bannerSprite.colorIndex = 0;
                    bannerSprite.drawText(screenGraphics, lastHandName, messageX, 46, 1);
                    popClip();
                }
                break;
            case 15:
                if (currentSubState == 15) {
                    font.colorIndex = 0;
                    font.measure(getString(players[bustedIndex].bonusValue));
                    int slot = players[bustedIndex].distance;
                    int labelW = font.textWidth + 5;
                    int labelH = font.textHeight + 6;
                    // Seats 2 and 3 use sprite mode 1, the same as the leftward-growing action
                    // bars on those sides.
                    if (slot != 3 && slot != 2) {
                        cardSprites[slot].drawFrame(screenGraphics, 0, GameConstants.SEAT_SPRITE_X[slot],
                                GameConstants.SEAT_SPRITE_Y[slot], 0, 0, 0);
                    } else {
                        cardSprites[slot].drawFrame(screenGraphics, 0, GameConstants.SEAT_SPRITE_X[slot],
                                GameConstants.SEAT_SPRITE_Y[slot], 1, 0, 0);
                    }
                    int labelX;
                    // The label's x is clamped at 0, as in the action bubble.
                    if ((labelX = GameConstants.BUBBLE_X[slot] - labelW) < 0) {
                        labelX = 0;
                    }
                    drawRoundRectColors(labelX, GameConstants.BUBBLE_Y[slot] - labelH, labelW, labelH,
                            15012884, 9309710);
                    int cornerX;
                    drawCornerIcon(cornerX = slot == 1 ? GameConstants.BUBBLE_X[slot] - 20 : GameConstants.BUBBLE_X[slot] - 10,
                            GameConstants.BUBBLE_Y[slot] - 1,
                            slot == 0 || slot == 1 ? 1 : 0,
                            15012884, 9309710);
                    font.drawText(screenGraphics, getString(players[bustedIndex].bonusValue),
                            labelX + 3, GameConstants.BUBBLE_Y[slot] - labelH + 3, 4);
                    pushClip();
                    int iconX = GameConstants.SEAT_LABEL_X[slot];
                    font.colorIndex = 3;
                    font.measure(getString(1));
                    // The clip is cut to the measured size of the seat label, so only that text
                    // area is touched.
                    setClipRect(iconX, GameConstants.SEAT_LABEL_Y[slot], font.textWidth, font.textHeight);
                    font.drawText(screenGraphics, getString(1), iconX, GameConstants.SEAT_LABEL_Y[slot], 4);
                    popClip();
                }
                break;
        }
        // When the sub-state differs from actionCode (other than 6), the next frame does a full
        // repaint.
        if (currentSubState != actionCode && currentSubState != 6) {
            needsRedraw = true;
        }
        if (actionCode == 11) {
            // The loading screen (11) gets no HUD, boss sprite or hint overlay.
            return;
        }
        // bonusCounter is reset when autoCycle is on or the current player has folded.
        if (autoCycle || players[currentPlayer2].isAllIn) {
            bonusCounter = 0;
        }
        if (drawMessage()) {
            pushClip();
            setClipRect(0, 0, 130, 130);
            if (!autoCycle) {
                if (allIn) {
                    // Stages 25 and up pass 0 instead of indexing STAGE_BASE_VALUES.
                    drawHud(stageIndex < 25
                            ? GameConstants.STAGE_BASE_VALUES[stageIndex] + cursorY
                            : 0);
                } else if (actionCode == 5) {
                    drawHud(bombCount);
                } else if (actionCode != 10) {
                    drawHud(cardOffsetX);
                } else {
                    font.colorIndex = 2;
                    font.measure(getString(3));
                    setClipRect(127 - font.textWidth, 11, font.textWidth, font.textHeight);
                    font.drawText(screenGraphics, getString(3), 127 - font.textWidth, 11, 4);
                }
            }
            // The bet amount in the top bar appears only on the current player's own turn, and
            // only when counter is 12 or 5.
            if (activeIndex == currentPlayer2 && (counter == 12 || counter == 5)) {
                footerSprite.drawFrame(screenGraphics, 0, 34, 0, 0);
                int chips = players[activeIndex].betAmount;
                String text = (new StringBuffer()).append("$").append(chips).toString();
                font.colorIndex = 2;
                font.drawText(screenGraphics, text, 37, 0, 4);
            }
            popClip();
        }
        if (!autoCycle && actionCode != 11) {
            if (bossSprite.active) {
                // Union of the old and the moved bounds, so the redraw covers both
                System.arraycopy(bossSprite.frameRect, 0, clipBounds, 0, 4);
                bossSprite.computeFrameRect();
                // x and y take the smaller value, the other two entries the larger.
                if (clipBounds[0] > bossSprite.frameRect[0]) {
                    clipBounds[0] = bossSprite.frameRect[0];
                }
                if (clipBounds[1] > bossSprite.frameRect[1]) {
                    clipBounds[1] = bossSprite.frameRect[1];
                }
                if (clipBounds[2] < bossSprite.frameRect[2]) {
                    clipBounds[2] = bossSprite.frameRect[2];
                }
                if (clipBounds[3] < bossSprite.frameRect[3]) {
                    clipBounds[3] = bossSprite.frameRect[3];
                }
                pushClip();
                setClipRect(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
                drawBackground(false, false);
                if (allIn) {
                    drawHud(GameConstants.STAGE_BASE_VALUES[stageIndex] + cursorY);
                } else if (actionCode != 5 && actionCode != 10) {
                    drawHud(cardOffsetX);
                } else {
                    drawHud(bombCount);
                }
                drawSlots();
                bossSprite.render(0, 0);
                bossSprite.update();
                popClip();
            } else if (actionCode != 6) {
                font.measure(hintText);
                pushClip();
                // The right edge again ends at 128: x = 117 - w, width = w + 11.
                setClipRect(117 - font.textWidth, 10, 10 + font.textWidth + 1, font.textHeight + 2);
                drawBackground(false, false);
                font.colorIndex = 2;
                font.drawText(screenGraphics, hintText, 127, 11, 8);
                footerSprite.drawFrame(screenGraphics, 0, 127 - font.textWidth - 6, 14, 0, 0, 0);
                popClip();
            }
            if (facingRight) {
                drawStatBars();
            }
        }
        // This redraw needs compact layout, the current player's turn, at least 6000 ms since
        // bulletTime, and an active panel.
        if (compactLayout && activeIndex == currentPlayer2
                && System.currentTimeMillis() - bulletTime >= 6000L
                && cursorPanels[activeUnit].active) {
            cursorPanels[activeUnit].update();
            pushClip();
            // advance() may have ended the panel. The background is then left as it is and only
            // the panel, scores and markers are redrawn.
            if (cursorPanels[activeUnit].active) {
                // The background repaint is confined to the 60x83 area at (37, 10), then the
                // full-screen clip is restored.
                screenGraphics.setClip(37, 10, 60, 83);
                drawBackground(false, false);
                screenGraphics.setClip(0, 0, 130, 130);
            }
            cursorPanels[activeUnit].render(0, 0);
            drawScores();
            drawPlayerMarkers();
            font.colorIndex = 2;
            font.measure(hintText);
            int textX = 127 - font.textWidth - 10;
            font.drawText(screenGraphics, getString(3), textX, 11, 8);
            popClip();
        }
        if (hitWall) {
            renderMenu();
        }
        if (facingRight) {
            drawStatBars();
        }
    }

}

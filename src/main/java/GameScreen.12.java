import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
    private static Graphics bufferGraphics = null;
    private static Image backImage;
    private static Graphics canvasGraphics;
    private static int[] menuRows = new int[5];
    private static int selectedIndex = -1;
    private static boolean autoDeal;
    private static int[] drawPos = new int[2];
    private static boolean autoPlay;
    private static boolean flipped;
    private static boolean betting;
    private static int scrollOffset;
    private static Sprite font;
    private static Sprite bannerSprite;
    private static Sprite backgroundSprite;
    private static int stepIndex;
    public static int currentPlayer2;
    private static boolean dirty2;
    public static Display display;
    public static Graphics screenGraphics;
    private static int phase;
    private static int clipLeft;
    private static int cursorX;
    private static int cursorY2;
    private static int minCursor;
    private static int keyState;
    private static boolean needsRedraw;
    public static boolean compactLayout;
    private static int gameMode2;
    private static int currentState;
    private static int currentSubState;
    public static int stageNumber;
    private static int ammo;
    private static int[] counters;
    private static boolean hasStarted;
    private static int activeUnit;
    private static int messageType;
    private static boolean animPlaying;
    private static boolean blinkText;
    private static boolean flagB;
    private static boolean finishing;
    private static boolean autoCycle;
    private static String hintText;
    private static boolean flagG;
    private static boolean flagH;
    private static boolean fastMode;
    private static int counter;
    private static int activeIndex;
    private static int activeSide;
    private static int lastIndex;
    private static int colCount;
    private static int actionType;
    private static int lastAction;
    private static int holdDelta;
    private static int drawStep;
    private static int animStep;
    private static String mapName;
    private static String messageText;
    private static int comboCount;
    private static int animFrame2;
    private static Image hudImage;
    private static Sprite footerSprite;
    private static Sprite backgroundSprite2;
    private static Sprite arrowSprites;
    private static Sprite backgroundSprite3;
    private static Sprite[] cardSprites;
    private static Sprite mapSprite;
    private static AnimationTrack[] actionBars;
    private static AnimationTrack bossSprite;
    private static int messageX;
    private static Sprite[] playerSprites;
    private static AnimationTrack[] cursorPanels;
    private static int bulletCount;
    private static int[] hitScript;
    private static boolean extraFlag;
    private static boolean allIn;
    private static int stageIndex;
    private static long lastTickMillis;
    private static boolean canJump;
    private static boolean hasInput;
    private static long deadlineTime;
    private static int ammo2;
    private static int revealFrame;
    private static int blinkPhase;
    private static long blinkToggleMillis;
    private static int cursorHeight;
    private static boolean flagP;
    private static boolean revealAnimating;
    private static long bonusTime;
    private static long blinkMillis;
    private static long lastInputMillis;
    private static long boostTime;
    private static boolean flagT;
    private static int coinCount;
    private static long elapsedD;
    private static int[] introPos;
    private static String introText;
    private static int bustedIndex = -1;
    private static long bustTime;
    private static int auxValue;
    private static int savedValue;
    private static int cachedValue;
    private static int pendingValue;
    private static int storedValue;
    private static int workValue;
    private static int tempValue;
    private static int markValue;
    private static int spareValue;
    private static int selectedSeat;
    private static boolean challengeMode;
    private static int dialogState;
    private static String helpText;
    private static int barIndex;
    private static Image cardImage;
    private static Graphics backBuffer;
    private static String bufferText;
    private static int auxIndex;
    private static int savedIndex;
    private static boolean hasBonus;
    private static Lane[] menuEntries;
    private static byte playerCount;
    private static int bombCount;
    private static int[] baseScores;
    private static int cardOffsetX;
    private static int baseScore;
    private static int bonusMoves;
    private static int[] altScores;
    private static boolean isTurnStarted;
    private static byte currentIndex;
    private static Player[] players;

    private static void updateResults() {
        autoCycle = false;
        selectedSeat = -1;
        // These one-time results are computed only when comboCount is 1. Leaving this screen sets
        // comboCount back to 0.
        if (comboCount == 1) {
            finishing = false;
            if (!allIn) {
                int outCount = 0;
                int lastAlive = -1;
                for (int i = 0; i < playerCount; i++) {
                    if (!players[i].isFolded && !players[i].isAllIn) {
                        players[i].updateState();
                        lastAlive = i;
                    } else {
                        // Players out of the hand get roundState -1 instead of an evaluated rank.
                        players[i].roundState = -1;
                        outCount++;
                    }
                }
                // Bets are collected before baseScores is zeroed, and only then are winnings
                // distributed into baseScores, so this order must be kept.
                resolveShowdown();
                for (int i = 0; i < playerCount; i++) {
                    baseScores[i] = 0;
                }
                distributeTricks();
                if (isTurnStarted) {
                    mapName = getString(37);
                } else if (currentIndex == currentPlayer2) {
                    releaseLoader();
                    setActiveSlot(8);
                    // The thresholds in counters pick the result text. Only a win above
                    // counters[1] sets hasStarted, which makes the banner alternate palettes in
                    // drawMenu.
                    if (baseScores[currentPlayer2] <= counters[0]) {
                        mapName = getString(GameConstants.RESULT_TEXT_IDS[4]);
                        barIndex = 4;
                        hasStarted = false;
                    } else if (baseScores[currentPlayer2] <= counters[1]) {
                        mapName = getString(GameConstants.RESULT_TEXT_IDS[0]);
                        barIndex = 0;
                        hasStarted = false;
                    } else {
                        mapName = getString(GameConstants.RESULT_TEXT_IDS[0]);
                        barIndex = 0;
                        hasStarted = true;
                    }
                    helpText = new StringBuffer().append("$").append(baseScores[currentIndex]).toString();
                    messageX = 65;
                } else {
                    mapName = new StringBuffer().append(players[currentIndex].name).append(" ").append(getString(36)).append(" $")
                            .append(baseScores[currentIndex]).toString();
                    setActiveSlot(9);
                    // The banner starts fully off-screen on the left and slides right by 8 px per
                    // frame until it reaches 65.
                    messageX = -bannerSprite.textWidth;
                }
                messageText = bufferText;
                // Everyone but one is out, so lastAlive wins by default and becomes currentIndex
                // regardless of hand ranks.
                if (outCount == playerCount - 1) {
                    String message;
                    if (currentIndex != currentPlayer2) {
                        message = formatTemplate(getString(336), players[lastAlive].name, "", "", "");
                    } else {
                        message = formatTemplate(getString(337), players[lastAlive].name, "", "", "");
                    }
                    setMessage(message, false, false);
                    messageText = message;
                    isTurnStarted = false;
                    currentIndex = (byte) lastAlive;
                }
                hintText = formatNumber(bombCount);
                font.measure(hintText);
                // Right-aligns the pot text 5 px from x 127. For example, text 30 px wide starts
                // at x 92.
                drawPos[0] = 127 - font.textWidth - 5;
                drawPos[1] = 14;
                bossSprite.start(0, drawPos);
            } else if (allIn) {
                // Only stageIndex 3 (502) and 23 (522) show a special message.
                if (stageIndex + 499 == 502) {
                    mapName = getString(633);
                    messageText = formatTemplate(getString(334), getString(634), getString(635), "", "");
                    setMessage(messageText, false, false);
                } else if (stageIndex + 499 == 522) {
                    mapName = getString(636);
                    messageText = formatTemplate(getString(335), getString(638), getString(639), "", "");
                    setMessage(messageText, false, false);
                }
            }
            if (gameMode2 == 3 && !allIn) {
                autoPlay = true;
                saveRecords(true);
            } else if (!allIn) {
                saveRecords(false);
            }
        }
        // For a local win, one result text is shown per frame until barIndex reaches 5, so
        // RESULT_TEXT_IDS needs indices 0 to 4. drawMenu shows helpText only after that.
        if (currentIndex == currentPlayer2 && !isTurnStarted) {
            if (barIndex < 5) {
                mapName = getString(GameConstants.RESULT_TEXT_IDS[barIndex]);
                barIndex++;
            }
        } else if (messageX >= 65) {
            messageX = 65;
        } else if (messageX < 65) {
            messageX += 8;
        }
        // With no buffered text, the message alternates each frame between plain and prefixed with
        // string 333.
        if (bufferText.compareTo("") == 0) {
            if (blinkText) {
                setMessage(messageText, false, false);
                blinkText = false;
            } else {
                String message;
                setMessage(message = new StringBuffer().append(getString(333)).append("                        ").append(messageText).toString(),
                        true, false);
                blinkText = true;
            }
        }
        // any key apart from bit 0x10000 ends the result screen
        if ((keyState & ~0x10000) != 0) {
            // In the all-in mode the stage advances and the round statistics below are skipped.
            if (allIn) {
                stageIndex++;
                hasInput = false;
                lastTickMillis = System.currentTimeMillis();
                canJump = false;
                hasBonus = true;
                ammo2 = 0;
                setState(4);
                return;
            }
            if (flagG && !players[currentPlayer2].isAllIn) {
                players[currentPlayer2].stored6++;
            }
            if (currentIndex == currentPlayer2) {
                players[currentPlayer2].stored7++;
                if (flagG) {
                    players[currentPlayer2].stored15++;
                    flagG = false;
                }
            }
            if (!players[currentPlayer2].isAllIn) {
                players[currentPlayer2].slotCounts[0]++;
            }
            setSubState(10);
            setActiveSlot(10);
            comboCount = 0;
            hasBonus = true;
        }
    }

    private static void drawIntro() {
        if (cardImage != null) {
            // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so the image ends at (130,130).
            screenGraphics.drawImage(cardImage, 130, 130, 40);
        }
        pushClip();
        mapSprite.drawFrame(screenGraphics, 0, introPos[0], introPos[1], 0, 0, 0);
        footerSprite.drawFrame(screenGraphics, 1, 120, 120, 0);
        // The speech box is shown for 4 seconds after the card finishes sliding in.
        if (flagT && System.currentTimeMillis() - elapsedD < 4000L) {
            introText = font.wrapText(introText, 79);
            font.measure(introText);
            int textH = font.textHeight + 8;
            int textW = font.textWidth + 8;
            // Places the box so its right edge is at x 84 and its bottom at y 70. The extra 8 px
            // is 4 px of padding on each side.
            int x = 84 - textW;
            int y = 70 - textH;
            drawRoundRectColors(x, y, textW, textH, 2034791, 5854945);
            font.colorIndex = 0;
            font.drawText(screenGraphics, introText, x + 4, y + 4, 4);
            drawCornerIcon(x + (textW - 10), y + (textH - 1), 0, 2034791, 5854945);
        }
        popClip();
    }

    private static void drawMenu() {
        int aliveCount = 0;
        for (int i = 0; i < playerCount; i++) {
            if (!players[i].isAllIn && !players[i].isFolded) {
                aliveCount++;
            }
        }
        if (currentSubState == 5) {
            pushClip();
            // A full redraw repaints the whole 130x130 area. Otherwise only the 9 px banner strip
            // is repainted.
            if (needsRedraw) {
                setClipRect(0, 0, 130, 130);
            } else {
                setClipRect(0, 45, 130, 9);
            }
            drawBackground(false, false);
            if (compactLayout) {
                drawPlayerIcons();
            }
            if (comboCount == 1 || animFrame2 == 1 || needsRedraw) {
                if (!compactLayout) {
                    drawPlayerIcons();
                }
                drawPlayerPanel();
                if (allIn) {
                    // stageIndex below 4 shows the fixed row values. Later stages pass null.
                    if (stageIndex + 499 < 503) {
                        menuRows[0] = 187;
                        menuRows[1] = 666;
                        menuRows[2] = 420;
                        menuRows[3] = 53;
                        menuRows[4] = 1355;
                        drawPlayerStatus(menuRows, true);
                    } else {
                        drawPlayerStatus(null, true);
                    }
                } else {
                    drawPlayerStatus(altScores, true);
                }
                if (!allIn) {
                    if (aliveCount != 1) {
                        if (currentSubState == 5) {
                            drawLaneRow(menuEntries);
                        }
                    } else {
                        drawSlots();
                        if (compactLayout) {
                            drawPlayerMarkers();
                        }
                    }
                } else {
                    drawItemSlots();
                    drawStatBars();
                }
                if (players[currentPlayer2].isAllIn || needsRedraw) {
                    drawScores();
                }
                drawHud(bombCount);
                if (currentIndex != currentPlayer2) {
                    byte currentSeat = currentIndex;
                    if (!allIn && !compactLayout) {
                        pushClip();
                        setClipRect(3, 4, 30, 34);
                        fillRectColor(3, 4, 30, 34, 0);
                        playerSprites[currentSeat].drawFrame(screenGraphics, 1, 4, 5, 0, 0, 0);
                        popClip();
                    }
                }
            }
            // && binds tighter than ||: this is either the local player's turn outside compactLayout,
            // or a folded active unit in compactLayout.
            if (!compactLayout && currentIndex == currentPlayer2 || compactLayout && players[activeUnit].isAllIn) {
                pushClip();
                setClipRect(3, 4, 30, 34);
                fillRectColor(3, 4, 30, 34, 0);
                // Cycles frames 10 to 15.
                footerSprite.drawFrame(screenGraphics, 10 + animFrame2 % 6, 18, 21, 0, 0, 0);
                popClip();
            }
            // Flips between 0 and 1 every frame. The banner blinks only while hasStarted is set.
            scrollOffset = scrollOffset == 0 ? 1 : 0;
            bannerSprite.colorIndex = hasStarted ? scrollOffset : 0;
            if (mapName != null) {
                pushClip();
                setClipRect(0, 45, 130, 9);
                bannerSprite.drawText(screenGraphics, mapName, messageX, 46, 1);
                popClip();
            }
            if (currentIndex == currentPlayer2 && barIndex >= 5) {
                bannerSprite.colorIndex = scrollOffset;
                pushClip();
                setClipRect(0, 46 + bannerSprite.textHeight, 130, bannerSprite.textHeight);
                bannerSprite.drawText(screenGraphics, helpText, 65, 46 + bannerSprite.textHeight, 1);
                popClip();
            }
            popClip();
        }
        if (allIn) {
            footerSprite.drawFrame(screenGraphics, 1, 120, 120, 0);
        }
        // Cleared after every draw, except in state 4, where every frame repaints everything.
        needsRedraw = false;
        if (currentState == 4) {
            needsRedraw = true;
        }
    }

    private static void updateBattle(int seat) {
        long currentTimeMillis = System.currentTimeMillis();
        // reveal phase: blink with a shrinking interval, then resolve the pending action
        if (flagP && revealAnimating) {
            if (currentTimeMillis - blinkToggleMillis >= cursorHeight) {
                blinkPhase ^= 1;
                blinkToggleMillis = currentTimeMillis;
                // Each toggle shortens the blink interval by an eighth, so the blinking speeds up:
                // 400, 350, 307 ms. Below 8 the shift gives 0 and the interval stops shrinking.
                cursorHeight -= cursorHeight >> 3;
            }
            if (currentTimeMillis - bonusTime >= 3500L) {
                revealAnimating = false;
                needsRedraw = true;
                showResultBanner(actionType);
            }
            if (currentTimeMillis - blinkMillis >= 583L) {
                revealFrame++;
                blinkMillis = currentTimeMillis;
            }
            // Updated every reveal frame, so the one-second wait below starts counting only after
            // the reveal ends.
            boostTime = currentTimeMillis;
            return;
        }
        boolean blocked = compactLayout ? cursorPanels[activeUnit].active : actionBars[activeSide].active;
        // The pending action resolves only after one second without input, one second after the
        // reveal, and once the relevant panel has stopped playing.
        if (currentTimeMillis - lastInputMillis >= 1000L && currentTimeMillis - boostTime >= 1000L && !blocked) {
            bulletCount++;
            // bulletCount is raised before this check, so only hitScript entries 1 and 2 can play
            // here. Returning leaves the action pending until that panel animation ends.
            if (compactLayout && bulletCount < 3 && hitScript[bulletCount] != -1) {
                drawPos[0] = 37;
                drawPos[1] = 10;
                cursorPanels[activeUnit].start(hitScript[bulletCount], drawPos);
                return;
            }
            if (!allIn) {
                if (actionType != 5 && actionType != 2 && actionType != 4) {
                    if (actionType == 3) {
                        getString(14);
                    } else if (actionType == 1) {
                        getString(15);
                    }
                } else {
                    int count = 0;
                    int prevBaseScore = baseScore;
                    if (actionType == 4) {
                        // A raise brings this seat to baseScore above what activeIndex has already
                        // bet. The new level to match is baseScore itself.
                        players[seat].capBet(baseScore - players[activeIndex].lastCall);
                        count = baseScore;
                    }
                    int gained = players[seat].collectBet(actionType);
                    if (actionType == 2 || actionType == 5) {
                        count = players[seat].lastCall;
                    }
                    cardOffsetX += gained;
                    baseScore = count;
                    if (actionType == 2) {
                        getString(17);
                    } else if (actionType == 5) {
                        getString(18);
                        flagH = true;
                    } else {
                        getString(16);
                    }
                    if (actionType == 5 || actionType == 2) {
                        // bonusMoves is how far the level to match rose. For example, a call from
                        // 20 to 50 gives 30.
                        bonusMoves = baseScore - prevBaseScore;
                    }
                }
            }
            if (allIn) {
                setState(4);
                ammo2++;
                deadlineTime = System.currentTimeMillis();
                return;
            }
            if (activeIndex != lastIndex) {
                // lastIndex moves only on the first action or on actions 2 and 5, so other actions
                // keep the earlier seat as reference.
                if (lastIndex == -1 || actionType == 2 || actionType == 5) {
                    lastIndex = activeIndex;
                }
                if (actionType == 1) {
                    players[activeIndex].isAllIn = true;
                    if (activeIndex == currentPlayer2) {
                        players[currentPlayer2].stored4++;
                        players[currentPlayer2].slotCounts[stageNumber]++;
                    }
                }
                if (flagP) {
                    int count = 0;
                    for (int j = 0; j < playerCount; j++) {
                        if (!players[j].isFolded && !players[j].isAllIn) {
                            count++;
                        }
                    }
                    // Only one player still holds cards: 5 ends the hand. flagB records whether
                    // the local player folded out of it.
                    if (count == 1) {
                        if (players[currentPlayer2].isAllIn) {
                            flagB = true;
                        } else {
                            flagB = false;
                        }
                        messageType = 5;
                    } else {
                        messageType = 4;
                    }
                    // While betting, flagP stays set and messageType is kept.
                    // updateIntroTransition later applies the same reset and moves to this
                    // sub-state.
                    if (betting) {
                        setSubState(7);
                        return;
                    }
                    flagP = false;
                    actionType = 0;
                    counter = 0;
                    lastAction = actionType;
                    ammo = 1;
                    fastMode = true;
                    needsRedraw = true;
                    dialogState = 123456789;
                    selectTeam(activeIndex);
                    setSubState(messageType);
                    return;
                }
                selectTeam(activeIndex);
                // Actions 2 to 5 always continue to sub-state 4. A fold goes to 5 when it leaves a
                // single player, otherwise 4. Action 0 only resets the turn fields.
                if (actionType != 3 && actionType != 4 && actionType != 5 && actionType != 2) {
                    if (actionType == 1) {
                        int count = 0;
                        for (int j = 0; j < playerCount; j++) {
                            if (!players[j].isFolded && !players[j].isAllIn) {
                                count++;
                            }
                        }
                        if (count == 1) {
                            if (players[currentPlayer2].isAllIn) {
                                flagB = true;
                            } else {
                                flagB = false;
                            }
                            setSubState(5);
                        } else {
                            setSubState(4);
                        }
                    }
                } else {
                    setSubState(4);
                }
                lastAction = actionType;
                actionType = 0;
                counter = 0;
                ammo = 1;
                fastMode = true;
                needsRedraw = true;
            }
        }
    }

    private static void updateIntroTransition() {
        if (!flagT && !autoCycle && betting) {
            // Slides in by coinCount and shrinks it by an eighth each frame: 16, 14, 13, 12, 11,
            // 10, 9, 8, 7. Once it reaches 7, 7 >> 3 is 0, so the speed never drops below 7 px.
            if (introPos[0] > 65) {
                if (cardImage == null) {
                    // Built once per intro. It holds the 75x65 part of backImage starting at
                    // (55,65), which is the screen area drawIntro covers when it anchors this
                    // image bottom-right at (130,130).
                    cardImage = Image.createImage(75, 65);
                    backBuffer = cardImage.getGraphics();
                    backBuffer.drawImage(backImage, -55, -65, 0);
                }
                introPos[0] -= coinCount;
                coinCount -= coinCount >> 3;
                return;
            }
            // Snaps to exactly 65 because the last step can overshoot. Then the 4-second bubble
            // timer starts and the speed is reset to 16 for the slide out.
            introPos[0] = 65;
            flagT = true;
            elapsedD = System.currentTimeMillis();
            coinCount = 16;
            return;
        }
        if (System.currentTimeMillis() - elapsedD >= 4000L || autoCycle) {
            // The first frame of the slide out forces a full repaint behind the card.
            if (introPos[0] == 65) {
                needsRedraw = true;
                challengeMode = true;
                renderFrame();
            }
            if (introPos[0] < 130) {
                // The slide out moves at a constant coinCount, since it does not decay here.
                introPos[0] += coinCount;
                return;
            }
            switch (messageType) {
                case 2:
                    needsRedraw = true;
                    flagT = false;
                    coinCount = 16;
                    elapsedD = 0L;
                    introPos[0] = 130;
                    introPos[1] = 65;
                    backBuffer = null;
                    cardImage = null;
                    break;
                case 4:
                // These types also finish the pending turn, mirroring the reset done in
                // updateBattle when not betting.
                case 5:
                case 11:
                    backBuffer = null;
                    cardImage = null;
                    lastAction = actionType;
                    actionType = 0;
                    counter = 0;
                    ammo = 1;
                    fastMode = true;
                    needsRedraw = true;
                    flagT = false;
                    flagP = false;
                    coinCount = 16;
                    elapsedD = 0L;
                    introPos[0] = 130;
                    introPos[1] = 65;
                    selectTeam(activeIndex);
                    break;
                default:
                    break;
            }
            // Reached for every messageType. Only 2, 4, 5 and 11 clear the intro state first.
            setSubState(messageType);
            animPlaying = false;
        }
    }

    private static void decayHealth() {
        int deadCount = 0;
        for (int i = 0; i < playerCount; i++) {
            if (baseScores[i] != 0) {
                int loss;
                // Loses a fifth per frame, at least 1. For example, 23 drops to 19, and 3 drops to
                // 2. bombCount drops by the same amount, so the pot drains as the scores count
                // down.
                if ((loss = baseScores[i] / 5) < 1) {
                    loss = 1;
                }
                baseScores[i] -= loss;
                // A negative score is clamped to 0 without changing bombCount.
                if (baseScores[i] < 0) {
                    baseScores[i] = 0;
                } else {
                    bombCount -= loss;
                }
            }
            if (baseScores[i] <= 0) {
                deadCount++;
            }
        }
        // Ends once every score is 0, or at once on any key apart from 0x10000, which zeroes
        // everything.
        if (deadCount == playerCount || (keyState & ~0x10000) != 0) {
            for (int i = 0; i < playerCount; i++) {
                baseScores[i] = 0;
            }
            bombCount = 0;
            setSubState(1);
            colCount = 1;
        }
    }

    /**
     * Runs one loading step per call to spread the work across frames. Once stepIndex passes 7,
     * every call falls into the default case.
     */
    private static void runSetupStep() {
        if (comboCount == 1) {
            stepIndex = 0;
            return;
        }
        switch (stepIndex) {
            case 0:
                resetKeyState(false);
                setSlots(-1, -1);
                activeUnit = -1;
                selectedSeat = -1;
                // activeUnit becomes the first player not eliminated. The later steps index with
                // it, so at least one such player must exist.
                for (int i = 0; i < playerCount; i++) {
                    if (!players[i].isFolded) {
                        activeUnit = i;
                        break;
                    }
                }
                for (int i = 4; i >= 0; i--) {
                    cardSprites[i] = null;
                }
                // Only the active unit keeps its sprite and panel. All other slots are released
                // before loading.
                for (int i = 0; i < 4; i++) {
                    if (i != activeUnit) {
                        cursorPanels[i] = null;
                        playerSprites[i] = null;
                    }
                }
                arrowSprites = null;
                for (int i = 0; i < 4; i++) {
                    actionBars[i] = null;
                }
                mapSprite = null;
                hudImage = null;
                backgroundSprite = null;
                backgroundSprite3 = null;
                break;
            case 1:
                {
                    playerSprites[activeUnit] = new Sprite();
                    loadResources("/3");
                    break;
                }
            case 2:
                playerSprites[activeUnit].load(getResourceBytes(GameConstants.AVATAR_RESOURCE_IDS[players[activeUnit].index]), 0);
                playerSprites[activeUnit].createFrames(-1, 0, -1, -1, 0);
                break;
            case 3:
                // Needs the sprite prepared in the step before.
                cursorPanels[activeUnit] = new AnimationTrack(playerSprites[activeUnit]);
                break;
            case 4:
                backgroundSprite2 = new Sprite();
                backgroundSprite2.load(getResourceBytes(0), 0);
                backgroundSprite2.createFrames(0, 0, -1, -1, 0);
                break;
            case 5:
                backgroundSprite3 = new Sprite();
                break;
            case 6:
                backgroundSprite3 = new Sprite();
                backgroundSprite3.load(getResourceBytes(1), 0);
                backgroundSprite3.createFrames(0, 0, -1, -1, 0);
                backgroundSprite = new Sprite();
                backgroundSprite.load(getResourceBytes(2), 0);
                break;
            case 7:
                // backgroundSprite is loaded in step 6 and prepared here before clearResources is
                // called.
                backgroundSprite.createFrames(0, 0, -1, -1, 0);
                clearResources();
                break;
            default:
                compactLayout = true;
                setSubState(1);
                resetKeyState(true);
                break;
        }
        stepIndex++;
    }

    private static void updateFinishing() {
        if (finishing) {
            // Second half: the banner slides off to the right, then moves to sub-state 4.
            if (messageX >= 130) {
                setSubState(4);
                finishing = false;
                return;
            }
            messageX += 8;
            return;
        }
        // First half: the banner slides in to 65, then the game enters phase 5.
        if (messageX >= 65) {
            messageX = 65;
            setPhase(5);
            finishing = true;
            return;
        }
        if (messageX < 65) {
            messageX += 8;
        }
    }

    private static void updatePendingPlayer() {
        // Each eliminated player is shown for one second.
        if (System.currentTimeMillis() - bustTime >= 1000L) {
            players[bustedIndex].isDealer = true;
            if (gameMode2 == 3) {
                autoPlay = true;
                saveRecords(true);
            }
            // Scans upward from the last shown index to 4, skipping the local player, so players
            // needs at least 5 entries.
            for (int i = bustedIndex + 1; i < 5; i++) {
                if (players[i].isFolded && !players[i].isDealer && i != currentPlayer2) {
                    bustedIndex = i;
                    bustTime = System.currentTimeMillis();
                    needsRedraw = true;
                    return;
                }
            }
            // Nothing left to show: the timer resets and play returns to sub-state 1.
            bustedIndex = -1;
            bustTime = 0L;
            setSubState(1);
        }
    }
}

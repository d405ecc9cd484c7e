import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas whose state lives entirely in static fields. The state handlers below read keyState
 * as a bit mask and use animFrame2 == 1 to run their setup once, on the first tick of a state.
 */
public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
    private static Graphics bufferGraphics;
    private static int pendingKey = -1;
    private static boolean dirty2;
    private static boolean autoDeal;
    private static boolean started;
    private static Sprite font;
    private static Sprite bannerSprite;
    public static boolean active;
    private static long lastFrameTime;
    private static int stepIndex;
    public static Random random = new Random();
    public static int currentPlayer2;
    private static boolean initialized;
    public static Display display;
    public static Graphics screenGraphics;
    private static int savedBalance;
    private static int tick;
    private static int scrollOffset;
    private static short[] deck;
    private static int keyState;
    private static Sprite cardSprite;
    private static int timer;
    private static boolean needsRedraw;
    private static Player currentPlayer;
    public static boolean compactLayout;
    private static boolean exitRequested2;
    private static int gameMode2;
    private static int currentState;
    private static int menuState;
    private static int menuIndex;
    private static int listTop;
    public static int stageNumber;
    private static int bettingRound;
    private static int ammo;
    private static int optionIndex;
    private static int scrollY;
    private static boolean hasChoice;
    private static int turnIndex;
    private static int potTotal;
    private static boolean awaitingConfirm;
    private static boolean confirmed;
    private static boolean flagZ;
    private static boolean dirty;
    private static int handCount;
    private static boolean flagH;
    private static boolean fastMode;
    private static int counter;
    private static int activeIndex;
    private static int prevIndex;
    private static int lastIndex;
    private static int winnerIndex;
    private static int colCount;
    private static int actionType;
    private static int lastAction;
    private static int holdDelta;
    private static long elapsedB;
    private static boolean showHint;
    private static int animFrame2;
    private static Sprite digitSprite;
    private static Sprite[] playerSprites;
    private static int animFrame;
    private static boolean soundOn;
    private static boolean vibrationOn;
    private static boolean gamePaused;
    private static boolean handOver;
    private static boolean messageShown;
    private static long messageTime;
    private static int delayFrames;
    private static int delayCounter;
    private static boolean musicStarted;
    private static int bonusIndex;
    private static int indexAv;
    private static int[] hintLabelIds = new int[3];
    private static int tableX;
    private static int tableY;
    private static int chipX;
    private static int chipY;
    private static int cursorX;
    private static int cursorY;
    private static int blinkTimer;
    private static int activeUnit;
    private static boolean hasBonus;
    private static int cardOffsetX;
    private static int baseScore;
    private static int bonusMoves;
    private static int minRaise;
    private static Player[] players;

    private static void updateGameState() {
        if (animFrame2 == 1) {
            setSlots(-1, 0);
            players[currentPlayer2].stored3 = 0;
            needsRedraw = true;
            // Runs once on entering the state. In mode 3 every seat is reset to the rank's entry
            // fee before the records are saved.
            if (gameMode2 == 3) {
                if (compactLayout) {
                    Player p0;
                    (p0 = players[0]).index = getCell(GameConstants.OPPONENT_TABLE, currentPlayer.stored0, 0, 4);
                    p0.name = getString(GameConstants.NAME_IDS[p0.index]);
                    p0.description = getString(GameConstants.DESC_IDS[p0.index]);
                    // The variant index is kept below VARIANT_COUNTS for the chosen item, and
                    // lookupInt reads that row.
                    int variantIndex = Math.abs(random.nextInt()) % GameConstants.VARIANT_COUNTS[p0.index];
                    p0.bonusValue = getCell(GameConstants.VARIANT_TABLE, p0.index, variantIndex, 5);
                }
                autoDeal = false;
                currentPlayer.isFolded = false;
                currentPlayer.chips = GameConstants.LEVEL_STAKES[currentPlayer.stored0];

                for (int i = 0; i < 4; i++) {
                    players[i].isFolded = false;
                    players[i].isDealer = false;
                    players[i].chips = GameConstants.LEVEL_STAKES[currentPlayer.stored0];
                }
                saveRecords(true);
            }
            bonusIndex = -1;
        }
        // Mode 3 needs the rank's entry fee. Other modes need 500.
        int minBalance = gameMode2 == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.stored0] : 500;
        // Fire keys are bits 0x10000, 0x4000 and 0x20. The combined mask 0x14020 used elsewhere is
        // the same set.
        if ((keyState & 0x10000) != 0 || (keyState & 0x4000) != 0 || (keyState & 0x20) != 0) {
            if (currentPlayer.stored11 >= minBalance) {
                if (dirty) {
                    if (gameMode2 == 1 || gameMode2 == 2 || gameMode2 == 3 && compactLayout) {
                        if (gameMode2 == 1 || gameMode2 == 3) {
                            compactLayout = false;
                        }
                        releaseImages();
                        setPhase(6);
                        setState(1);
                        setSlots(-1, -1);
                        exitRequested2 = false;
                        savedBalance = currentPlayer.stored11;
                        stepIndex = 0;
                    } else {
                        // The entry fee is taken before moving to state 6.
                        currentPlayer.stored11 -= GameConstants.LEVEL_STAKES[currentPlayer.stored0];
                        setState(6);
                    }
                } else {
                    setGameState(11);
                    setSlots(-1, -1);
                }
            } else {
                gameMode2 = 1;
                compactLayout = false;
                setSlots(-1, -1);
                releaseImages();
                setState(1);
                exitRequested2 = false;
                savedBalance = currentPlayer.stored11;
                stepIndex = 0;
            }
        } else if (keyState != 0 && currentPlayer.stored11 >= minBalance) {
            // Bits 4096 and 16 set dirty, and bits 8192 and 64 clear it. This runs only when the
            // player can afford to continue.
            if (((keyState & 4096) != 0 || (keyState & 16) != 0) && !dirty) {
                dirty = true;
                needsRedraw = true;
            } else if (((keyState & 8192) != 0 || (keyState & 64) != 0) && dirty) {
                dirty = false;
                needsRedraw = true;
            }
        }
    }

    private static void handlePauseInput() {
        if (animFrame2 == 1) {
            setSlots(-1, 0);
        }
        // Any fire key resumes by returning to state 2.
        if ((keyState & 0x10000) != 0 || (keyState & 0x4000) != 0 || (keyState & 0x20) != 0) {
            setSlots(-1, -1);
            setState(2);
        }
    }

    private static void resetStage() {
        if (animFrame2 == 1) {
            needsRedraw = true;
            setSlots(-1, 0);
        }
        if ((keyState & 0x14020) != 0) {
            // optionIndex starts at 0 so that loadStage shows the first entry of UNLOCK_ORDER.
            optionIndex = 0;
            setState(12);
        }
    }

    private static void loadStage() {
        if (animFrame2 == 1) {
            if (playerSprites[0] != null) {
                playerSprites[0] = null;
            }

            if (players[0] != null) {
                removePlayer(0);
            }
            Player p0;
            addPlayer(p0 = new Player());
            players[0].index = GameConstants.UNLOCK_ORDER[optionIndex];
            players[0].name = getString(GameConstants.ITEM_NAME_IDS[GameConstants.UNLOCK_ORDER[optionIndex]]);
            players[0].description = getString(GameConstants.DESC_IDS[GameConstants.UNLOCK_ORDER[optionIndex]]);
            // musicStarted keeps "/3" loaded across repeated entries into state 12. It is cleared
            // once, after the last entry.
            if (!musicStarted) {
                loadResources("/3");
                musicStarted = true;
            }
            playerSprites[0] = new Sprite();
            playerSprites[0].load(getResourceBytes(GameConstants.UNLOCK_IMAGE_IDS[GameConstants.UNLOCK_ORDER[optionIndex]]), 0);

            // Entry 6 is the last one, so it uses the slot layout without the next option.
            if (optionIndex == 6) {
                setSlots(-1, 0);
            } else {
                setSlots(-1, 4);
            }
            needsRedraw = true;
        }
        if ((keyState & 0x14020) != 0) {
            // Re-entering state 12 makes animFrame2 1 again, which rebuilds the player and sprite
            // for the next entry. Entries run 0..6.
            optionIndex++;
            if (optionIndex < 7) {
                removePlayer(0);
                playerSprites[0] = null;
                setState(12);
            } else {
                if (musicStarted) {
                    clearResources();
                    musicStarted = false;
                }

                setGameState(11);
            }
        }
    }

    private static void handleSlotSelect() {
        if (animFrame2 == 1) {
            if (hasChoice) {
                playerSprites[0] = null;
                playerSprites[0] = new Sprite();
                // The resource is opened around the read of the image bytes and closed right
                // after.
                loadResources("/2");
                playerSprites[0].load(getResourceBytes(GameConstants.SLOT_IMAGE_IDS[scrollY]), 0);
                clearResources();
            }
            setSlots(3, 2);
            needsRedraw = true;
        }
        // Both keys mark the shown item unlocked. 0x8000 returns to state 11, and 0x10000 restarts
        // at state 1.
        if ((keyState & 0x8000) != 0) {
            if (hasChoice) {
                currentPlayer.enabledA[scrollY] = true;
            } else {
                currentPlayer.enabledD[scrollY] = true;
            }
            setSlots(-1, -1);
            setGameState(11);
        } else if ((keyState & 0x10000) != 0) {
            if (hasChoice) {
                currentPlayer.enabledA[scrollY] = true;
            } else {
                currentPlayer.enabledD[scrollY] = true;
            }
            if (gameMode2 == 1) {
                compactLayout = false;
            }
            setSlots(-1, -1);
            releaseImages();
            setState(1);
            exitRequested2 = false;
            savedBalance = currentPlayer.stored11;
            stepIndex = 0;
        }
    }

    private static void switchMode() {
        // bonusIndex caches the last handled value so that each phase is set up only once. Setting
        // it to -1 forces the next call to run.
        if (stageNumber == bonusIndex) {
            return;
        }
        bonusIndex = stageNumber;
        switch (stageNumber) {
            case 1:
                computeBlinds();
                dealHoleCards();
                setPhase(14);
                break;
            case 2:
                computeStake();
                dealFlop();
                break;
            case 3:
                computeStake();
                dealTurn();
                break;
            case 4:
                computeStake();
                dealRiver();
                break;
        }
    }

    // Per-street set-up before the flop, turn and river are dealt: the new street starts with no
    // raise counted yet (computeMove hands elapsedTicks to chooseAction as the raise count).
    private static void computeStake() {
        elapsedTicks = 0;
    }

    private static void handleMenuInput() {
        // While a confirmation is open, left and right only pick yes or no. Fire applies the
        // choice and closes it.
        if (awaitingConfirm) {
            if ((keyState & 16) != 0 || (keyState & 4096) != 0) {
                confirmed = true;
                return;
            } else if ((keyState & 64) != 0 || (keyState & 8192) != 0) {
                confirmed = false;
                return;
            } else if ((keyState & 0x4000) != 0 || (keyState & 32) != 0) {
                if (confirmed) {
                    actionType = 1;
                    players[activeIndex].isAllIn = true;
                    if (activeIndex == currentPlayer2) {
                        players[currentPlayer2].stored4++;
                        players[currentPlayer2].slotCounts[stageNumber]++;
                    }
                    flagZ = false;
                } else {
                    actionType = 3;
                }
                awaitingConfirm = false;
                return;
            }
        } else {
            if ((keyState & 4) != 0 || (keyState & 1024) != 0) {
                // Menus with counter 4 or 16 have no column 0, so wrapping stops at 1 instead.
                int firstColumn = (counter == 4 || counter == 16) ? 1 : 0;
                if (colCount == firstColumn) {
                    colCount = 2;
                    return;
                }
                colCount--;
                return;
            } else if ((keyState & 256) != 0 || (keyState & 2048) != 0) {
                if (colCount == 2) {
                    colCount = (counter == 4 || counter == 16) ? 1 : 0;
                    return;
                }
                colCount++;
                return;
            } else if ((keyState & 0x4000) != 0 || (keyState & 32) != 0) {
                // Column 0 is a raise: action 2 for counter 1, action 5 for counters 2 and 3.
                if (colCount == 0) {
                    if (counter == 1) {
                        actionType = 2;
                    } else if (counter == 3 || counter == 2) {
                        actionType = 5;
                    }
                    flagZ = false;
                } else if (colCount == 1) {
                    // Action 4 tops the bet up to baseScore. Example: base 200 and betAmount 50
                    // deduct 150.
                    if (counter == 3 || counter == 4) {
                        actionType = 4;
                        players[activeIndex].capBet(baseScore - players[activeIndex].lastCall);
                        int payout = players[activeIndex].collectBet(actionType);
                        cardOffsetX += payout;
                    } else {
                        actionType = 3;
                    }
                    flagZ = false;
                    hasBonus = true;
                    colCount = 1;
                } else if (colCount == 2) {
                    if (counter == 1 || counter == 2) {
                        // The first choice of column 2 for counters 1 and 2 asks for confirmation.
                        // Once flagZ is set, it acts at once.
                        if (!flagZ) {
                            awaitingConfirm = true;
                            confirmed = false;
                        } else {
                            actionType = 1;
                            players[activeIndex].isAllIn = true;
                            if (activeIndex == currentPlayer2) {
                                players[currentPlayer2].stored4++;
                                players[currentPlayer2].slotCounts[stageNumber]++;
                            }
                            flagZ = false;
                            hasBonus = true;
                        }
                    } else {
                        actionType = 1;
                        players[activeIndex].isAllIn = true;
                        if (activeIndex == currentPlayer2) {
                            players[currentPlayer2].stored4++;
                            players[currentPlayer2].slotCounts[stageNumber]++;
                        }
                        flagZ = false;
                        hasBonus = true;
                    }
                    colCount = 1;
                }
            }
            return;
        }
    }

    private static void handleNumberEntry() {
        Player player;
        // The sum is captured before any key below changes betAmount, and it is what commitTurn
        // reports against.
        int total = (player = players[activeIndex]).betAmount
                + player.lastCall;
        // Counter 12 is typed entry. Each digit key shifts the value one decimal place. Typing 4,
        // 0, 5 gives 405.
        if (counter == 12) {
            // Six digits at most, so the value stays at or below 999999 and cannot overflow an
            // int.
            if (player.pot < 6) {
                if ((keyState & 2) != 0) {
                    player.extraCount = player.extraCount * 10 + 1;
                    player.betAmount = player.extraCount;
                    player.pot++;
                } else if ((keyState & 4) != 0) {
                    player.extraCount = player.extraCount * 10 + 2;
                    player.betAmount = player.extraCount;
                    player.pot++;
                } else if ((keyState & 8) != 0) {
                    player.extraCount = player.extraCount * 10 + 3;
                    player.betAmount = player.extraCount;
                    player.pot++;
                } else if ((keyState & 16) != 0) {
                    player.extraCount = player.extraCount * 10 + 4;
                    player.betAmount = player.extraCount;
                    player.pot++;
                } else if ((keyState & 32) != 0) {
                    player.extraCount = player.extraCount * 10 + 5;
                    player.betAmount = player.extraCount;
                    player.pot++;
                } else if ((keyState & 64) != 0) {
                    player.extraCount = player.extraCount * 10 + 6;
                    player.betAmount = player.extraCount;
                    player.pot++;
                } else if ((keyState & 128) != 0) {
                    player.extraCount = player.extraCount * 10 + 7;
                    player.betAmount = player.extraCount;
                    player.pot++;
                } else if ((keyState & 256) != 0) {
                    player.extraCount = player.extraCount * 10 + 8;
                    player.betAmount = player.extraCount;
                    player.pot++;
                } else if ((keyState & 512) != 0) {
                    player.extraCount = player.extraCount * 10 + 9;
                    player.betAmount = player.extraCount;
                    player.pot++;
                } else if ((keyState & 1) != 0 && player.pot != 0) {
                    player.extraCount *= 10;
                    player.betAmount = player.extraCount;
                    player.pot++;
                }
            }
            if ((keyState & 0x4000) != 0) {
                if (colCount == 0) {
                    player.beginBet();
                    colCount = 1;
                } else if (colCount == 1) {
                    commitTurn(player, total);
                    player.pot = 0;
                    player.extraCount = 0;
                } else if (colCount == 2) {
                    player.pot = 0;
                    player.extraCount = 0;
                    player.betAmount = 0;
                    ammo = 1;
                    setMessage(" ", false, true);
                    activeUnit = 0;
                    needsRedraw = true;
                    fastMode = true;
                    colCount = 1;
                    counter = 0;
                    ammo = 1;
                    actionType = 0;
                }
            } else if ((keyState & 32768) != 0) {
                // Backspace drops the last digit: 405 becomes 40. On an empty value it leaves
                // typed entry by setting counter 5.
                if (player.pot > 0) {
                    player.pot--;
                    player.extraCount /= 10;
                    player.betAmount = player.extraCount;
                } else {
                    needsRedraw = true;
                    setMessage(" ", false, true);
                    counter = 5;
                }
            } else if ((keyState & 1024) != 0) {
                // colCount wraps within 0..2 in both directions.
                if (colCount == 0) {
                    colCount = 2;
                } else {
                    colCount--;
                }
            } else if ((keyState & 2048) != 0) {
                if (colCount == 2) {
                    colCount = 0;
                } else {
                    colCount++;
                }
            }
        } else {
            int newValue;
            // elapsedB is set only when it is zero, so it marks the start of the hold, not the
            // latest press.
            if (elapsedB == 0L) {
                elapsedB = System.currentTimeMillis();
            }
            // after holding for half a second the step grows to the base amount
            if (System.currentTimeMillis() - elapsedB > 500L) {
                // Example: with minRaise 50, the step jumps from holdDelta to 50 after 500 ms.
                holdDelta = minRaise;
            }
            if ((keyState & 4) != 0 || (keyState & 1024) != 0) {
                if (colCount == 0) {
                    colCount = 2;
                } else {
                    colCount--;
                }
            } else if ((keyState & 256) != 0 || (keyState & 2048) != 0) {
                if (colCount == 2) {
                    colCount = 0;
                } else {
                    colCount++;
                }
            } else if ((keyState & 32) != 0 || (keyState & 16384) != 0) {
                if (colCount == 0) {
                    // Increasing beyond maxBet is ignored silently. Decreasing below the minimum
                    // shows a message instead.
                    if ((newValue = player.betAmount + holdDelta) <= player.chips) {
                        player.betAmount = newValue;
                    }
                } else if (colCount == 2) {
                    newValue = player.betAmount - holdDelta;
                    if (actionType == 2) {
                        // Variants 1 and 2 allow minRaise as the lowest amount. Variants 3 and 4
                        // need twice that: minRaise 50 gives 100.
                        if (((bettingRound == 1 || bettingRound == 2)
                                && newValue >= minRaise)
                                || ((bettingRound == 4 || bettingRound == 3)
                                && newValue >= minRaise << 1)) {
                            player.betAmount = newValue;
                        } else {
                            setMessage(
                                    bettingRound == 1 || bettingRound == 2
                                            ? formatTemplate(getString(346), "" + minRaise,
                                            "", "", "")
                                            : formatTemplate(getString(347),
                                            "" + (minRaise << 1), "", "", ""),
                                    false, false);
                            activeUnit = 0;
                        }
                    } else if (newValue >= baseScore + bonusMoves) {
                        player.betAmount = newValue;
                    } else {
                        setMessage(getString(344), false, false);
                        activeUnit = 0;
                    }
                } else if (colCount == 1) {
                    commitTurn(player, total);
                    colCount = 1;
                }
            } else if ((keyState & 262144) != 0) {
                player.pot = 0;
                player.extraCount = 0;
                counter = 12;
                setMessage(getString(342), true, false);
            } else if ((keyState & 524288) != 0) {
                player.beginBet();
                colCount = 1;
            } else if ((keyState & 32768) != 0) {
                player.pot = 0;
                player.extraCount = 0;
                player.betAmount = 0;
                ammo = 1;
                setMessage(" ", false, true);
                needsRedraw = true;
                fastMode = true;
                colCount = 1;
                counter = 0;
                ammo = 1;
                actionType = 0;
            }
        }
    }

    private static void commitTurn(Player player, int total) {
        // Java binds && tighter than ||, so keep the brackets as they are when editing. A value
        // exactly equal to maxBet is always accepted. Otherwise the value must not exceed maxBet
        // and must reach a minimum: baseScore + bonusMoves for action 5, minRaise in variants 1
        // and 2 with action 2, or twice minRaise in variants 3 and 4.
        if ((actionType == 5
                && player.betAmount >= baseScore + bonusMoves
                || (actionType == 2
                && (bettingRound == 1 || bettingRound == 2)
                && player.betAmount >= minRaise
                || (bettingRound == 4 || bettingRound == 3)
                && player.betAmount >= minRaise << 1)
                && player.betAmount <= player.chips)
                && player.betAmount <= player.chips
                || player.betAmount == player.chips) {
            // Read the old base before baseScore is overwritten, so the size of the raise can be
            // measured.
            int previousBase = baseScore;
            int payout = player.collectBet(actionType);
            cardOffsetX += payout;
            baseScore = player.lastCall;
            if (actionType == 5 || actionType == 2) {
                // The raise size becomes the next minimum step. Example: base 100 and a new bet of
                // 300 give bonusMoves 200, so the next raise must reach 300 + 200 = 500.
                bonusMoves = baseScore - previousBase;
            }
            // lastIndex records the first committer of the round and then the latest raiser
            // (actions 2 and 5).
            if (lastIndex == -1 || actionType == 2 || actionType == 5) {
                lastIndex = activeIndex;
            }
            players[activeIndex].cycleCount++;
            selectTeam(activeIndex);
            setSubState(4);
            if (actionType == 2) {
                players[currentPlayer2].stored12++;
            } else if (flagH) {
                players[currentPlayer2].stored14++;
            } else {
                players[currentPlayer2].stored13++;
            }
            // Clear the pending action only after it has been paid and counted. The stats above
            // still read actionType.
            lastAction = actionType;
            actionType = 0;
            ammo = 1;
            counter = 7;
            fastMode = true;
            needsRedraw = true;
            player.pot = 0;
            player.extraCount = 0;
            hasBonus = true;
        } else {
            if (actionType == 2) {
                int minimum = bettingRound != 1 && bettingRound != 2 ? minRaise << 1 : minRaise;
                // total was taken before this key press, as betAmount plus the amount already
                // bet. It decides which rejection message is shown.
                if (total <= minimum) {
                    setMessage(bettingRound == 1 || bettingRound == 2
                            ? formatTemplate(getString(346), "" + minimum, "",
                            "", "")
                            : formatTemplate(getString(347),
                            "" + minimum, "", "", ""), false,
                            false);
                } else {
                    setMessage(getString(345), false, false);
                }
                player.pot = 0;
                player.extraCount = 0;
            } else {
                if (total <= baseScore + bonusMoves) {
                    setMessage(bettingRound == 1 || bettingRound == 2
                            ? formatTemplate(getString(346), ""
                            + (baseScore + bonusMoves), "", "",
                            "")
                            : formatTemplate(
                            getString(347), ""
                                    + (baseScore + bonusMoves),
                            "", "", ""), false, false);
                } else if (total > player.chips) {
                    setMessage(getString(345), false, false);
                } else {
                    setMessage(getString(344), false, false);
                }
                player.pot = 0;
                player.extraCount = 0;
            }
            messageShown = true;
            messageTime = System.currentTimeMillis();
        }
    }

    private static void drawScreenNumber() {
        // dirty2 suppresses all drawing. Below the draw threshold, only the play screen is
        // repainted.
        if (dirty2) {
            return;
        }
        if (delayCounter > delayFrames) {
            switch (menuState) {
                case 1:
                    // Loading animation for steps 1..16. Step 8 gives frame 8 * 7 / 16 = 3 and a
                    // bar at 50%.
                    if (stepIndex > 0 && stepIndex <= 16 && menuState == currentState) {
                        setSlots(-1, -1);
                        clearScreen();
                        // The balance is captured at step 1, so the shown amount stays fixed
                        // during the animation.
                        if (stepIndex == 1) {
                            indexAv = currentPlayer.stored11;
                        }
                        bannerSprite.colorIndex = 2;
                        bannerSprite.drawText(screenGraphics, getString(438), 65, 17, 1);
                        String balanceText = "$" + indexAv;
                        bannerSprite.colorIndex = 1;
                        bannerSprite.drawText(screenGraphics, balanceText, 65,
                                17 + bannerSprite.lineHeight
                                        + 3, 1);
                        int frame = stepIndex * 7 / 16;
                        digitSprite.drawFrame(screenGraphics, frame, 65, 65, 0, 0,
                                0);
                        drawLoadingBar(screenGraphics,
                                stepIndex * 100 / 16);
                    }
                    break;
                case 2:
                    renderFrame();
                    break;
                case 3:
                    renderMenu();
                    break;
                case 4:
                    drawTutorialScreen();
                    break;
                case 5:
                    drawInfoScreen();
                    break;
                case 6:
                    drawStatsScreen();
                    break;
                case 7:
                    drawSummaryScreen();
                    break;
                case 8:
                    drawMessageScreen();
                    break;
                case 9:
                    drawResultScreen();
                    break;
                case 10:
                    drawVenueScreen();
                    break;
                case 11:
                    drawTurnScreen();
                    break;
                case 12:
                    drawRankingScreen();
                    break;
                case 13:
                    drawOptionsScreen();
                    break;
                case 14:
                    drawHelpScreen();
                    break;
                default:
                    break;
            }
            return;
        }
        if (menuState == 2) {
            renderFrame();
        }
    }

    private static void drawHelpScreen() {
        if (needsRedraw) {
            if (currentState == 14) {
                drawBackground(true, true);
                drawOverlay(needsRedraw);
                bannerSprite.colorIndex = 0;
                bannerSprite.drawText(screenGraphics, getString(292), 65, 18, 1);
                font.drawTextBlock(screenGraphics, getString(296), 65, 18 + bannerSprite.lineHeight + 10, 1, 126, 0, -1);
                int lineCount = font.countLines(getString(296));
                // Centres the list between the bottom of the wrapped text and y 112.
                int listY = (27 + bannerSprite.lineHeight + 10 + font.lineHeight * lineCount + 112) >> 1;
                String list = "";
                // Net worth is the balance plus maxBet. An item qualifies only when worth is
                // strictly above its threshold and it is still locked. drawSettingsLoop must use
                // the same test.
                int worth = currentPlayer.stored11 + currentPlayer.chips;
                for (int i = 0; i < 7; i++) {
                    if (worth > GameConstants.ITEM_THRESHOLDS[i] && !currentPlayer.enabledA[i]) {
                        list = new StringBuffer().append(list).append("> ")
                                .append(getString(GameConstants.ITEM_NAME_IDS[i])).append("\n").toString();
                    }
                }

                for (int i = 0; i < 3; i++) {
                    if (worth > GameConstants.BADGE_THRESHOLDS[i] && !currentPlayer.enabledD[i]) {
                        list = new StringBuffer().append(list).append("> ")
                                .append(getString(hintLabelIds[i])).append("\n").toString();
                    }
                }

                list.trim();
                font.drawTextBlock(screenGraphics, list, 12, listY, 6, 126, 0, -1);
            }
        }
    }

    private static void drawSettingsLoop() {
        // If nothing qualifies on entry, the state is left at once without waiting for a key.
        if (animFrame2 == 1) {
            setSlots(-1, 0);
            boolean hasUnlock = false;
            int worth = currentPlayer.stored11 + currentPlayer.chips;
            int i = 0;

            while (i < 7) {
                if (worth > GameConstants.ITEM_THRESHOLDS[i] && !currentPlayer.enabledA[i]) {
                    hasUnlock = true;
                    break;
                }
                i++;
            }
            if (!hasUnlock) {
                int j = 0;

                while (j < 3) {
                    if (worth > GameConstants.BADGE_THRESHOLDS[j] && !currentPlayer.enabledD[j]) {
                        hasUnlock = true;
                        break;
                    }
                    j++;
                }
            }
            if (!hasUnlock) {
                setState(2);
                setSubState(1);
                setSlots(-1, -1);
            }
        }
        // Confirming unlocks every item that the help screen listed, using the same worth and
        // thresholds.
        if ((keyState & 0x14020) != 0) {
            setState(2);
            setSubState(1);
            setSlots(-1, -1);
            int worth = currentPlayer.stored11 + currentPlayer.chips;
            int i = 0;

            while (i < 7) {
                if (worth > GameConstants.ITEM_THRESHOLDS[i] && !currentPlayer.enabledA[i]) {
                    currentPlayer.enabledA[i] = true;
                }
                i++;
            }
            int j = 0;
            while (j < 3) {
                if (worth > GameConstants.BADGE_THRESHOLDS[j] && !currentPlayer.enabledD[j]) {
                    currentPlayer.enabledD[j] = true;
                }
                j++;
            }
        }
    }

    private static void drawPaletteGrid() {
        // Draws two families of 45-degree lines two pixels apart over the 130 x 130 area. A pixel
        // is covered when its x and y have the same parity, which gives a checkerboard. (3,5) is
        // drawn and (3,4) is not.
        screenGraphics.setColor(0x000000);
        int y = 0;
        while (y < 130) {
            screenGraphics.drawLine(0, y, 130, 130 + y);
            y += 2;
        }
        int x = 0;
        while (x < 130) {
            screenGraphics.drawLine(x, 0, 130 + x, 130);
            x += 2;
        }
    }
}

import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All members are static, so every GameScreen shares one game state and the update methods need no
 * instance.
 */
public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
    private static Graphics graphics;
    private static boolean repaint;
    private static boolean autoDeal;
    private static int[] drawPos = new int[2];
    private static boolean autoPlay;
    private static int stepIndex;
    public static Random random = new Random();
    public static int currentPlayer2;
    public static Display display;
    private static int savedBalance;
    private static int minCursor;
    private static int offsetX;
    private static int offsetY;
    private static boolean cancelled;
    private static int frameCounter;
    private static int keyState;
    private static int keyQueueSize;
    private static int countdown;
    private static int clipStackDepth;
    private static int keyRepeatDelay;
    private static boolean needsRedraw;
    private static boolean gameOver2;
    private static boolean quitRequested;
    private static Player currentPlayer;
    public static boolean compactLayout;
    private static boolean exitRequested2;
    private static int gameMode2;
    private static int currentState;
    private static int menuState;
    private static int actionCode;
    private static int currentSubState;
    private static int stateArgument;
    private static int stateTimer;
    private static long stateStartTime;
    private static boolean flashing;
    private static int scrollY;
    private static boolean hasChoice;
    private static int activeUnit;
    private static boolean awaitingConfirm;
    private static boolean autoCycle;
    private static boolean bossActive;
    private static long cycleStartTime;
    private static int cycleIndex;
    private static boolean fastMode;
    private static int counter;
    private static int activeIndex;
    private static int activeSide;
    private static int colCount;
    private static int actionType;
    private static int comboCount;
    private static int animFrame2;
    private static AnimationTrack actionBar;
    private static AnimationTrack[] actionBars;
    private static AnimationTrack bossSprite;
    private static AnimationTrack[] cursorPanels;
    private static boolean allIn;
    private static int stageIndex;
    private static long lastTickMillis;
    private static boolean canJump;
    private static boolean canContinue;
    private static boolean hasInput;
    private static long deadlineTime;
    private static int ammo2;
    private static int cursorY;
    private static int blinkFrame;
    private static int cursorHeight;
    private static int highlightIndex;
    private static int highlightCount;
    private static int selectedIndex;
    private static int selectedCount;
    private static int fieldIndex;
    private static boolean inSubMenu;
    private static int subOption;
    private static int delayFrames;
    private static int delayCounter;
    private static int bonusTimer;
    private static boolean exitRequested;
    private static boolean hitWall;
    private static int bonusLevel;
    private static int returnState;
    private static long bulletTime;
    private static int bulletDelay;
    private static int musicTrack;
    private static int effectTimer;
    private static boolean hasBonus;
    private static Player[] players;

    private static void updateState2() {
        // While menuState is 3 and the requested state is 1, the delay and switch are skipped.
        // State 3 keeps running handleKeys until another state is requested.
        if (currentState != 1 || menuState != 3) {
            if (menuState == 2 || menuState == 4) {
                // Effects keep updating during the hold while the shown state is 2 or 4.
                updateMessage();
            }
            // hold the current state for a few frames before switching to the requested one
            if (delayCounter <= delayFrames) {
                delayCounter++;
                return;
            }
            // animFrame2 grows by one on every frame past the delay. The handlers below do their
            // one-off entry work when it equals 1.
            animFrame2++;
            // Once delayCounter passes delayFrames, this runs on every frame. In state 2 it also
            // overwrites actionCode from currentSubState each frame, so a sub-state assigned
            // directly, without currentSubState, lasts only one frame.
            menuState = currentState;
            if (menuState == 2) {
                comboCount++;
                actionCode = currentSubState;
            }
        }
        // menuState values outside 1 to 14 do nothing.
        switch (menuState) {
            case 1: runStateMachine(); break;
            case 2: updatePlaying(); break;
            case 3: handleKeys(); break;
            case 4: updateResults2(); break;
            case 5: updatePause(); break;
            case 6: resetSlots(); break;
            case 7: updateMenu(); break;
            case 8: updateHelp(); break;
            case 9: updateGameState(); break;
            case 10: handlePauseInput(); break;
            case 11: resetStage(); break;
            case 12: loadStage(); break;
            case 13: handleSlotSelect(); break;
            case 14: drawSettingsLoop(); break;
            default:
                break;
        }
    }

    private static void updatePlaying() {
        // Against a wall, all four action bars are disabled and handleKeys runs before the normal
        // play update.
        if (hitWall) {
            for (int i3 = 0; i3 < 4; i3++) {
                actionBars[i3].active = false;
            }
            handleKeys();
        }
        // exitRequested is consumed once. When handleMenuInput2 returns true, the rest of this
        // frame is skipped.
        if (exitRequested) {
            exitRequested = false;
            if (handleMenuInput2()) {
                return;
            }
        }
        // Every 200 ms the message steps through CYCLE_TEXT_IDS[0..3] and wraps from 3 to 0, so
        // that table needs at least four entries.
        if (autoCycle && System.currentTimeMillis() - cycleStartTime > 200L) {
            setMessage(getString(CYCLE_TEXT_IDS[cycleIndex]), true, true);
            cycleIndex = cycleIndex == 3 ? 0 : cycleIndex + 1;
            cycleStartTime = System.currentTimeMillis();
        }
        if (flashing) {
            if (stateStartTime + 1500L > System.currentTimeMillis()) {
                // For 1500 ms after stateStartTime, every key bit except 65536 is dropped. Only
                // the key that opens state 3 at the end of this method gets through.
                keyState &= 65536;
            } else {
                flashing = false;
            }
        }
        // -65537 is ~65536, meaning any key except bit 65536, so this cannot fire during the flash
        // window above. Such a key hides the bars and boss sprite and shows cycle text 0. It only
        // does so while the current player's slot is active and the sub-state is not 1, 2, 5, 8 or
        // 10.
        if (players[currentPlayer2].isAllIn && actionCode != 5 && actionCode != 1 && actionCode != 2 && actionCode != 8 && actionCode != 10 && (keyState & -65537) != 0) {
            autoCycle = true;
            setMessage(getString(CYCLE_TEXT_IDS[0]), true, true);
            actionBar.active = false;
            bossSprite.active = false;
            for (int i4 = 0; i4 < 4; i4++) {
                actionBars[i4].active = false;
            }
            bossActive = true;
            cycleStartTime = System.currentTimeMillis();
        }
        if (compactLayout && activeIndex == currentPlayer2 && actionCode != 5 && actionCode != 14) {
            // Any key restarts the 6 s idle clock, hides the hint panel and marks the hint index
            // for a new random pick.
            if (keyState != 0) {
                bulletTime = System.currentTimeMillis();
                cursorPanels[activeUnit].active = false;
                bulletDelay = -1;
            }
            if (System.currentTimeMillis() - bulletTime >= 6000L && !cursorPanels[activeUnit].active && !awaitingConfirm) {
                if (bulletDelay == -1) {
                    // Math.abs(Integer.MIN_VALUE) stays negative, but the mask still gives 0 or 1
                    // because that value is even. The pick is kept until a key sets bulletDelay
                    // back to -1.
                    bulletDelay = Math.abs(random.nextInt()) & 1;
                }
                drawPos[0] = 37;
                drawPos[1] = 10;
                cursorPanels[activeUnit].start(GameConstants.HINTS[bulletDelay], drawPos);
                bulletTime = System.currentTimeMillis();
            }
        } else {
            // Outside the player's own compact-layout turn the clock is held at now. The 6 s count
            // starts only once that turn begins.
            bulletTime = System.currentTimeMillis();
        }
        // Sub-states 9, 12 and 13, and any other unlisted value, do no per-frame work here.
        switch (actionCode) {
            case 1: resolveRound(); break;
            // A new hand: switchMode's guard is cleared, so a hand that ended in street 1 does not
            // block the next deal.
            case 2: bonusIndex = -1; startNewRound(); break;
            case 3: updateMenuState(); break;
            case 4: updateSelection(); break;
            case 5: updateResults(); break;
            case 6: updateBattle(activeIndex); break;
            case 7: updateIntroTransition(); break;
            case 8: handleRoundEnd(); break;
            case 10: decayHealth(); break;
            case 11: runSetupStep(); break;
            case 14: updateFinishing(); break;
            case 15: updatePendingPlayer(); break;
        }
        // This is checked after the sub-state handler, so this frame's sub-state work has already
        // run. returnState is 2 here; the results and menu handlers open the same state with 4 and
        // 7.
        if ((keyState & 65536) != 0) {
            setState(3);
            returnState = 2;
            inSubMenu = false;
            cancelled = true;
            frameCounter = -1;
            setFieldIndex(0);
            setSlots(1, 0);
            repaint = true;
        }
    }

    /**
     * Step ids are stageIndex + 499, so stageIndex 12 is step 511. stageIndex 25 is the last step,
     * and a key press on it ends this sequence.
     */
    private static void updateResults2() {
        // canContinue uses up one frame: all five players are reactivated and nothing else runs
        // until the next frame.
        if (canContinue) {
            canContinue = false;
            for (int i3 = 0; i3 < 5; i3++) {
                players[i3].isAllIn = true;
            }
            return;
        }
        if ((keyState & 65536) != 0) {
            setState(3);
            inSubMenu = false;
            cancelled = true;
            frameCounter = -1;
            // The clip is set to 0, 0, 130, 130 before state 3 opens from here.
            setClipRect(0, 0, 130, 130);
            setFieldIndex(0);
            returnState = 4;
            return;
        }
        // Text 333 is shown on every frame up to and including stageIndex 25, while the step logic
        // below stops at 24.
        if (stageIndex < 26) {
            setMessage(getString(333), true, false);
        }
        // The per-step setup switch runs on every frame of a step, so each case must be
        // repeatable. The health cases act only when the value has dropped below the target.
        if (stageIndex < 25) {
            // stageIndex + 499 is the id of the current tutorial step
            switch (stageIndex + 499) {
                case 503:
                    players[1].isAllIn = false;
                    break;
                case 504:
                    players[2].isAllIn = false;
                    players[3].isAllIn = false;
                    break;
                case 505:
                    if (players[2].lastCall < 10) {
                        players[2].lastCall = 10;
                        players[2].addChips(-10);
                    }
                    break;
                case 506:
                    if (players[3].lastCall < 20) {
                        players[3].lastCall = 20;
                        players[3].addChips(-20);
                    }
                    break;
                case 509:
                    players[currentPlayer2].isAllIn = false;
                    break;
                case 522:
                    cursorY = 0;
                    break;
                default:
                    break;
            }
            // Scripted steps (511, 512 and 516 to 519) advance one move every 500 ms while
            // hasInput is set. ammo2 is the position in the script. Branches that call
            // setSubState(6) leave ammo2 unchanged here. Ending branches show text 333, set
            // canJump and clear hasInput, which stops both this script and the 6 s check below.
            if (hasInput && System.currentTimeMillis() - deadlineTime >= 500L) {
                if (stageIndex + 499 == 511) {
                    // Worked run for step 511 starting from counter 3 and colCount 1: colCount
                    // goes 1, 2, 0. Then ammo becomes 20, counter 5 and colCount 1. Then colCount
                    // goes to 0, and ammo rises to 30, then 40. Then colCount becomes 1 with ammo2
                    // 1, and the next tick plays the ammo2 == 1 move.
                    if (counter == 3) {
                        if (colCount == 1) {
                            colCount = 2;
                        } else if (colCount == 2) {
                            colCount = 0;
                        } else if (colCount == 0) {
                            players[4].betAmount = 20;
                            counter = 5;
                            colCount = 1;
                        }
                    } else if (counter == 5) {
                        if (colCount == 1) {
                            if (players[4].betAmount == 20) {
                                colCount = 0;
                            } else if (ammo2 == 1) {
                                cursorY += 40;
                                players[currentPlayer2].lastCall = 40;
                                players[currentPlayer2].addChips(-40);
                                players[0].isAllIn = false;
                                activeIndex = 0;
                                activeSide = 0;
                                drawPos[0] = GameConstants.SLOT_X[0];
                                drawPos[1] = GameConstants.SLOT_Y[0];
                                actionBars[0].start(2, drawPos);
                                actionType = 4;
                                setState(2);
                                setSubState(6);
                                needsRedraw = true;
                            } else if (ammo2 == 2) {
                                cursorY += 40;
                                players[0].lastCall = 40;
                                players[0].addChips(-40);
                                players[1].isAllIn = true;
                                activeIndex = 1;
                                activeSide = 1;
                                drawPos[0] = GameConstants.SLOT_X[1];
                                drawPos[1] = GameConstants.SLOT_Y[1];
                                actionBars[1].start(0, drawPos);
                                actionType = 1;
                                setState(2);
                                setSubState(6);
                                needsRedraw = true;
                            } else {
                                setMessage(getString(333), true, false);
                                canJump = true;
                                hasInput = false;
                            }
                        } else if (colCount == 0) {
                            if (players[4].betAmount == 20) {
                                players[4].betAmount += 10;
                            } else if (players[4].betAmount == 30) {
                                players[4].betAmount += 10;
                            } else if (players[4].betAmount == 40) {
                                colCount = 1;
                                ammo2 = 1;
                            }
                        }
                    }
                } else if (stageIndex + 499 == 512) {
                    if (ammo2 == 0) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.SLOT_X[2];
                        drawPos[1] = GameConstants.SLOT_Y[2];
                        actionBars[2].start(2, drawPos);
                        actionType = 4;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (ammo2 == 1) {
                        cursorY += 30;
                        players[2].lastCall = 40;
                        players[2].addChips(-30);
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.SLOT_X[3];
                        drawPos[1] = GameConstants.SLOT_Y[3];
                        actionBars[3].start(2, drawPos);
                        actionType = 4;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else {
                        cursorY += 20;
                        players[3].lastCall = 40;
                        players[3].addChips(-20);
                        setMessage(getString(333), true, false);
                        canJump = true;
                        hasInput = false;
                    }
                } else if (stageIndex + 499 == 516) {
                    if (ammo2 == 0) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.SLOT_X[2];
                        drawPos[1] = GameConstants.SLOT_Y[2];
                        actionBars[2].start(1, drawPos);
                        actionType = 3;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else {
                        setMessage(getString(333), true, false);
                        canJump = true;
                        hasInput = false;
                    }
                } else if (stageIndex + 499 == 517) {
                    if (ammo2 == 0) {
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.SLOT_X[3];
                        drawPos[1] = GameConstants.SLOT_Y[3];
                        actionBars[3].start(2, drawPos);
                        actionType = 2;
                        activeIndex = 3;
                        players[activeIndex].betAmount = 80;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (ammo2 == 1) {
                        cursorY += 80;
                        players[3].lastCall = 80;
                        players[3].addChips(-80);
                        counter = 3;
                        colCount = 1;
                        ammo2++;
                        needsRedraw = true;
                    } else if (ammo2 == 2) {
                        cursorY += 80;
                        players[currentPlayer2].lastCall = 80;
                        players[currentPlayer2].addChips(-80);
                        players[0].isAllIn = true;
                        activeIndex = 0;
                        activeSide = 0;
                        drawPos[0] = GameConstants.SLOT_X[0];
                        drawPos[1] = GameConstants.SLOT_Y[0];
                        actionBars[0].start(0, drawPos);
                        actionType = 1;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (ammo2 == 3) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.SLOT_X[2];
                        drawPos[1] = GameConstants.SLOT_Y[2];
                        actionBars[2].start(2, drawPos);
                        actionType = 4;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else {
                        cursorY += 80;
                        players[2].lastCall = 80;
                        players[2].addChips(-80);
                        setMessage(getString(333), true, false);
                        canJump = true;
                        hasInput = false;
                    }
                } else if (stageIndex + 499 == 518) {
                    if (ammo2 == 0) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.SLOT_X[2];
                        drawPos[1] = GameConstants.SLOT_Y[2];
                        actionBars[2].start(1, drawPos);
                        actionType = 3;
                        activeIndex = 2;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (ammo2 == 1) {
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.SLOT_X[3];
                        drawPos[1] = GameConstants.SLOT_Y[3];
                        actionBars[3].start(1, drawPos);
                        actionType = 3;
                        activeIndex = 3;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (ammo2 == 2) {
                        counter = 2;
                        colCount = 1;
                        ammo2++;
                        needsRedraw = true;
                    } else {
                        cursorY += 80;
                        players[2].lastCall = 80;
                        players[2].addChips(-80);
                        setMessage(getString(333), true, false);
                        canJump = true;
                        hasInput = false;
                    }
                } else if (stageIndex + 499 == 519) {
                    if (ammo2 == 0) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.SLOT_X[2];
                        drawPos[1] = GameConstants.SLOT_Y[2];
                        actionBars[2].start(1, drawPos);
                        actionType = 3;
                        activeIndex = 2;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (ammo2 == 1) {
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.SLOT_X[3];
                        drawPos[1] = GameConstants.SLOT_Y[3];
                        actionBars[3].start(2, drawPos);
                        actionType = 2;
                        players[3].betAmount = 100;
                        activeIndex = 3;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (ammo2 == 2) {
                        cursorY += 100;
                        players[3].lastCall = 100;
                        players[3].addChips(-100);
                        counter = 3;
                        colCount = 1;
                        ammo2++;
                        needsRedraw = true;
                    } else if (ammo2 == 3) {
                        colCount = 0;
                        ammo2++;
                        needsRedraw = true;
                    } else if (ammo2 == 4) {
                        counter = 5;
                        colCount = 1;
                        players[currentPlayer2].betAmount = 100;
                        ammo2++;
                        needsRedraw = true;
                    } else if (ammo2 == 5) {
                        colCount = 0;
                        ammo2++;
                        needsRedraw = true;
                    } else if (ammo2 == 6) {
                        colCount = 0;
                        players[currentPlayer2].betAmount = 250;
                        ammo2++;
                        needsRedraw = true;
                    } else if (ammo2 == 7) {
                        cursorY += 250;
                        players[currentPlayer2].lastCall = 250;
                        players[currentPlayer2].addChips(-250);
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.SLOT_X[2];
                        drawPos[1] = GameConstants.SLOT_Y[2];
                        actionBars[0].start(0, drawPos);
                        actionType = 1;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (ammo2 == 8) {
                        players[2].isAllIn = true;
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.SLOT_X[3];
                        drawPos[1] = GameConstants.SLOT_Y[3];
                        actionBars[3].start(2, drawPos);
                        actionType = 4;
                        activeIndex = 3;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else {
                        cursorY += 150;
                        players[3].lastCall = 250;
                        players[3].addChips(-150);
                        setMessage(getString(333), true, false);
                        canJump = true;
                        hasInput = false;
                    }
                }
                deadlineTime = System.currentTimeMillis();
            }
            // After 6000 ms on a step without canJump, step 522 switches to sub-state 5
            // (updateResults). Scripted steps start their script once by setting hasInput. Any
            // other step shows text 333 and sets canJump, so this fires only once per step.
            if (System.currentTimeMillis() - lastTickMillis >= 6000L && !canJump) {
                if (stageIndex + 499 == 522) {
                    setState(2);
                    setSubState(5);
                } else if (stageIndex + 499 == 511 || stageIndex + 499 == 512 || stageIndex + 499 == 516 || stageIndex + 499 == 517 || stageIndex + 499 == 518 || stageIndex + 499 == 519) {
                    if (!hasInput) {
                        hasInput = true;
                        deadlineTime = System.currentTimeMillis();
                    }
                } else {
                    setMessage(getString(333), true, false);
                    canJump = true;
                }
            }
        }
        // Any key except bit 65536 leaves the step. Steps 511, 512, 517 and 519 first jump to
        // their end state and zero all five healths. cursorY is set to the script's running sum,
        // e.g. 40 + 40 = 80 after 511 and 80 + 30 + 20 = 130 after 512.
        if ((keyState & -65537) != 0) {
            if (stageIndex + 499 == 511) {
                cursorY = 80;
                players[currentPlayer2].lastCall = 40;
                players[currentPlayer2].addChips(-40);
                players[0].isAllIn = false;
                players[0].lastCall = 40;
                players[0].addChips(-40);
                players[1].isAllIn = true;
            } else if (stageIndex + 499 == 512) {
                cursorY = 130;
                players[2].addChips(-30);
                players[3].addChips(-20);
                for (int i5 = 4; i5 >= 0; i5--) {
                    players[i5].lastCall = 0;
                    needsRedraw = true;
                }
            } else if (stageIndex + 499 == 517) {
                cursorY = 370;
                players[0].isAllIn = true;
                players[3].addChips(-80);
                players[currentPlayer2].addChips(-80);
                players[2].addChips(-80);
                for (int i6 = 4; i6 >= 0; i6--) {
                    players[i6].lastCall = 0;
                    needsRedraw = true;
                }
            } else if (stageIndex + 499 == 519) {
                cursorY = 870;
                players[2].isAllIn = true;
                for (int i7 = 4; i7 >= 0; i7--) {
                    players[i7].lastCall = 0;
                    needsRedraw = true;
                }
            }
            // On the final step with quitRequested set, the sequence state is reset and screen 11
            // is shown. Otherwise play resumes and all five players get a fresh maxHealth:
            // LEVEL_STAKES for the current selection in mode 3, and 500 in other modes.
            if (stageIndex >= 25) {
                setMessage("", false, false);
                if (quitRequested) {
                    allIn = false;
                    stageIndex = 0;
                    hasInput = false;
                    actionType = 0;
                    setGameState(11);
                } else {
                    if (gameMode2 == 3) {
                        if (currentPlayer.flagged) {
                            setState(5);
                            currentPlayer.flagged = false;
                        } else if (!autoPlay) {
                            setState(6);
                        }
                    } else {
                        setState(2);
                        setSubState(1);
                    }
                    gameOver2 = true;
                    hasInput = false;
                    allIn = false;
                    for (int i8 = 4; i8 >= 0; i8--) {
                        if (gameMode2 == 3) {
                            players[i8].chips = GameConstants.LEVEL_STAKES[currentPlayer.stored0];
                        } else {
                            players[i8].chips = 500;
                        }
                        players[i8].isAllIn = false;
                    }
                }
            } else {
                // Steps 509 and 510 (stageIndex 10 and 11) start with counter 3, and step 511's
                // script branches on counter.
                stageIndex++;
                hasInput = false;
                lastTickMillis = System.currentTimeMillis();
                canJump = false;
                needsRedraw = true;
                if (stageIndex + 499 == 509 || stageIndex + 499 == 510) {
                    counter = 3;
                }
            }
            // These are cleared on every key-driven exit, so each step's script starts from ammo2
            // 0.
            hasBonus = false;
            ammo2 = 0;
        }
    }

    private static void updatePause() {
        if (animFrame2 == 1) {
            setSlots(-1, 0);
        }
        // Bits 65536, 16384 and 32 all count as confirm here, in resetSlots and in updateMenu.
        if ((keyState & 65536) != 0 || (keyState & 16384) != 0 || (keyState & 32) != 0) {
            setState(6);
        }
    }

    private static void resetSlots() {
        if (animFrame2 == 1) {
            setSlots(-1, 0);
        }
        if ((keyState & 65536) != 0 || (keyState & 16384) != 0 || (keyState & 32) != 0) {
            // Before a new round, every slot gets the level's maxHealth and loses active, shielded
            // and stunned. Sub-state 1 then runs resolveRound.
            for (int i3 = 4; i3 >= 0; i3--) {
                players[i3].chips = GameConstants.LEVEL_STAKES[currentPlayer.stored0];
                players[i3].isAllIn = false;
                players[i3].isDealer = false;
                players[i3].isFolded = false;
            }
            setSlots(-1, -1);
            setState(2);
            setSubState(1);
        }
    }

    private static void updateMenu() {
        if (animFrame2 == 1) {
            if (gameMode2 == 1 || gameMode2 == 2) {
                // Records are saved once, on the first frame of this state, in modes 1 and 2.
                saveRecords(false);
            }
            setSlots(5, 0);
            needsRedraw = true;
        }
        if (gameMode2 == 1 || gameMode2 == 2) {
            if ((keyState & 65536) != 0 || (keyState & 16384) != 0 || (keyState & 32) != 0) {
                int i3 = 0;
                while (i3 < 7) {
                    // This offers the first of the seven unlocks the player can afford and does
                    // not own, with hasChoice true.
                    if (currentPlayer.stored11 < GameConstants.UNLOCK_COSTS[i3] || currentPlayer.enabledA[i3]) {
                        i3++;
                    } else {
                        scrollY = i3;
                        hasChoice = true;
                        setState(13);
                        repaint = true;
                        break;
                    }
                }
                // This loop runs even after an unlock was offered, so an affordable uncleared
                // bonus replaces it in scrollY, with hasChoice false.
                for (int i4 = 0; i4 < 3; i4++) {
                    if (currentPlayer.stored11 >= GameConstants.BONUS_COSTS[i4] && !currentPlayer.enabledD[i4]) {
                        scrollY = i4;
                        hasChoice = false;
                        setState(13);
                        repaint = true;
                        break;
                    }
                }
                // If no offer moved currentState to 13, leave for screen 11.
                if (currentState != 13) {
                    setGameState(11);
                }
            }
        } else if ((keyState & 65536) != 0 || (keyState & 16384) != 0 || (keyState & 32) != 0) {
            if (compactLayout) {
                // In compact layout a confirm moves to the next level. selection reaches 7 only on
                // the way to state 11, so the setup below never sees it.
                currentPlayer.stored0++;
                autoPlay = false;
                currentPlayer.stored3 = 0;
                autoDeal = false;
                saveRecords(false);
                if (currentPlayer.stored0 == 7) {
                    setState(11);
                } else {
                    setActiveSlot(6);
                    setState(1);
                    compactLayout = false;
                    savedBalance = currentPlayer.stored11;
                    setSlots(-1, -1);
                    releaseImages();
                    stepIndex = 0;
                    compactLayout = false;
                }
            } else {
                // The opponent is set up from LEVEL_OPPONENTS for currentPlayer.stored0: its
                // style, name and title, plus a level picked at random among that opponent's
                // OPPONENT_LEVEL_COUNTS entries. maxHealth is per level in mode 3 and 500
                // otherwise.
                removePlayer(0);
                int i5 = GameConstants.OPPONENT_STYLES[GameConstants.LEVEL_OPPONENTS[currentPlayer.stored0]];
                addPlayer(new Player("", i5, true));
                players[0].index = GameConstants.LEVEL_OPPONENTS[currentPlayer.stored0];
                players[0].name = getString(GameConstants.OPPONENT_NAME_IDS[GameConstants.LEVEL_OPPONENTS[currentPlayer.stored0]]);
                players[0].description = getString(GameConstants.OPPONENT_TITLE_IDS[GameConstants.LEVEL_OPPONENTS[currentPlayer.stored0]]);
                int abs = Math.abs(random.nextInt()) % GameConstants.OPPONENT_LEVEL_COUNTS[GameConstants.LEVEL_OPPONENTS[currentPlayer.stored0]];
                players[0].level = getCell(GameConstants.OPPONENT_LEVELS, GameConstants.LEVEL_OPPONENTS[currentPlayer.stored0], abs, 5);
                players[0].isDealer = false;
                players[0].chips = gameMode2 == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.stored0] : 500;
                players[currentPlayer2].isDealer = false;
                players[0].isFolded = false;
                players[currentPlayer2].chips = gameMode2 == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.stored0] : 500;
                autoDeal = true;
                autoPlay = true;
                saveRecords(true);
                releaseImages();
                compactLayout = true;
                activeUnit = 0;
                setActiveSlot(6);
                setState(1);
                exitRequested2 = true;
                savedBalance = currentPlayer.stored11;
                stepIndex = 0;
                setSlots(-1, -1);
            }
        }
        // Bit 32768 opens state 3 with returnState 7. inSubMenu ends up true because the second
        // assignment wins.
        if ((keyState & 32768) != 0) {
            setState(3);
            inSubMenu = false;
            cancelled = false;
            frameCounter = -1;
            returnState = 7;
            fieldIndex = 4;
            subOption = 0;
            inSubMenu = true;
            repaint = true;
            needsRedraw = true;
        }
    }

    private static void updateHelp() {
        if (animFrame2 == 1) {
            needsRedraw = true;
        }
        // Only modes 1 and 2 leave this screen on a key; other modes ignore keys here.
        if (keyState != 0 && (gameMode2 == 1 || gameMode2 == 2)) {
            setGameState(11);
            setSlots(-1, 0);
        }
    }
}

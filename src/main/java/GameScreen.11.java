import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All fields are static, so every instance shares one table. variantIndex (1 to 4) selects the
 * stage, and updateSelection branches on its copy in cPlayer.
 */
public final class GameScreen extends GameCanvas implements Runnable, GameData {
    private static Graphics screenGraphics;
    private static int[] pos = new int[2];
    private static boolean running;
    private static TextSprite theText;
    private static TextSprite aniString;
    public static int localPlayer;
    private static boolean started;
    private static long lastFrameTime;
    public static Display display;
    private static int selectedItem;
    private static int itemCount;
    private static int keyState;
    private static boolean assureType;
    public static boolean openNeedle;
    private static int soundMode;
    private static String bonusText;
    public static int variantIndex;
    private static int cPlayer;
    private static int turnStep;
    private static byte[] allowedHands;
    private static int viewX;
    private static int viewY;
    private static int viewHeight;
    private static boolean localKnockedOut;
    private static boolean bannerHeld;
    private static boolean skipAnimations;
    private static String cornerText;
    private static boolean blkWait;
    private static boolean dealing;
    private static boolean gotCards;
    private static int cKey;
    private static int openCount;
    private static int seatIndex;
    private static int holdKey;
    private static int roundCounter;
    private static int betStep;
    private static int onAction;
    private static int savePlay;
    private static int pendingBet;
    private static long blowStart;
    private static int paySelection;
    private static FrameAnimation action;
    private static FrameAnimation[] seatActions;
    private static FrameAnimation allinIcon;
    private static int cursorY;
    private static int frameCount;
    private static boolean savedTime;
    private static short savedCheck;
    private static boolean aiCheckDone;
    private static boolean keyBuffer;
    private static long keyBufferTime;
    private static int scrollPos;
    private static int scrollMax;
    private static long newTime;
    private static int hintCount;
    private static String bufNew;
    private static int messageOffset;
    private static boolean gameOver;
    private static byte playerCount;
    private static byte dealerNum;
    private static byte tempInit;
    private static int lastKey;
    private static int currentBet;
    private static int baseBet;
    private static int round;
    private static int defaultBet;
    private static Player[] teams;

    /**
     * Runs each frame between stages. It checks whether the stage can be left, advances to the
     * next stage when one active player remains, and scrolls the stage banner.
     */
    private static void updateMenuState() {
        // paySelection 1 resets the per-round flags. baseBet is kept only in stage 1.
        if (paySelection == 1) {
            menuCursor();
            if (variantIndex != 1) {
                baseBet = 0;
            }
            savedCheck = 0;
            aiCheckDone = false;
            bannerHeld = false;
        }

        // Count the players that are still in the game
        int activePlayers = playerCount;
        for (int i = 0; i < playerCount; i++) {
            // A player is out when kowtowed, awaiting a kowtow, or holding no chips. activePlayers
            // starts at playerCount and drops by one for each such player.
            if (teams[i].kowtowed || teams[i].awaitingKowtow || teams[i].chips == 0) {
                activePlayers--;
            }
        }

        // Leave the round once the animation and the banner are done
        if ((!action.playing || skipAnimations || variantIndex == 1)
                && (variantIndex == 1 || activePlayers <= 1 || skipAnimations || cursorY >= 130 + aniString.width)) {
            // One reveal step per seat is kept here, and updateSelection indexes it by openCount.
            // Only seats 0 to 4 are cleared.
            for (int i = 0; i < 5; i++) {
                allowedHands[i] = 0;
            }
            if (variantIndex != 1) {
                teams[localPlayer].updateHand();
                teams[localPlayer].evaluateHand();
            } else {
                teams[localPlayer].calculateSum((short) variantIndex);
                // In stage 1 the score comes from calculateSum instead of updateHand and
                // evaluateHand. number is the fixed-point handValue scaled and truncated to an
                // int.
                teams[localPlayer].number = Player.fixedToInt(Player.fixedMul(teams[localPlayer].handValue, 102400));
            }
            if (variantIndex == 1) {
                boolean special;
                // countPlayers decides whether stage 1 ends in the bonus banner (state 14,
                // scrolled in from off screen) or goes straight to state 4.
                if (special = countPlayers(localPlayer)) {
                    aniString.setText(bonusText);
                    cursorY = -aniString.width;
                    setState(14);
                    bannerHeld = false;
                } else {
                    setState(4);
                }
            } else {
                setState(4);
            }
            dealing = false;
            gotCards = true;
            turnStep = 1;
        }

        // This is the same test as above, so both blocks run on the same call. The first block has
        // already set state 4 or 14 and turnStep 1, and this block may then override the state
        // with 3 or 5.
        if ((!action.playing || skipAnimations || variantIndex == 1)
                && (variantIndex == 1 || activePlayers <= 1 || skipAnimations || cursorY >= 130 + aniString.width)) {
            // variantIndex values 1 to 4 are copied into cPlayer. Any other value leaves cPlayer
            // as it was.
            switch (variantIndex) {
                case 1:
                    cPlayer = 1;
                    break;
                case 2:
                    cPlayer = 2;
                    break;
                case 3:
                    cPlayer = 3;
                    break;
                case 4:
                    cPlayer = 4;
                    break;
                default:
                    break;
            }

            // Only one player left: move on to the next round
            if (activePlayers <= 1 && cPlayer != 1 || activePlayers <= 1 && openNeedle && cPlayer == 1) {
                // The banner text is looked up with the current variantIndex, before it is
                // advanced below. variantIndex must lie from 1 to the length of miniGame.
                aniString.setText(getString(GameData.miniGame[variantIndex - 1]));
                cursorY = -aniString.width;
                setState(3);
                teams[localPlayer].midNumber = teams[localPlayer].number;

                // Position of the round animation depends on the layout
                if (openNeedle) {
                    pos[0] = 2;
                    pos[1] = 94;
                } else {
                    pos[0] = 46;
                    pos[1] = 23;
                }

                if (cPlayer == 1) {
                    variantIndex = 2;
                    if (!skipAnimations) {
                        if (openNeedle) {
                            // The openNeedle layout uses frames 0 to 2 and the other layout uses
                            // frames 3 to 5, one frame per stage reached.
                            action.setFrame(0, pos);
                        } else {
                            action.setFrame(3, pos);
                        }
                    }
                } else if (cPlayer == 2) {
                    variantIndex = 3;
                    if (!skipAnimations) {
                        if (openNeedle) {
                            action.setFrame(1, pos);
                        } else {
                            action.setFrame(4, pos);
                        }
                    }
                } else if (cPlayer == 3) {
                    variantIndex = 4;
                    if (!skipAnimations) {
                        if (openNeedle) {
                            action.setFrame(2, pos);
                        } else {
                            action.setFrame(5, pos);
                        }
                    }
                } else {
                    onAction = 0;
                    savePlay = 0;
                    roundCounter = 0;
                    blkWait = true;
                    setState(5);
                }
            }
        }

        // Scroll the round banner in, hold it, then scroll it out
        if (!skipAnimations) {
            // The banner starts at -width and moves 8 px per call. It is clamped and held at 65
            // (sub-state 5), then keeps moving until it passes 130 + width. With a width of 40,
            // the round can be left once cursorY reaches 170. The exit test above sees the
            // position from the previous call, because scrolling happens here, after it.
            if (activePlayers > 1) {
                if (bannerHeld) {
                    aniString.setText(getString(GameData.miniGame[variantIndex - 1]));
                    if (cursorY <= 130 + aniString.width) {
                        cursorY += 8;
                        return;
                    }
                } else {
                    // Clamping stops the banner exactly at 65 even when an 8 px step overshoots:
                    // 64 becomes 72, and the next call sets it to 65.
                    if (cursorY >= 65) {
                        cursorY = 65;
                        setSubState(5);
                        bannerHeld = true;
                        return;
                    }
                    if (cursorY < 65) {
                        cursorY += 8;
                        return;
                    }
                }
            } else {
                // With one active player or none, the banner is pinned at 65 instead of scrolled.
                cursorY = 65;
            }
        }
    }

    /**
     * Drives one turn of seat openCount per call. turnStep 1 picks an action and turnStep 2 picks
     * a bet amount. gotCards is true only on the first call of a step, which sets up cKey and the
     * prompt.
     */
    private static void updateSelection() {
        if (!skipAnimations) {
            // When animations are shown, the first call for a seat only sets savedTime and
            // returns. This gives one frame before an auto seat computes its sum on the next call.
            if (allowedHands[openCount] == 0) {
                savedTime = true;
                allowedHands[openCount]++;
                return;
            }
            if (allowedHands[openCount] == 1) {
                savedTime = false;
                if (teams[openCount].needAuto && !teams[openCount].kowtowed && !teams[openCount].awaitingKowtow) {
                    Player player;
                    (player = teams[openCount]).calculateSum((short) variantIndex);
                }
                allowedHands[openCount]++;
            }
        }

        // The betting went round back to the starting player: the round is over
        if (openCount == holdKey && turnStep == 1) {
            if (!skipAnimations) {
                theText.setText(cornerText);
                // Right-aligns the text 5 px inside x 127; a width of 30 puts it at x 92.
                pos[0] = 127 - theText.width - 5;
                pos[1] = 14;
                allinIcon.setFrame(0, pos);
            }
            onAction = 0;
            savePlay = 0;
            cKey = 0;
            roundCounter = 0;
            // Per-seat commitments are cleared so the next stage starts with nothing owed.
            for (int i = 0; i < playerCount; i++) {
                teams[i].currentWant = 0;
                teams[i].paidAmount = 0;
            }
            aniString.setText(getString(GameData.miniGame[variantIndex - 1]));
            cursorY = -aniString.width;
            setState(3);
            teams[localPlayer].midNumber = teams[localPlayer].number;
            if (!skipAnimations) {
                if (openNeedle) {
                    pos[0] = 2;
                    pos[1] = 94;
                } else {
                    pos[0] = 46;
                    pos[1] = 23;
                }
            }
            if (cPlayer == 1) {
                variantIndex = 2;
                if (!skipAnimations) {
                    if (openNeedle) {
                        action.setFrame(0, pos);
                    } else {
                        action.setFrame(3, pos);
                    }
                }
            } else if (cPlayer == 2) {
                variantIndex = 3;
                if (!skipAnimations) {
                    if (openNeedle) {
                        action.setFrame(1, pos);
                    } else {
                        action.setFrame(4, pos);
                    }
                }
            } else if (cPlayer == 3) {
                variantIndex = 4;
                if (!skipAnimations) {
                    if (openNeedle) {
                        action.setFrame(2, pos);
                    } else {
                        action.setFrame(5, pos);
                    }
                }
            } else {
                blkWait = true;
                gameOver = true;
                setState(5);
            }
            if (soundMode == 3) {
                playSound(4);
            }
            // holdKey points at the dealer only for this lastSwitch call. It is then set to -1 so
            // that the first seat to commit in the next stage becomes the new anchor. Reordering
            // these three lines changes where the next stage starts and ends.
            holdKey = dealerNum;
            lastSwitch(dealerNum);
            holdKey = -1;
            currentBet = 0;
            return;
        }

        // Any key on the local turn restarts the idle timer.
        if (openCount == localPlayer && keyState != 0) {
            newTime = System.currentTimeMillis();
            clearPlayer();
        }

        // Show the local player's hand once per round
        if (openCount == localPlayer && hintCount < 1 && variantIndex > 1) {
            Player player;
            (player = teams[localPlayer]).rankHand();
            String handText = describeHand(player.fourState, player);
            String hint = new StringBuffer().append(getString(353)).append(getString(GameData.handNames[player.fourState - 1]))
                    .append(handText).toString();
            if (bufNew.compareTo(hint) != 0 && hintCount == 0) {
                showMessage(hint, false, false);
                hintCount++;
            }
        }

        // Idle for more than 10 seconds
        if (openCount == localPlayer && System.currentTimeMillis() - newTime > 10000L) {
            playSound(0);
            newTime = System.currentTimeMillis();
            hintCount++;
        }

        switch (cPlayer) {
            case 1:
                switch (turnStep) {
                    case 1:
                        if (gotCards) {
                            int brokeCount = 0;
                            for (int i = 0; i < playerCount; i++) {
                                if (i != openCount && teams[i].chips == 0) {
                                    brokeCount++;
                                }
                            }
                            // cKey is 3 when the seat can call and still keep chips while some
                            // other seat has chips, and 4 otherwise. For seat tempInit, when
                            // currentBet equals round, 2 and 16 take their place. For example,
                            // currentBet 50, paidAmount 20 and chips 30 give 4, because 30 is not
                            // below 30.
                            if (openCount != tempInit) {
                                if (brokeCount != playerCount - 1 && currentBet - teams[openCount].paidAmount < teams[openCount].chips) {
                                    cKey = 3;
                                } else {
                                    cKey = 4;
                                }
                            } else if (currentBet == round) {
                                if (brokeCount != playerCount - 1 && currentBet - teams[openCount].paidAmount < teams[openCount].chips) {
                                    cKey = 2;
                                } else {
                                    cKey = 16;
                                }
                            } else {
                                // This branch compares currentBet with chips without subtracting
                                // paidAmount.
                                int i = 0;
                                if (brokeCount != playerCount - 1 && currentBet < teams[openCount].chips) {
                                    cKey = 3;
                                } else {
                                    cKey = 4;
                                }
                            }
                            if (openCount == localPlayer && (cKey != 2 || cKey != 1)) {
                                String message;
                                // The amount shown is what the local player still owes: currentBet
                                // minus paidAmount, so 50 and 20 show 30.
                                showMessage(message = formatTemplate(getString(332),
                                        new StringBuffer().append("").append(currentBet - teams[localPlayer].paidAmount).toString(),
                                        "", "", ""), true, false);
                            }
                            gotCards = false;
                            break;
                        }
                        // While bufNew is empty the prompt is shown again, so it comes back after
                        // another message clears.
                        if (bufNew.compareTo("") == 0 && openCount == localPlayer && (cKey != 2 || cKey != 1)) {
                            String message;
                            showMessage(message = formatTemplate(getString(332),
                                    new StringBuffer().append("").append(currentBet - teams[localPlayer].paidAmount).toString(), "",
                                    "", ""), true, false);
                        }
                        // Human seats read keys here; needAuto and timeOut seats go through
                        // computeMove below.
                        if (!teams[openCount].needAuto && !teams[openCount].timeOut) {
                            if (keyState != 0) {
                                playerInput();
                                // onAction 5 and 2 lead to choosing an amount in turnStep 2, while
                                // 3, 4 and 1 commit at once.
                                if (onAction != 5 && onAction != 2) {
                                    if (onAction == 3 || onAction == 4 || onAction == 1) {
                                        // The first seat to commit in a stage becomes holdKey,
                                        // which is the seat where the stage ends.
                                        if (holdKey == -1) {
                                            holdKey = openCount;
                                        }
                                        teams[openCount].actionCount++;
                                        lastSwitch(openCount);
                                        // state 4 is skipped when openCount equals holdKey after
                                        // lastSwitch.
                                        if (openCount != holdKey) {
                                            setState(4);
                                        }
                                        gotCards = true;
                                        assureType = true;
                                    }
                                    if (onAction != 3 && onAction != 4) {
                                        if (onAction == 1) {
                                            // Only kowtowed and awaiting seats are left out of
                                            // this count. A seat with no chips still counts,
                                            // unlike in activePlayers.
                                            int remaining = 0;
                                            for (int i = 0; i < playerCount; i++) {
                                                if (!teams[i].kowtowed && !teams[i].awaitingKowtow) {
                                                    remaining++;
                                                }
                                            }
                                            // If one seat remains, the game ends. localKnockedOut
                                            // records whether the local player is the one awaiting
                                            // a kowtow.
                                            if (remaining == 1) {
                                                if (teams[localPlayer].awaitingKowtow) {
                                                    localKnockedOut = true;
                                                } else {
                                                    localKnockedOut = false;
                                                }
                                                gameOver = true;
                                                setState(5);
                                                return;
                                            }
                                            savePlay = onAction;
                                            onAction = 0;
                                            turnStep = 1;
                                            getString(15);
                                            if (!openNeedle) {
                                                showMessage(getString(348), true, true);
                                            }
                                        }
                                        break;
                                    }
                                    if (onAction == 3) {
                                        getString(14);
                                    } else {
                                        getString(16);
                                    }
                                    if (onAction == 3) {
                                        teams[localPlayer].raiseCount++;
                                    } else {
                                        teams[localPlayer].fourCount++;
                                    }
                                    savePlay = onAction;
                                    onAction = 0;
                                    turnStep = 1;
                                    break;
                                }
                                if (onAction == 2) {
                                    // onAction 2 asks for round, doubled from stage 3 on, so round
                                    // 10 becomes 20. onAction 5 asks for baseBet on top of
                                    // currentBet.
                                    if (cPlayer != 1 && cPlayer != 2) {
                                        teams[openCount].currentWant = round << 1;
                                    } else {
                                        teams[openCount].currentWant = round;
                                    }
                                    getString(17);
                                } else {
                                    teams[openCount].currentWant = currentBet + baseBet;
                                    getString(18);
                                }
                                // currentWant never exceeds the seat's chips.
                                if (teams[openCount].currentWant > teams[openCount].chips) {
                                    teams[openCount].currentWant = teams[openCount].chips;
                                }
                                turnStep = 2;
                                showMessage(getString(339), true, false);
                                messageOffset = 0;
                                gotCards = true;
                                assureType = true;
                            }
                            break;
                        }
                        if (teams[openCount].needAuto) {
                            computeMove(1);
                        }
                        if (onAction != 5 && onAction != 2) {
                            // The animation spot is fixed at 37,10 in the openNeedle layout;
                            // otherwise it is taken per seat from seatX and seatY.
                            if (openNeedle) {
                                pos[0] = 37;
                                pos[1] = 10;
                            } else {
                                pos[0] = GameData.seatX[seatIndex];
                                pos[1] = GameData.seatY[seatIndex];
                            }
                            // The seat frames are 0 for onAction 1, 1 for onAction 3 and 2 for
                            // onAction 4.
                            if (onAction != 3 && onAction != 4) {
                                if (onAction == 1) {
                                    if (!skipAnimations) {
                                        if (openNeedle) {
                                            showAction(cPlayer, onAction, teams[openCount]);
                                        } else {
                                            seatActions[seatIndex].setFrame(0, pos);
                                        }
                                    }
                                    prepareActionDisplay();
                                    setState(6);
                                    assureType = true;
                                }
                                break;
                            }
                            if (onAction == 3) {
                                if (!skipAnimations) {
                                    if (openNeedle) {
                                        showAction(cPlayer, onAction, teams[openCount]);
                                    } else {
                                        seatActions[seatIndex].setFrame(1, pos);
                                    }
                                }
                            } else if (!skipAnimations) {
                                if (openNeedle) {
                                    showAction(cPlayer, onAction, teams[openCount]);
                                } else {
                                    seatActions[seatIndex].setFrame(2, pos);
                                }
                            }
                            prepareActionDisplay();
                            setState(6);
                            assureType = true;
                            break;
                        }
                        // onAction 5 or 2 from computeMove continues to the amount step.
                        turnStep = 2;
                        gotCards = true;
                        break;
                    case 2:
                        // The first call of the amount step only sets betStep and cKey, then waits
                        // for the next call.
                        if (gotCards) {
                            betStep = 1;
                            cKey = 5;
                            gotCards = false;
                            break;
                        }
                        if (!teams[openCount].needAuto && !teams[openCount].timeOut) {
                            // Short delay before the bet is reset
                            if (keyBuffer) {
                                // After keyBuffer is set, currentWant returns to currentBet +
                                // baseBet only once 200 ms have passed.
                                if (System.currentTimeMillis() - keyBufferTime >= 200L) {
                                    teams[openCount].currentWant = currentBet + baseBet;
                                    keyBuffer = false;
                                }
                                break;
                            }
                            if (bufNew.compareTo("") == 0) {
                                showMessage(getString(339), true, false);
                                messageOffset = 0;
                            }
                            if (keyState != 0) {
                                betInput();
                                break;
                            }
                            // With no key down, blowStart goes back to 0 and pendingBet to
                            // defaultBet.
                            blowStart = 0L;
                            pendingBet = defaultBet;
                            break;
                        }
                        // For an auto seat, an amount that differs from currentBet shows frame 2.
                        // A matching amount shows frame 1 and plays sound 15.
                        if (teams[openCount].currentWant != currentBet) {
                            if (openNeedle) {
                                pos[0] = 37;
                                pos[1] = 10;
                            } else {
                                pos[0] = GameData.seatX[seatIndex];
                                pos[1] = GameData.seatY[seatIndex];
                            }
                            if (!skipAnimations) {
                                if (openNeedle) {
                                    showAction(cPlayer, onAction, teams[openCount]);
                                } else {
                                    seatActions[seatIndex].setFrame(2, pos);
                                }
                            }
                            prepareActionDisplay();
                            setState(6);
                            assureType = true;
                            break;
                        }
                        if (openNeedle) {
                            pos[0] = 37;
                            pos[1] = 10;
                        } else {
                            pos[0] = GameData.seatX[seatIndex];
                            pos[1] = GameData.seatY[seatIndex];
                        }
                        if (!skipAnimations) {
                            if (openNeedle) {
                                showAction(cPlayer, onAction, teams[openCount]);
                            } else {
                                seatActions[seatIndex].setFrame(1, pos);
                            }
                            playSound(15);
                        }
                        prepareActionDisplay();
                        setState(6);
                        assureType = true;
                        break;
                    default:
                        break;
                }
                return;
            case 2:
            case 3:
            case 4:
                switch (turnStep) {
                    case 1:
                        if (gotCards) {
                            // In stages 2 to 4, cKey 1 is offered while nothing has been bet yet.
                            // Otherwise the same 3 or 4 choice as in stage 1 applies.
                            if (currentBet == 0) {
                                cKey = 1;
                            } else {
                                int brokeCount = 0;
                                for (int i = 0; i < playerCount; i++) {
                                    if (i != openCount && teams[i].chips == 0) {
                                        brokeCount++;
                                    }
                                }
                                if (brokeCount != playerCount - 1 && currentBet - teams[openCount].paidAmount < teams[openCount].chips) {
                                    cKey = 3;
                                } else {
                                    cKey = 4;
                                }
                            }
                            if (openCount == localPlayer && cKey != 1) {
                                String message;
                                showMessage(message = formatTemplate(getString(332),
                                        new StringBuffer().append("").append(currentBet - teams[localPlayer].paidAmount).toString(),
                                        "", "", ""), true, false);
                            }
                            gotCards = false;
                            break;
                        }
                        if (bufNew.compareTo("") == 0 && openCount == localPlayer && cKey != 1) {
                            String message;
                            showMessage(message = formatTemplate(getString(332),
                                    new StringBuffer().append("").append(currentBet - teams[localPlayer].paidAmount).toString(), "",
                                    "", ""), true, false);
                        }
                        if (!teams[openCount].needAuto && !teams[openCount].timeOut) {
                            if (keyState != 0) {
                                playerInput();
                                if (onAction != 5 && onAction != 2) {
                                    if (onAction != 3 && onAction != 4 && onAction != 1) {
                                        break;
                                    }
                                    if (holdKey == -1) {
                                        holdKey = openCount;
                                    }
                                    teams[openCount].actionCount++;
                                    lastSwitch(openCount);
                                    if (openCount != holdKey) {
                                        setState(4);
                                    }
                                    gotCards = true;
                                    assureType = true;
                                    if (onAction == 3) {
                                        getString(14);
                                    } else {
                                        getString(16);
                                    }
                                    if (onAction == 4) {
                                        teams[localPlayer].fourCount++;
                                    } else if (onAction == 3) {
                                        teams[localPlayer].raiseCount++;
                                    } else if (onAction == 1) {
                                        int remaining = 0;
                                        for (int i = 0; i < playerCount; i++) {
                                            if (!teams[i].kowtowed && !teams[i].awaitingKowtow) {
                                                remaining++;
                                            }
                                        }
                                        if (remaining == 1) {
                                            if (teams[localPlayer].awaitingKowtow) {
                                                localKnockedOut = true;
                                            } else {
                                                localKnockedOut = false;
                                            }
                                            gameOver = true;
                                            setState(5);
                                            // On this game-over path savePlay, onAction and
                                            // turnStep are still reset before returning.
                                            savePlay = onAction;
                                            onAction = 0;
                                            turnStep = 1;
                                            return;
                                        }
                                        getString(15);
                                        if (!openNeedle) {
                                            showMessage(getString(348), true, true);
                                        }
                                    }
                                    savePlay = onAction;
                                    onAction = 0;
                                    turnStep = 1;
                                    break;
                                }
                                if (onAction == 2) {
                                    if (cPlayer != 1 && cPlayer != 2) {
                                        teams[openCount].currentWant = round << 1;
                                    } else {
                                        teams[openCount].currentWant = round;
                                    }
                                    getString(17);
                                } else {
                                    teams[openCount].currentWant = currentBet + baseBet;
                                    getString(18);
                                }
                                if (teams[openCount].currentWant > teams[openCount].chips) {
                                    teams[openCount].currentWant = teams[openCount].chips;
                                }
                                assureType = true;
                                turnStep = 2;
                                showMessage(getString(339), true, false);
                                messageOffset = 0;
                                gotCards = true;
                            }
                            break;
                        }
                        if (teams[openCount].needAuto) {
                            computeMove(cPlayer);
                        }
                        if (onAction != 5 && onAction != 2) {
                            if (onAction != 3 && onAction != 4) {
                                if (onAction == 1) {
                                    if (!skipAnimations) {
                                        if (openNeedle) {
                                            showAction(cPlayer, onAction, teams[openCount]);
                                        } else {
                                            pos[0] = GameData.seatX[seatIndex];
                                            pos[1] = GameData.seatY[seatIndex];
                                            seatActions[seatIndex].setFrame(0, pos);
                                        }
                                    }
                                    prepareActionDisplay();
                                    setState(6);
                                    assureType = true;
                                }
                                break;
                            }
                            if (!skipAnimations) {
                                if (openNeedle) {
                                    pos[0] = 37;
                                    pos[1] = 10;
                                } else {
                                    pos[0] = GameData.seatX[seatIndex];
                                    pos[1] = GameData.seatY[seatIndex];
                                }
                                if (onAction == 3) {
                                    if (openNeedle) {
                                        showAction(cPlayer, onAction, teams[openCount]);
                                    } else {
                                        seatActions[seatIndex].setFrame(1, pos);
                                    }
                                } else if (openNeedle) {
                                    showAction(cPlayer, onAction, teams[openCount]);
                                } else {
                                    seatActions[seatIndex].setFrame(2, pos);
                                }
                            }
                            prepareActionDisplay();
                            setState(6);
                            assureType = true;
                            break;
                        }
                        turnStep = 2;
                        gotCards = true;
                        break;
                    case 2:
                        if (gotCards) {
                            betStep = 1;
                            cKey = 5;
                            gotCards = false;
                            break;
                        }
                        if (!teams[openCount].needAuto && !teams[openCount].timeOut) {
                            if (bufNew.compareTo("") == 0) {
                                showMessage(getString(339), true, false);
                                messageOffset = 0;
                            }
                            if (keyState != 0) {
                                betInput();
                                break;
                            }
                            blowStart = 0L;
                            pendingBet = defaultBet;
                            break;
                        }
                        // In stages 2 to 4, an auto seat whose amount equals currentBet gets no
                        // animation or state change on this call.
                        if (teams[openCount].currentWant != currentBet) {
                            if (!skipAnimations) {
                                if (openNeedle) {
                                    pos[0] = 37;
                                    pos[1] = 10;
                                } else {
                                    pos[0] = GameData.seatX[seatIndex];
                                    pos[1] = GameData.seatY[seatIndex];
                                }
                                if (openNeedle) {
                                    showAction(cPlayer, onAction, teams[openCount]);
                                } else {
                                    seatActions[seatIndex].setFrame(2, pos);
                                }
                            }
                            prepareActionDisplay();
                            setState(6);
                            assureType = true;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                // A cPlayer outside 1 to 4 hands over to game state 11.
                setGameState(11);
                return;
        }
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All fields are static, so every instance shares one table. stageNumber (1 to 4) selects the
 * stage, and updateSelection branches on its copy in bettingRound.
 */
public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
    private static Graphics screenGraphics;
    private static int[] pos = new int[2];
    private static boolean running;
    private static Sprite font;
    private static Sprite bannerSprite;
    public static int currentPlayer2;
    private static boolean started;
    private static long lastFrameTime;
    public static Display display;
    private static int selectedItem;
    private static int itemCount;
    private static int keyState;
    private static boolean needsRedraw;
    public static boolean compactLayout;
    private static int gameMode2;
    private static String lastHandName;
    public static int stageNumber;
    private static int bettingRound;
    private static int ammo;
    private static byte[] allowedHands = new byte[5];
    private static int viewX;
    private static int viewY;
    private static int viewHeight;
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
    private static int roundCounter;
    private static int colCount;
    private static int actionType;
    private static int lastAction;
    private static int holdDelta;
    private static long elapsedB;
    private static int comboCount;
    private static AnimationTrack actionBar;
    private static AnimationTrack[] actionBars;
    private static AnimationTrack bossSprite;
    private static int messageX;
    private static int frameCount;
    private static boolean savedTime;
    private static short aiScore;
    private static boolean talkDone;
    private static boolean messageShown;
    private static long messageTime;
    private static int scrollPos;
    private static int scrollMax;
    private static long cooldownTime;
    private static int dialogState;
    private static String bufferText;
    private static int bonusCounter;
    private static boolean hasBonus;
    private static byte playerCount;
    private static byte dealerSeat;
    private static byte bigBlindSeat;
    private static int lastKey;
    private static int baseScore;
    private static int bonusMoves;
    private static int minRaise;
    private static int betUnit;
    private static Player[] players;

    /**
     * Runs each frame between stages. It checks whether the stage can be left, advances to the
     * next stage when one active player remains, and scrolls the stage banner.
     */
    private static void updateMenuState() {
        // comboCount 1 resets the per-round flags. bonusMoves is kept only in stage 1.
        if (comboCount == 1) {
            switchMode();
            if (stageNumber != 1) {
                bonusMoves = 0;
            }
            aiScore = 0;
            talkDone = false;
            finishing = false;
        }

        // Count the players that are still in the game
        int activePlayers = playerCount;
        for (int i = 0; i < playerCount; i++) {
            // A player is out when busted (isFolded), folded (isAllIn) or holding no chips. activePlayers
            // starts at playerCount and drops by one for each such player.
            if (players[i].isFolded || players[i].isAllIn || players[i].chips == 0) {
                activePlayers--;
            }
        }

        // Leave the round once the animation and the banner are done
        if ((!actionBar.active || autoCycle || stageNumber == 1)
                && (stageNumber == 1 || activePlayers <= 1 || autoCycle || messageX >= 130 + bannerSprite.textWidth)) {
            // One reveal step per seat is kept here, and updateSelection indexes it by activeIndex.
            // Only seats 0 to 4 are cleared.
            for (int i = 0; i < 5; i++) {
                allowedHands[i] = 0;
            }
            if (stageNumber != 1) {
                players[currentPlayer2].buildOutcomeTables();
                players[currentPlayer2].evaluateHands();
            } else {
                players[currentPlayer2].updateRating((short) stageNumber);
                // In stage 1 the score comes from updateRating instead of buildOutcomeTables and
                // evaluateHands. scaledEquity is the fixed-point rating scaled and truncated to an
                // int.
                players[currentPlayer2].scaledEquity = Player.fixedToInt(Player.multiplyFixed(players[currentPlayer2].rating, 102400));
            }
            if (stageNumber == 1) {
                boolean special;
                // detectHandType decides whether stage 1 ends in the bonus banner (sub-state 14,
                // scrolled in from off screen) or goes straight to sub-state 4.
                if (special = detectHandType(currentPlayer2)) {
                    bannerSprite.measure(lastHandName);
                    messageX = -bannerSprite.textWidth;
                    setSubState(14);
                    finishing = false;
                } else {
                    setSubState(4);
                }
            } else {
                setSubState(4);
            }
            flagH = false;
            fastMode = true;
            ammo = 1;
        }

        // This is the same test as above, so both blocks run on the same call. The first block has
        // already set state 4 or 14 and ammo 1, and this block may then override the state
        // with 3 or 5.
        if ((!actionBar.active || autoCycle || stageNumber == 1)
                && (stageNumber == 1 || activePlayers <= 1 || autoCycle || messageX >= 130 + bannerSprite.textWidth)) {
            // stageNumber values 1 to 4 are copied into bettingRound. Any other value leaves bettingRound
            // as it was.
            switch (stageNumber) {
                case 1:
                    bettingRound = 1;
                    break;
                case 2:
                    bettingRound = 2;
                    break;
                case 3:
                    bettingRound = 3;
                    break;
                case 4:
                    bettingRound = 4;
                    break;
                default:
                    break;
            }

            // Only one player left: move on to the next round
            if (activePlayers <= 1 && bettingRound != 1 || activePlayers <= 1 && compactLayout && bettingRound == 1) {
                // The banner text is looked up with the current stageNumber, before it is
                // advanced below. stageNumber must lie from 1 to the length of betTiers.
                bannerSprite.measure(getString(GameConstants.betTiers[stageNumber - 1]));
                messageX = -bannerSprite.textWidth;
                setSubState(3);
                players[currentPlayer2].bidValue = players[currentPlayer2].scaledEquity;

                // Position of the round animation depends on the layout
                if (compactLayout) {
                    pos[0] = 2;
                    pos[1] = 94;
                } else {
                    pos[0] = 46;
                    pos[1] = 23;
                }

                if (bettingRound == 1) {
                    stageNumber = 2;
                    if (!autoCycle) {
                        if (compactLayout) {
                            // The compact layout uses frames 0 to 2 and the other layout uses
                            // frames 3 to 5, one frame per stage reached.
                            actionBar.start(0, pos);
                        } else {
                            actionBar.start(3, pos);
                        }
                    }
                } else if (bettingRound == 2) {
                    stageNumber = 3;
                    if (!autoCycle) {
                        if (compactLayout) {
                            actionBar.start(1, pos);
                        } else {
                            actionBar.start(4, pos);
                        }
                    }
                } else if (bettingRound == 3) {
                    stageNumber = 4;
                    if (!autoCycle) {
                        if (compactLayout) {
                            actionBar.start(2, pos);
                        } else {
                            actionBar.start(5, pos);
                        }
                    }
                } else {
                    actionType = 0;
                    lastAction = 0;
                    roundCounter = 0;
                    flagG = true;
                    setSubState(5);
                }
            }
        }

        // Scroll the round banner in, hold it, then scroll it out
        if (!autoCycle) {
            // The banner starts at -width and moves 8 px per call. It is clamped and held at 65
            // (sub-state 5), then keeps moving until it passes 130 + width. With a width of 40,
            // the round can be left once messageX reaches 170. The exit test above sees the
            // position from the previous call, because scrolling happens here, after it.
            if (activePlayers > 1) {
                if (finishing) {
                    bannerSprite.measure(getString(GameConstants.betTiers[stageNumber - 1]));
                    if (messageX <= 130 + bannerSprite.textWidth) {
                        messageX += 8;
                        return;
                    }
                } else {
                    // Clamping stops the banner exactly at 65 even when an 8 px step overshoots:
                    // 64 becomes 72, and the next call sets it to 65.
                    if (messageX >= 65) {
                        messageX = 65;
                        setPhase(5);
                        finishing = true;
                        return;
                    }
                    if (messageX < 65) {
                        messageX += 8;
                        return;
                    }
                }
            } else {
                // With one active player or none, the banner is pinned at 65 instead of scrolled.
                messageX = 65;
            }
        }
    }

    /**
     * Drives one turn of seat activeIndex per call. ammo 1 picks an action and ammo 2 picks
     * a bet amount. fastMode is true only on the first call of a step, which sets up counter and the
     * prompt.
     */
    private static void updateSelection() {
        if (!autoCycle) {
            // When animations are shown, the first call for a seat only sets savedTime and
            // returns. This gives one frame before an auto seat computes its sum on the next call.
            if (allowedHands[activeIndex] == 0) {
                savedTime = true;
                allowedHands[activeIndex]++;
                return;
            }
            if (allowedHands[activeIndex] == 1) {
                savedTime = false;
                if (players[activeIndex].hasChance && !players[activeIndex].isFolded && !players[activeIndex].isAllIn) {
                    Player player;
                    (player = players[activeIndex]).updateRating((short) stageNumber);
                }
                allowedHands[activeIndex]++;
            }
        }

        // The betting went round back to the starting player: the round is over
        if (activeIndex == lastIndex && ammo == 1) {
            if (!autoCycle) {
                font.measure(hintText);
                // Right-aligns the text 5 px inside x 127; a width of 30 puts it at x 92.
                pos[0] = 127 - font.textWidth - 5;
                pos[1] = 14;
                bossSprite.start(0, pos);
            }
            actionType = 0;
            lastAction = 0;
            counter = 0;
            roundCounter = 0;
            // Per-seat commitments are cleared so the next stage starts with nothing owed.
            for (int i = 0; i < playerCount; i++) {
                players[i].betAmount = 0;
                players[i].lastCall = 0;
            }
            bannerSprite.measure(getString(GameConstants.betTiers[stageNumber - 1]));
            messageX = -bannerSprite.textWidth;
            setSubState(3);
            players[currentPlayer2].bidValue = players[currentPlayer2].scaledEquity;
            if (!autoCycle) {
                if (compactLayout) {
                    pos[0] = 2;
                    pos[1] = 94;
                } else {
                    pos[0] = 46;
                    pos[1] = 23;
                }
            }
            if (bettingRound == 1) {
                stageNumber = 2;
                if (!autoCycle) {
                    if (compactLayout) {
                        actionBar.start(0, pos);
                    } else {
                        actionBar.start(3, pos);
                    }
                }
            } else if (bettingRound == 2) {
                stageNumber = 3;
                if (!autoCycle) {
                    if (compactLayout) {
                        actionBar.start(1, pos);
                    } else {
                        actionBar.start(4, pos);
                    }
                }
            } else if (bettingRound == 3) {
                stageNumber = 4;
                if (!autoCycle) {
                    if (compactLayout) {
                        actionBar.start(2, pos);
                    } else {
                        actionBar.start(5, pos);
                    }
                }
            } else {
                flagG = true;
                hasBonus = true;
                setSubState(5);
            }
            if (gameMode2 == 3) {
                setActiveSlot(4);
            }
            // lastIndex points at the dealer only for this selectTeam call. It is then set to -1 so
            // that the first seat to commit in the next stage becomes the new anchor. Reordering
            // these three lines changes where the next stage starts and ends.
            lastIndex = dealerSeat;
            selectTeam(dealerSeat);
            lastIndex = -1;
            baseScore = 0;
            return;
        }

        // Any key on the local turn restarts the idle timer.
        if (activeIndex == currentPlayer2 && keyState != 0) {
            cooldownTime = System.currentTimeMillis();
            clearPlayer();
        }

        // Show the local player's hand once per round
        if (activeIndex == currentPlayer2 && dialogState < 1 && stageNumber > 1) {
            Player player;
            (player = players[currentPlayer2]).updateState();
            String handText = formatPlay(player.roundState, player);
            String hint = new StringBuffer().append(getString(353)).append(getString(GameConstants.handNames[player.roundState - 1]))
                    .append(handText).toString();
            if (bufferText.compareTo(hint) != 0 && dialogState == 0) {
                setMessage(hint, false, false);
                dialogState++;
            }
        }

        // Idle for more than 10 seconds
        if (activeIndex == currentPlayer2 && System.currentTimeMillis() - cooldownTime > 10000L) {
            setActiveSlot(0);
            cooldownTime = System.currentTimeMillis();
            dialogState++;
        }

        switch (bettingRound) {
            case 1:
                switch (ammo) {
                    case 1:
                        if (fastMode) {
                            int brokeCount = 0;
                            for (int i = 0; i < playerCount; i++) {
                                if (i != activeIndex && players[i].chips == 0) {
                                    brokeCount++;
                                }
                            }
                            // counter is 3 when the seat can call and still keep chips while some
                            // other seat has chips, and 4 otherwise. For seat bigBlindSeat, when
                            // baseScore equals minRaise, 2 and 16 take their place. For example,
                            // baseScore 50, lastCall 20 and chips 30 give 4, because 30 is not
                            // below 30.
                            if (activeIndex != bigBlindSeat) {
                                if (brokeCount != playerCount - 1 && baseScore - players[activeIndex].lastCall < players[activeIndex].chips) {
                                    counter = 3;
                                } else {
                                    counter = 4;
                                }
                            } else if (baseScore == minRaise) {
                                if (brokeCount != playerCount - 1 && baseScore - players[activeIndex].lastCall < players[activeIndex].chips) {
                                    counter = 2;
                                } else {
                                    counter = 16;
                                }
                            } else {
                                // This branch compares baseScore with chips without subtracting
                                // lastCall.
                                int i = 0;
                                if (brokeCount != playerCount - 1 && baseScore < players[activeIndex].chips) {
                                    counter = 3;
                                } else {
                                    counter = 4;
                                }
                            }
                            if (activeIndex == currentPlayer2 && (counter != 2 && counter != 1)) {
                                String message;
                                // The amount shown is what the local player still owes: baseScore
                                // minus lastCall, so 50 and 20 show 30.
                                setMessage(message = formatTemplate(getString(332),
                                        new StringBuffer().append("").append(baseScore - players[currentPlayer2].lastCall).toString(),
                                        "", "", ""), true, false);
                            }
                            fastMode = false;
                            break;
                        }
                        // While bufferText is empty the prompt is shown again, so it comes back after
                        // another message clears.
                        if (bufferText.compareTo("") == 0 && activeIndex == currentPlayer2 && (counter != 2 && counter != 1)) {
                            String message;
                            setMessage(message = formatTemplate(getString(332),
                                    new StringBuffer().append("").append(baseScore - players[currentPlayer2].lastCall).toString(), "",
                                    "", ""), true, false);
                        }
                        // Human seats read keys here; hasChance and isStuck seats go through
                        // computeMove below.
                        if (!players[activeIndex].hasChance && !players[activeIndex].isStuck) {
                            if (keyState != 0) {
                                handleMenuInput();
                                // actionType 5 and 2 lead to choosing an amount in ammo 2, while
                                // 3, 4 and 1 commit at once.
                                if (actionType != 5 && actionType != 2) {
                                    if (actionType == 3 || actionType == 4 || actionType == 1) {
                                        // The first seat to commit in a stage becomes lastIndex,
                                        // which is the seat where the stage ends.
                                        if (lastIndex == -1) {
                                            lastIndex = activeIndex;
                                        }
                                        players[activeIndex].cycleCount++;
                                        selectTeam(activeIndex);
                                        // state 4 is skipped when activeIndex equals lastIndex after
                                        // selectTeam.
                                        if (activeIndex != lastIndex) {
                                            setSubState(4);
                                        }
                                        fastMode = true;
                                        needsRedraw = true;
                                    }
                                    if (actionType != 3 && actionType != 4) {
                                        if (actionType == 1) {
                                            // Only isFolded and isAllIn seats are left out of
                                            // this count. A seat with no chips still counts,
                                            // unlike in activePlayers.
                                            int remaining = 0;
                                            for (int i = 0; i < playerCount; i++) {
                                                if (!players[i].isFolded && !players[i].isAllIn) {
                                                    remaining++;
                                                }
                                            }
                                            // If one seat remains, the hand ends. flagB
                                            // records whether the local player is the one who
                                            // folded.
                                            if (remaining == 1) {
                                                if (players[currentPlayer2].isAllIn) {
                                                    flagB = true;
                                                } else {
                                                    flagB = false;
                                                }
                                                hasBonus = true;
                                                setSubState(5);
                                                return;
                                            }
                                            lastAction = actionType;
                                            actionType = 0;
                                            ammo = 1;
                                            getString(15);
                                            if (!compactLayout) {
                                                setMessage(getString(348), true, true);
                                            }
                                        }
                                        break;
                                    }
                                    if (actionType == 3) {
                                        getString(14);
                                    } else {
                                        getString(16);
                                    }
                                    if (actionType == 3) {
                                        players[currentPlayer2].stored9++;
                                    } else {
                                        players[currentPlayer2].stored10++;
                                    }
                                    lastAction = actionType;
                                    actionType = 0;
                                    ammo = 1;
                                    break;
                                }
                                if (actionType == 2) {
                                    // actionType 2 asks for minRaise, doubled from stage 3 on, so
                                    // minRaise 10 becomes 20. actionType 5 asks for bonusMoves on top of
                                    // baseScore.
                                    if (bettingRound != 1 && bettingRound != 2) {
                                        players[activeIndex].betAmount = minRaise << 1;
                                    } else {
                                        players[activeIndex].betAmount = minRaise;
                                    }
                                    getString(17);
                                } else {
                                    players[activeIndex].betAmount = baseScore + bonusMoves;
                                    getString(18);
                                }
                                // betAmount never exceeds the seat's chips.
                                if (players[activeIndex].betAmount > players[activeIndex].chips) {
                                    players[activeIndex].betAmount = players[activeIndex].chips;
                                }
                                ammo = 2;
                                setMessage(getString(339), true, false);
                                bonusCounter = 0;
                                fastMode = true;
                                needsRedraw = true;
                            }
                            break;
                        }
                        if (players[activeIndex].hasChance) {
                            computeMove(1);
                        }
                        if (actionType != 5 && actionType != 2) {
                            // The animation spot is fixed at 37,10 in the compactLayout layout;
                            // otherwise it is taken per seat from SLOT_X and SLOT_Y.
                            if (compactLayout) {
                                pos[0] = 37;
                                pos[1] = 10;
                            } else {
                                pos[0] = GameConstants.SLOT_X[activeSide];
                                pos[1] = GameConstants.SLOT_Y[activeSide];
                            }
                            // The seat frames are 0 for actionType 1, 1 for actionType 3 and 2 for
                            // actionType 4.
                            if (actionType != 3 && actionType != 4) {
                                if (actionType == 1) {
                                    if (!autoCycle) {
                                        if (compactLayout) {
                                            prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                        } else {
                                            actionBars[activeSide].start(0, pos);
                                        }
                                    }
                                    playComputerTurn();
                                    setSubState(6);
                                    needsRedraw = true;
                                }
                                break;
                            }
                            if (actionType == 3) {
                                if (!autoCycle) {
                                    if (compactLayout) {
                                        prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                    } else {
                                        actionBars[activeSide].start(1, pos);
                                    }
                                }
                            } else if (!autoCycle) {
                                if (compactLayout) {
                                    prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                } else {
                                    actionBars[activeSide].start(2, pos);
                                }
                            }
                            playComputerTurn();
                            setSubState(6);
                            needsRedraw = true;
                            break;
                        }
                        // actionType 5 or 2 from computeMove continues to the amount step.
                        ammo = 2;
                        fastMode = true;
                        break;
                    case 2:
                        // The first call of the amount step only sets colCount and counter, then waits
                        // for the next call.
                        if (fastMode) {
                            colCount = 1;
                            counter = 5;
                            fastMode = false;
                            break;
                        }
                        if (!players[activeIndex].hasChance && !players[activeIndex].isStuck) {
                            // Short delay before the bet is reset
                            if (messageShown) {
                                // After messageShown is set, betAmount returns to baseScore +
                                // bonusMoves only once 200 ms have passed.
                                if (System.currentTimeMillis() - messageTime >= 200L) {
                                    players[activeIndex].betAmount = baseScore + bonusMoves;
                                    messageShown = false;
                                }
                                break;
                            }
                            if (bufferText.compareTo("") == 0) {
                                setMessage(getString(339), true, false);
                                bonusCounter = 0;
                            }
                            if (keyState != 0) {
                                handleNumberEntry();
                                break;
                            }
                            // With no key down, elapsedB goes back to 0 and holdDelta to
                            // betUnit.
                            elapsedB = 0L;
                            holdDelta = betUnit;
                            break;
                        }
                        // For an auto seat, an amount that differs from baseScore shows frame 2.
                        // A matching amount shows frame 1 and plays sound 15.
                        if (players[activeIndex].betAmount != baseScore) {
                            if (compactLayout) {
                                pos[0] = 37;
                                pos[1] = 10;
                            } else {
                                pos[0] = GameConstants.SLOT_X[activeSide];
                                pos[1] = GameConstants.SLOT_Y[activeSide];
                            }
                            if (!autoCycle) {
                                if (compactLayout) {
                                    prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                } else {
                                    actionBars[activeSide].start(2, pos);
                                }
                            }
                            playComputerTurn();
                            setSubState(6);
                            needsRedraw = true;
                            break;
                        }
                        if (compactLayout) {
                            pos[0] = 37;
                            pos[1] = 10;
                        } else {
                            pos[0] = GameConstants.SLOT_X[activeSide];
                            pos[1] = GameConstants.SLOT_Y[activeSide];
                        }
                        if (!autoCycle) {
                            if (compactLayout) {
                                prepareSpeech(bettingRound, actionType, players[activeIndex]);
                            } else {
                                actionBars[activeSide].start(1, pos);
                            }
                            setActiveSlot(15);
                        }
                        playComputerTurn();
                        setSubState(6);
                        needsRedraw = true;
                        break;
                    default:
                        break;
                }
                return;
            case 2:
            case 3:
            case 4:
                switch (ammo) {
                    case 1:
                        if (fastMode) {
                            // In stages 2 to 4, counter 1 is offered while nothing has been bet yet.
                            // Otherwise the same 3 or 4 choice as in stage 1 applies.
                            if (baseScore == 0) {
                                counter = 1;
                            } else {
                                int brokeCount = 0;
                                for (int i = 0; i < playerCount; i++) {
                                    if (i != activeIndex && players[i].chips == 0) {
                                        brokeCount++;
                                    }
                                }
                                if (brokeCount != playerCount - 1 && baseScore - players[activeIndex].lastCall < players[activeIndex].chips) {
                                    counter = 3;
                                } else {
                                    counter = 4;
                                }
                            }
                            if (activeIndex == currentPlayer2 && counter != 1) {
                                String message;
                                setMessage(message = formatTemplate(getString(332),
                                        new StringBuffer().append("").append(baseScore - players[currentPlayer2].lastCall).toString(),
                                        "", "", ""), true, false);
                            }
                            fastMode = false;
                            break;
                        }
                        if (bufferText.compareTo("") == 0 && activeIndex == currentPlayer2 && counter != 1) {
                            String message;
                            setMessage(message = formatTemplate(getString(332),
                                    new StringBuffer().append("").append(baseScore - players[currentPlayer2].lastCall).toString(), "",
                                    "", ""), true, false);
                        }
                        if (!players[activeIndex].hasChance && !players[activeIndex].isStuck) {
                            if (keyState != 0) {
                                handleMenuInput();
                                if (actionType != 5 && actionType != 2) {
                                    if (actionType != 3 && actionType != 4 && actionType != 1) {
                                        break;
                                    }
                                    if (lastIndex == -1) {
                                        lastIndex = activeIndex;
                                    }
                                    players[activeIndex].cycleCount++;
                                    selectTeam(activeIndex);
                                    if (activeIndex != lastIndex) {
                                        setSubState(4);
                                    }
                                    fastMode = true;
                                    needsRedraw = true;
                                    if (actionType == 3) {
                                        getString(14);
                                    } else {
                                        getString(16);
                                    }
                                    if (actionType == 4) {
                                        players[currentPlayer2].stored10++;
                                    } else if (actionType == 3) {
                                        players[currentPlayer2].stored9++;
                                    } else if (actionType == 1) {
                                        int remaining = 0;
                                        for (int i = 0; i < playerCount; i++) {
                                            if (!players[i].isFolded && !players[i].isAllIn) {
                                                remaining++;
                                            }
                                        }
                                        if (remaining == 1) {
                                            if (players[currentPlayer2].isAllIn) {
                                                flagB = true;
                                            } else {
                                                flagB = false;
                                            }
                                            hasBonus = true;
                                            setSubState(5);
                                            // On this game-over path lastAction, actionType and
                                            // ammo are still reset before returning.
                                            lastAction = actionType;
                                            actionType = 0;
                                            ammo = 1;
                                            return;
                                        }
                                        getString(15);
                                        if (!compactLayout) {
                                            setMessage(getString(348), true, true);
                                        }
                                    }
                                    lastAction = actionType;
                                    actionType = 0;
                                    ammo = 1;
                                    break;
                                }
                                if (actionType == 2) {
                                    if (bettingRound != 1 && bettingRound != 2) {
                                        players[activeIndex].betAmount = minRaise << 1;
                                    } else {
                                        players[activeIndex].betAmount = minRaise;
                                    }
                                    getString(17);
                                } else {
                                    players[activeIndex].betAmount = baseScore + bonusMoves;
                                    getString(18);
                                }
                                if (players[activeIndex].betAmount > players[activeIndex].chips) {
                                    players[activeIndex].betAmount = players[activeIndex].chips;
                                }
                                needsRedraw = true;
                                ammo = 2;
                                setMessage(getString(339), true, false);
                                bonusCounter = 0;
                                fastMode = true;
                            }
                            break;
                        }
                        if (players[activeIndex].hasChance) {
                            computeMove(bettingRound);
                        }
                        if (actionType != 5 && actionType != 2) {
                            if (actionType != 3 && actionType != 4) {
                                if (actionType == 1) {
                                    if (!autoCycle) {
                                        if (compactLayout) {
                                            prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                        } else {
                                            pos[0] = GameConstants.SLOT_X[activeSide];
                                            pos[1] = GameConstants.SLOT_Y[activeSide];
                                            actionBars[activeSide].start(0, pos);
                                        }
                                    }
                                    playComputerTurn();
                                    setSubState(6);
                                    needsRedraw = true;
                                }
                                break;
                            }
                            if (!autoCycle) {
                                if (compactLayout) {
                                    pos[0] = 37;
                                    pos[1] = 10;
                                } else {
                                    pos[0] = GameConstants.SLOT_X[activeSide];
                                    pos[1] = GameConstants.SLOT_Y[activeSide];
                                }
                                if (actionType == 3) {
                                    if (compactLayout) {
                                        prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                    } else {
                                        actionBars[activeSide].start(1, pos);
                                    }
                                } else if (compactLayout) {
                                    prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                } else {
                                    actionBars[activeSide].start(2, pos);
                                }
                            }
                            playComputerTurn();
                            setSubState(6);
                            needsRedraw = true;
                            break;
                        }
                        ammo = 2;
                        fastMode = true;
                        break;
                    case 2:
                        if (fastMode) {
                            colCount = 1;
                            counter = 5;
                            fastMode = false;
                            break;
                        }
                        if (!players[activeIndex].hasChance && !players[activeIndex].isStuck) {
                            if (bufferText.compareTo("") == 0) {
                                setMessage(getString(339), true, false);
                                bonusCounter = 0;
                            }
                            if (keyState != 0) {
                                handleNumberEntry();
                                break;
                            }
                            elapsedB = 0L;
                            holdDelta = betUnit;
                            break;
                        }
                        // In stages 2 to 4, an auto seat whose amount equals baseScore gets no
                        // animation or state change on this call.
                        if (players[activeIndex].betAmount != baseScore) {
                            if (!autoCycle) {
                                if (compactLayout) {
                                    pos[0] = 37;
                                    pos[1] = 10;
                                } else {
                                    pos[0] = GameConstants.SLOT_X[activeSide];
                                    pos[1] = GameConstants.SLOT_Y[activeSide];
                                }
                                if (compactLayout) {
                                    prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                } else {
                                    actionBars[activeSide].start(2, pos);
                                }
                            }
                            playComputerTurn();
                            setSubState(6);
                            needsRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                // A bettingRound outside 1 to 4 hands over to game state 11.
                setGameState(11);
                return;
        }
    }

    // A key on the local turn stops the idle reminder that updateSelection plays after 10 s.
    private static void clearPlayer() {
        releaseLoader();
    }
}

import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Главный экран игры: ход соперника, итоги раздачи и начало новой раздачи
public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
    private static Graphics scratchGraphics;
    private static int lastAnnouncedLevel = -1;
    private static boolean skipCountdown;
    private static int[] drawPos = new int[2];
    private static boolean betting;
    private static Sprite bannerSprite;
    private static Sprite backgroundSprite;
    private static int stepIndex;
    public static Random random = new Random();
    public static int currentPlayer2;
    private static boolean dirty2;
    private static long startTime;
    public static Display display;
    private static int frameTick;
    private static int highOut;
    private static boolean cancelled;
    private static int frameCounter;
    private static int keyState;
    private static boolean needsRedraw;
    private static Player currentPlayer;
    public static boolean compactLayout;
    private static int gameMode2;
    private static String lastHandName;
    public static int stageNumber;
    private static int bettingRound;
    private static boolean hasStarted;
    private static int activeUnit;
    private static int messageType;
    private static boolean animPlaying;
    private static boolean menuTabsShown;
    private static boolean humanEliminated;
    private static boolean autoCycle;
    private static boolean flagH;
    private static int counter;
    private static int activeIndex;
    private static int lastIndex;
    private static int colCount;
    private static int actionType;
    private static int lastAction;
    private static int holdDelta;
    private static long elapsedB;
    private static int comboCount;
    private static int messageX;
    private static AnimationTrack[] cursorPanels;
    private static int bulletCount;
    private static int[] hitScript = new int[3];
    private static short[] playerTimers;
    private static boolean[] flagArray;
    private static short handStrength;
    private static boolean isFading;
    private static int cursorX;
    private static int cursorY;
    private static int blinkFrame;
    private static int cursorHeight;
    private static long flickerMillis;
    private static int flickerDuration;
    private static boolean showSpeech;
    private static boolean autoFire;
    private static long bonusTime;
    private static long lastInputMillis;
    private static short aiScore;
    private static String actionText;
    private static boolean talkDone;
    private static String introText;
    private static int bustedIndex;
    private static long bustTime;
    private static boolean hasEnteredAction;
    private static boolean silentTurn;
    private static int dialogState;
    private static int panelOffset;
    private static Image cardImage;
    private static Graphics backBuffer;
    private static String bufferText;
    private static int bonusPoints;
    private static int bonusCounter;
    private static int[] cardIndices;
    private static short[] cardSuits;
    private static byte playerCount;
    private static byte dealerSeat;
    private static byte smallBlindSeat;
    private static byte bigBlindSeat;
    private static int baseScore;
    private static int bonusMoves;
    private static boolean isTurnStarted;
    private static int minRaise;
    private static int betUnit;
    private static Player[] players;

    private static void playComputerTurn() {
        if (!compactLayout && !autoCycle) {
            if (!talkDone) {
                boolean talk = false;
                boolean firstChance = aiScore == 0;
                int actionId = 0;
                int templateId = 0;
                // The amount still to call is baseScore minus what this seat has already
                // committed (lastCall). If the stack cannot cover it, the call is all-in, which gives the
                // largest talk bonus (+330).
                if (players[activeIndex].chips <= baseScore - players[activeIndex].lastCall) {
                    aiScore += 330;
                    talk = true;
                    if (actionType == 4) {
                        actionId = GameConstants.strongAmountT4[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.strongTextT4[Math.abs(random.nextInt()) % 4];
                    } else {
                        actionId = GameConstants.strongAmountDefault[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.strongTextDefault[Math.abs(random.nextInt()) % 4];
                    }
                } else if (players[activeIndex].chips >> 1 <= baseScore - players[activeIndex].lastCall) {
                    // This branch is reached when the call needs at least half of the stack but
                    // not all of it. For example, stack 400 and 250 to call qualifies, since 400
                    // >> 1 = 200.
                    aiScore += 100;
                    talk = true;
                    if (actionType == 4) {
                        actionId = GameConstants.halfAmountT4[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.halfTextT4[Math.abs(random.nextInt()) % 4];
                    } else if (actionType == 5) {
                        actionId = GameConstants.halfAmountT5[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.halfTextT5[Math.abs(random.nextInt()) % 4];
                    } else {
                        actionId = GameConstants.halfAmountDefault[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.halfTextDefault[Math.abs(random.nextInt()) % 4];
                    }
                }
                // Board-based talk is tried only when no score has built up since the last speech,
                // and only from betting round 2 on.
                if (firstChance && !talk && bettingRound >= 2) {
                    // битовые маски рангов по мастям
                    short[] suitMasks = {0, 0, 0, 0};
                    // Each suit mask sets bit r for a board card of rank r, with bit 12 being the
                    // ace. Index -1 marks a board card not yet dealt, which is skipped.
                    for (int card = 0; card < 5; card++) {
                        if (cardIndices[card] != -1) {
                            suitMasks[cardSuits[card]] |= (short) (1 << cardIndices[card]);
                        }
                    }
                    // When hasFlush reports true for these masks, the else branch below adds 300
                    // and picks from the big-hand texts instead of the draw checks.
                    if (!hasFlush(suitMasks)) {
                        boolean straightDraw = isStraightMask(suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]);
                        boolean found = false;
                        boolean threeSuited = false;
                        // This stops at the first suit holding three or more board cards, so the
                        // bonus is added once no matter how many suits qualify.
                        for (int suit = 0; suit < 4; suit++) {
                            short suitedCount = 0;
                            // Only ranks 0..12 are set, so a non-empty mask never reaches the
                            // short sign bit and is always positive here.
                            if (suitMasks[suit] > 0) {
                                for (int rank = 0; rank < 13; rank++) {
                                    if (((short) (1 << rank) & suitMasks[suit]) != 0) {
                                        suitedCount++;
                                    }
                                    if (suitedCount == 3) {
                                        threeSuited = true;
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                        }
                        if (threeSuited) {
                            aiScore += 150;
                            talk = true;
                            if (actionType == 4) {
                                actionId = GameConstants.pairAmountT4[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.pairTextT4[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 2) {
                                actionId = GameConstants.pairAmountT2[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.pairTextT2[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 3) {
                                actionId = GameConstants.pairAmountT3[Math.abs(random.nextInt()) % 4];
                                templateId = bettingRound == 4 ? GameConstants.pairTextT3B4[Math.abs(random.nextInt()) % 4] : GameConstants.pairTextT3[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 5) {
                                actionId = GameConstants.pairAmountT5[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.pairTextT5[Math.abs(random.nextInt()) % 4];
                            } else {
                                actionId = GameConstants.pairAmountDefault[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.pairTextDefault[Math.abs(random.nextInt()) % 4];
                            }
                        } else if (straightDraw) {
                            aiScore += 150;
                            talk = true;
                            if (actionType == 4) {
                                actionId = GameConstants.pairAmountT4[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.nearPairTextT4[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 2) {
                                actionId = GameConstants.pairAmountT2[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.nearPairTextT2[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 3) {
                                actionId = GameConstants.pairAmountT3[Math.abs(random.nextInt()) % 4];
                                templateId = bettingRound == 4 ? GameConstants.nearPairTextT3B4[Math.abs(random.nextInt()) % 4] : GameConstants.nearPairTextT3[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 5) {
                                actionId = GameConstants.pairAmountT5[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.nearPairTextT5[Math.abs(random.nextInt()) % 4];
                            } else {
                                actionId = GameConstants.pairAmountDefault[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.nearPairTextDefault[Math.abs(random.nextInt()) % 4];
                            }
                        }
                    } else {
                        aiScore += 300;
                        talk = true;
                        if (actionType == 4) {
                            actionId = GameConstants.pairAmountT4[Math.abs(random.nextInt()) % 4];
                            templateId = GameConstants.bigTextT4[Math.abs(random.nextInt()) % 4];
                        } else if (actionType == 2) {
                            actionId = GameConstants.pairAmountT2[Math.abs(random.nextInt()) % 4];
                            templateId = GameConstants.bigTextT2[Math.abs(random.nextInt()) % 4];
                        } else if (actionType == 3) {
                            actionId = GameConstants.pairAmountT3[Math.abs(random.nextInt()) % 4];
                            templateId = GameConstants.bigTextT3[Math.abs(random.nextInt()) % 4];
                        } else if (actionType == 5) {
                            actionId = GameConstants.pairAmountT5[Math.abs(random.nextInt()) % 4];
                            templateId = GameConstants.bigTextT5[Math.abs(random.nextInt()) % 4];
                        } else {
                            actionId = GameConstants.pairAmountDefault[Math.abs(random.nextInt()) % 4];
                            templateId = bettingRound == 4 ? GameConstants.bigTextT3[Math.abs(random.nextInt()) % 4] : GameConstants.bigTextDefault[Math.abs(random.nextInt()) % 4];
                        }
                    }
                }
                // The talk roll is 0..999 and succeeds when it is at most aiScore. For example, a
                // score of 330 succeeds on 331 of 1000 rolls. A failed roll keeps aiScore, so the
                // next turn's bonuses add onto it.
                if (talk) {
                    int roll = Math.abs(random.nextInt()) % 1000;
                    // The zero check means a zero score never talks, even on a roll of 0.
                    if (aiScore != 0 && roll <= aiScore) {
                        showSpeech = true;
                        blinkFrame = -1;
                        cursorHeight = 0;
                        flickerDuration = 200;
                        flickerMillis = System.currentTimeMillis();
                        autoFire = true;
                        bonusTime = System.currentTimeMillis();
                        needsRedraw = true;
                        // The score is reset only when speech is actually shown. This is also what
                        // re-enables the firstChance board checks.
                        aiScore = 0;
                        talkDone = true;
                        actionText = getString(actionId);
                        // The player's name fills the first three template slots, and the fourth
                        // is left empty.
                        introText = formatTemplate(getString(templateId), players[activeIndex].name, players[activeIndex].name, players[activeIndex].name, "");
                        silentTurn = false;
                        setActiveSlot(1);
                    } else {
                        silentTurn = true;
                        showResultBanner(actionType);
                    }
                } else {
                    silentTurn = true;
                    showResultBanner(actionType);
                }
            } else {
                silentTurn = true;
                showResultBanner(actionType);
            }
            // Every path through the talk branch stamps the input time before returning.
            lastInputMillis = System.currentTimeMillis();
            return;
        }
        // In compact layout or during auto-cycling there is never a speech bubble. Only the slot
        // is chosen, and only before the turn has started.
        showSpeech = false;
        autoFire = false;
        if (!isTurnStarted && !autoCycle) {
            // Round types 2, 4 and 5 share slot 11, type 3 uses slot 15 and type 1 uses slot 12.
            // Any other type leaves the slot unchanged.
            if (actionType == 2 || actionType == 5 || actionType == 4) {
                setActiveSlot(11);
                return;
            }
            if (actionType == 3) {
                setActiveSlot(15);
                return;
            }
            if (actionType == 1) {
                setActiveSlot(12);
            }
        }
    }

    /**
     * Builds a script of up to three label ids in hitScript: an optional greeting (13), a
     * hand-total remark, then a situation id. Unused entries are padded with -1, so hitScript must
     * hold at least three entries.
     */
    private static void prepareSpeech(int withGreeting, int situation, Player player) {
        int count = 0;
        hasEnteredAction = false;
        if (withGreeting == 1) {
            hitScript[0] = 13;
            count++;
        }
        // evaluateHands() must run first, because the total checks below read scaledEquity.
        player.evaluateHands();
        // A total of 37 or less draws one of 5 low remarks, and 61 or more draws one of 7 high
        // remarks. Totals from 38 to 60 add no remark.
        if (player.scaledEquity <= 37) {
            hitScript[count] = GameConstants.lowTotalRanks[Math.abs(random.nextInt()) % 5];
            count++;
        } else if (player.scaledEquity >= 61) {
            hitScript[count] = GameConstants.highTotalRanks[Math.abs(random.nextInt()) % 7];
            count++;
        }
        switch (situation) {
            // Situation 1 maps to 0, situations 2, 4 and 5 map to 2, situation 3 maps to 1, and
            // any other value adds nothing.
            case 1:
                hitScript[count] = 0;
                count++;
                break;
            case 2:
            case 4:
            case 5:
                hitScript[count] = 2;
                count++;
                break;
            case 3:
                hitScript[count] = 1;
                count++;
                break;
            default:
                break;
        }
        if (count < 3) {
            for (int i = count; i < 3; i++) {
                hitScript[i] = -1;
            }
        }
        drawPos[0] = 37;
        drawPos[1] = 10;
        // Only the first script entry is shown now, at position (37, 10). bulletCount starts at 0
        // to match it. If all three entries are -1, -1 is passed.
        cursorPanels[activeUnit].start(hitScript[0], drawPos);
        bulletCount = 0;
    }

    /**
     * Scans rankPairs from entry 11 down to 0 and stops at the first entry whose two values equal
     * the hole ranks in that order. A hit sets lastHandName. A null seat returns false.
     */
    private static boolean detectHandType(int index) {
        Player player;
        if ((player = players[index]) == null) {
            return false;
        }
        for (int i = 11; i >= 0; i--) {
            if (player.cardRanks[0] == getCell(GameConstants.rankPairs, i, 0, 2) && player.cardRanks[1] == getCell(GameConstants.rankPairs, i, 1, 2)) {
                // пары 10 и 11 засчитываются только разномастными
                if ((i != 10 && i != 11) || player.cardSuits[0] != player.cardSuits[1]) {
                    lastHandName = getString(GameConstants.handNameIds[i]);
                    return true;
                }
                // A rank match that fails the suit rule returns false at once, without trying
                // lower entries.
                return false;
            }
        }
        return false;
    }

    /**
     * Handles busted seats before the hand is shown down. It runs again after a bust animation,
     * because that branch returns early.
     */
    private static void resolveRound() {
        refreshTeams();
        int eliminatedCount = 0;
        for (int index = playerCount - 1; index >= 0; index--) {
            if (players[index].chips == 0) {
                // Only one bust is shown at a time: the highest-numbered seat that has no chips,
                // is not sitting out and is not currentPlayer2. The remaining busted seats are
                // folded and counted.
                if (!players[index].isDealer && bustedIndex == -1 && !compactLayout && index != currentPlayer2) {
                    bustedIndex = index;
                    bustTime = System.currentTimeMillis();
                    setActiveSlot(5);
                    setSubState(15);
                    return;
                }
                players[index].isFolded = true;
                getString(19);
                eliminatedCount++;
            }
        }
        // Play continues only while more than one seat has chips and currentPlayer2 is still in.
        if (eliminatedCount != playerCount - 1 && !players[currentPlayer2].isFolded) {
            // When exactly two seats remain, outside mode 3, the table shows a hint or switches to
            // the two-player state and stops here.
            if (!compactLayout && eliminatedCount == playerCount - 2 && gameMode2 != 3) {
                if (betting) {
                    messageType = 11;
                    introText = getString(119);
                    setSubState(7);
                } else {
                    backBuffer = null;
                    cardImage = null;
                    needsRedraw = true;
                    showSpeech = false;
                    setSubState(11);
                }
                stepIndex = 0;
                return;
            }
        } else {
            if (players[currentPlayer2].isFolded) {
                setState(9);
                needsRedraw = true;
                frameCounter = -1;
                setClipRect(0, 0, 130, 130);
                humanEliminated = true;
                setActiveSlot(5);
                if (players[currentPlayer2].isFolded) {
                    players[currentPlayer2].stored8++;
                }
                return;
            }
            // This point is reached only when every other seat is eliminated. currentPlayer2's
            // stack moves into the bank (stored11) and stored1 and is then zeroed. Execution then continues
            // into the showdown logic below.
            setActiveSlot(2);
            setState(7);
            players[currentPlayer2].stored5++;
            players[currentPlayer2].stored11 += players[currentPlayer2].chips;
            players[currentPlayer2].stored1 = players[currentPlayer2].chips;
            players[currentPlayer2].chips = 0;
            if (gameMode2 != 3) {
                cancelled = true;
                frameCounter = -1;
            }
            setClipRect(0, 0, 130, 130);
        }
        // The first frame (comboCount 1) goes straight to the reveal unless a choice is waiting for
        // currentPlayer2.
        if (comboCount == 1 && !(menuTabsShown && players[currentPlayer2].isAllIn)) {
            advanceDealer();
            for (int index = 0; index < playerCount; index++) {
                if (!players[index].isFolded) {
                    players[index].updateState();
                }
            }
            needsRedraw = true;
            setSubState(2);
            return;
        }
        if (menuTabsShown && players[currentPlayer2].isAllIn) {
            // There are only two options, so both key groups wrap between 0 and 1: a decrement
            // from 0 and an increment from 1 both wrap to the other option.
            if ((keyState & 4) != 0 || (keyState & 0x400) != 0) {
                if (colCount == 0) {
                    colCount = 1;
                    return;
                }
                colCount--;
                return;
            }
            if ((keyState & 0x100) != 0 || (keyState & 0x800) != 0) {
                if (colCount == 1) {
                    colCount = 0;
                    return;
                }
                colCount++;
                return;
            }
            if ((keyState & 0x4000) != 0 || (keyState & 0x20) != 0) {
                // Option 0 asks opponents to call. A bot calls when a 0..999 roll is at most 300
                // (301 of 1000 rolls), and any other player when it is at most 600.
                if (colCount == 0) {
                    setMessage(getString(333), true, false);
                    bonusCounter = 0;
                    setSubState(8);
                    if (compactLayout) {
                        if (players[activeUnit].isFolded) {
                            flagArray[activeUnit] = false;
                            return;
                        }
                        int roll = Math.abs(random.nextInt()) % 1000;
                        Player player = players[activeUnit];
                        playerTimers[activeUnit] = 600;
                        if (player.hasChance) {
                            playerTimers[activeUnit] = 300;
                        }
                        if (roll <= playerTimers[activeUnit]) {
                            flagArray[activeUnit] = true;
                            return;
                        }
                    } else {
                        // The last seat is never asked. Folded seats are set not to call, and
                        // seats that fail the roll keep the false value set when the round
                        // started.
                        for (int index = 0; index < playerCount - 1; index++) {
                            if (!players[index].isFolded) {
                                int roll = Math.abs(random.nextInt()) % 1000;
                                Player player = players[index];
                                playerTimers[index] = 600;
                                if (player.hasChance) {
                                    playerTimers[index] = 300;
                                }
                                if (roll <= playerTimers[index]) {
                                    flagArray[index] = true;
                                }
                            } else {
                                flagArray[index] = false;
                            }
                        }
                    }
                } else if (colCount == 1) {
                    advanceDealer();
                    for (int index = 0; index < playerCount; index++) {
                        if (!players[index].isFolded) {
                            players[index].updateState();
                        }
                    }
                    needsRedraw = true;
                    setSubState(2);
                    return;
                }
            }
        } else {
            if (compactLayout && players[activeUnit].isAllIn) {
                if (cardIndices[activeUnit] == -1) {
                    for (int index = 0; index < playerCount; index++) {
                        if (!players[index].isFolded) {
                            players[index].updateState();
                        }
                    }
                    needsRedraw = true;
                    setSubState(2);
                    return;
                }
                // битовые маски рангов по мастям
                short[] suitMasks = {0, 0, 0, 0};
                for (int card = 0; card < 5; card++) {
                    if (cardIndices[card] != -1) {
                        suitMasks[cardSuits[card]] |= (short) (1 << cardIndices[card]);
                    }
                }
                // A bit present in all four suits means the board holds all four cards of one
                // rank.
                if ((suitMasks[0] & suitMasks[1] & suitMasks[2] & suitMasks[3]) != 0) {
                    handStrength += 100;
                } else if (cardIndices[3] != -1) {
                    int ranks = suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3];
                    // четыре карты из пяти подряд
                    for (int shift = 8; shift >= 0; shift--) {
                        if ((ranks >> shift & 0x1e) == 30) {
                            handStrength += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x1d) == 29) {
                            handStrength += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x1b) == 27) {
                            handStrength += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x17) == 23) {
                            handStrength += 100;
                            break;
                        }
                        if ((ranks >> shift & 0xf) == 15) {
                            handStrength += 100;
                            break;
                        }
                    }
                    // то же с тузом в роли младшей карты
                    if ((ranks & 0x100e) == 4110) {
                        handStrength += 100;
                    } else if ((ranks & 0x100d) == 4109) {
                        handStrength += 100;
                    } else if ((ranks & 0x100b) == 4107) {
                        handStrength += 100;
                    } else if ((ranks & 0x1007) == 4103) {
                        handStrength += 100;
                    }
                    // Four board cards of one suit add 100, counted at most once.
                    boolean found = false;
                    for (int suit = 0; suit < 4; suit++) {
                        short suitedCount = 0;
                        if (suitMasks[suit] > 0) {
                            for (int rank = 0; rank < 13; rank++) {
                                if (((short) (1 << rank) & suitMasks[suit]) != 0) {
                                    suitedCount++;
                                }
                                if (suitedCount == 4) {
                                    handStrength += 100;
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                }
                // A dealt fourth card and a dealt fifth card each add 20.
                if (cardIndices[3] != -1) {
                    handStrength += 20;
                }
                if (cardIndices[4] != -1) {
                    handStrength += 20;
                }
                int roll;
                // The roll succeeds when it is at most handStrength. For example, a strength of
                // 140 succeeds on 141 of 1000 rolls. A success leaves isFading set for
                // handleRoundEnd.
                if ((roll = Math.abs(random.nextInt()) % 1000) <= handStrength) {
                    String message = formatTemplate(getString(349), players[activeUnit].name, "", "", "");
                    setMessage(message, true, false);
                    bonusCounter = 0;
                    setSubState(8);
                    isFading = true;
                    return;
                }
                for (int index = 0; index < playerCount; index++) {
                    if (!players[index].isFolded) {
                        players[index].updateState();
                    }
                }
                needsRedraw = true;
                setSubState(2);
                return;
            }
            for (int index = 0; index < playerCount; index++) {
                if (!players[index].isFolded) {
                    players[index].updateState();
                }
            }
            needsRedraw = true;
            setSubState(2);
        }
    }

    /**
     * Either waits for a yes/no answer to the compact-layout offer, or settles the calls decided
     * in resolveRound and waits for any key.
     */
    private static void handleRoundEnd() {
        if (isFading) {
            if ((keyState & 0x1000) != 0 || (keyState & 0x10) != 0) {
                // Accepting settles before revealing. isFading stays set here and is
                // cleared when the next round starts.
                fillCommunity();
                setMessage(getString(333), true, false);
                bonusCounter = 0;
                for (int index = 0; index < playerCount; index++) {
                    if (!players[index].isFolded) {
                        players[index].updateState();
                    }
                }
                needsRedraw = true;
                setSubState(2);
                return;
            }
            if ((keyState & 0x2000) != 0 || (keyState & 0x40) != 0) {
                for (int index = 0; index < playerCount; index++) {
                    if (!players[index].isFolded) {
                        players[index].updateState();
                    }
                }
                needsRedraw = true;
                setSubState(2);
                isFading = false;
                return;
            }
        } else {
            if (!compactLayout || !flagArray[activeUnit]) {
                // Only the first four flagArray entries are checked, and at most one fillCommunity
                // call is made however many of them are set.
                for (int index = 0; index < 4; index++) {
                    if (flagArray[index]) {
                        fillCommunity();
                        break;
                    }
                }
            } else {
                fillCommunity();
            }
            // Any key bit except 0x10000 advances to the reveal.
            if ((keyState & ~0x10000) != 0) {
                advanceDealer();
                for (int index = 0; index < playerCount; index++) {
                    if (!players[index].isFolded) {
                        players[index].updateState();
                    }
                }
                needsRedraw = true;
                setSubState(2);
            }
        }
    }

    private static void startNewRound() {
        // Blinds grow every 10 rounds. For example, 25 rounds gives a multiplier of 3, so outside
        // mode 3 the blinds are 30 and 60.
        int multiplier = currentPlayer.stored3 / 10 + 1;
        int previousSmallBlind = betUnit;
        if (gameMode2 == 3) {
            minRaise = getCell(GameConstants.levelSizes, currentPlayer.stored0, 1, 2) * multiplier;
            betUnit = getCell(GameConstants.levelSizes, currentPlayer.stored0, 0, 2) * multiplier;
            bonusMoves = minRaise;
        } else {
            minRaise = 20 * multiplier;
            betUnit = 10 * multiplier;
            bonusMoves = minRaise;
        }
        // Blinds are announced only when they rise. The first round uses text 395 and later rounds
        // use text 394, which also shows the round count.
        if (previousSmallBlind < betUnit) {
            String msg;
            if (currentPlayer.stored3 == 0) {
                msg = formatTemplate(getString(395), "" + betUnit, "" + minRaise, "", "");
            } else {
                msg = formatTemplate(getString(394), "" + currentPlayer.stored3, "" + betUnit, "" + minRaise, "");
            }
            setMessage(msg, false, false);
        }
        // Each level is announced once, tracked through lastAnnouncedLevel, which starts at -1.
        // Returning here defers the round setup. On the next call the blind text is not repeated,
        // because betUnit has already been raised.
        if (betting && animPlaying && !compactLayout && lastAnnouncedLevel < currentPlayer.stored0) {
            messageType = 2;
            setSubState(7);
            int textId = gameMode2 == 3 ? GameConstants.levelMessageIds[currentPlayer.stored0] : 112;
            introText = formatTemplate(getString(textId), "" + betUnit, "" + minRaise, "", "");
            lastAnnouncedLevel = currentPlayer.stored0;
            return;
        }
        animPlaying = false;
        hasStarted = false;
        isFading = false;
        flagH = false;
        autoCycle = false;
        menuTabsShown = false;
        colCount = 1;
        for (int i = 0; i < flagArray.length; i++) {
            flagArray[i] = false;
        }
        int activeCount = 0;
        // Only seats still in have their per-hand amounts cleared. Folded, busted seats keep their
        // values.
        for (int index = 0; index < playerCount; index++) {
            if (!players[index].isFolded) {
                // reset() empties last hand's cards and suit masks, which addCard only adds to.
                players[index].reset();
                players[index].isAllIn = false;
                players[index].lastCall = 0;
                players[index].pot = 0;
                players[index].totalCalled = 0;
                activeCount++;
            }
        }
        holdDelta = betUnit;
        elapsedB = 0L;
        clearTable();
        // With two players the dealer posts the small blind. Otherwise it goes to the next seat
        // after the dealer that is not folded, wrapping from the last seat to 0.
        if (activeCount == 2) {
            smallBlindSeat = dealerSeat;
        } else {
            if (dealerSeat == playerCount - 1) {
                smallBlindSeat = 0;
            } else {
                smallBlindSeat = (byte) (dealerSeat + 1);
            }
            while (players[smallBlindSeat].isFolded) {
                if (smallBlindSeat == playerCount - 1) {
                    smallBlindSeat = 0;
                } else {
                    smallBlindSeat++;
                }
            }
        }
        if (smallBlindSeat == playerCount - 1) {
            bigBlindSeat = 0;
        } else {
            bigBlindSeat = (byte) (smallBlindSeat + 1);
        }
        // The small-blind and big-blind searches both require at least one seat that is not
        // folded, or they never end. With fewer than two such seats, both blinds land on the same
        // seat.
        while (players[bigBlindSeat].isFolded) {
            if (bigBlindSeat == playerCount - 1) {
                bigBlindSeat = 0;
            } else {
                bigBlindSeat++;
            }
        }
        // lastIndex holds bigBlindSeat only during selectTeam and is -1 afterwards.
        lastIndex = bigBlindSeat;
        selectTeam(bigBlindSeat);
        lastIndex = -1;
        lastAction = 0;
        needsRedraw = true;
        actionType = 0;
        counter = 0;
        // The banner reads stageNumber before it is reset below, so stageNumber must be at least
        // 1. The text starts at minus its width, which places it wholly left of the origin.
        bannerSprite.measure(getString(GameConstants.betTiers[stageNumber - 1]));
        messageX = -bannerSprite.textWidth;
        setActiveSlot(14);
        setSubState(3);
        // The hand total is saved before the counters change.
        players[currentPlayer2].bidValue = players[currentPlayer2].scaledEquity;
        stageNumber = 1;
        bettingRound = 0;
        counter = 0;
        actionType = 0;
        // rounds feeds the blind multiplier on the next call. Reaching 10 rounds doubles the base
        // blinds.
        players[currentPlayer2].stored2++;
        players[currentPlayer2].stored3++;
        bufferText = "";
    }
}

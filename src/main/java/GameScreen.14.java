import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Hand-ranking helpers, message line drawing, and seat and deal setup for the card table.
// Members used here but declared in other parts of the class:
//   private static String formatTemplate(String first, String second, String third, String fourth, String fifth)
//   public static final String getString(int index)
//   private static void pushClip()
//   private static void popClip()
//   setClipRect(int, int, int, int)
//   drawBackground(boolean, boolean)
//   formatPlay(roundState, Player)
//   betterHand(Lane, Lane)
public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
    private static boolean messageSticky;
    private static Image progressImage = null;
    private static Graphics progressGraphics = null;
    private static Graphics graphics;
    private static int messageTicks;
    private static boolean stateFlag;
    private static boolean repaint;
    private static boolean autoDeal;
    private static int messageWidth;
    private static int messageHeight;
    private static Sprite font;
    private static Sprite backgroundSprite;
    public static Random random = new Random();
    public static int currentPlayer2;
    private static long animTimer;
    public static Display display;
    public static Graphics screenGraphics;
    private static int cursorX;
    private static int maxCursor;
    private static int cursorY2;
    private static short[] maxBets;
    private static int keyState;
    public static boolean compactLayout;
    private static int indexValue;
    private static int musicTrack;
    private static int soundTrack;
    private static int dialogState;
    private static int bossHp;
    private static int straightHigh;
    private static short bestSuit;
    private static int flushHigh;
    private static int comboCount;
    private static int comboBonus;
    private static short combinedMask;
    private static String bufferText = "";
    private static boolean showScore;
    /**
     * The message's x position while it scrolls.
     */
    private static int bonusTicks;
    private static int bonusCounter;
    private static boolean hasBonus;
    private static Lane[] menuEntries;
    /**
     * Community card ranks by slot 0 to 4, paired with cardSuits; -1 marks an empty slot.
     */
    private static int[] cardIndices;
    private static short[] cardSuits;
    private static byte playerCount;
    private static byte dealerSeat;
    private static byte smallBlindSeat;
    private static byte bigBlindSeat;
    private static int bombCount;
    private static int[] baseScores;
    private static int cardOffsetX;
    private static int baseScore;
    private static int[] altScores;
    private static boolean isTurnStarted;
    private static byte currentIndex;
    private static int minRaise;
    private static int betUnit;
    private static Player[] players;
    /**
     * Four 13-bit masks, one per suit; bit r is set once rank r of that suit has been dealt.
     */
    private static short[] dealtCards;
    private static String[] labels;

    /**
     * Builds a five-card hand around a rank held three times. suitMasks are per-suit 13-bit rank
     * masks, with bit 0 as "2" and bit 12 as "A". If mask1 holds another rank, the highest one
     * fills the last two places and 7 is returned. Otherwise the two highest other ranks are
     * kickers and 4 is returned. Returns -1 when no rank is held three times.
     */
    private static short evaluateFlush(short[] suitMasks, int[] ranks, short[] suits, int mask1, int mask2) {
        int matching;
        int rest;
        int n;
        if (hasFlush(suitMasks)) {
            if ((matching = mask1 & ~(1 << comboBonus)) != 0) {
                rest = highestBit(matching);
                ranks[0] = comboBonus;
                ranks[1] = comboBonus;
                ranks[2] = comboBonus;
                ranks[3] = rest;
                ranks[4] = rest;
                // Picks three suits holding comboBonus by finding the one suit that lacks it. When
                // all four suits hold it, suit 2 is left out.
                if ((suitMasks[1] & 1 << comboBonus) == 0) {
                    suits[0] = 0;
                    suits[1] = 3;
                    suits[2] = 2;
                } else if ((suitMasks[0] & 1 << comboBonus) == 0) {
                    suits[0] = 1;
                    suits[1] = 3;
                    suits[2] = 2;
                } else if ((suitMasks[3] & 1 << comboBonus) == 0) {
                    suits[0] = 0;
                    suits[1] = 1;
                    suits[2] = 2;
                } else {
                    suits[0] = 0;
                    suits[1] = 3;
                    suits[2] = 1;
                }
                // Picks two suits holding rest by naming the two suits that lack it. Every other
                // case, including three or four suits holding it, falls to suits 1 and 0.
                if ((suitMasks[1] & 1 << rest) == 0 && (suitMasks[0] & 1 << rest) == 0) {
                    suits[3] = 3;
                    suits[4] = 2;
                } else if ((suitMasks[1] & 1 << rest) == 0 && (suitMasks[3] & 1 << rest) == 0) {
                    suits[3] = 0;
                    suits[4] = 2;
                } else if ((suitMasks[1] & 1 << rest) == 0 && (suitMasks[2] & 1 << rest) == 0) {
                    suits[3] = 0;
                    suits[4] = 3;
                } else if ((suitMasks[0] & 1 << rest) == 0 && (suitMasks[3] & 1 << rest) == 0) {
                    suits[3] = 1;
                    suits[4] = 2;
                } else if ((suitMasks[0] & 1 << rest) == 0 && (suitMasks[2] & 1 << rest) == 0) {
                    suits[3] = 1;
                    suits[4] = 3;
                } else {
                    suits[3] = 1;
                    suits[4] = 0;
                }
                n = 7;
            } else {
                ranks[0] = comboBonus;
                ranks[1] = comboBonus;
                ranks[2] = comboBonus;
                rest = (suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]) & ~(1 << comboBonus);
                ranks[3] = highestBit(rest);
                ranks[4] = highestBit(rest & ~(1 << ranks[3]));
                if ((suitMasks[1] & 1 << comboBonus) == 0) {
                    suits[0] = 0;
                    suits[1] = 3;
                    suits[2] = 2;
                } else if ((suitMasks[0] & 1 << comboBonus) == 0) {
                    suits[0] = 1;
                    suits[1] = 3;
                    suits[2] = 2;
                } else if ((suitMasks[3] & 1 << comboBonus) == 0) {
                    suits[0] = 0;
                    suits[1] = 1;
                    suits[2] = 2;
                } else {
                    suits[0] = 0;
                    suits[1] = 3;
                    suits[2] = 1;
                }
                suits[3] = suitOf(suitMasks, ranks[3]);
                suits[4] = suitOf(suitMasks, ranks[4]);
                n = 4;
            }
        } else {
            n = -1;
        }
        return (short) n;
    }

    /**
     * Takes the first suit with five or more cards. flushHigh gets that suit's highest rank,
     * scanned from 13 down to 0, so a 7-high flush (top rank 5) gets its rank too.
     */
    private static boolean findFlushSuit(short[] suitMasks, byte[] suitCounts) {
        for (int i = 0; i < 4; ++i) {
            if (suitCounts[i] >= 5) {
                bestSuit = (short) i;
                for (int j = 13; j >= 0; --j) {
                    if ((suitMasks[bestSuit] >> j & 0x1) == 0x1) {
                        flushHigh = j;
                        break;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for five consecutive ranks in the union of all suits, highest run first. straightHigh
     * gets the top rank of the run. Example: ranks 4 to 8 match at i = 4, giving straightHigh = 8.
     */
    private static boolean hasStraight(short[] suitMasks) {
        combinedMask = (short) (suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]);
        for (int i1 = 8; i1 >= 0; --i1) {
            if ((combinedMask >> i1 & 0x1F) == 31) {
                straightHigh = i1 + 4;
                return true;
            }
        }
        // 0x100F is ranks 0 to 3 plus rank 12, the ace played low, so the top of that run is rank
        // 3.
        if ((combinedMask & 0x100F) == 4111) {
            straightHigh = 3;
            return true;
        }
        return false;
    }

    /**
     * True when some rank is held in at least three of the four suit masks. ORing all four
     * three-suit ANDs keeps exactly those ranks. comboBonus gets the highest such rank, and
     * evaluateFlush reads it right after this call.
     */
    private static boolean hasFlush(short[] suitMasks) {
        int mask;
        if ((mask = (suitMasks[1] & suitMasks[0] & suitMasks[3] | (suitMasks[1] & suitMasks[3] & suitMasks[2] | suitMasks[1] & suitMasks[0] & suitMasks[2] | suitMasks[0] & suitMasks[3] & suitMasks[2]))) != 0) {
            comboBonus = highestBit(mask);
            return true;
        }
        return false;
    }

    /**
     * Two pairs: pairRank is the higher pair, the highest other rank in mask1 is the lower pair,
     * and the best remaining rank from any suit is the kicker. Returns 3, or -1 when pairRank is
     * -1 or mask1 holds no other rank.
     */
    private static short evaluatePair(short[] suitMasks, int[] ranks, short[] suits, int mask1, int pairRank) {
        int mask = mask1;
        int n;
        int pair = pairRank;
        int rest;
        int secondRank;
        int thirdRank;
        if (pairRank != -1 && (rest = mask & ~(1 << pair)) != 0) {
            secondRank = highestBit(rest);
            thirdRank = highestBit((suitMasks[1] | suitMasks[0] | suitMasks[3] | suitMasks[2]) & ~(1 << pair) & ~(1 << secondRank));
            ranks[0] = pair;
            ranks[1] = pair;
            ranks[2] = secondRank;
            ranks[3] = secondRank;
            ranks[4] = thirdRank;
            // Same two-suit choice as in evaluateFlush: name the two suits lacking the rank, else
            // use suits 1 and 0.
            if ((suitMasks[1] & 1 << pair) == 0 && (suitMasks[0] & 1 << pair) == 0) {
                suits[0] = 3;
                suits[1] = 2;
            } else if ((suitMasks[1] & 1 << pair) == 0 && (suitMasks[3] & 1 << pair) == 0) {
                suits[0] = 0;
                suits[1] = 2;
            } else if ((suitMasks[1] & 1 << pair) == 0 && (suitMasks[2] & 1 << pair) == 0) {
                suits[0] = 0;
                suits[1] = 3;
            } else if ((suitMasks[0] & 1 << pair) == 0 && (suitMasks[3] & 1 << pair) == 0) {
                suits[0] = 1;
                suits[1] = 2;
            } else if ((suitMasks[0] & 1 << pair) == 0 && (suitMasks[2] & 1 << pair) == 0) {
                suits[0] = 1;
                suits[1] = 3;
            } else {
                suits[0] = 1;
                suits[1] = 0;
            }
            if ((suitMasks[1] & 1 << secondRank) == 0 && (suitMasks[0] & 1 << secondRank) == 0) {
                suits[2] = 3;
                suits[3] = 2;
            } else if ((suitMasks[1] & 1 << secondRank) == 0 && (suitMasks[3] & 1 << secondRank) == 0) {
                suits[2] = 0;
                suits[3] = 2;
            } else if ((suitMasks[1] & 1 << secondRank) == 0 && (suitMasks[2] & 1 << secondRank) == 0) {
                suits[2] = 0;
                suits[3] = 3;
            } else if ((suitMasks[0] & 1 << secondRank) == 0 && (suitMasks[3] & 1 << secondRank) == 0) {
                suits[2] = 1;
                suits[3] = 2;
            } else if ((suitMasks[0] & 1 << secondRank) == 0 && (suitMasks[2] & 1 << secondRank) == 0) {
                suits[2] = 1;
                suits[3] = 3;
            } else {
                suits[2] = 1;
                suits[3] = 0;
            }
            suits[4] = suitOf(suitMasks, thirdRank);
            n = 3;
        } else {
            n = -1;
        }
        return (short) n;
    }

    /**
     * One pair plus the three highest other ranks held in any suit. Returns 2, or -1 when pairRank
     * is -1.
     */
    private static short evaluateHighCard(short[] suitMasks, int[] ranks, short[] suits, int mask1, int pairRank) {
        int pair = pairRank;
        int n;
        int remaining;
        int mask;
        int firstRank;
        int secondRank;
        int thirdRank;
        if (pairRank != -1) {
            firstRank = highestBit(mask = (suitMasks[1] | suitMasks[0] | suitMasks[3] | suitMasks[2]) & ~(1 << pair));
            secondRank = highestBit(remaining = mask & ~(1 << firstRank));
            thirdRank = highestBit(remaining = remaining & ~(1 << secondRank));
            ranks[0] = pair;
            ranks[1] = pair;
            ranks[2] = firstRank;
            ranks[3] = secondRank;
            ranks[4] = thirdRank;
            if ((suitMasks[1] & 1 << pair) == 0 && (suitMasks[0] & 1 << pair) == 0) {
                suits[0] = 3;
                suits[1] = 2;
            } else if ((suitMasks[1] & 1 << pair) == 0 && (suitMasks[3] & 1 << pair) == 0) {
                suits[0] = 0;
                suits[1] = 2;
            } else if ((suitMasks[1] & 1 << pair) == 0 && (suitMasks[2] & 1 << pair) == 0) {
                suits[0] = 0;
                suits[1] = 3;
            } else if ((suitMasks[0] & 1 << pair) == 0 && (suitMasks[3] & 1 << pair) == 0) {
                suits[0] = 1;
                suits[1] = 2;
            } else if ((suitMasks[0] & 1 << pair) == 0 && (suitMasks[2] & 1 << pair) == 0) {
                suits[0] = 1;
                suits[1] = 3;
            } else {
                suits[0] = 1;
                suits[1] = 0;
            }
            suits[2] = suitOf(suitMasks, firstRank);
            suits[3] = suitOf(suitMasks, secondRank);
            suits[4] = suitOf(suitMasks, thirdRank);
            n = 2;
        } else {
            n = -1;
        }
        return (short) n;
    }

    /**
     * Scans only bits 12 to 0, so higher bits are ignored and an empty mask gives -1.
     */
    private static int highestBit(int n) {
        for (int i = 12; i >= 0; --i) {
            if ((n >> i & 0x1) == 0x1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks suits in the order 1, 0, 3, 2 and returns the first that holds the rank, or -1 when
     * none does.
     */
    private static short suitOf(short[] suitMasks, int rank) {
        int suit;
        if ((suitMasks[1] & 1 << rank) != 0) {
            suit = 1;
        } else if ((suitMasks[0] & 1 << rank) != 0) {
            suit = 0;
        } else if ((suitMasks[3] & 1 << rank) != 0) {
            suit = 3;
        } else if ((suitMasks[2] & 1 << rank) != 0) {
            suit = 2;
        } else {
            suit = -1;
        }
        return (short)suit;
    }

    /**
     * True when three ranks in n fit inside one window of five consecutive ranks; the ten masks
     * are every three-of-five pattern. The checks after the loop do the same with the ace (bit 12)
     * counted below rank 0 together with two of ranks 0 to 3.
     */
    private static boolean isStraightMask(int n) {
        for (int i = 8; i >= 0; --i) {
            if ((n >> i & 0x1C) == 28) {
                return true;
            }
            if ((n >> i & 0x1A) == 26) {
                return true;
            }
            if ((n >> i & 0x19) == 25) {
                return true;
            }
            if ((n >> i & 0x16) == 22) {
                return true;
            }
            if ((n >> i & 0x15) == 21) {
                return true;
            }
            if ((n >> i & 0x13) == 19) {
                return true;
            }
            if ((n >> i & 0xE) == 14) {
                return true;
            }
            if ((n >> i & 0xD) == 13) {
                return true;
            }
            if ((n >> i & 0xB) == 11) {
                return true;
            }
            if ((n >> i & 0x7) == 7) {
                return true;
            }
        }
        if ((n & 0x100C) == 4108) {
            return true;
        }
        if ((n & 0x100A) == 4106) {
            return true;
        }
        if ((n & 0x1009) == 4105) {
            return true;
        }
        if ((n & 0x1006) == 4102) {
            return true;
        }
        if ((n & 0x1005) == 4101) {
            return true;
        }
        if ((n & 0x1003) == 4099) {
            return true;
        }
        return false;
    }

    private static void resetMessage() {
        messageTicks = 0;
        bonusTicks = 0;
        messageWidth = 0;
        messageHeight = 0;
        bufferText = "";
    }

    /**
     * Scrolls the message left 4 pixels per call, starting from x = 130. Once its right edge
     * reaches x = 0, a sticky message restarts at 130 and any other is cleared. Example: width 60
     * needs 48 steps to reach -62.
     */
    private static void updateMessage() {
        if (bufferText.compareTo("") != 0) {
            if (bonusTicks + messageWidth <= 0) {
                if (messageSticky) {
                    bonusTicks = 130;
                } else {
                    bufferText = "";
                }
            } else {
                bonusTicks -= 4;
            }
            // A sticky message is dropped as soon as hasBonus is set.
            if (hasBonus && messageSticky) {
                bufferText = "";
                messageSticky = false;
                hasBonus = false;
                messageTicks = 0;
            }
        } else if (keyState != 0) {
            if (++messageTicks < 2) {
                return;
            }
        } else {
            messageTicks = 0;
        }
    }

    /**
     * Draws the message strip clipped to x 37 to 129 and the text height. pushClip and popClip
     * stay paired so the caller's clip survives. Returns true when there is text, when
     * compactLayout is set, or when a sticky bonus message is showing.
     */
    private static boolean drawMessage() {
        boolean drawn = false;
        pushClip();
        if (bufferText.compareTo("") != 0) {
            setClipRect(37, 1, 93, messageHeight);
            screenGraphics.setColor(-12051428);
            screenGraphics.fillRect(0, 0, 130, 8);
            font.colorIndex = bonusCounter;
            // Centered messages sit fixed at x = 39; others draw at the scroll position set by
            // updateMessage.
            if (showScore) {
                screenGraphics.drawImage(progressImage, 39, 1, 0);
            } else {
                screenGraphics.drawImage(progressImage, bonusTicks, 1, 0);
            }
            drawn = true;
        }else if ( GameScreen.compactLayout ) {
            drawn = true;
        }
        if (hasBonus && messageSticky) {
            drawBackground(false, false);
            drawn = true;
        }
        popClip();
        return drawn;
    }

    /**
     * Does nothing when the text equals the current one, so calling it every frame does not
     * restart the scroll. Otherwise the whole string is rendered once into the buffer and
     * scrolling restarts at x = 130.
     */
    private static void setMessage(String text, boolean sticky, boolean centered) {
        if (text.compareTo(bufferText) != 0) {
            // The screen color is saved here and restored after the buffer is drawn.
            int color = screenGraphics.getColor();
            bufferText = text;
            messageSticky = sticky;
            showScore = centered;
            hasBonus = false;
            bonusTicks = 130;
            measureMessage();
            progressGraphics.setColor(-12051428);
            progressGraphics.fillRect(0, 0, 450, 8);
            font.colorIndex = bonusCounter;
            font.drawText(progressGraphics, bufferText, 0, 0, 4);
            screenGraphics.setColor(color);
        }
    }

    /**
     * Empty text keeps the previous width and height.
     */
    private static void measureMessage() {
        if (bufferText.compareTo("") != 0) {
            font.measure(bufferText);
            messageWidth = font.textWidth;
            messageHeight = font.textHeight;
        }
    }

    /**
     * Resets per-table state for count seats. altScores must already have 5 entries, baseScores
     * count entries and labels 13. Every seat stays empty until addPlayer fills it.
     */
    private static void initSeats(int count) {
        playerCount = (byte) count;
        dealerSeat = 0;
        cardOffsetX = 0;
        baseScore = 0;
        isTurnStarted = false;
        minRaise = 0;
        betUnit = 0;
        currentIndex = 0;
        for (int i = 0; i < 5; ++i) {
            altScores[i] = 0;
        }
        for (int i = 0; i < playerCount; ++i) {
            baseScores[i] = 0;
        }
        bombCount = 0;
        for (int j = 0; j < 4; ++j) {
            dealtCards[j] = 0;
        }
        players = new Player[playerCount];
        menuEntries = new Lane[playerCount];
        for (int k = 0; k < count; ++k) {
            players[k] = null;
            menuEntries[k] = new Lane();
        }
        // labels is indexed by rank: 0 is "2" and 12 is "A", matching the bit positions in the
        // suit masks and in dealtCards.
        labels[0] = "2";
        labels[1] = "3";
        labels[2] = "4";
        labels[3] = "5";
        labels[4] = "6";
        labels[5] = "7";
        labels[6] = "8";
        labels[7] = "9";
        labels[8] = "10";
        labels[9] = "J";
        labels[10] = "Q";
        labels[11] = "K";
        labels[12] = "A";
    }

    /**
     * Puts the player in the first empty seat and returns that index, or -1 when every seat is
     * taken.
     */
    private static byte addPlayer(Player player) {
        for (int i = 0; i < playerCount; ++i) {
            if (players[i] == null) {
                players[i] = player;
                return (byte)i;
            }
        }
        return -1;
    }

    /**
     * Only an index at or above playerCount is rejected, so callers pass a non-negative index.
     */
    private static boolean removePlayer(int index) {
        if (index >= playerCount) {
            return false;
        }
        players[index] = null;
        return true;
    }

    /**
     * Moves the dealer one seat on, wrapping at playerCount, and skips seats that are folded,
     * eliminated or out of chips. If it wraps back to the starting seat it stops there without
     * checking that seat. Every seat must hold a Player.
     */
    private static void advanceDealer() {
        byte start = dealerSeat;
        if (dealerSeat == playerCount - 1) {
            dealerSeat = 0;
        } else {
            ++dealerSeat;
        }
        while (players[dealerSeat].isAllIn || players[dealerSeat].isFolded || players[dealerSeat].chips == 0) {
            if (start == dealerSeat) {
                return;
            }
            if (dealerSeat == playerCount - 1) {
                dealerSeat = 0;
            } else {
                ++dealerSeat;
            }
        }
    }

    /**
     * Empties the deck masks and marks all five community slots -1, which fillCommunity uses to
     * find slots still to deal.
     */
    private static void clearTable() {
        for (int i = 0; i < 4; ++i) {
            dealtCards[i] = 0;
        }
        for (int j = 0; j < 5; ++j) {
            cardIndices[j] = -1;
            cardSuits[j] = -1;
        }
        for (int k = 0; k < playerCount; ++k) {
            menuEntries[k].seat = -1;
            menuEntries[k].score = -1;
            menuEntries[k].hand = null;
        }
    }

    /**
     * smallBlindSeat pays betUnit and bigBlindSeat pays minRaise. cardOffsetX becomes the sum of
     * what takeChips() returns for both, and baseScore the second amount.
     */
    private static void computeBlinds() {
        cardOffsetX = players[smallBlindSeat].takeChips(betUnit);
        cardOffsetX += players[bigBlindSeat].takeChips(minRaise);
        baseScore = minRaise;
    }

    // Picks a card not dealt yet; the rank is in the low bits and the suit above bit 4.
    private static int drawCard() {
        int suit;
        int rank;
        // Retries until the rank bit is clear in that suit's mask, so at least one of the 52 cards
        // must still be undealt. Example: rank 12, suit 2 gives 12 | 2 << 4 = 44, and callers
        // split it back with & 0xF and >> 4 & 0x3.
        do {
            suit = Math.abs(random.nextInt()) % 4;
            rank = Math.abs(random.nextInt()) % 13;
        } while ((dealtCards[suit] >> rank & 0x1) != 0x0);
        dealtCards[suit] = (short)(dealtCards[suit] | 1 << rank);
        return rank | suit << 4;
    }

    /**
     * Two passes with one card per seat each, starting left of the dealer and wrapping. Example: 4
     * seats with the dealer at 2 deal to seats 3, 0, 1, 2. Folded seats get nothing, but every
     * seat must be non-null.
     */
    private static void dealHoleCards() {
        for (int j = 0; j < 2; ++j) {
            int offset = dealerSeat + 1;
            for (int i = 0; i < playerCount; ++i) {
                if (offset == playerCount) {
                    offset = 0;
                }
                if (!players[offset].isAllIn) {
                    players[offset].addCard(drawCard(), j);
                }
                ++offset;
            }
        }
    }

    private static void dealFlop() {
        for (int j = 0; j < 3; ++j) {
            int card = drawCard();
            // The card is split into rank (low 4 bits) and suit (bits 4 and 5) for the community
            // slot.
            cardIndices[j] = (card & 0xF);
            cardSuits[j] = (short)(card >> 4 & 0x3);
            for (int i = 0; i < playerCount; ++i) {
                players[i].addCard(card, i + 3);
                players[i].cycleCount = 0;
            }
        }
    }

    private static void dealTurn() {
        int card = drawCard();
        cardIndices[3] = (card & 0xF);
        cardSuits[3] = (short)(card >> 4 & 0x3);
        for (int i = 0; i < playerCount; ++i) {
            players[i].addCard(card, i + 3);
        }
    }

    private static void dealRiver() {
        int card = drawCard();
        cardIndices[4] = (card & 0xF);
        cardSuits[4] = (short)(card >> 4 & 0x3);
        for (int i = 0; i < playerCount; ++i) {
            players[i].addCard(card, i + 3);
        }
    }

    /**
     * Deals only the community slots still at -1 and passes those cards only to seats 0 and 1, so
     * at least two seats must exist.
     */
    private static void fillCommunity() {
        for (int j = 0; j < 5; ++j) {
            if (cardIndices[j] == -1) {
                int card = drawCard();
                cardIndices[j] = (card & 0xF);
                cardSuits[j] = (short)(card >> 4 & 0x3);
                players[0].addCard(card, j + 3);
                players[1].addCard(card, j + 3);
            }
        }
    }

    /**
     * Copies each seat's hand class and cards into a lane, then bubble-sorts the lanes so
     * menuEntries[0] holds the best hand. betterHand returns null on a tie, and a tied pair keeps
     * its order.
     */
    private static void resolveShowdown() {
        for (int i = 0; i < playerCount; ++i) {
            menuEntries[i].seat = (byte)i;
            menuEntries[i].score = players[i].roundState;
            menuEntries[i].hand = players[i].rankTotals;
        }
        Lane better = null;
        boolean tie = false;
        for (int j = 0; j < playerCount - 1; ++j) {
            for (int i = 0; i < playerCount - j - 1; ++i) {
                better = betterHand(menuEntries[i], menuEntries[i + 1]);
                if (better == null) {
                    tie = true;
                } else if (better.seat != menuEntries[i].seat) {
                    menuEntries[i + 1] = menuEntries[i];
                    menuEntries[i] = better;
                }
            }
        }
        isTurnStarted = false;
        currentIndex = -1;
        // A tie seen anywhere in the sort only counts when it is between the top two lanes;
        // isTurnStarted then marks a shared win.
        if (tie && betterHand(menuEntries[0], menuEntries[1]) == null) {
            isTurnStarted = true;
        }
        currentIndex = menuEntries[0].seat;
        // No message is built unless at least two of seats 0 to 4 are neither folded nor
        // eliminated. The loop reads five seats, so players must have five entries.
        int activeCount = 0;
        for (int seat = 0; seat < 5; ++seat) {
            if (!players[seat].isAllIn && !players[seat].isFolded && ++activeCount == 2) {
                break;
            }
        }
        if (activeCount < 2) {
            return;
        }
        String s = "";
        Player player = players[menuEntries[0].seat];
        String prefix;
        // Prefix choice: a shared win comes first, then a win by the seat in currentPlayer2, then
        // a win by any other seat.
        if (isTurnStarted) {
            prefix = getString(338);
        } else if (currentIndex == currentPlayer2) {
            prefix = getString(334);
        } else {
            prefix = getString(335);
        }
        String handText = formatPlay(player.roundState, player);
        switch (player.roundState) {
            case 2: {
                if (isTurnStarted) {
                    s = formatTemplate(prefix, getString(375), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(375), handText, "", "");
                break;
            }
            case 3: {
                if (isTurnStarted) {
                    s = formatTemplate(prefix, getString(374), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(374), handText, "", "");
                break;
            }
            case 4: {
                // & 0x3 gives 0 to 3, so string 371 is picked half the time, and 372 and 373 a
                // quarter of the time each.
                int roll = Math.abs(random.nextInt()) & 0x3;
                int stringId;
                if (roll == 0 || roll == 1) {
                    stringId = 371;
                } else if (roll == 2) {
                    stringId = 372;
                } else {
                    stringId = 373;
                }
                if (isTurnStarted) {
                    s = formatTemplate(prefix, getString(stringId), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(stringId), handText, "", "");
                break;
            }
            case 1: {
                // A shared win here uses string 376 followed by the hand text, with no prefix.
                if (isTurnStarted) {
                    s = new StringBuffer().append(getString(376)).append(handText).toString();
                    break;
                }
                s = formatTemplate(prefix, getString(376), handText, "", "");
                break;
            }
            case 5: {
                if (isTurnStarted) {
                    s = formatTemplate(prefix, getString(370), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(370), handText, "", "");
                break;
            }
            case 6: {
                if (isTurnStarted) {
                    s = formatTemplate(prefix, getString(369), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(369), handText, "", "");
                break;
            }
            case 7: {
                int roll = Math.abs(random.nextInt()) & 0x1;
                int stringId;
                if (roll != 0) {
                    stringId = 367;
                } else {
                    stringId = 368;
                }
                if (isTurnStarted) {
                    s = formatTemplate(prefix, getString(stringId), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(stringId), handText, "", "");
                break;
            }
            case 8: {
                if (isTurnStarted) {
                    s = formatTemplate(prefix, getString(366), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(366), handText, "", "");
                break;
            }
            case 9: {
                // Rank 12 is "A" in labels; that hand uses string 364 with no hand text.
                if (player.rankTotals[0] == 12) {
                    if (isTurnStarted) {
                        s = formatTemplate(prefix, getString(364), "", "", "");
                        break;
                    }
                    s = formatTemplate(prefix, getString(364), "", "", "");
                    break;
                } else {
                    if (isTurnStarted) {
                        s = formatTemplate(prefix, getString(365), handText, "", "");
                        break;
                    }
                    s = formatTemplate(prefix, getString(365), handText, "", "");
                    break;
                }
            }
        }
        // bonusCounter is the font color setMessage draws with. The message is not sticky, so it
        // scrolls out once.
        bonusCounter = 0;
        setMessage(s, false, false);
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
  private static Graphics graphics;
  private static int selectedIndex = -1;
  private static boolean autoDeal;
  private static int[] drawPos;
  private static Sprite font;
  private static Sprite bannerSprite;
  public static boolean isRunning;
  public static int currentPlayer2;
  private static boolean dirty2;
  public static Display display;
  public static Graphics screenGraphics;
  private static int phase;
  private static int clipLeft;
  private static int cursorX;
  private static int cursorY2;
  private static int cursorY;
  private static boolean confirmHeld;
  private static int frameCounter;
  private static short[] shortCodes;
  private static boolean needsRedraw;
  private static boolean cursorChanged;
  private static boolean repaintRegion;
  private static Player currentPlayer;
  public static boolean compactLayout;
  private static int gameMode2;
  private static int currentState;
  private static int bettingRound;
  private static int[] counters;
  private static boolean autoCycle;
  private static int activeIndex;
  private static int activeSide;
  private static int lastIndex;
  private static int colCount;
  private static int actionType;
  private static int animFrame;
  private static int animFrame2;
  private static Sprite backgroundSprite2;
  private static Sprite arrowSprites;
  private static Sprite iconSprite;
  private static Sprite arrowSprite;
  private static int bulletCount;
  private static boolean allIn;
  private static int endLevel;
  private static int stageIndex;
  private static int fieldIndex;
  private static int previousFieldIndex;
  private static boolean inSubMenu;
  private static int subOption;
  private static int returnState;
  private static long cooldownTime;
  private static int dialogState;
  private static int[] cardIndices;
  private static short[] cardSuits;
  private static byte playerCount;
  private static int minRaise;
  private static int betUnit;
  private static Player[] players;

    // Draws the shared cards and the two cards of every seat still in play;
    // frame 13 marks a card found in the seat's five-card set, frame 14 one that is not.
    private static void drawLaneRow(Lane[] lanes) {
        byte seat = lanes[0].seat;
        Player player = players[seat];
        boolean debug = false;
        int flag = 0;
        int k = 1;
        for (int slot = 0; slot < 5; slot++) {
            // A negative index means the shared card is not out yet. It gets no marker but is
            // still passed to drawIconPair.
            if (cardIndices[slot] >= 0) {
                int j = 0;
                while (j < 5) {
                    if (player.rankTotals[j] == cardIndices[slot] && player.rankCounts[j] == cardSuits[slot]) {
                        if (compactLayout) {
                            iconSprite.drawFrame(screenGraphics, minBet[slot], SLOT_ICON_X[slot], 94, 0);
                        } else {
                            iconSprite.drawFrame(screenGraphics, 13, 46 + slot * 15, 23, 0);
                        }
                        k = 0;
                        flag++;
                        break;
                    }
                    j++;
                }
                if (k != 0) {
                    if (compactLayout) {
                        iconSprite.drawFrame(screenGraphics, maxBet[slot], SLOT_ICON_X[slot], 94, 0);
                    } else {
                        iconSprite.drawFrame(screenGraphics, 14, 46 + slot * 15, 23, 0);
                    }
                }
            }
            int drawX5;
            int drawY5;
            int drawX6;
            int drawY6;
            if (compactLayout) {
                drawX5 = SLOT_ARROW_X[slot];
                drawY5 = 103;
                drawX6 = SLOT_COIN_X[slot];
                drawY6 = 95;
            } else {
                drawX5 = 53 + slot * 15;
                drawY5 = 35;
                drawX6 = 53 + slot * 15;
                drawY6 = 25;
            }
            drawIconPair(cardSuits[slot], drawX5, drawY5, cardIndices[slot], drawX6, drawY6);
            // k is set back to 1 so each shared card starts as "not in set" until a match is
            // found.
            k = 1;
        }
        // Number of shared cards found in the first lane's five-card set.
        int flag4 = flag;
        int lane = 0;
        while (lane < 5) {
            // Each lane restarts from the shared-card count, so one lane's hole-card matches never
            // carry into the next.
            int flag2 = flag4;
            boolean flag7 = true;
            // Seats that have folded or are out get no hole cards or markers drawn.
            if (players[lanes[lane].seat].isAllIn || players[lanes[lane].seat].isDealer) {
                lane++;
                continue;
            }
            Player player1 = players[lanes[lane].seat];
            int drawX7;
            int drawY7;
            int drawX1;
            int drawY1;
            int drawX2;
            int drawY2;
            // The seat of currentPlayer2 always uses the fixed bottom positions. In compact layout
            // every other seat shares one fixed spot, and otherwise each seat uses its own table
            // entry.
            if (lanes[lane].seat == currentPlayer2) {
                drawX7 = 42;
                drawY7 = 110;
                drawX1 = compactLayout ? 49 : 49;
                drawY1 = 123;
                drawX2 = compactLayout ? 49 : 49;
                drawY2 = 114;
            } else {
                if (compactLayout) {
                    drawX7 = 3;
                    drawY7 = 8;
                    drawX1 = 9;
                    drawY1 = 20;
                    drawX2 = 9;
                    drawY2 = 10;
                } else {
                    byte seatIndex = lanes[lane].seat;
                    drawX7 = CARD_X[seatIndex];
                    drawY7 = CARD_Y[seatIndex];
                    drawX1 = CARD_VALUE_X[seatIndex];
                    drawY1 = CARD_VALUE_Y[seatIndex];
                    drawX2 = CARD_SUIT_X[seatIndex];
                    drawY2 = CARD_SUIT_Y[seatIndex];
                }
            }
            // Hole cards are checked against the set only when betterHand gives null for this lane
            // against the first lane. Otherwise both hole cards always get the "not in set"
            // marker, in the code after this block.
            if (betterHand(lanes[0], lanes[lane]) == null) {
                int j = 0;
                while (j < 5) {
                    if (player1.rankTotals[j] == player1.cardRanks[0] && player1.rankCounts[j] == player1.cardSuits[0]) {
                        flag7 = false;
                        // flag2 starts from the count of shared cards found in the first lane's
                        // set and keeps counting hole cards. Once it passes five, a hole card that
                        // matches still gets the "not in set" marker. For example, with all five
                        // shared cards matched, a matching hole card makes it 6 and is drawn with
                        // frame 14.
                        if (++flag2 > 5) {
                            flag7 = true;
                        }
                        break;
                    }
                    j++;
                }
                // A negative suit means the hole card is missing. The marker is skipped, but
                // drawIconPair is still called with that suit.
                if (player1.cardSuits[0] >= 0) {
                    if (flag7) {
                        if (lanes[lane].seat == currentPlayer2) {
                            if (compactLayout) {
                                // In compact layout the viewer's own cards use backgroundSprite2
                                // at fixed points instead of the arrows. A card found in the set
                                // gets no marker there.
                                backgroundSprite2.drawFrame(screenGraphics, 7, 42, 112, 0);
                            } else {
                                arrowSprites.drawFrame(screenGraphics, 2, drawX7, drawY7, 0);
                            }
                        } else {
                            iconSprite.drawFrame(screenGraphics, 14, drawX7, drawY7, 0);
                        }
                    } else if (lanes[lane].seat == currentPlayer2) {
                        if (!compactLayout) {
                            arrowSprites.drawFrame(screenGraphics, 0, drawX7, drawY7, 0);
                        }
                    } else {
                        iconSprite.drawFrame(screenGraphics, 13, drawX7, drawY7, 0);
                    }
                }
                drawIconPair(player1.cardSuits[0], drawX1, drawY1, player1.cardRanks[0], drawX2, drawY2);
                debug = true;
                // flag2 is not reset between the two hole cards, so the second card's check
                // continues the first card's count.
                int matchCount = 0;
                while (matchCount < 5) {
                    if (player1.rankTotals[matchCount] == player1.cardRanks[1] && player1.rankCounts[matchCount] == player1.cardSuits[1]) {
                        debug = false;
                        if (++flag2 > 5) {
                            debug = true;
                        }
                        break;
                    }
                    matchCount++;
                }
                // The second hole card sits to the right of the first: 14 px for the viewer's
                // seat, 16 px in compact layout and 15 px from the per-seat tables.
                if (lanes[lane].seat == currentPlayer2) {
                    drawX7 = 56;
                    drawY7 = 110;
                    drawX1 = compactLayout ? 62 : 62;
                    drawY1 = 123;
                    drawX2 = compactLayout ? 62 : 62;
                    drawY2 = 114;
                } else if (compactLayout) {
                    drawX7 = 19;
                    drawY7 = 8;
                    drawX1 = 25;
                    drawY1 = 20;
                    drawX2 = 25;
                    drawY2 = 10;
                } else {
                    byte seatIndex = lanes[lane].seat;
                    drawX7 = CARD_X[seatIndex] + 15;
                    drawY7 = CARD_Y[seatIndex];
                    drawX1 = CARD_VALUE_X[seatIndex] + 15;
                    drawY1 = CARD_VALUE_Y[seatIndex];
                    drawX2 = CARD_SUIT_X[seatIndex] + 15;
                    drawY2 = CARD_SUIT_Y[seatIndex];
                }
                if (player1.cardSuits[1] >= 0) {
                    if (debug) {
                        if (lanes[lane].seat == currentPlayer2) {
                            if (compactLayout) {
                                backgroundSprite2.drawFrame(screenGraphics, 8, 56, 112, 0);
                            } else {
                                arrowSprites.drawFrame(screenGraphics, 3, drawX7, drawY7, 0);
                            }
                        } else {
                            iconSprite.drawFrame(screenGraphics, 14, drawX7, drawY7, 0);
                        }
                    } else if (lanes[lane].seat == currentPlayer2) {
                        if (!compactLayout) {
                            arrowSprites.drawFrame(screenGraphics, 1, drawX7, drawY7, 0);
                        }
                    } else {
                        iconSprite.drawFrame(screenGraphics, 13, drawX7, drawY7, 0);
                    }
                }
                drawIconPair(player1.cardSuits[1], drawX1, drawY1, player1.cardRanks[1], drawX2, drawY2);
                lane++;
                continue;
            }
            if (player1.cardSuits[0] >= 0) {
                if (lanes[lane].seat == currentPlayer2) {
                    if (compactLayout) {
                        backgroundSprite2.drawFrame(screenGraphics, 7, 42, 112, 0);
                    } else {
                        arrowSprites.drawFrame(screenGraphics, 2, drawX7, drawY7, 0);
                    }
                } else {
                    iconSprite.drawFrame(screenGraphics, 14, drawX7, drawY7, 0);
                }
            }
            drawIconPair(player1.cardSuits[0], drawX1, drawY1, player1.cardRanks[0], drawX2, drawY2);
            if (lanes[lane].seat == currentPlayer2) {
                drawX7 = 56;
                drawY7 = 110;
                drawX1 = compactLayout ? 62 : 62;
                drawY1 = 123;
                drawX2 = compactLayout ? 62 : 62;
                drawY2 = 114;
            } else {
                if (compactLayout) {
                    drawX7 = 19;
                    drawY7 = 8;
                    drawX1 = 25;
                    drawY1 = 20;
                    drawX2 = 25;
                    drawY2 = 10;
                } else {
                    byte seatIndex = lanes[lane].seat;
                    drawX7 = CARD_X[seatIndex] + 15;
                    drawY7 = CARD_Y[seatIndex];
                    drawX1 = CARD_VALUE_X[seatIndex] + 15;
                    drawY1 = CARD_VALUE_Y[seatIndex];
                    drawX2 = CARD_SUIT_X[seatIndex] + 15;
                    drawY2 = CARD_SUIT_Y[seatIndex];
                }
            }
            if (player1.cardSuits[1] >= 0) {
                if (lanes[lane].seat == currentPlayer2) {
                    if (compactLayout) {
                        backgroundSprite2.drawFrame(screenGraphics, 8, 56, 112, 0);
                    } else {
                        arrowSprites.drawFrame(screenGraphics, 3, drawX7, drawY7, 0);
                    }
                } else {
                    iconSprite.drawFrame(screenGraphics, 14, drawX7, drawY7, 0);
                }
            }
            drawIconPair(player1.cardSuits[1], drawX1, drawY1, player1.cardRanks[1], drawX2, drawY2);
            lane++;
        }
    }

    private static void renderMenu() {
        pushClip();
        setClipRect(0, 0, 130, 130);
        // A full redraw happens on the first frame or when dirty2 is set. It sets needsRedraw so
        // the sections below repaint everything, not just changes.
        if (animFrame2 == 1 || dirty2) {
            dirty2 = false;
            if (returnState == 7) {
                drawBackground(true, true);
            } else {
                drawBackground(false, false);
            }
            needsRedraw = true;
            // setSlots(1, 0) runs only on the first frame, and not when returnState is 7.
            if (returnState != 7 && animFrame2 == 1) {
                setSlots(1, 0);
            }
        }
        boolean bannerDrawn = drawOverlay(currentState == 3 && needsRedraw);
        // The clip is popped before the early return so pushes and pops stay paired.
        popClip();
        if (bannerDrawn) {
            return;
        }
        // After a full redraw, only the bottom 9 px strip (y 121 to 129) is cleared again, and
        // frameCounter counts these passes.
        if (needsRedraw && returnState != 7) {
            frameCounter++;
            pushClip();
            setClipRect(0, 121, 130, 9);
            drawBackground(false, false);
            popClip();
        }
        pushClip();
        setClipRect(0, 0, 130, 130);
        if (currentState == 3) {
            if (inSubMenu) {
                if (fieldIndex == 4) {
                    drawStatsPanel();
                } else if (fieldIndex == 2) {
                    drawMenu(clipLeft);
                } else if (fieldIndex == 5) {
                    if (needsRedraw) {
                        bannerSprite.colorIndex = 2;
                        bannerSprite.drawText(screenGraphics, getString(210), 65, 12, 17);
                        for (int row = 0; row < 12; row++) {
                            // Every other row gets a 9 px band starting one pixel above its text
                            // line, so the 8 px rows look striped.
                            if (row % 2 == 0) {
                                fillRectColor(0, 23 + row * 8 - 1, 130, 9, -8947849);
                            }
                            font.drawText(screenGraphics, getString(labelKeys[row]), 1, 23 + row * 8, 20);
                        }
                        for (int row = 0; row < 12; row++) {
                            for (int col = 0; col < 5; col++) {
                                // Five columns 16 px apart, starting at x 48.
                                drawLabelRow(labelTexts[row][col], labelColors[row][col], 48 + col * 16, 23 + row * 8);
                            }
                        }
                    }
                } else if (fieldIndex == 6 || fieldIndex == 1) {
                    if (needsRedraw) {
                        // Setting 6 uses strings 212 to 214 and setting 1 uses 215 to 217. The
                        // last string of each set is chosen by gameMode2 3 without allIn.
                        int msgIndex = fieldIndex == 6 ? 212 : 215;
                        int confirmIndex;
                        if (gameMode2 == 3 && !allIn) {
                            confirmIndex = fieldIndex == 6 ? 214 : 217;
                        } else {
                            confirmIndex = fieldIndex == 6 ? 213 : 216;
                        }
                        drawConfirm(msgIndex, confirmIndex, confirmHeld);
                    }
                } else if (fieldIndex == 3) {
                    if (cursorY2 == 2) {
                        drawSubMenu(true);
                    }
                    if (cursorY2 == 9) {
                        drawBetScreen();
                    }
                }
            } else {
                int k = 0;
                if (needsRedraw) {
                    // Entries use strings 205 to 211, 11 px apart from y 26, and the selected one
                    // uses frame 2. needsRedraw is cleared only in this list, not in the
                    // sub-screens.
                    for (k = 0; k < 7; k++) {
                        bannerSprite.colorIndex = fieldIndex == k ? 2 : 0;
                        bannerSprite.drawText(screenGraphics, getString(205 + k), 65, 26 + k * 11, 1);
                    }
                    needsRedraw = false;
                } else if (cursorChanged) {
                    // Only the previously and newly selected entries are redrawn.
                    bannerSprite.colorIndex = 0;
                    bannerSprite.drawText(screenGraphics, getString(205 + previousFieldIndex), 65, 26 + previousFieldIndex * 11, 1);
                    bannerSprite.colorIndex = 2;
                    bannerSprite.drawText(screenGraphics, getString(205 + fieldIndex), 65, 26 + fieldIndex * 11, 1);
                    cursorChanged = false;
                }
            }
        }
        popClip();
    }

    private static void drawStatsPanel() {
        setSlots(1, -1);
        // With returnState 7 the bottom strip is repainted here on the first frame instead of in
        // renderMenu.
        if (returnState == 7 && animFrame2 == 1) {
            pushClip();
            setClipRect(0, 121, 130, 9);
            drawBackground(false, true);
            popClip();
        }
        font.colorIndex = 0;
        bannerSprite.colorIndex = 2;
        bannerSprite.drawText(screenGraphics, getString(209), 65, 14, 1);
        // Only pages 0 and 1 are offered: page 0 shows just ">", and page 1 shows just "<".
        if (subOption > 0) {
            bannerSprite.drawText(screenGraphics, "<", 10, 14, 1);
        }
        if (subOption < 1) {
            bannerSprite.drawText(screenGraphics, ">", 120, 14, 1);
        }
        String s1 = null;
        int flag1 = 0;
        font.colorIndex = 0;
        String label = formatTemplate(getString(218), new StringBuffer().append(players[currentPlayer2].name).append("").toString(), "", "", "");
        font.drawText(screenGraphics, label, 65, 27, 1);
        int wins = currentPlayer.stored2;
        // Games minus wins, shown after the wins as the second figure.
        int total = currentPlayer.stored5 - currentPlayer.stored2;
        s1 = new StringBuffer().append("").append(getString(219)).toString();
        // Values above 9999999 are shown as "LOTS" in place of a number slot.
        if (wins > 9999999) {
            s1 = new StringBuffer().append(s1).append("LOTS - ").toString();
        } else {
            s1 = new StringBuffer().append(s1).append("%u - ").toString();
        }
        if (total > 9999999) {
            s1 = new StringBuffer().append(s1).append("LOTS").toString();
        } else {
            s1 = new StringBuffer().append(s1).append("%u").toString();
        }
        s1 = formatTemplate(s1, new StringBuffer().append(wins).append("").toString(), new StringBuffer().append(total).append("").toString(), "", "");
        font.drawText(screenGraphics, s1, 65, 39, 1);
        int rowY = 51;
        for (int row = 0; row < 7; row++) {
            int textIndex;
            // A -1 entry in the page's row of optionTable (7 columns per page) leaves the row out.
            // rowY does not advance, so later rows move up with no gap.
            if ((textIndex = getCell(optionTable, subOption, row, 7)) == -1) {
                continue;
            }
            fillRectColor(0, rowY, 130, 9, optionColors[row & 1]);
            font.drawText(screenGraphics, getString(textIndex), 1, rowY + 1, 4);
            flag1 = 0;
            // Percentages use integer division and truncate, e.g. 7 wins in 9 games shows 77%.
            // Each case checks for a zero count first, and flag1 is reset per row, so a zero count
            // shows "0%".
            switch (textIndex) {
                case 220:
                    s1 = new StringBuffer().append("").append(currentPlayer.stored5).toString();
                    break;
                case 221:
                    if (currentPlayer.stored5 != 0) {
                        flag1 = currentPlayer.stored2 * 100 / currentPlayer.stored5;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 222:
                    if (currentPlayer.stored7 != 0) {
                        // handsWon being non-zero means the sum is non-zero as well, so the
                        // division is guarded.
                        flag1 = currentPlayer.stored7 * 100 / (currentPlayer.stored7 + currentPlayer.stored8);
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 223:
                    if (currentPlayer.stored6 != 0) {
                        flag1 = currentPlayer.stored13 * 100 / currentPlayer.stored6;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                default:
                    break;
                case 225:
                    if (currentPlayer.stored3 != 0) {
                        flag1 = currentPlayer.stored12 * 100 / currentPlayer.stored3;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 226:
                    if (currentPlayer.stored3 != 0) {
                        flag1 = currentPlayer.stored14 * 100 / currentPlayer.stored3;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 227:
                    if (currentPlayer.stored3 != 0) {
                        flag1 = currentPlayer.stored9 * 100 / currentPlayer.stored3;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 228:
                    if (currentPlayer.stored3 != 0) {
                        flag1 = currentPlayer.stored10 * 100 / currentPlayer.stored3;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 229:
                    if (currentPlayer.stored3 != 0) {
                        flag1 = currentPlayer.stored15 * 100 / currentPlayer.stored3;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 230:
                    if (currentPlayer.stored3 != 0) {
                        flag1 = currentPlayer.stored4 * 100 / currentPlayer.stored3;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 231:
                    if (currentPlayer.stored4 != 0) {
                        flag1 = currentPlayer.slotCounts[1] * 100 / currentPlayer.stored4;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 232:
                    if (currentPlayer.stored4 != 0) {
                        flag1 = currentPlayer.slotCounts[2] * 100 / currentPlayer.stored4;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 233:
                    if (currentPlayer.stored4 != 0) {
                        flag1 = currentPlayer.slotCounts[3] * 100 / currentPlayer.stored4;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
                case 234:
                    if (currentPlayer.stored4 != 0) {
                        flag1 = currentPlayer.slotCounts[4] * 100 / currentPlayer.stored4;
                    }
                    s1 = new StringBuffer().append("").append(flag1).append("%").toString();
                    break;
            }
            font.drawText(screenGraphics, s1, 129, rowY + 1, 8);
            rowY += 9;
        }
    }

    private static void selectTeam(int team) {
        int idx = team;
        activeIndex = nextActiveIndex(idx);
        activeSide = players[activeIndex].distance;
        if (team == currentPlayer2) {
            // The banner appears only when the seat that just acted is currentPlayer2.
            showResultBanner(actionType);
        }
        // 123456789 in dialogState holds the timer. It is restarted only when play passes to
        // currentPlayer2's seat or when it holds any other value.
        if (activeIndex == currentPlayer2 || dialogState != 123456789) {
            cooldownTime = System.currentTimeMillis();
            dialogState = 0;
        }
    }

    // Next seat after the given one that has not folded, is not out and still has chips;
    // gives up once it reaches lastIndex.
    private static int nextActiveIndex(int current) {
        int idx = current;
        int teams = playerCount;
        int next = idx == teams - 1 ? 0 : idx + 1;
        // Seats are visited in a circle, wrapping from playerCount - 1 to 0. A seat that is
        // folded, out or has an empty stack is skipped unless it is lastIndex, which is returned
        // even if it cannot play. If no seat qualifies and lastIndex is never reached, the loop
        // does not end.
        while ((players[next].isAllIn || players[next].isDealer) || players[next].chips == 0) {
            if (next == lastIndex) {
                return next;
            }
            next = next == teams - 1 ? 0 : next + 1;
        }
        return next;
    }

    private static void refreshTeams() {
        int i = 0;
        while (i < playerCount) {
            if (players[i].hasChance) {
                if (bettingRound == 1 && players[i].isDealer && players[i].isAllIn) {
                } else {
                    // Every computer seat gets currentPlayer2's hole cards. In bettingRound 1, seats
                    // that are both out (isDealer) and folded (isAllIn) are skipped.
                    players[i].recordPair(players[currentPlayer2].cardRanks, players[currentPlayer2].cardSuits, bettingRound != 1);
                }
            }
            i++;
        }
    }

    private static String formatNumber(int value) {
        String out = new StringBuffer().append("").append(value).toString();
        // From 10000 up, the value is shown in thousands with one truncated decimal, e.g. 12399
        // gives "12.3K". Values below 10000, including negatives, are shown as they are.
        if (value >= 10000) {
            int hi = value / 1000;
            int lo = (value % 1000) / 100;
            out = new StringBuffer().append(hi).append(".").append(lo).append("K").toString();
        }
        return out;
    }

    private static void showResultBanner(int result) {
        if (!autoCycle) {
            // Results 2, 4 and 5 share slot 11. Any result not listed shows nothing, and nothing
            // is shown at all while autoCycle is set.
            if (result == 2 || result == 5 || result == 4) {
                setActiveSlot(11);
            } else if (result == 3) {
                setActiveSlot(15);
            } else if (result == 1) {
                setActiveSlot(12);
            }
        }
    }

    static {
        drawPos = new int[2];
    }
}

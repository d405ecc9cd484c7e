import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas: key handling, screen drawing and poker hand evaluation.
 */
public final class GameScreen extends GameCanvas implements Runnable, GameConstants {

   /**
    * All state is static, so every instance of this canvas shares one game.
    */
   private static Graphics canvasGraphics;

   private static boolean statusFlag;

   private static int selectedIndex = -1;

   private static boolean pendingAction;

   private static boolean autoDeal;

   private static boolean autoPlay;

   private static boolean flipped;

   private static boolean betting;

   private static boolean gameOver;

   private static Sprite backgroundSprite;

   private static boolean dirty2;

   public static Graphics screenGraphics;

   /** Cursor position inside the open sub-menu. */
   private static int clipLeft;

   /** Cursor position before the last move. */
   private static int cursorX;

   /**
    * 2 selects the move/select handling of the open field-3 sub-menu, 9 selects updateStakes.
    */
   private static int cursorY2;

   /** Upper bound of the cursor range. */
   private static int maxCursor;

   /** Lower bound of the cursor range. */
   private static int minCursor;

   /**
    * The yes/no answer for the two-step confirmations of fields 1 and 6: true after bits 4096/16,
    * false after 8192/64.
    */
   private static boolean confirmHeld;

   private static boolean cancelled;

   private static int[] handValues;

   /** Bitmask of the pressed keys. */
   private static int keyState;

   private static int chips;

   private static boolean needsRedraw;

   private static boolean cursorChanged;

   private static Player currentPlayer;

   private static int gameMode2;

   private static int currentState;

   private static int menuState;

   private static int actionCode;

   private static int currentSubState;

   private static int bettingRound;

   private static int messageType;

   private static int counter;

   private static int activeIndex;

   private static int elapsedTicks;

   private static int actionType;

   private static int animFrame;

   private static Image hudImage;
   private static Sprite backgroundSprite2;
   private static Sprite arrowSprites;
   private static Sprite iconSprite;
   private static Sprite arrowSprite;
   private static Sprite arrowSprite2;
   private static Sprite coinSprite;
   private static Sprite backgroundSprite3;
   private static Sprite[] cardSprites;
   private static Sprite mapSprite;
   private static AnimationTrack actionBar;
   private static AnimationTrack[] actionBars;
   private static Sprite[] playerSprites;
   private static AnimationTrack[] cursorPanels;
   private static boolean allIn;
   private static int stageIndex;
   private static boolean hasInput;
   private static int cursorY;
   private static boolean animating;
   /**
    * Main menu entry, always within 0..6.
    */
   private static int fieldIndex;
   /**
    * The entry held before the last left/right move.
    */
   private static int previousFieldIndex;
   private static boolean drawingEnabled;
   private static boolean inSubMenu;
   /**
    * Option inside the field-4 sub-menu, within 0..1.
    */
   private static int subOption;
   private static boolean hitWall;
   private static int bulletSpeed;
   private static int returnState;
   private static int cameraX;
   private static int bonusIndex;
   private static boolean challengeMode;
   private static Image cardImage;
   private static Graphics backBuffer;
   /** Top rank of the straight found by the hand evaluation. */
   private static int straightHigh;
   /** Suit of the flush found by the hand evaluation. */
   private static short bestSuit;
   /** Top rank of the flush found by the hand evaluation. */
   private static int flushHigh;
   /** Top rank of the evaluated five-card hand. */
   private static int topRank;
   /**
    * Masked with the flush suit to look for a straight flush.
    */
   private static short combinedMask;
   private static byte dealerSeat;
   private static byte smallBlindSeat;
   private static int cardOffsetX;
   private static int baseScore;
   private static int bonusMoves;
   private static int minRaise;
   private static Player[] players;

   /**
    * Processes the active key bitmask and updates cursor position, sub-menu navigation, or triggers menu selection.
    */
   private static void handleKeys() {
      // With the field-3 sub-menu open every key goes through these handlers, and none of the
      // navigation below runs.
      if (inSubMenu && fieldIndex == 3) {
         if (cursorY2 == 2) {
            // Bit 32768 closes the sub-menu before the selection is handled, so handleMainSelect
            // sees inSubMenu already false.
            if ((keyState & 32768) != 0) {
               inSubMenu = false;
            }
            moveSelection();
            handleMainSelect();
         } else if (cursorY2 == 9) {
            updateStakes();
         }
      } else {
         if (!cancelled && !inSubMenu) {
            if (returnState == 7) {
               setSlots(1, -1);
            } else {
               setSlots(1, 0);
            }
         }

         // Bits 1024/4 and 2048/256 move the main field through 0..6 with wraparound. Inside the
         // field-2 sub-menu they instead move clipLeft through minCursor..maxCursor, also
         // wrapping.
         if ((keyState & 1024) != 0 || (keyState & 4) != 0) {
            if (!inSubMenu) {
               previousFieldIndex = fieldIndex;
               --fieldIndex;
               if (fieldIndex < 0) {
                  fieldIndex = 6;
               }

               cursorChanged = true;
            } else if (fieldIndex == 2) {
               cursorX = clipLeft;
               --clipLeft;
               if (clipLeft < minCursor) {
                  clipLeft = maxCursor;
               }

               cursorChanged = true;
            }
         } else if ((keyState & 2048) != 0 || (keyState & 256) != 0) {
            if (!inSubMenu) {
               previousFieldIndex = fieldIndex;
               ++fieldIndex;
               if (fieldIndex > 6) {
                  fieldIndex = 0;
               }

               cursorChanged = true;
            } else if (fieldIndex == 2) {
               cursorX = clipLeft;
               ++clipLeft;
               if (clipLeft > maxCursor) {
                  clipLeft = minCursor;
               }

               cursorChanged = true;
            }
         }

         // Bits 4096/16 and 8192/64 set confirmHeld to true and false. Fields 1 and 6 read it as
         // the yes/no answer on their second select.
         if ((keyState & 4096) != 0 || (keyState & 16) != 0) {
            if (inSubMenu) {
               if (fieldIndex == 2) {
                  toggleOption(clipLeft);
               } else if (subOption > 0) {
                  --subOption;
               }
            }

            confirmHeld = true;
            cursorChanged = true;
         } else if ((keyState & 8192) != 0 || (keyState & 64) != 0) {
            if (inSubMenu) {
               if (fieldIndex == 2) {
                  toggleOption(clipLeft);
               } else if (subOption < 1) {
                  ++subOption;
               }
            }

            confirmHeld = false;
            cursorChanged = true;
         } else if ((keyState & 16384) != 0 || (keyState & 32) != 0
                 || (keyState & 65536) != 0) {
            boolean allInCase;
            if (fieldIndex == 0) {
               // A set hitWall swallows one select: the flag is cleared and no state change
               // happens.
               if (hitWall) {
                  hitWall = false;
               } else {
                  setState(returnState);
                  pendingAction = true;
                  if (actionCode == 7) {
                     challengeMode = true;
                  }
               }

               setSlots(-1, -1);
               needsRedraw = true;
            } else if (fieldIndex == 1 && !inSubMenu) {
               setSlots(1, 0);
               inSubMenu = true;
               needsRedraw = true;
               confirmHeld = false;
            } else if (fieldIndex == 1 && confirmHeld) {
               setSlots(-1, -1);
               needsRedraw = true;
               // Credits only when mode 3 goes with allIn, or any other mode goes without it. The
               // effect: in mode 3 the stake for the player's career level stored0 is credited,
               // otherwise the table chips. The 500 is computed but never credited, because allIn
               // is false on that path.
               allInCase = gameMode2 == 3 && allIn || gameMode2 != 3 && !allIn;
               if (allInCase) {
                  int stake = gameMode2 == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.stored0] : 500;
                  currentPlayer.stored11 += allIn ? stake : currentPlayer.chips;
                  // Cleared right after crediting so the same payout cannot be added twice.
                  currentPlayer.chips = 0;
                  saveRecords(false);
               }

               allIn = false;
               stageIndex = 0;
               hasInput = false;
               actionType = 0;
               if (gameMode2 == 3) {
                  autoPlay = true;
                  saveRecords(true);
               }

               // In state 13 the payout is settled but no state change follows.
               if (currentState != 13) {
                  setGameState(11);
                  pendingAction = true;
               }
            } else if (fieldIndex == 1 && !confirmHeld && inSubMenu) {
               inSubMenu = false;
               needsRedraw = true;
            } else if (fieldIndex == 4) {
               if (!inSubMenu) {
                  setSlots(1, -1);
                  subOption = 0;
                  inSubMenu = true;
                  needsRedraw = true;
               }
            } else if (fieldIndex == 2) {
               if (!inSubMenu) {
                  clipLeft = 0;
                  cursorX = clipLeft;
                  maxCursor = 2;
                  minCursor = 0;
                  setSlots(1, -1);
                  inSubMenu = true;
                  needsRedraw = true;
               }
            } else if (fieldIndex == 5) {
               if (!inSubMenu) {
                  inSubMenu = true;
                  needsRedraw = true;
                  setSlots(1, -1);
               }
            } else if (fieldIndex == 6 && !inSubMenu) {
               inSubMenu = true;
               needsRedraw = true;
               confirmHeld = false;
            } else if (fieldIndex == 6 && confirmHeld) {
               allInCase = gameMode2 == 3 && allIn || gameMode2 != 3 && !allIn;
               if (allInCase) {
                  int stake = gameMode2 == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.stored0] : 500;
                  currentPlayer.stored11 += allIn ? stake : currentPlayer.chips;
                  currentPlayer.chips = 0;
                  saveRecords(false);
               }
               setGameState(6);
            } else if (fieldIndex == 6 && !confirmHeld && inSubMenu) {
               inSubMenu = false;
               needsRedraw = true;
            } else if (fieldIndex == 3) {
               inSubMenu = true;
               needsRedraw = true;
               cursorY2 = 2;
               clipLeft = 0;
               maxCursor = 5;
               minCursor = 0;
               animating = true;
               cancelled = false;
               setSlots(1, 0);
            }

            needsRedraw = true;
         } else if ((keyState & 32768) != 0) {
            if (inSubMenu) {
               setSlots(1, 0);
               if (fieldIndex == 5) {
                  pushClip();
                  // Only the 130x9 strip at the top is redrawn; the clip is saved and restored
                  // around it.
                  setClipRect(0, 0, 130, 9);
                  drawBackground(false, false);
                  popClip();
               } else if (fieldIndex == 4 && returnState == 7) {
                  setState(7);
                  setSlots(-1, -1);
                  initState();
                  pendingAction = true;
               }

               inSubMenu = false;
               needsRedraw = true;
               fieldIndex = 0;
            } else if ((keyState & 32768) != 0) {
               if (hitWall) {
                  hitWall = false;
               } else {
                  setState(returnState);
                  pendingAction = true;
               }

               setSlots(-1, -1);
               needsRedraw = true;
               if (actionCode == 7) {
                  challengeMode = true;
               }
            } else {
               boolean allInCase = gameMode2 == 3 && allIn || gameMode2 != 3 && !allIn;
               if (allInCase) {
                  int stake = gameMode2 == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.stored0] : 500;
                  currentPlayer.stored11 += allIn ? stake : currentPlayer.chips;
                  currentPlayer.chips = 0;
                  saveRecords(false);
               }

               setGameState(2);
            }
         }
      }
   }

   /**
    * Lets the active player choose its next action.
    *
    * @param mode 1 for the first way of deriving the bet, anything else for the second
    */
   private static void computeMove(int mode) {
      Player player = players[activeIndex];
      int cardOffset = cardOffsetX;
      int score = maxScore();
      // elapsedTicks counts the calls made while animFrame is 5; it is never reset here.
      if (animFrame == 5) {
         elapsedTicks++;
      }

      // Mode 1 adds bonusMoves unconditionally and passes the smallBlindSeat test. The other mode adds
      // it only when counter is 3, also treats counter 1 as hasPair, and always passes false.
      if (mode == 1) {
         int base = baseScore + bonusMoves;
         boolean hasPair = counter == 2;
         boolean c2 = counter == 4 || counter == 16;
         boolean atDealerSeat = activeIndex == dealerSeat;
         actionType = player.chooseAction(cardOffset, score, base, hasPair, c2, (short) animFrame, (short) bettingRound, atDealerSeat, elapsedTicks, activeIndex == smallBlindSeat);
      } else {
         int base;
         // A zero baseScore falls back to minRaise, doubled unless bettingRound is 2. Example:
         // minRaise 10 with bettingRound 1 gives 20.
         if ((base = baseScore) == 0) {
            if (bettingRound == 2) {
               base = minRaise;
            } else {
               base = minRaise * 2;
            }
         }

         if (counter == 3) {
            base += bonusMoves;
         }

         boolean hasPair = counter == 2 || counter == 1;
         boolean c2 = counter == 4 || counter == 16;
         boolean atDealerSeat = activeIndex == dealerSeat;
         actionType = player.chooseAction(cardOffset, score, base, hasPair, c2, (short) animFrame, (short) bettingRound, atDealerSeat, elapsedTicks, false);
      }

   }

   /**
    * Draws the item selection UI.
    */
   private static void drawItemSlots() {
      // Kind 0 draws nothing at all. Kinds 2, 3 and 4 show 3, 4 and 5 slots; any other kind shows
      // no slots but still draws the value, arrows and rewards.
      if (GameConstants.SLOT_KINDS[stageIndex] != 0) {
         int n;
         if (GameConstants.SLOT_KINDS[stageIndex] == 2) {
            n = 3;
         } else if (GameConstants.SLOT_KINDS[stageIndex] == 3) {
            n = 4;
         } else if (GameConstants.SLOT_KINDS[stageIndex] == 4) {
            n = 5;
         } else {
            n = 0;
         }

         // Slots are 15 pixels apart from x = 46, so five slots reach x = 106.
         for (int i = 0; i < n; ++i) {
            if (getCell(GameConstants.SLOT_FLAGS, stageIndex, i, 5) == 0) {
               iconSprite.drawFrame(screenGraphics, 14, 46 + 15 * i, 23, 0);
            } else {
               iconSprite.drawFrame(screenGraphics, 13, 46 + 15 * i, 23, 0);
            }
         }

         // The drawn value is the stage's table value plus cursorY.
         drawHud(GameConstants.STAGE_BASE_VALUES[stageIndex] + cursorY);

         for (int i = 0; i < n; ++i) {
            drawIconPair(getCell(GameConstants.SLOT_BOTTOM_ICONS, stageIndex, i, 5), 53 + 15 * i, 35, getCell(GameConstants.SLOT_TOP_ICONS, stageIndex, i, 5), 53 + 15 * i, 25);
         }

         if (getCell(GameConstants.ARROW_FLAGS, stageIndex, 0, 2) == 0) {
            arrowSprites.drawFrame(screenGraphics, 2, 42, 110, 0);
         } else {
            arrowSprites.drawFrame(screenGraphics, 0, 42, 110, 0);
         }

         if (getCell(GameConstants.ARROW_FLAGS, stageIndex, 1, 2) == 0) {
            arrowSprites.drawFrame(screenGraphics, 3, 56, 110, 0);
         } else {
            arrowSprites.drawFrame(screenGraphics, 1, 56, 110, 0);
         }

         for (int i = 0; i < 2; ++i) {
            drawIconPair(getCell(GameConstants.REWARD_BOTTOM_ICONS, stageIndex, i, 2), GameConstants.REWARD_BOTTOM_X[i], 123, getCell(GameConstants.REWARD_TOP_ICONS, stageIndex, i, 2), GameConstants.REWARD_TOP_X[i], 114);
         }
      }
   }

   /**
    * Draws a small 6x6 triangular marker.
    *
    * @param x x position
    * @param y y position
    * @param shape 1 selects the first shape, any other value the second
    * @param fillColor fill colour
    * @param edgeColor edge colour
    */
   private static void drawCornerIcon(int x, int y, int shape, int fillColor, int edgeColor) {
      // Clip and colour are both restored, so the caller's drawing state is unchanged.
      pushClip();
      setClipRect(x, y, 6, 6);
      int mode = 0;
      // Shape 1 draws columns of height 5 - i, a triangle with its right angle at the top-left:
      // column 0 spans y..y+5 and column 4 spans y..y+1. The other shape uses height i, with its
      // right angle at the top-right.
      if (shape == 1) {
         int savedColor = screenGraphics.getColor();
         screenGraphics.setColor(fillColor);
         for (int i = 0; i < 5; i++) {
            screenGraphics.drawLine(x + i, y, x + i, y + (5 - i));
         }
         screenGraphics.setColor(edgeColor);
         screenGraphics.drawLine(x + 5, y, x + 1, y + 4);
         screenGraphics.drawLine(x, y, x, y + 5);
         screenGraphics.setColor(savedColor);
      } else {
         int savedColor = screenGraphics.getColor();
         screenGraphics.setColor(fillColor);
         for (int i = 0; i < 5; i++) {
            screenGraphics.drawLine(x + i, y, x + i, y + i);
         }
         screenGraphics.setColor(edgeColor);
         screenGraphics.drawLine(x, y, x + 4, y + 4);
         screenGraphics.drawLine(x + 5, y, x + 5, y + 5);
         screenGraphics.setColor(savedColor);
      }
      popClip();
   }

   /**
    * Selects a menu entry and sets drawingEnabled.
    *
    * @param index the menu entry
    */
   private static void setFieldIndex(int index) {
      fieldIndex = index;
      drawingEnabled = true;
   }

   /**
    * Called on leaving the statistics panel back to state 7, so the panel opens on its first page
    * the next time.
    */
   private static void initState() {
      subOption = 0;
   }

   /**
    * Drops the avatar track of seat slot, the other holder of cardSprites[slot]; the human seat 4
    * has none.
    */
   private static void releaseSlot(int slot) {
      if (slot < 4) {
         actionBars[slot] = null;
      }
   }

   /**
    * Drops the references to all images and sprites.
    */
   private static void releaseImages() {
      hudImage = null;
      backgroundSprite = null;
      backgroundSprite3 = null;
      backgroundSprite2 = null;
      arrowSprites = null;
      iconSprite = null;
      arrowSprite = null;
      arrowSprite2 = null;
      coinSprite = null;

      // Only the elements are cleared; the arrays must already exist and are kept for reuse. Five
      // card slots and four panel slots are released.
      for (int i = 4; i >= 0; --i) {
         cardSprites[i] = null;
         releaseSlot(i);
      }

      mapSprite = null;
      backBuffer = null;
      cardImage = null;
      actionBar = null;

      for (int j = 0; j < 4; ++j) {
         cursorPanels[j] = null;
         playerSprites[j] = null;
         actionBars[j] = null;
      }

   }

   /**
    * Returns whichever of the two lanes is the better hand, applying tie-breaking rules.
    *
    * @param first candidate lane A
    * @param second candidate lane B
    * @return the winning lane, or null if they tie
    */
   private static Lane betterHand(Lane first, Lane second) {
      // Type first, then hand[0] for every type, so the per-type cases below start from index 1
      // or later. A null result is a full tie and must be handled by the caller.
      if (first.score > second.score) {
         return first;
      } else if (first.score < second.score) {
         return second;
      } else if (first.hand[0] > second.hand[0]) {
         return first;
      } else if (first.hand[0] < second.hand[0]) {
         return second;
      } else {
         switch (first.score) {
            case 1:
            case 5:
            case 6:
            case 9:
               for (byte i = 1; i < 5; ++i) {
                  if (first.hand[i] > second.hand[i]) {
                     return first;
                  }

                  if (first.hand[i] < second.hand[i]) {
                     return second;
                  }
               }
               break;
            case 2:
               if (first.hand[2] > second.hand[2]) {
                  return first;
               }

               if (first.hand[2] < second.hand[2]) {
                  return second;
               }

               if (first.hand[3] > second.hand[3]) {
                  return first;
               }

               if (first.hand[3] < second.hand[3]) {
                  return second;
               }

               if (first.hand[4] > second.hand[4]) {
                  return first;
               }

               if (first.hand[4] < second.hand[4]) {
                  return second;
               }
               break;
            case 3:
               if (first.hand[2] > second.hand[2]) {
                  return first;
               }

               if (first.hand[2] < second.hand[2]) {
                  return second;
               }

               if (first.hand[4] > second.hand[4]) {
                  return first;
               }

               if (first.hand[4] < second.hand[4]) {
                  return second;
               }
               break;
            case 4:
               if (first.hand[3] > second.hand[3]) {
                  return first;
               }

               if (first.hand[3] < second.hand[3]) {
                  return second;
               }

               if (first.hand[4] > second.hand[4]) {
                  return first;
               }

               if (first.hand[4] < second.hand[4]) {
                  return second;
               }
               break;
            case 7:
               if (first.hand[3] > second.hand[3]) {
                  return first;
               }

               if (first.hand[3] < second.hand[3]) {
                  return second;
               }
               break;
            case 8:
               if (first.hand[4] > second.hand[4]) {
                  return first;
               }

               if (first.hand[4] < second.hand[4]) {
                  return second;
               }
         }

         return null;
      }
   }

   /**
    * Evaluates the cards given as per-suit rank bitmasks and fills in the best five cards.
    *
    * @param suitMasks rank bitmask for each suit
    * @param ranks output ranks (5 cards)
    * @param suits output suits (5 cards)
    * @param buffer buffer passed to the flush check
    * @return the hand type, or -1
    */
   public static final short evaluateHand(short[] suitMasks, int[] ranks, short[] suits, byte[] buffer) {
      // Stage 9 (straight flush, flush, straight) is tried first, so a 6 or 5 from it is returned
      // without the later stages running.
      int stage = 9;
      short result = -1;
      // ranks held in at least two suits
      int pairedRanks = suitMasks[1] & suitMasks[0] | suitMasks[1] & suitMasks[3] | suitMasks[1] & suitMasks[2] | suitMasks[0] & suitMasks[3] | suitMasks[0] & suitMasks[2] | suitMasks[3] & suitMasks[2];
      int topPaired = highestBit(pairedRanks);
      // These statics are reset on every call, so values from an earlier hand never carry into
      // this one; evaluations must not overlap.
      straightHigh = 0;
      flushHigh = 0;
      topRank = 0;

      // Runs exactly six passes, one per stage in the order 9, 8, 7, 3, 2, 1. Each failing stage
      // names the next, and stage 1 always sets a result, so the trailing return -1 is reached
      // only if that chain is broken.
      for (int i = 0; i < 6; ++i) {
         switch (stage) {
            case 1: {
               result = 1;
               int count = 0;

               // Takes at most one card per rank from rank 12 down, preferring suits in the order
               // 1, 0, 3, 2. With fewer than five distinct ranks the remaining entries keep their
               // old values.
               for (int rank = 12; rank >= 0 && count < 5; rank--) {
                  if ((suitMasks[1] >> rank & 1) == 1) {
                     ranks[count] = rank;
                     suits[count++] = 1;
                  } else if ((suitMasks[0] >> rank & 1) == 1) {
                     ranks[count] = rank;
                     suits[count++] = 0;
                  } else if ((suitMasks[3] >> rank & 1) == 1) {
                     ranks[count] = rank;
                     suits[count++] = 3;
                  } else if ((suitMasks[2] >> rank & 1) == 1) {
                     ranks[count] = rank;
                     suits[count++] = 2;
                  }
               }
               break;
            }
            case 2:
               // topPaired is -1 when no rank is held in two suits, so the pair and set checks are
               // skipped.
               if (topPaired != -1) {
                  result = evaluateHighCard(suitMasks, ranks, suits, pairedRanks, topPaired);
                  if (result == -1) {
                     stage = 1;
                  }
               } else {
                  stage = 1;
               }
               break;
            case 3:
               if (topPaired != -1) {
                  result = evaluatePair(suitMasks, ranks, suits, pairedRanks, topPaired);
                  if (result == -1) {
                     stage = 2;
                  }
               } else {
                  stage = 2;
               }
               break;
            case 7:
               result = evaluateFlush(suitMasks, ranks, suits, pairedRanks, topPaired);
               if (result == -1) {
                  stage = 3;
               }
               break;
            case 8:
               if (topPaired != -1) {
                  result = checkQuads(suitMasks, ranks, suits);
                  if (result == -1) {
                     stage = 7;
                  }
               } else {
                  stage = 7;
               }
               break;
            case 9:
               result = classifyHand(suitMasks, ranks, suits, buffer);
               if (result != 9) {
                  if (result == 6) {
                     topRank = flushHigh;
                     ranks[0] = flushHigh;
                     suits[0] = bestSuit;
                     // Removes the top flush card and then takes the next four highest ranks of
                     // the same suit. Example: suit mask with bits 12, 9, 7, 4, 2, 1 and flushHigh
                     // 12 gives 12, 9, 7, 4, 2.
                     int low = suitMasks[bestSuit] & ~(1 << flushHigh);

                     for (int n = 1; n < 5; ++n) {
                        ranks[n] = highestBit(low);
                        suits[n] = bestSuit;
                        low &= ~(1 << ranks[n]);
                     }
                  } else if (result == 5) {
                     topRank = straightHigh;
                     ranks[0] = straightHigh;
                     ranks[1] = straightHigh - 1;
                     ranks[2] = straightHigh - 2;
                     ranks[3] = straightHigh - 3;
                     // A top rank of 3 is the ace-low straight, whose fifth card is the ace (12):
                     // ranks become 3, 2, 1, 0, 12 instead of 3..-1.
                     if (straightHigh == 3) {
                        ranks[4] = 12;
                     } else {
                        ranks[4] = straightHigh - 4;
                     }

                     suits[0] = suitOf(suitMasks, straightHigh);
                     suits[1] = suitOf(suitMasks, straightHigh - 1);
                     suits[2] = suitOf(suitMasks, straightHigh - 2);
                     suits[3] = suitOf(suitMasks, straightHigh - 3);
                     if (straightHigh == 3) {
                        suits[4] = suitOf(suitMasks, 12);
                     } else {
                        suits[4] = suitOf(suitMasks, straightHigh - 4);
                     }
                  } else {
                     stage = 8;
                  }
               }
               break;
            default:
               break;
         }

         if (result != -1) {
            return result;
         }
      }

      return -1;
   }

   /**
    * Compares two evaluated hands of the same type.
    *
    * @param first ranks of hand A
    * @param second ranks of hand B
    * @param handType the hand type of both hands
    * @return -1 if A is better, 1 if B is better, 0 if equal
    */
   public static final short compareHands(int[] first, int[] second, int handType) {
      switch (handType) {
         // For the straight types one index decides, since the ranks are consecutive. The ace-low
         // run starts at 3 and therefore loses to any other straight.
         case 1:
         case 5:
         case 6:
         case 9:
            for (int c = 0; c < 5; ++c) {
               if (first[c] > second[c]) {
                  return -1;
               }

               if (first[c] < second[c]) {
                  return 1;
               }
            }
            break;
         case 2:
            if (first[0] > second[0]) {
               return -1;
            }

            if (first[0] < second[0]) {
               return 1;
            }

            if (first[2] > second[2]) {
               return -1;
            }

            if (first[2] < second[2]) {
               return 1;
            }

            if (first[3] > second[3]) {
               return -1;
            }

            if (first[3] < second[3]) {
               return 1;
            }

            if (first[4] > second[4]) {
               return -1;
            }

            if (first[4] < second[4]) {
               return 1;
            }
            break;
         case 3:
            if (first[0] > second[0]) {
               return -1;
            }

            if (first[0] < second[0]) {
               return 1;
            }

            if (first[2] > second[2]) {
               return -1;
            }

            if (first[2] < second[2]) {
               return 1;
            }

            if (first[4] > second[4]) {
               return -1;
            }

            if (first[4] < second[4]) {
               return 1;
            }
            break;
         case 4:
            if (first[0] > second[0]) {
               return -1;
            }

            if (first[0] < second[0]) {
               return 1;
            }

            if (first[3] > second[3]) {
               return -1;
            }

            if (first[3] < second[3]) {
               return 1;
            }

            if (first[4] > second[4]) {
               return -1;
            }

            if (first[4] < second[4]) {
               return 1;
            }
            break;
         case 7:
            if (first[0] > second[0]) {
               return -1;
            }

            if (first[0] < second[0]) {
               return 1;
            }

            if (first[3] > second[3]) {
               return -1;
            }

            if (first[3] < second[3]) {
               return 1;
            }
            break;
         case 8:
            // For type 8 the ranks hold the quad rank at 0..3 and the kicker at 4, so comparing 0
            // and 4 is enough.
            if (first[0] > second[0]) {
               return -1;
            }

            if (first[0] < second[0]) {
               return 1;
            }

            if (first[4] > second[4]) {
               return -1;
            }

            if (first[4] < second[4]) {
               return 1;
            }
      }

      return 0;
   }

   /**
    * Checks for a straight flush, a flush or a straight.
    *
    * @param suitMasks rank bitmask for each suit
    * @param ranks output ranks
    * @param suits output suits
    * @param buffer buffer passed to the flush check
    * @return 9 for a straight flush, 6 for a flush, 5 for a straight, -1 for none
    */
   private static short classifyHand(short[] suitMasks, int[] ranks, short[] suits, byte[] buffer) {
      int lowCount = 0;
      int highCount = 0;
      boolean straight = hasStraight(suitMasks);
      boolean flush = findFlushSuit(suitMasks, buffer);
      if (straight && flush) {
         int flushStraight = combinedMask & suitMasks[bestSuit];

         for (int high = straightHigh; high >= 3; --high) {
            int run;
            // Takes the five bits high-4..high; 31 means five consecutive ranks of the flush suit.
            // At high = 3 the shift distance is -1, which Java treats as 31 and which yields 0 for
            // these 13-bit masks, so the ace-low case is caught by the check below instead.
            if ((run = flushStraight >> high - 4 & 31) == 31) {
               topRank = high;

               for (int n = 0; n < 5; ++n) {
                  ranks[n] = topRank - n;
                  suits[n] = suitOf(suitMasks, ranks[n]);
               }

               return 9;
            }
         }

         // ace-low straight flush: ranks 0..3 and the ace
         if (flushStraight == 4111) {
            topRank = 3;
            ranks[0] = topRank;
            suits[0] = suitOf(suitMasks, ranks[0]);
            ranks[1] = 2;
            suits[1] = suitOf(suitMasks, ranks[1]);
            ranks[2] = 1;
            suits[2] = suitOf(suitMasks, ranks[2]);
            ranks[3] = 0;
            suits[3] = suitOf(suitMasks, ranks[3]);
            ranks[4] = 12;
            suits[4] = suitOf(suitMasks, ranks[4]);
            return 9;
         } else if (flush) {
            return 6;
         } else {
            return (short) (straight ? 5 : 0);
         }
      } else if (flush) {
         return 6;
      } else if (straight) {
         return 5;
      } else {
         return -1;
      }
   }

   /**
    * Checks for a Four of a Kind.
    *
    * @param suitMasks rank bitmask for each suit
    * @param ranks output ranks
    * @param suits output suits
    * @return hand type if Quads are present, -1 otherwise
    */
   private static short checkQuads(short[] suitMasks, int[] ranks, short[] suits) {
      int quadMask;
      // Ranks present in all four suits; the highest one wins if several exist.
      if ((quadMask = suitMasks[0] & suitMasks[1] & suitMasks[2] & suitMasks[3]) != 0) {
         int quadRank = highestBit(quadMask);
         ranks[0] = quadRank;
         ranks[1] = quadRank;
         ranks[2] = quadRank;
         ranks[3] = quadRank;
         suits[0] = 0;
         suits[1] = 1;
         suits[2] = 2;
         suits[3] = 3;
         // The kicker is the highest rank of any suit other than the quad rank.
         ranks[4] = highestBit((suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]) & ~(1 << quadRank));
         suits[4] = suitOf(suitMasks, ranks[4]);
         return 8;
      } else {
         return -1;
      }
   }
}

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
	private static int[] menuRows = new int[5];

	private static boolean amountBoxDrawn;

	private static Image backImage;

	private static Graphics graphics;

	private static int selectedIndex = -1;

	private static boolean betting;

	private static boolean gameOver;

	private static Sprite font;

	private static Sprite bannerSprite;

	public static int currentPlayer2;

	public static Display display;

	public static Graphics screenGraphics;

	private static int tickCount;

	private static int tickLimit;

	private static int keyQueueSize;

	private static byte[] byteBufferA;

	private static boolean cursorChanged;

	public static boolean compactLayout;

	private static int menuState;

	private static int actionCode;

	private static int currentSubState;

	public static int stageNumber;

	private static int bossOffset;

	private static int[] counters;

	private static int activeUnit;

	private static boolean autoCycle;

	private static String hintText;

	private static boolean fastMode;

	private static int activeIndex;

	private static int activeSide;

	private static int lastIndex;

	private static int colCount;

	private static int actionType;

	private static int animFrame;

	private static int animStep;

	private static boolean animDirection;

	private static int comboCount;

	private static int animFrame2;

	private static Sprite footerSprite;

	private static Sprite backgroundSprite2;

	private static Sprite arrowSprites;

	private static Sprite iconSprite;

	private static Sprite arrowSprite;

	private static Sprite arrowSprite2;

	private static Sprite coinSprite;

	private static AnimationTrack actionBar;

	private static AnimationTrack bossSprite;

	private static int auxCounter;

	private static Sprite[] playerSprites;

	private static boolean allIn;

	private static int stageIndex;

	private static boolean portraitFlag;

	private static int[] cardIndices;

	private static short[] cardSuits;

	private static byte dealerSeat;

	private static Player[] players;

	private static String[] labels;

	private static int activeSlot;

	private static void drawHud(int hudX) {
		// Negative amounts are shown as 0.
		if (hudX < 0) {
			hudX = 0;
		}

		if (allIn && hudX == 30 && stageIndex == 23)
			hudX = 900;
		hintText = "" + formatNumber(hudX);
		// The portrait box is drawn only in sub-state 6, when the active seat is neither the
		// current nor the last player and no compactLayout, auto-cycle or all-in mode is on.
		if (!compactLayout && !autoCycle && !allIn && activeIndex != currentPlayer2 && activeIndex != lastIndex
				&& currentSubState == 6) {
			pushClip();
			setClipRect(3, 4, 30, 34);
			fillRectColor(3, 4, 30, 34, 0);
			if (portraitFlag || actionType != 1)
				playerSprites[activeSide].drawFrame(screenGraphics, 0, 4, 5, 0, 0, 0);
			else
				playerSprites[activeSide].drawFrame(screenGraphics, 2, 4, 5, 0, 0, 0);
			popClip();
		}

		// the amount box is only drawn from the second call on
		if(amountBoxDrawn)
		{
			// The amount is measured first because everything else is placed right to left from x
			// = 127. With an amount 20 wide and a label 30 wide, the clip starts at 127 - 20 - 10
			// - 30 - 3 = 64 and is 63 wide, so it ends exactly at 127.
			font.measure(hintText);
			int amountTextWidth = font.textWidth;
			
			font.measure(getString(3));
			int hudTextWidth = font.textWidth;
			
			pushClip();
			// The clip covers only the amount box, so redrawing the background here cannot
			// overwrite the rest of the screen.
			setClipRect(127 - amountTextWidth - 10 - hudTextWidth - 3, 11,
					amountTextWidth + hudTextWidth + 10 + 3, 0 + font.textHeight + 1);
			drawBackground(false, menuState == 4);
			font.colorIndex = 2;
			font.drawText(screenGraphics, hintText, 127, 11, 8);

			if(actionCode != 5 && bossSprite.active == false)
				footerSprite.drawFrame(screenGraphics, 0, 127 - amountTextWidth - 6, 14, 0, 0, 0);

			font.colorIndex = 2;
			font.drawText(screenGraphics, getString(3), 127 - amountTextWidth - 10, 11, 8);
			popClip();
		}else
			amountBoxDrawn = true;
		
		if(allIn == false && gameOver == true)
			drawPlayerRank();
	}

	public final static void drawPlayerRank() {
		int centerX = 108;
		
		font.colorIndex = 2;
		font.drawText(screenGraphics, getString(12), centerX, 120 - font.textHeight, 1);
		footerSprite.drawFrame(screenGraphics, 18, centerX - 11, 120, 0);
		
		// A folded player gets the label and base frame but no rank icons.
		if(players[currentPlayer2].isAllIn == false) {
			Player aSeat = players[currentPlayer2];
			// Action code 3 ranks by bidValue, and every other code ranks by scaledEquity.
			int fScore = actionCode == 3 ? aSeat.bidValue : aSeat.scaledEquity;
			// Both sides of each choice are equal, so the bands are fixed whatever bossOffset is.
			// Scores above 100 add no icon beyond the base frame painted above.
			if(fScore <= (bossOffset == 1 ? 37 : 37)) {
				footerSprite.drawFrame(screenGraphics, 20, centerX - 11, 120, 0);
			} else {
				if(fScore <= (bossOffset == 1 ? 43 : 43)) {
					footerSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
				} else if(fScore <= (bossOffset == 1 ? 49 : 49)) {
					footerSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
					footerSprite.drawFrame(screenGraphics, 20, centerX - 4, 120, 0);
				} else if(fScore <= (bossOffset == 1 ? 55 : 55)) {
					footerSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
					footerSprite.drawFrame(screenGraphics, 19, centerX - 4, 120, 0);
				} else if(fScore <= (bossOffset == 1 ? 61 : 61)) {
					footerSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
					footerSprite.drawFrame(screenGraphics, 19, centerX - 4, 120, 0);
					footerSprite.drawFrame(screenGraphics, 20, centerX + 3, 120, 0);
				} else if(fScore <= (bossOffset == 1 ? 100 : 100)) {
					footerSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
					footerSprite.drawFrame(screenGraphics, 19, centerX - 4, 120, 0);
					footerSprite.drawFrame(screenGraphics, 19, centerX + 3, 120, 0);
				}
			}
		}
	}

	private static void drawIconPair(int arrowFrame, int arrowX, int arrowY, int coinFrame, int coinX, int coinY) {
		// A negative frame on either sprite skips the whole pair, so the arrow is never drawn
		// without its coin.
		if (arrowFrame < 0 || coinFrame < 0)
			return;

		arrowSprite2.drawFrame(screenGraphics, arrowFrame, arrowX, arrowY, 0, 0, 0);
		// Frames 0 and 1 use a different coin anchor from all other frames.
		coinSprite.colorIndex = arrowFrame == 0 || arrowFrame == 1 ? 1 : 0;
		coinSprite.drawFrame(screenGraphics, coinFrame, coinX, coinY, 0, 0, 0);
	}

	private static void drawLabelRow(int i, int ic, int x, int y) {
		// An index of -1 marks an empty row, and nothing is drawn for it.
		if (i == -1)
			return;
		Graphics g = screenGraphics;
		// bit 0x80 dims the row, the remaining bits index the label
		int color = (ic & 0x80) == 0 ? 0xffffff : 0xbbbbbb;

		fillRectColor(x, y, 15, 7, color);

		// The colour was already chosen from bit 0x80 above. Narrowing to a byte and clearing that
		// bit leaves a label index from 0 to 127. For example, 0x83 gives a dimmed row showing
		// labels[3].
		ic = (byte) ic;
		ic &= (byte) (~0x80);
		arrowSprite2.drawFrame(g, i, x + 10, y, 0, 0, 0);

		if (i == 0 || i == 1) {
			bannerSprite.colorIndex = 5;
		} else
			bannerSprite.colorIndex = 6;

		bannerSprite.drawText(g, labels[ic], x, y, 20);
	}

	private static void drawPlayerPanel() {
		Player player = players[currentPlayer2];

		if (compactLayout) {
			if (backgroundSprite2 != null) {
				// Both cards at -1 means no hand is held, so only the placeholder frame is shown.
				if (player.cardRanks[0] == -1 && player.cardRanks[1] == -1) {
					if (actionCode == 1 || actionCode == 2)
						backgroundSprite2.drawFrame(screenGraphics, 2, 0, 112, 0, 0, 0);
					else
						backgroundSprite2.drawFrame(screenGraphics, 1, 0, 112, 0, 0, 0);
				} else {
					backgroundSprite2.drawFrame(screenGraphics, 0, 5, 112, 0, 0, 0);

					if (player.isAllIn) {
						backgroundSprite2.drawFrame(screenGraphics, 7, 37 + 5, 112, 0);
						backgroundSprite2.drawFrame(screenGraphics, 8, 37 + (5 + 14), 112, 0);
					}
				}
			}

		} else if (!allIn) {
			// With at least one card held, the pair of card backs switches to the folded frames
			// for a folded player.
			if (player.cardRanks[0] != -1 || player.cardRanks[1] != -1) {
				if (player.isAllIn) {
					arrowSprites.drawFrame(screenGraphics, 2, 37 + 5, 110, 0);
					arrowSprites.drawFrame(screenGraphics, 3, 37 + (5 + 14), 110, 0);
				} else {
					arrowSprites.drawFrame(screenGraphics, 0, 37 + 5, 110, 0);
					arrowSprites.drawFrame(screenGraphics, 1, 37 + (5 + 14), 110, 0);
				}
			}
		}

		int i = 0;
		int j = 0;

		if (player.cardRanks[0] != -1 && !allIn)
			drawIconPair(player.cardSuits[0], 49, 123, player.cardRanks[0], 49, 114);

		if (player.cardRanks[1] != -1 && !allIn)
			drawIconPair(player.cardSuits[1], 62, 123, player.cardRanks[1], 62, 114);

		footerSprite.drawFrame(screenGraphics, 1, 120, 120, 0);

		if (actionType != 0 && (players[activeIndex].hasChance == false))
			footerSprite.drawFrame(screenGraphics, 1, 0, 110, 4);
	}

	private static void drawScores() {
		if (actionCode == 10)
			return;

		// During all-in, scores are hidden up to stage 6. Before stage 8 only seats 0 to 2 are
		// listed.
		if (allIn && stageIndex <= 6)
			return;

		String amountText = new String();

		font.colorIndex = 2;
		if (compactLayout) {
			if (arrowSprite != null) {
				// An empty stack draws neither the pile nor the amount.
				if (players[currentPlayer2].chips != 0) {
					// Chip stacks below 400, from 400 to 799, and 800 or more each pick a
					// different pile frame.
					if (players[currentPlayer2].chips < 400)
						arrowSprite.drawFrame(screenGraphics, 2, 104, 98, 0);
					else if (players[currentPlayer2].chips >= 400 && players[currentPlayer2].chips < 800)
						arrowSprite.drawFrame(screenGraphics, 1, 104, 98, 0);
					else
						arrowSprite.drawFrame(screenGraphics, 0, 104, 98, 0);

					amountText = "$" + formatNumber(players[currentPlayer2].chips);

					font.colorIndex = 2;
					font.drawText(screenGraphics, amountText, 114, 98, 1);
				}

				// The active unit's chips are shown only outside sub-state 6.
				if (currentSubState != 6 && players[activeUnit].chips != 0) {
					amountText = "$" + formatNumber(players[activeUnit].chips);

					font.colorIndex = 2;
					font.drawText(screenGraphics, amountText, 107, 72, 1);
				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				if (allIn && stageIndex < 8 && i > 2)
					break;

				Player player;
				if ((player = players[i]).isDealer)
					continue;

				final int posIndex = player.distance;

				if (player.chips == 0)
					continue;

				String name = "$" + formatNumber(player.chips);
				// The text anchor is chosen by the seat's screen position group (0–1, 2–3, 4), not
				// by the player index.
				if (posIndex < 2)
					font.drawText(screenGraphics, name, CHIP_TEXT_X[posIndex], CHIP_TEXT_Y[posIndex], 4);
				else if (posIndex < 4)
					font.drawText(screenGraphics, name, CHIP_TEXT_X[posIndex], CHIP_TEXT_Y[posIndex], 8);
				else
					font.drawText(screenGraphics, name, CHIP_TEXT_X[posIndex], CHIP_TEXT_Y[posIndex], 1);
			}
		}
	}

	private static void drawSlots() {
		if (compactLayout) {
			for (int i = 0; i < 5; i++) {
				if (cardIndices[SLOT_ORDER[i]] != -1) {
					// A slot is shown once stageNumber exceeds its unlock score, or always when the
					// action bar is disabled.
					if (stageNumber > SLOT_UNLOCK_SCORE[SLOT_ORDER[i]] || !actionBar.active) {
						iconSprite.drawFrame(screenGraphics, i, SLOT_ICON_X[i], 94, 0);
						drawIconPair(cardSuits[i], SLOT_ARROW_X[i], 103, cardIndices[i],
								SLOT_COIN_X[i], 95);
					}
				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				if (cardIndices[SLOT_ORDER[i]] != -1) {
					if (stageNumber > SLOT_UNLOCK_SCORE[SLOT_ORDER[i]] || !actionBar.active) {
						iconSprite.drawFrame(screenGraphics, 13, 46 + 15 * i, 23, 0);
						drawIconPair(cardSuits[SLOT_ORDER[i]], 53 + 15 * i, 35,
								cardIndices[SLOT_ORDER[i]], 53 + 15 * i, 25);
						arrowSprites.drawFrame(screenGraphics, 8, SLOT_MARKER_X[SLOT_ORDER[i]], 90, 0);
					}
				}
			}
		}
	}

	private static void drawSelectionMarker(int seatIndex) {
		if (compactLayout) {
			if (dealerSeat == currentPlayer2)
				backgroundSprite2.drawFrame(screenGraphics, 6, 117, 105, 0);
			else
				backgroundSprite2.drawFrame(screenGraphics, 5, 121, 81, 0);
		} else {
			int posIndex;

			// A seat of -1 falls back to the dealer seat. The player index is then mapped to its
			// screen position before the lookup in MARKER_X and MARKER_Y.
			posIndex = seatIndex != -1 ? seatIndex : dealerSeat;
			posIndex = players[posIndex].distance;

			// A white 2x2 dot gets a 1-pixel yellow edge on each side, with the corners left out.
			fillRectColor(MARKER_X[posIndex], MARKER_Y[posIndex], 2, 2, 0xffffff);
			fillRectColor(MARKER_X[posIndex] - 1, MARKER_Y[posIndex], 1, 2, 0xffcc00);
			fillRectColor(MARKER_X[posIndex] + 2, MARKER_Y[posIndex], 1, 2, 0xffcc00);
			fillRectColor(MARKER_X[posIndex], MARKER_Y[posIndex] - 1, 2, 1, 0xffcc00);
			fillRectColor(MARKER_X[posIndex], MARKER_Y[posIndex] + 2, 2, 1, 0xffcc00);

		}
	}

	private static void drawTabMenu(int menuType, int itemCount) {
		pushClip();
		int color = 0;
		// A colCount outside 0 to 2 leaves the highlight colour at 0.
		if (colCount == 0)
			color = TAB_COLORS_FIRST[animStep];
		else if (colCount == 1)
			color = TAB_COLORS_SECOND[animStep];
		else if (colCount == 2)
			color = TAB_COLORS_THIRD[animStep];

		// the highlight colour pulses back and forth over the colour table
		animStep = animDirection ? animStep + 1 : animStep - 1;
		if (animStep >= 6) {
			animStep--;
			animDirection = false;
		} else if (animStep <= 0) {
			animStep++;
			animDirection = true;
		}

		for (int i = 0; i < 3; i++) {
			setClipRect(2, TAB_Y[i], 31, 14);

			// Only the tab at colCount gets the pulsing colour. The other tabs are cleared to 0 so
			// that an earlier highlight does not remain.
			if (colCount == i)
				fillRectColor(2, TAB_Y[i], 31, 14, color);
			else
				fillRectColor(2, TAB_Y[i], 31, 14, 0);

			footerSprite.drawFrame(screenGraphics, TAB_ICONS[i], 2, TAB_Y[i], 0);
		}
		// The clip is widened again before the text, otherwise labels would be cut to the last
		// tab's 31x14 box.
		setClipRect(0, 0, 130, 130);

		font.colorIndex = 2;
		switch (menuType) {
		case 1:
			font.colorIndex = colCount == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(23), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.colorIndex = colCount == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(24), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.colorIndex = colCount == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(25), 3 + 1, TAB_TEXT_Y_THIRD, 4);
			break;

		case 2:
			font.colorIndex = colCount == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(26), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.colorIndex = colCount == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(24), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.colorIndex = colCount == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(25), 3 + 1, TAB_TEXT_Y_THIRD, 4);
			break;

		case 3:
			font.colorIndex = colCount == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(26), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.colorIndex = colCount == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(27), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.colorIndex = colCount == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(25), 3 + 1, TAB_TEXT_Y_THIRD, 4);
			break;

		// These menu types have no first entry, so only the second and third rows get text.
		case 4:
		case 16:
			font.colorIndex = colCount == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(27), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.colorIndex = colCount == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(25), 3 + 1, TAB_TEXT_Y_THIRD, 4);
			break;

		case 5: {
			footerSprite.drawFrame(screenGraphics, 0, 34, 0, 0);
			footerSprite.drawFrame(screenGraphics, 16, 26, MENU_ICON_Y_FIRST, 0);
			footerSprite.drawFrame(screenGraphics, 17, 26, MENU_ICON_Y_SECOND, 0);

			font.colorIndex = colCount == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(29), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.colorIndex = colCount == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(28), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.colorIndex = colCount == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(30), 3 + 1, TAB_TEXT_Y_THIRD, 4);

			if (!allIn) {
				footerSprite.drawFrame(screenGraphics, 21, 0, 42, 0);
				font.colorIndex = 0;
				font.drawText(screenGraphics, getString(2), 0 + 2, 42 + 2, 4);
			}

			// The amount shown is the active player's current bet, not their chip stack.
			int chips = players[activeIndex].betAmount;

			String amountText = new String();
			amountText = "$" + chips;
			font.colorIndex = 2;
			font.drawText(screenGraphics, amountText, 37, 0, 4);
			break;
		}

		case 6:
			font.colorIndex = colCount == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(21), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.colorIndex = colCount == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(22), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			break;

		case 12:
			font.colorIndex = colCount == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(1), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.colorIndex = colCount == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(28), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.colorIndex = colCount == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(13), 3 + 1, TAB_TEXT_Y_THIRD, 4);

			if (!allIn) {
				footerSprite.drawFrame(screenGraphics, 21, 0, 42, 0);
				font.colorIndex = 0;
				font.drawText(screenGraphics, getString(2), 0 + 2, 42 + 2, 4);
			}
			break;

		default:
			break;
		}

		popClip();
	}

	private static void drawStatBars() {
		if (compactLayout) {
			// Each card needs both a slot id and a card value other than -1 before it is drawn.
			if ((players[activeUnit].cardSuits[0] != -1) && (players[activeUnit].cardRanks[0] != -1)) {
				iconSprite.drawFrame(screenGraphics, 13, 3, 8, 0);
				drawIconPair(players[activeUnit].cardSuits[0], 9, 20, players[activeUnit].cardRanks[0], 9, 10);
			}

			if ((players[activeUnit].cardSuits[1] != -1) && (players[activeUnit].cardRanks[1] != -1)) {
				iconSprite.drawFrame(screenGraphics, 13, 19, 8, 0);
				drawIconPair(players[activeUnit].cardSuits[1], 25, 20, players[activeUnit].cardRanks[1], 25, 10);
			}

		} else {
			// Only players 0 to 3 have their hands drawn here, and folded or sitting-out players
			// are skipped.
			for (int i = 0; i < 4; i++) {
				if (!players[i].isAllIn && !players[i].isDealer) {
					final int posIndex = players[i].distance;

					if ((players[i].cardSuits[0] != -1) && (players[i].cardRanks[0] != -1)) {
						iconSprite.drawFrame(screenGraphics, 13, CARD_X[posIndex], CARD_Y[posIndex], 0);
						drawIconPair(players[i].cardSuits[0], CARD_VALUE_X[posIndex], CARD_VALUE_Y[posIndex],
								players[i].cardRanks[0], CARD_SUIT_X[posIndex], CARD_SUIT_Y[posIndex]);
					}

					if ((players[i].cardSuits[1] != -1) && (players[i].cardRanks[1] != -1)) {
						iconSprite.drawFrame(screenGraphics, 13, CARD_X[posIndex] + 15, CARD_Y[posIndex], 0);
						drawIconPair(players[i].cardSuits[1], CARD_VALUE_X[posIndex] + 15, CARD_VALUE_Y[posIndex],
								players[i].cardRanks[1], CARD_SUIT_X[posIndex] + 15, CARD_SUIT_Y[posIndex]);

					}
				}
			}
		}
	}
}

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All state is static. Each screen method repaints in full only when needsRedraw is set and its
 * state matches, then clears the flag. Partial updates push a clip, repaint the background under
 * it, redraw, and pop the clip. Text is centred on x 65 of the 130 px screen.
 */
public final class GameScreen extends GameCanvas implements Runnable, GameConstants
{
	private static Image bufferImage;
	private static Graphics bufferGraphics;
	private static int[] tutorialStakes = new int[5];
	private static int pendingIndex = -1;
	private static boolean initialized;
	private static boolean started;
	private static Sprite font;
	private static Sprite bannerSprite;
	private static Sprite backgroundSprite2;
	public static int currentPlayer2;
	private static long animTimer;
	public static Display display;
	public static Graphics screenGraphics;
	private static int tickCount;
	private static int cursorY2;
	private static int chips;
	private static boolean needsRedraw;
	private static Player currentPlayer;
	public static boolean compactLayout;
	private static int gameMode2;
	private static int currentState;
	private static int menuState;
	private static int actionCode;
	private static int currentSubState;
	private static int optionIndex;
	private static boolean hasChoice;
	private static int activeUnit;
	private static boolean dirty;
	private static int counter;
	private static int activeIndex;
	private static int activeSide;
	private static int lastIndex;
	private static int roundIndex;
	private static int colCount;
	private static int rowCount;
	private static int holdStart;
	private static int holdDelta;
	private static int dealIndex;
	private static int dealStep;
	private static boolean flashOn;
	private static int flashTimer;
	private static int animFrame2;
	private static Image hudImage;
	private static Sprite footerSprite;
	private static Sprite backgroundSprite;
	private static Sprite arrowSprites;
	private static Sprite arrowSprite;
	private static Sprite backgroundSprite3;
	private static Sprite[] cardSprites;
	private static int cardCount;
	private static Sprite[] playerSprites;
	private static boolean allIn;
	private static int stageIndex;
	private static boolean canJump;
	private static boolean canContinue;
	private static boolean hasInput;
	private static int ammo2;
	private static int cursorY;
	private static int menuIndex;
	private static int menuTop;
	private static int bulletSpeed;
	private static int cameraX;
	private static int musicTrack;
	private static int soundTrack;
	private static int bonusPoints;
	private static byte winnerSeat;
	private static Player[] players;

	private static void drawTutorialScreen()
	{
		if (musicTrack != stageIndex) {
			musicTrack = stageIndex;
		}

		if (needsRedraw && currentState == 4) {
			drawBackground(false, true);
			if (stageIndex < 25) {
				drawHud(STAGE_BASE_VALUES[stageIndex] + cursorY);
			}

			drawPlayerMarkers();
			// The flags are set before drawPlayerIcons runs so the icons pick the flagged colour
			// in this same redraw. Nothing here clears them, so later stages keep them.
			if (stageIndex == 4) {
				players[1].isAllIn = true;
			}

			if (stageIndex == 5) {
				players[2].isAllIn = true;
				players[3].isAllIn = true;
			}
			
			if (stageIndex == 10) {
				players[4].isAllIn = true;
			}
			
			drawPlayerIcons();
			if (stageIndex == 17) {
				soundTrack = 0;
			}

			if (stageIndex == 18) {
				// At stage 18 the counter only advances while seat 0 is flagged, and from the
				// second such redraw onward seat 2 gets a delay of 80. Stage 17 resets the counter
				// first.
				if (players[0].isAllIn) {
					soundTrack++;
					if (soundTrack > 1) {
						players[2].lastCall = 80;
					}
				}

			}
			drawScores();
			if (stageIndex == 13) {
				players[currentPlayer2].chips = 460;
			}

			// Stages 0 to 3 show these fixed example stakes instead of the seats' own.
			// drawPlayerStatus indexes them by seat, so the array keeps one entry per seat.
			if (stageIndex + 499 < 503) {
				tutorialStakes[0] = 187;
				tutorialStakes[1] = 666;
				tutorialStakes[2] = 420;
				tutorialStakes[3] = 53;
				tutorialStakes[4] = 18;
				drawPlayerStatus(tutorialStakes, false);
			} else {
				drawPlayerStatus(null, false);
			}

			
			// Only stages above 4 show a selection marker: marker 1 below stage 24 and marker 2
			// from stage 24 on.
			if (stageIndex + 499 > 503) {
				drawSelectionMarker(stageIndex < 24? 1: 2);
			}
				drawItemSlots();
			// Steps 513 to 522 are stages 14 to 23. Arrows 8 to 10 show for the whole range, arrow
			// 11 from stage 19 and arrow 12 from stage 20.
			if((stageIndex+499) >= 513 && (stageIndex+499) < 523) {
				arrowSprites.drawFrame(screenGraphics, 8, SLOT_MARKER_X[0], 90, 0);
				arrowSprites.drawFrame(screenGraphics, 9, SLOT_MARKER_X[1], 90, 0);
				arrowSprites.drawFrame(screenGraphics, 10, SLOT_MARKER_X[2], 90, 0);
				if((stageIndex+499) >= 518)
					arrowSprites.drawFrame(screenGraphics, 11, SLOT_MARKER_X[3], 90, 0);
				if((stageIndex+499) >= 519)
					arrowSprites.drawFrame(screenGraphics, 12, SLOT_MARKER_X[4], 90, 0);
			}
			// Stages 21 to 23 rewrite seat 3's first two slots and poses on every redraw, before
			// the stat bars read them.
			if((stageIndex+499) >= 520 && (stageIndex+499) < 523) {
				players[3].cardSuits[0] = 0;
				players[3].cardRanks[0] = 12;
				players[3].cardSuits[1] = 1;
				players[3].cardRanks[1] = 6;
				drawStatBars();
			}

			// Cases are step numbers, stageIndex + 499, so 499 to 502 are stages 0 to 3, 504 to
			// 511 are stages 5 to 12, and 517 to 519 are stages 18 to 20.
			switch (stageIndex+499) {
				case 499:
				case 500:
				case 501:
				case 502:
					arrowSprites.drawFrame(screenGraphics, 8, SLOT_MARKER_X[0], 90, 0);
					arrowSprites.drawFrame(screenGraphics, 9, SLOT_MARKER_X[1], 90, 0);
					arrowSprites.drawFrame(screenGraphics, 10, SLOT_MARKER_X[2], 90, 0);
					arrowSprites.drawFrame(screenGraphics, 11, SLOT_MARKER_X[3], 90, 0);
					arrowSprites.drawFrame(screenGraphics, 12, SLOT_MARKER_X[4], 90, 0);
					break;
				case 504:
				case 505:
				case 506:
				case 507:
				case 508:
				case 509:
				case 510:
				case 511:
				case 517:
				case 518:
				case 519:
					// only some steps redraw the chip counter and the tab menu here
					if ((stageIndex + 499) != 510 && ((stageIndex + 499) != 511 || ammo2 >= 1)
							&& ((stageIndex + 499) != 517 || ammo2 != 2) && ((stageIndex + 499) != 518 || ammo2 != 3)
							&& ((stageIndex + 499) != 519 || ammo2 <= 2 || ammo2 > 7)) {
						break;
					}
					// Only step 510 always gets here; 511 does when ammo2 < 1, 517 when ammo2 ==
					// 2, 518 when ammo2 == 3, and 519 when ammo2 is 3 to 7. Steps 504 to 509
					// always break above.
					drawHud(STAGE_BASE_VALUES[stageIndex] + cursorY);
					drawTabMenu(counter, 4);
					break;
				default:
					break;
			}

				// The step text is skipped while hasInput is set and on stage 25, which shows the
				// title string (stageIndex + 473, i.e. 498) in its place.
				if(!hasInput && stageIndex + 473 != 498) {font.colorIndex = 0; font.drawTextBlock(screenGraphics, getString(stageIndex + 499), 65, 45, 1, 128, 0, -1);}
			String w8 = "" + (stageIndex < 25 ? STAGE_BASE_VALUES[stageIndex] + cursorY : 0);
			font.measure(w8);
			if(stageIndex + 473 != 498){
				// The footer frame sits left of the chip count measured just above. With a 20 px
				// text width it lands at x 101.
				footerSprite.drawFrame(screenGraphics, 0, 127 - font.textWidth - 6, 14, 0, 0, 0);
			}
			int result = ((stageIndex + 473) == 498) ? 65 : 21;
			getString(stageIndex + 473);
			if((stageIndex + 473) ==  498){
				bannerSprite.colorIndex = 2;
				bannerSprite.drawText(screenGraphics, getString(stageIndex + 473), 65, result , 1);
			}
			needsRedraw = false;
			footerSprite.drawFrame(screenGraphics, 1, 120, 120, 0);
		}
		boolean timerDue;
		if (timerDue = drawMessage()) {
			

			pushClip();
			setClipRect(0, 0, 130, 0);
			if (stageIndex < 25) {
				drawHud(STAGE_BASE_VALUES[stageIndex] + cursorY);
			}
			popClip();
		}
		 
		// At step 511 with ammo2 <= 1 the tab menu is repainted on every call, not just on a full
		// redraw. Its corner is cleared to background first.
		if ((stageIndex + 499) == 511) {
			if (ammo2 <= 1) {
				pushClip();
				setClipRect(3, 4, 30, 34);
				drawBackground(false, false);
				drawTabMenu(counter,4);
				popClip();
			}
		}
		// This runs on every call during stage 13, so stage 14 always starts counting from 0.
		if (stageIndex == 13) {
			soundTrack = 0;
		}
		if (stageIndex == 14) {
			
			soundTrack = soundTrack + 1;
			// The stage 14 counter counts calls, not redraws. Calls 1, 3, 5 and 7 repaint the
			// footer corner and calls 2, 4, 6 and 8 onward show the rank, so the footer blinks
			// three times and then stays hidden until stage 13 resets the counter.
			if (soundTrack == 2 || soundTrack == 4 || soundTrack == 6 || soundTrack >= 8) {
				drawPlayerRank();
				return;
			}

			
			pushClip();
			setClipRect(97, 120, 21, 10);
			drawBackground(false, true);
			footerSprite.drawFrame(screenGraphics, 1, 120, 120, 0);
			popClip();
		}
	}

	private static void drawInfoScreen()
    {
        if(needsRedraw)
        {
            drawBackground(true, true);
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(235), 65, 15, 1);
            font.colorIndex = 0;
            font.drawTextBlock(screenGraphics, getString(236), 65, 65, 3, 126, 0, -1);
        }
    }

    private static void drawStatsScreen()
    {
        if(needsRedraw && currentState == 6)
        {
            drawBackground(true, true);
            String title = formatTemplate(getString(237), "" + (currentPlayer.stored0 + 1), "", "", "");
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, title, 65, 15, 1);
            title = formatTemplate(getString(239), "" + getCell(levelSizes, currentPlayer.stored0, 0, 2), "" + getCell(levelSizes, currentPlayer.stored0, 1, 2), "", "");
            bannerSprite.colorIndex = 0;
            bannerSprite.drawText(screenGraphics, getString(238), 65, 15 + bannerSprite.textHeight + 1, 1);
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, title, 65, 15 + (bannerSprite.textHeight << 1) + 2, 1);
            title = formatTemplate(getString(241), "" + levelTargets[currentPlayer.stored0], "", "", "");
            bannerSprite.colorIndex = 0;
            bannerSprite.drawText(screenGraphics, getString(240), 65, 105, 1);
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, title, 65, 105 + bannerSprite.textHeight + 2, 1);
            for(int counter = 0; counter < 4; counter++)
                playerSprites[counter].drawFrame(screenGraphics, 0, statsSpriteX[counter], statsSpriteY[counter], 0);

            needsRedraw = false;
        }
    }

    private static void drawSummaryScreen()
    {
        if(currentState == 7 && needsRedraw)
        {
            setClipRect(0, 0, 130, 130);
            drawBackground(true, true);
            String title;
            String body;
            if(gameMode2 == 1 || gameMode2 == 2)
            {
                title = getString(253);
                body = formatTemplate(getString(254), "" + players[currentPlayer2].stored2, "", "", "");
            } else
            {
                title = getString(242);
                // Both guards keep a zero count from dividing. Integer division truncates, so 3 of
                // 8 hands won shows 37 percent.
                int ratio = currentPlayer.stored3 == 0 ? 0 : currentPlayer.stored2 / currentPlayer.stored3;
                int percent = currentPlayer.stored6 == 0 ? 0 : (currentPlayer.stored4 * 100) / currentPlayer.stored6;
                body = formatTemplate(getString(243), "" + currentPlayer.stored2, "" + currentPlayer.stored3, "" + ratio, "" + percent);
            }
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, title, 65, 15, 1);
            font.colorIndex = 0;
            font.drawTextBlock(screenGraphics, body, 65, 65, 3, 126, 0, -1);
            popClip();
            needsRedraw = false;
        }
        // After leaving state 7 while the menu still shows it, only the bottom 10 px strip is
        // repainted.
        if(menuState == 7 && currentState != 7)
        {
            pushClip();
            setClipRect(0, 120, 130, 10);
            drawBackground(false, false);
            popClip();
        }
    }

    private static void drawMessageScreen()
    {
        if(currentState == 8 && needsRedraw)
        {
            fillRectColor(-1, 9, 132, 112, 0);
            drawRectColor(-1, 9, 131, 111, 0xffffff);
            bannerSprite.measure(getString(251));
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(251), 65, 18, 1);
            font.measure(getString(252));
            font.colorIndex = 0;
            font.drawTextBlock(screenGraphics, getString(252), 65, 18 + bannerSprite.textHeight, 1, 126, 0, -1);
            needsRedraw = false;
        }
    }

    private static void drawResultScreen()
    {
        if(animFrame2 == 1 || needsRedraw)
        {
            pushClip();
            setClipRect(0, 0, 130, 130);
            drawBackground(false, false);
            popClip();
        }
        // When the overlay reports it drew, the frame ends here with needsRedraw still set, so the
        // result text is retried on the next call.
        boolean drawn = drawOverlay(currentState == 9 && needsRedraw);
        if(drawn)
        {
            return;
        }
        // Only mode 3 uses the level's target. Every other mode compares money against 500.
        int target = gameMode2 == 3 ? levelTargets[currentPlayer.stored0] : 500;
        if(currentState == 9 && needsRedraw)
        {
            bannerSprite.measure(getString(412));
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(412), 65, 18, 1);
            font.colorIndex = 0;
            int textWidth = 0;
            if(gameMode2 == 1 || gameMode2 == 2)
            {
                int isWin = currentPlayer.stored11 < target ? 246 : 245;
                String title = formatTemplate(getString(isWin), gameMode2 == 1 ? getString(249) : getString(250), "", "", "");
                font.measure(title);
                font.drawTextBlock(screenGraphics, title, 65, 65, 3, 126, 0, -1);
            } else
            if(currentPlayer.stored11 >= target)
            {
                font.measure(getString(247));
                font.drawTextBlock(screenGraphics, getString(247), 65, 65, 3, 126, 0, -1);
            } else
            {
                font.measure(getString(247));
                font.drawTextBlock(screenGraphics, getString(248), 65, 65, 3, 126, 0, -1);
            }
            if(currentPlayer.stored11 >= target)
            {
                // The confirm prompt appears only once the target is reached.
                drawConfirm(-1, -1, dirty);
            }
            needsRedraw = false;
        }
    }

    private static void drawVenueScreen()
    {
        if(needsRedraw && currentState == 10)
        {
            drawBackground(true, false);
            int leftMargin = 69;
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(venueNameIds[levelVenues[currentPlayer.stored0]]), 65, 3, 1);
            bannerSprite.drawText(screenGraphics, getString(297), 65, 6 + bannerSprite.textHeight, 1);
            String title = getString(levelDescriptionIds[currentPlayer.stored0]);
            title = font.wrapText(title, 120);
            font.measure(title);
            // When the wrapped text is too tall for the space below the two title lines, the
            // portrait's y moves up. With text 40 and banner 10: 130 - 40 - 6 - 20 - 4 = 60
            // instead of 69.
            if(font.textHeight > (55 - (bannerSprite.textHeight << 1)) - 4)
            {
                leftMargin = 130 - font.textHeight - 6 - (bannerSprite.textHeight << 1) - 4;
            }
            playerSprites[0].drawFrame(screenGraphics, 4, 0, leftMargin, 0, 0, 0);
            int rectTop115 = (130 - font.textHeight - 6) >> 1;
            int rectTop112 = (130 + font.textHeight + 6) >> 1;
            // When the vertically centred box would reach the portrait, it is lifted by the
            // overlap plus 5. With text 40 and portrait at 60, the box spans 42 to 88 and moves up
            // 33, to top 9.
            if(rectTop112 > leftMargin)
            {
                rectTop115 -= ((rectTop112 - leftMargin) + 5);
            }
            drawRoundRectColors(2, rectTop115, 126, font.textHeight + 6, 0x1f0c67, 0x5956e1);
            drawCornerIcon(15, rectTop115 + font.textHeight + 5, 1, 0x1f0c67, 0x5956e1);
            font.colorIndex = 0;
            font.drawTextBlock(screenGraphics, title, 65, rectTop115 + ((font.textHeight + 6) >> 1), 3, 0, 0, -1);
            bannerSprite.colorIndex = 2;
            // With text 40 and banner 10 this y is (390 + 43 - 20) >> 2 = 103.
            bannerSprite.drawText(screenGraphics, getString(438), 65, (390 + font.textHeight + 3 - (bannerSprite.textHeight << 1)) >> 2, 1);
            bannerSprite.colorIndex = 1;
            title = "$" + currentPlayer.stored11;
            bannerSprite.drawText(screenGraphics, title, 65, ((390 + font.textHeight + 3 - (bannerSprite.textHeight << 1)) >> 2) + bannerSprite.textHeight + 3, 1);
            needsRedraw = false;
        }
    }

    private static void drawTurnScreen()
    {
        if(currentState == 11 && needsRedraw)
        {
            drawBackground(true, true);
            bannerSprite.measure(getString(255));
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(255), 65, 15, 1);
            font.measure(getString(256));
            font.colorIndex = 0;
            font.drawTextBlock(screenGraphics, getString(256), 65, 65, 3, 126, 0, -1);
            needsRedraw = false;
        }
    }

    private static void drawRankingScreen()
    {
        if(currentState == 12 && needsRedraw && animFrame2 != 0)
        {
            // The masked byte is read as 0 to 255, less 1, and capped at 50. This is the height
            // kept for the portrait at the bottom of the 130 px screen.
            int imgWidth = (playerSprites[0].rectData[23] & 0xff) - 1;
            if(imgWidth > 50)
            {
                imgWidth = 50;
            }
            drawBackground(true, true);
            String title = formatTemplate(getString(257), players[0].description, "", "", "");
            bannerSprite.measure(title);
            bannerSprite.colorIndex = 2;
            bannerSprite.drawText(screenGraphics, title, 65, 7, 1);
            bannerSprite.drawText(screenGraphics, players[0].name, 65, 7 + bannerSprite.textHeight, 1);
            font.colorIndex = 0;
            String text = font.wrapText(getString(DESC_IDS[UNLOCK_ORDER[optionIndex]]), 126);
            font.measure(text);
            needsRedraw = false;
            // A tall description shrinks the portrait area so the text fits. The text is then
            // centred above it: with portrait 50 and banner 10, y = (137 + 20 - 50) >> 1 = 53.
            if(font.textHeight > (130 - imgWidth - 7 - (bannerSprite.textHeight << 1)) - 4)
            {
                imgWidth = (130 - font.textHeight - 7 - (bannerSprite.textHeight << 1)) - 4;
            }
            font.drawTextBlock(screenGraphics, text, 65, (137 + (bannerSprite.textHeight << 1) - imgWidth) >> 1, 3, 0, 0, -1);
            playerSprites[0].drawFrame(screenGraphics, 5, 65, 130 - imgWidth, 0, 0, 0);
        }
    }

    private static void drawOptionsScreen()
    {
        if(needsRedraw && currentState == 13)
        {
            drawBackground(true, false);
            font.colorIndex = 0;
            if(hasChoice)
            {
                bannerSprite.colorIndex = 2;
                bannerSprite.drawText(screenGraphics, getString(288), 65, 15, 1);
                String desc = font.wrapText(getString(289), 126);
                font.drawTextBlock(screenGraphics, desc, 65, 65, 3, 0, 0, -1);
                int lines = font.countLines(desc);
                // The portrait's y follows the number of wrapped lines. With 3 lines of 12 px plus
                // 2 spacing, posY = (390 + 42) >> 2 = 108, drawn at 92.
                int posY = (390 + (font.textHeight + font.lineSpacing) * lines) >> 2;
                playerSprites[0].drawFrame(screenGraphics, 0, 51, posY - 16, 0);
            } else
            {
                bannerSprite.colorIndex = 2;
                bannerSprite.drawText(screenGraphics, getString(290), 65, 15, 1);
                font.drawTextBlock(screenGraphics, getString(291), 65, 65, 3, 126, 0, -1);
            }
            needsRedraw = false;
        }
    }

    private static void drawBackground(boolean withBackdrop, boolean withHud)
    {
        // compactLayout picks which base layer to draw. A null layer is skipped rather than drawn.
        if(compactLayout)
        {
            if(backgroundSprite3 != null)
            {
                backgroundSprite3.drawFrame(screenGraphics, 0, 0, 0, 0, 0, 0);
            }
        } else
        if(hudImage != null)
        {
            // Anchor 20 is Graphics.TOP | LEFT, so the image's top-left corner sits at the origin.
            screenGraphics.drawImage(hudImage, 0, 0, 20);
        }
        if(withBackdrop && backgroundSprite2 != null)
        {
            backgroundSprite2.drawFrame(screenGraphics, 0, 0, 0, 0, 0, 0);
        }
        if(withHud)
        {
            drawPaletteGrid();
        }
    }

    private static void drawPlayerStatus(int[] params, boolean highlight)
    {
        int amount = 0;
        String text = new String();
        String label = null;
        if(params != null)
        {
            // A non-null params replaces each seat's stake and is indexed by seat number, so it
            // needs an entry for every seat read here.
            amount = params[currentPlayer2];
        } else
        {
            amount = players[currentPlayer2].chips;
        }
        bannerSprite.colorIndex = 2;
        bannerSprite.drawText(screenGraphics, getString(0), 9, 112, 4);
        font.colorIndex = 0;
        int width = 0;
        if(amount != 0)
        {
            label = "$" + formatNumber(amount);
            pushClip();
            setClipRect(0, 121, 42, 9);
            drawBackground(false, menuState == 4);
            if(compactLayout)
            {
                drawPlayerPanel();
            }
            bannerSprite.drawText(screenGraphics, label, 21, 121, 1);
            popClip();
        } else
        {
            bannerSprite.drawText(screenGraphics, getString(1), 21, 121, 1);
        }
        if(actionCode == 5)
        {
            return;
        }
        if(allIn && (stageIndex == 12 || stageIndex == 13 || stageIndex == 14 || stageIndex == 15 || stageIndex == 16 || stageIndex == 17 || stageIndex == 18 || stageIndex == 19))
        {
            return;
        }
        // Only actionCode 7 or currentSubState 7 end the method here, because each of the other
        // two terms needs actionCode both equal and unequal to 5 and so never holds.
        if(actionCode == 7 || currentSubState == 7 || actionCode == 5 && !compactLayout && actionCode != 5 || !compactLayout && actionCode != 5 && (compactLayout || actionCode == 5))
        {
            return;
        }
        if(compactLayout)
        {
            Player player = players[activeUnit];
            if(player.isDealer)
            {
                return;
            }
            if(params != null)
            {
                amount = params[activeUnit];
            } else
            {
                amount = player.chips;
            }
            if(amount == 0)
            {
                font.colorIndex = 3;
                font.drawText(screenGraphics, getString(1), 7, 67, 4);
                font.colorIndex = 0;
                return;
            }
            if(highlight)
            {
                pushClip();
                font.measure(getString(1));
                setClipRect(6, 66, 27, 20);
                drawBackground(false, false);
                drawPlayerIcons();
            }
            // Chip pile frames follow the marker thresholds: below 75, 75 to 149, and 150 or more.
            // The largest pile starts 3 px higher.
            if(amount < 75)
            {
                backgroundSprite.drawFrame(screenGraphics, 4, 7, 67, 0);
            } else
            if(amount >= 75 && amount < 150)
            {
                backgroundSprite.drawFrame(screenGraphics, 3, 7, 67, 0);
            } else
            {
                backgroundSprite.drawFrame(screenGraphics, 2, 7, 64, 0);
            }
            text = "$" + formatNumber(amount);
            font.colorIndex = 0;
            font.drawText(screenGraphics, text, 7, 67, 4);
            if(highlight)
            {
                popClip();
            }
        } else
        {
            if(actionCode == 3 || currentSubState == 3)
            {
                return;
            }
            font.colorIndex = 0;
            for(int counter = 0; counter < 4; counter++)
            {
                Player player = players[counter];
                pushClip();
                // For actionCode 1, 2, 5, 8 or 10 every seat still in play is labelled. Otherwise
                // only the seat at activeIndex is, and only when it isn't the current player and
                // differs from lastIndex. The clip is popped before continue to keep pushes and
                // pops paired.
                if((counter == currentPlayer2 || activeIndex != counter || activeIndex == lastIndex) && actionCode != 5 && actionCode != 10 && actionCode != 1 && actionCode != 2 && actionCode != 8 || player.isDealer)
                {
                    popClip();
                    continue;
                }
                int ridx = player.distance;
                if(params != null)
                {
                    amount = params[counter];
                } else
                {
                    amount = player.chips;
                }
                int posX = SEAT_LABEL_X[ridx];
                int posY = 0;
                // For actionCode 5 or 8, labels move down 3 px for icons 1 and 2 and 13 px for the
                // others.
                if(actionCode == 5 || actionCode == 8)
                {
                    if(ridx == 1 || ridx == 2)
                    {
                        posX = SEAT_LABEL_X[ridx];
                        posY = 3;
                    } else
                    if(actionCode == 5 || actionCode == 8)
                    {
                        posX = SEAT_LABEL_X[ridx];
                        posY = 13;
                    }
                }
                if(amount != 0)
                {
                    label = "$" + formatNumber(amount);
                    if(highlight)
                    {
                        font.measure(label);
                        width = font.textWidth + 4;
                        font.measure(label);
                        if(width <= font.textWidth + 4)
                        {
                            width = font.textWidth + 4;
                        }
                        // The clip spans the label plus 2 px on each side. Background and icons
                        // are repainted under it so the previous amount is erased before the new
                        // one is drawn.
                        setClipRect(posX - 2, SEAT_LABEL_Y[ridx] + posY, width, font.textHeight);
                        drawBackground(false, menuState == 4);
                        drawPlayerIcons();
                    }
                    if(menuState == 4)
                    {
                        font.colorIndex = 1;
                    } else
                    {
                        font.colorIndex = 0;
                    }
                    // In menuState 2 with allIn set, the amount is not drawn, but its area is
                    // still repainted.
                    if(menuState != 2 || !allIn)
                    {
                        font.drawText(screenGraphics, label, posX, SEAT_LABEL_Y[ridx] + posY, 4);
                    }
                } else
                if(actionCode != 15)
                {
                    if(highlight)
                    {
                        font.measure(getString(1));
                        setClipRect(posX, SEAT_LABEL_Y[ridx] + posY, font.textWidth, font.textHeight);
                        drawBackground(false, false);
                        drawPlayerIcons();
                    }
                    if(menuState == 4)
                    {
                        font.colorIndex = 1;
                    } else
                    {
                        font.colorIndex = 3;
                    }
                    font.drawText(screenGraphics, getString(1), posX, SEAT_LABEL_Y[ridx] + posY, 4);
                }
                popClip();
            }

        }
    }

    private static void drawPlayerMarkers()
    {
        if(compactLayout)
        {
            if(arrowSprite != null && players[activeUnit].lastCall != 0)
            {
                // A zero delay shows no marker. Below 400 shows frame 5, 400 to 799 frame 4, and
                // 800 or more frame 3.
                if(players[activeUnit].lastCall < 400)
                {
                    arrowSprite.drawFrame(screenGraphics, 5, 97, 72, 0);
                } else
                if(players[activeUnit].lastCall >= 400 && players[activeUnit].lastCall < 800)
                {
                    arrowSprite.drawFrame(screenGraphics, 4, 97, 72, 0);
                } else
                {
                    arrowSprite.drawFrame(screenGraphics, 3, 97, 72, 0);
                }
            }
        } else
        {
            for(int i = 0; i < 5; i++)
            {
                if(currentPlayer2 == i)
                {
                    continue;
                }
                Player player = players[i];
                if(player.isDealer)
                {
                    continue;
                }
                int idx = player.distance;
                // Markers use the same stake bands as the chip piles: 150 and up, 75 to 149, and
                // below 75.
                if(player.chips >= 150)
                {
                    arrowSprites.drawFrame(screenGraphics, 4, markerX[idx], markerY[idx], 0);
                } else
                if(player.chips >= 75)
                {
                    arrowSprites.drawFrame(screenGraphics, 5, markerX[idx], markerY[idx], 0);
                } else
                {
                    arrowSprites.drawFrame(screenGraphics, 6, markerX[idx], markerY[idx], 0);
                }
            }

        }
    }

    private static void drawPlayerIcons()
    {
        if(compactLayout)
        {
            // Flagged shows frame 1 unless actionCode is 4. Every other case shows frame 0.
            if(players[activeUnit].isAllIn && actionCode != 4 )
            {
                playerSprites[activeUnit].drawFrame(screenGraphics, 1, 37, 10, 0, 0,0);
                return;
            }
            if(actionCode == 5 && winnerSeat != activeUnit)
            {
                playerSprites[activeUnit].drawFrame(screenGraphics, 0, 37, 10, 0, 0, 0);
                return;
            } else
            {
                playerSprites[activeUnit].drawFrame(screenGraphics, 0, 37, 10, 0, 0, 0);
                return;
            }
        }
        for(int idx = 0; idx < 5; idx++)
        {
            if(players[idx].isDealer)
            {
                continue;
            }
            int portraitId = players[idx].distance;
            if(players[idx].isAllIn)
            {
                cardSprites[portraitId].colorIndex = 1;
            } else
            {
                cardSprites[portraitId].colorIndex = 0;
            }
            // Portraits 2 and 3 are drawn with transform argument 1 and the rest with 0.
            if(portraitId == 3 || portraitId == 2)
            {
                cardSprites[portraitId].drawFrame(screenGraphics, 0, SEAT_SPRITE_X[portraitId], SEAT_SPRITE_Y[portraitId], 1, 0, 0);
            } else
            {
                cardSprites[portraitId].drawFrame(screenGraphics, 0, SEAT_SPRITE_X[portraitId], SEAT_SPRITE_Y[portraitId], 0, 0, 0);
            }
        }

    }
}

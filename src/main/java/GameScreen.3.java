import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
	extends GameCanvas
	implements Runnable, GameConstants
{
	public final void keyRepeated(int keyCode) {}

	public final void keyReleased(int keyCode) {}

	/**
	 * Passing false locks input, and pollKey returns 0 until a later call passes true. Both cases
	 * empty the queue and clear held keys.
	 */
	private static void resetKeyState(boolean unlock) {
		changed = !unlock;
		keyHeld = 0;
		keyQueueSize = 0;
	}
	
	private static int keyCodeToMask(int keyCode) {
		// Codes not listed here, and 11, 23 and 25, return 0, which sets no bit.
		switch (keyCode) {
			case 1: return 1 << 15;
			case 4: return 1 << 16;
			case 11: return 0;
			case 12: return 1 << 21;
			case 23: return 0;
			case 25: return 0;
			case 26: return 1 << 14;
			case 35: return 1 << 19;
			case 42: return 1 << 18;
			case 48: return 1 << 0;
			case 49: return 1 << 1;
			case 50: return 1 << 2;
			case 51: return 1 << 3;
			case 52: return 1 << 4;
			case 53: return 1 << 5;
			case 54: return 1 << 6;
			case 55: return 1 << 7;
			case 56: return 1 << 8;
			case 57: return 1 << 9;
			case 59: return 1 << 10;
			case 60: return 1 << 11;
			case 61: return 1 << 12;
			case 62: return 1 << 13;
		}
		return 0;
	}
	
	private static int pollKey() {	
		int keyCode = 0;
		// Nothing is taken from the queue while input is locked, so keys pushed in the meantime
		// wait there.
		if(!changed && keyQueueSize > 0) {
			keyCode = hitCounts[0];
			System.arraycopy(hitCounts, 1, hitCounts, 0, --keyQueueSize);
		}
		return keyCode;
	}
	private static int pushKey(int keyCode, boolean overwrite) {

		// An overwrite empties the queue and stores this key alone, even a 0. Otherwise a 0 code,
		// or any key beyond the third queued one, is dropped and 0 is returned.
		if (overwrite) {
			keyQueueSize = 0;
		} else if (keyQueueSize >= 3)
			return 0;
		else if(keyCode == 0)
			return 0;
		hitCounts[keyQueueSize++] = keyCode;
		return keyCode;
	}
	
	// Reads a resource pack: entry count, then the entry offsets, then the entry data
	private static boolean loadResources(String path) {

		// Any earlier pack is dropped first, so only one pack is held at a time. If reading fails,
		// the method returns false and the tables may be only partly filled.
		clearResources();
		resourcePath = path;
		try
		{
			// Pack layout: a little-endian 16-bit entry count N, then N little-endian 32-bit
			// offsets, then the data. Entry i spans offset i to offset i+1, so the last offset
			// only marks the end and there are N-1 entries. For example, offsets 0, 10, 10, 25
			// give a 10-byte entry 0, an empty entry 1 that stays null, and a 15-byte entry 2.
			InputStream is = "".getClass().getResourceAsStream(path);
			chips = is.read() & 255;
			chips += (is.read() & 255) << 8;
			levelScores = new int[chips];
			for (int i = 0; i < chips; i++) {
				levelScores[i] = is.read() & 255;
				levelScores[i] += (is.read() & 255) << 8;
				levelScores[i] += (is.read() & 255) << 16;
				levelScores[i] += (is.read() & 255) << 24;
			}
			animFrames = new byte[chips][];
			for (int i = 0; i < chips - 1; i++) {
				int len;
				if ((len = levelScores[i + 1] - levelScores[i]) > 0)
				{
					animFrames[i] = new byte[len];
					is.read(animFrames[i]);
				}
			}
			is.close();
			return true;
		}
		catch (Exception e)
		{}
		return false;
	}
	private static void clearResources() {
		if(resourcePath != null)
			resourcePath = null;
		levelScores = null;
		animFrames = null;
		chips = 0;
	}

	private static byte[] getResourceBytes(int index) {
		// Valid indices run from 0 to chips-2, because the last offset is the end marker. Empty
		// entries and out-of-range indices both return null.
		if (index < 0 || index >= chips - 1)
			return null;

		int len;
		if ((len = levelScores[index + 1] - levelScores[index]) == 0)
			return null;

		return animFrames[index];
	}
	
	
	
	private static boolean initStringTable(byte[] data, byte[] offsets) {	
		// Only the first call with data takes effect. Later calls return false and keep the first
		// table.
		if (stringData == null && data != null) {
			stringData = data;
			if (offsets != null) {
				// The offsets table is a little-endian 16-bit count followed by that many
				// little-endian 16-bit end offsets. These are the same values buildStringTable
				// would derive from the data.
				shortCodes = new short[(offsets[0] & 0xff) | ((offsets[1] & 0xff) << 8)];
				for (int i = 0; i < shortCodes.length; i++) {
					shortCodes[i] = (short)((offsets[i * 2 + 2] & 0xff) + ((offsets[i * 2 + 3] & 0xff) << 8));
				}
			} else {
				buildStringTable();
			}
			return true;
		}
		return false;
	}
	// Strings are zero-terminated; each entry holds the offset just past its terminator
	private static void buildStringTable() {
		int count = 0;
		for (int i = 0; i < stringData.length; i++) {
			if (stringData[i] == 0)
				count++;
		}
		shortCodes = new short[count];
		int idx = 0;
		for (int i = 0; i < stringData.length; i++) {
			if (stringData[i] == 0)
				shortCodes[idx++] = (short)(i + 1);
		}
	}
	
	public final static String getString(int index) {
		if (stringData == null)
			return "";

		if (index < 0 || index >= shortCodes.length)
			return "";
		// Each entry ends just past its terminator, which is where the next entry starts, and the
		// length leaves out the terminator. With data "ab\0c\0" the ends are 3 and 5, so index 0
		// gives start 0, length 2, and index 1 gives start 3, length 1. Masking with 0xffff reads
		// offsets up to 65535 as unsigned.
		int start = index == 0 ? 0 : shortCodes[index - 1] & 0xffff;

		int len;
		if ((len = (shortCodes[index] & 0xffff) - start - 1) == 0)
			return "";
		return new String(stringData, start, len);
	}

	private static void pushClip() {
		// The stack holds 20 saved rectangles, and a depth of -1 means empty. When it is full, the
		// oldest entry is shifted out so the newest push still fits.
		if (clipStackDepth == 19) {
			for (int i = 0; i < 19; i++) {
				System.arraycopy(scoreTable[i + 1], 0, scoreTable[i], 0, 6);
			}
			clipStackDepth--;
		}
		// This saves only the stored rectangle; the graphics clip is left as it is.
		System.arraycopy(scoreRow, 0, scoreTable[clipStackDepth + 1], 0, 6);
		clipStackDepth++;
	}
	
	private static void popClip() {
		// Popping an empty stack does nothing, so both scoreRow and the graphics clip stay
		// unchanged.
		if (clipStackDepth < 0)
			return;

		System.arraycopy(scoreTable[clipStackDepth], 0, scoreRow, 0, 6);
		clipStackDepth--;
		screenGraphics.setClip(scoreRow[0], scoreRow[1], scoreRow[4], scoreRow[5]);
	}
	
	private static void setClipRect(int x, int y, int width, int height) {
		// Rectangles are cut to the 130x130 screen; for example, x=100 with width 50 becomes width
		// 30. A rectangle wholly off screen, or with no area, zeroes scoreRow and leaves the
		// graphics clip as it was.
		if (x >= 130 || y >= 130)
		{
			for (int i = 0; i < scoreRow.length; i++)
				scoreRow[i] = 0;
			return;
		}
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (x + width > 130) {
			width = 130 - x;
		}
		if (y + height > 130) {
			height = 130 - y;
		}
		if (width <= 0 || height <= 0)
		{
			for (int i = 0; i < scoreRow.length; i++)
				scoreRow[i] = 0;
			return;
		}
		// scoreRow layout is x, y, right, bottom, width, height, and pushClip and popClip copy all
		// six values.
		scoreRow[4] = width;
		scoreRow[5] = height;
		scoreRow[0] = x;
		scoreRow[1] = y;
		scoreRow[2] = x + width;
		scoreRow[3] = y + height;

		screenGraphics.setClip(x, y, width, height);
	}
	
	private static void fillRectColor(int x, int y, int width, int height, int color) {
		int oldColor = screenGraphics.getColor();
		// A color of -1 means draw in the current color; the previous color is restored
		// afterwards.
		if (color == -1)
			color = oldColor;
		screenGraphics.setColor(color);
		screenGraphics.fillRect(x, y, width, height);
		screenGraphics.setColor(oldColor);
	}
	private static void drawRectColor(int x, int y, int width, int height, int color) {
		int oldColor = screenGraphics.getColor();
		if (color == -1)
			color = oldColor;
		screenGraphics.setColor(color);
		screenGraphics.drawRect(x, y, width, height);
		screenGraphics.setColor(oldColor);
	}
	
	private static void drawRoundRectColors(int x, int y, int width, int height, int fillColor, int strokeColor) {
		int oldColor = screenGraphics.getColor();
		if (fillColor == -1) 
			fillColor = oldColor;
		screenGraphics.setColor(fillColor);
		screenGraphics.fillRoundRect(x, y, width, height, 5, 5);
		// The stroke falls back to the fill color, which has itself already been resolved from -1.
		if (strokeColor == -1) 
			strokeColor = fillColor;
		screenGraphics.setColor(strokeColor);
		// MIDP outlines cover width+1 by height+1 pixels, so shrinking by one keeps the stroke on
		// the filled area.
		screenGraphics.drawRoundRect(x, y, width - 1, height - 1, 5, 5);
		screenGraphics.setColor(oldColor);
	}
	
	private static void clearScreen() {
		setClipRect(0, 0, 130, 130);
		fillRectColor(0, 0, 130, 130, 0); // ← black background
	}

	
	private static void setState(int state) {

		// These states, like sub-state 5, set flashing and restart the stateStartTime timer.
		if (state == 9 || state == 7 || state == 8) {
			flashing = true;
			stateStartTime = System.currentTimeMillis();
		}
		currentState = state;
		animFrame2 = 0;
		needsRedraw = true;
	}
	
	
	private static void setSubState(int subState) {
		
		if(subState == 5)
		{
			flashing = true;
			stateStartTime = System.currentTimeMillis();
		}
		currentSubState = subState;
		comboCount = 0;
	}
	
	private static void setPhase(int p) {

		currentPhase = p;
		accelX = 0;
	}
	// Collects four entries and checks them against the cheat code table
	private static boolean handleMenuInput2()
	{
	
		
			// An entry of -1 discards any partly entered sequence.
			if(lastKey == -1)
			{
				for(int i=0; i< 4; i++)
					comboTable[i] = -1;
				
				return false;
			}
			
			// Each call stores lastKey in the first free slot, and the table is checked only once
			// all four slots are filled.
			for(int i=0;i< 4;i++)
			{
				if(comboTable[i] == -1)
				{
					comboTable[i] = lastKey;
					
					if(i == 4 -1)
					{
						boolean flag = false;
						
						for(int j=0; j< 6; j++)
						{
						
							// Row 4 is the only code accepted while gameMode is 2.
							if(comboTable[0] == getCell(GameConstants.CHEAT_CODES, j, 0, 4) && comboTable[1] == getCell(GameConstants.CHEAT_CODES, j, 1, 4)
									&& comboTable[2] == getCell(GameConstants.CHEAT_CODES, j, 2, 4) && comboTable[3] == getCell(GameConstants.CHEAT_CODES, j, 3, 4)
									&& (j == 4 || gameMode != 2))
							{
								switch(j)
								{
									case 0:
										for(int k=0; k< 4; k++)
										{
											players[currentPlayer2].addChips(players[k].chips);
											players[k].chips = 0;
										}
										setSubState(1);
										flag = true;
										break;
										
									case 1:
										for(int k=0; k< 4; k++)
											players[k].isStuck = true;
										setSubState(5);
										flag = true;
										break;
										
									case 2:
										players[currentPlayer2].chips = 0;
										setSubState(1);
										flag = true;
										break;
										
									case 3:
										// This code only toggles facingRight and leaves flag
										// false, so the method returns false for it.
										facingRight = !facingRight;
										if(!facingRight)
											needsRedraw = true;
										break;
										
									case 4:
										setGameState(15);
										flag = true;
										break;
										
									case 5:
										// Unlike code 0, this moves only the stakes of seats 0 to
										// 2.
										for(int k=0; k< 3; k++)
										{
											players[currentPlayer2].addChips(players[k].chips);
											players[k].chips = 0;
										}
										setSubState(1);
										flag = true;
										break;
										
								}
								
								
								break;
							}
							
							
						}
						
											
						// The buffer is cleared after every fourth entry, whether it matched or
						// not.
						for(int k=0; k< 4; k++)
							comboTable[k] = -1;
						
						return flag;
					}
					
					break;
				}
				
			}
			
			
			return false;
		}
		
	
	private static void resetLevel() {

		
		
		menuCounter = 0;
		// This restarts runStateMachine from its first step.
		stepIndex = 0;
		accelX = 1;
		needsRedraw = true;
		// The balance is saved here, and step 16 puts it back when the game continues outside
		// gameMode2 3.
		savedBalance = currentPlayer.stored11;
	}
	// Load step 3: every seat's distance from the human seat, the per-seat index the drawers read
	// as its screen position, is set again once all seats are in, for seats put in by other code too.
	private static void refreshIndexes() {
		for (int i = 0; i < playerCount; i++)
			players[i].setDistance(currentPlayer2, i);
	}

	// Runs one loading step per call
	private static void runStateMachine() {
		// Each call runs a single step and then advances stepIndex, even for steps that skip their
		// work.
		switch(stepIndex)
		{
		case 0:
			// Key input stays locked until step 16 unlocks it.
			resetKeyState(false);
			
			setSlots(-1, -1);
			animFrame2 = 1;
			break;
		case 1:
			tickCount = 0;
			
			bonusIndex = -1;
			warningShown = false;
			highlightActive = false;
			autoCycle = bossActive = false;

			activeIndex = activeSide = 0;
			lastIndex = -1;
			actionType = counter = 0;
			handStrength = 50;

			for(int i=0; i < playerCount -1; i++)
			{
				playerTimers[i] = 600;
				flagArray[i] = false;
			}

			boostActive = blinkText = inactive = false;
			roundCounter = 0;
			colCount = 1;
			cycleStartTime = 0;
			cycleIndex = 0; 
			holdDelta = 0;
			elapsedB = 0;
			paused = autoFire = false;
			bonusTime = 0;
			timerExpired = false;
			coinCount = 16;
			introElapsed = 0;
			introPos[0] = 130;
			introPos[1] = 65;

			animStep  = 0;
			animDirection = true;
			pendingIndex = -1;
			pendingElapsed = 0;
			bombCount = 0;
			cardOffsetX = 0;

			facingRight = false;
			for(int i=0; i< 4; i++)
				comboTable[i] = -1;
			
			break;

			
	
		//Initialize  players
		case 2:
						
			if(gameMode != 3)
				break;
			// The human sits at index 4, after the four computer seats filled below.
			currentPlayer2 = 3 + 1;
			for(int i = 0;i < 3 + 1; i++)
			{
				if(players[i] != null)
					continue;

				int characterId;
				// With allIn, characters come from row 0 of SEAT_CHARACTERS; in gameMode2 3 they
				// come from the row for the level modulo 7. Otherwise each seat takes the first
				// unlocked character not yet used, so every character is used before any repeats.
				if(allIn)
				{
					characterId = getCell(GameConstants.SEAT_CHARACTERS, 0, i, 4);
				}
				else if (gameMode2 != 3)
				{
					if(compactLayout && i == 0)
					{
						characterId = -1;
						for(int j=0; j < 7; j++)
						{
							if(currentPlayer.enabledA[j] && !currentPlayer.enabledC[j])
							{
								currentPlayer.enabledC[j] = true;
								characterId = j;
								break;
							}
						}
						if(characterId == -1)
						{
							// The random fallback needs at least one unlocked character in the
							// set, or this loop never ends.
							do
							{
								characterId = Math.abs(random.nextInt()) % 7;
							}
							while(!currentPlayer.enabledA[characterId]);
						}

						activeUnit = i;
					}
					else if (i == 0 || i == 3)
					{
						characterId = -1;
						for(int j=0; j < 3; j++)
						{
							if(currentPlayer.enabledA[GameConstants.END_SEAT_CHARACTERS[j]] && !currentPlayer.enabledB[GameConstants.END_SEAT_CHARACTERS[j]])
							{
								currentPlayer.enabledB[GameConstants.END_SEAT_CHARACTERS[j]] = true;
								characterId = GameConstants.END_SEAT_CHARACTERS[j];
								break;
							}
						}
						if(characterId == -1)
						{
							// Seat 3 may not take seat 0's character, which relies on seat 0 being
							// filled first.
							do
							{
								characterId = GameConstants.END_SEAT_CHARACTERS[Math.abs(random.nextInt()) % 3];
							}
							while(!currentPlayer.enabledA[characterId]  || (i != 0 && players[0].index == characterId));
						}

					}
					else
					{
						characterId = -1;
						for(int j=0; j < 4; j++)
						{
							if(currentPlayer.enabledA[GameConstants.MIDDLE_SEAT_CHARACTERS[j]] && !currentPlayer.enabledB[GameConstants.MIDDLE_SEAT_CHARACTERS[j]])
							{
								currentPlayer.enabledB[GameConstants.MIDDLE_SEAT_CHARACTERS[j]] = true;
								characterId = GameConstants.MIDDLE_SEAT_CHARACTERS[j];
								break;
							}
						}
						if(characterId == -1)
						{
							do
							{
								characterId = GameConstants.MIDDLE_SEAT_CHARACTERS[Math.abs(random.nextInt()) % 4];
							}
							// Seat 2 must differ from seat 1.
							while(!currentPlayer.enabledA[characterId] ||
									(i !=1 && players[1].index == characterId));
						}

					}

				}
				else
				{
					characterId = getCell(GameConstants.SEAT_CHARACTERS, currentPlayer.stored0 % 7, i, 4);
				}


				int tempnameid = GameConstants.CHARACTER_IDS[characterId];

				Player player;
				addPlayer(player = new Player("", tempnameid, true));
				players[i].index = characterId;
				
				players[i].name = getString(GameConstants.CHARACTER_NAME_STRINGS[characterId]);
				players[i].description = getString(GameConstants.CHARACTER_DESCRIPTION_STRINGS[characterId]);
				int style = Math.abs(random.nextInt()) % GameConstants.CHARACTER_STYLE_COUNTS[characterId];
				players[i].bonusValue = getCell(GameConstants.CHARACTER_STYLES, characterId, style, 5);

				players[i].isDealer = false;
				players[i].isFolded = false;


				players[i].chips = gameMode2 == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.stored0] : 500;
				players[i].setDistance(currentPlayer2, i);


			}

			break;

		//Initialize Card players
		case 3:
		{
			int stake = 0;
			if(gameMode == 3)
			{
				if(players[currentPlayer2] ==  null)
					addPlayer(currentPlayer);

				players[currentPlayer2].isDealer = false;
				players[currentPlayer2].setDistance(currentPlayer2, currentPlayer2);

				if(gameMode2 == 3 && autoPlay)
				{
					loadRecords(true);
					selectedIndex = currentPlayer.stored0;
					if(autoDeal)
						compactLayout = true;
				}

				stake = gameMode2 == 3  ? GameConstants.LEVEL_STAKES[currentPlayer.stored0 % 7] : 500;

				players[currentPlayer2].chips = stake;

				// The stake is taken from the balance, which is floored at 0. For example, a
				// balance of 300 and a stake of 500 leave the balance at 0 while the stake stays
				// 500.
				if(players[currentPlayer2].stored11 > stake)
					players[currentPlayer2].stored11 -= stake;
				else
					players[currentPlayer2].stored11 = 0;

				players[currentPlayer2].totalCalled = 0;

				if(allIn)
					players[currentPlayer2].scaledEquity = 0;

				if(gameMode2 == 3 && autoPlay)
				{
					loadRecords(true);
					selectedIndex = currentPlayer.stored0;
					if(autoDeal)
						compactLayout = true;
				}


				// When compactLayout, no seat is prepared for the round, and every seat except 0 sits out
				// with no stake.
				for(int i = 0;i < 3 + 1; i++)
				{
					if(!compactLayout)
					{
						Player player;
						(player = players[i]).reset();
					}
					else if(compactLayout && i != 0)
					{
						players[i].isDealer = true;
						players[i].chips = 0;
					}
				}
			}


			// Outside gameMode 3 the stake stays 0, so all counters are 0.
			for(int i=0;i<3;i++)
				counters[i] = stake / GameConstants.LIMIT_DIVISORS[i];

			refreshIndexes();

			break;
		}
				
		//Background
		case 4:
			
			// Steps 5 to 7 read their indices from whichever pack this loads.
			if(compactLayout)
				loadResources("/3");
			else
				loadResources("/2");
			
			break;
		//GameBoard
		case 5:
			if(compactLayout)
			{
				backgroundSprite2 = new Sprite();
				backgroundSprite2.load(getResourceBytes(0),0);
				backgroundSprite2.createFrames(0, 0, -1, -1, 0);
			}
			else
			{
				arrowSprites = new Sprite();
				arrowSprites.load(getResourceBytes(3),0);
				arrowSprites.createFrames(0, 0, -1, -1, 0);
			}
			
			break;
			
		case 6:

			// When compactLayout, only seat 0 gets a portrait and a cursor panel.
			for(int i=0;i< 4 && (!compactLayout || i == 0);i++)
			{
				playerSprites[i] = new Sprite();
				int mapid = compactLayout ? GameConstants.CLUB_PORTRAIT_RESOURCES[players[i].index] :
					GameConstants.PORTRAIT_RESOURCES[players[i].index];
				
				playerSprites[i].load(getResourceBytes(mapid), 0);
				playerSprites[i].createFrames(0, 0, -1, -1, 0);
				
				if(compactLayout)
					cursorPanels[i] = new AnimationTrack(playerSprites[i]);
			}
			break;

			
		case 7:
		{
			if(compactLayout)
			{
				backgroundSprite3 = new Sprite();
				backgroundSprite3.load(getResourceBytes(1), 0);
				backgroundSprite3.createFrames(0, 0, -1, -1, 0);
				
				backgroundSprite = new Sprite();
				backgroundSprite.load(getResourceBytes(2), 0);
				break;
			}
			int mapId;
			if (gameMode2 != 3) {
				boardIndex = -1;
				for(int i=0; i<3; i++)
				{
					if(currentPlayer.enabledD[i] && !currentPlayer.enabledE[i])
					{
						currentPlayer.enabledE[i] = true;
						boardIndex = i;
						break;
					}
				}
				if (boardIndex == -1)
				{
					do
					{
						boardIndex = Math.abs(random.nextInt()) % 3;
					}
					while (!currentPlayer.enabledD[boardIndex]);
				}


				mapId = GameConstants.BOARD_IMAGE_RESOURCES[boardIndex];
			}
			else
			{
				mapId = GameConstants.LEVEL_BOARD_IMAGE_RESOURCES[currentPlayer.stored0];
			}
			
			hudImage = Image.createImage(getResourceBytes(mapId), 0,
					getResourceBytes(mapId).length);
			break;
		}
		case 8:
			if(!compactLayout)
				break;
			// From here on both modes read pack "/2", so the indices in steps 9 to 13 refer to it.
			clearResources();
			loadResources("/2");
			break;
		case 9:
			arrowSprite = new Sprite();
			arrowSprite.load(getResourceBytes(1), 0);
			arrowSprite.createFrames(0, 0, -1, -1, 0);
			break;
			
		case 10:
			iconSprite = new Sprite();
			iconSprite.load(getResourceBytes(0),0);
			iconSprite.createFrames(-1, 0, -1, -1, 0);

			break;
		case 11: 
			
			actionBar = new AnimationTrack(iconSprite);
			break;
			
		case 12:
			
			arrowSprite2 = new Sprite();
			arrowSprite2.load(getResourceBytes(12), 0);
			arrowSprite2.createFrames(-1, 0, -1, -1, 0);
			break;
		case 13:
			
			coinSprite = new Sprite();
			coinSprite.load(getResourceBytes(13), 0);
			coinSprite.createFrames(-1, 0, -1, -1, 0);
			
			break;

		case 14:
			
			if (!compactLayout) {
				labelRenderer = new Sprite();

				int mapId = GameConstants.LEVEL_LABEL_RESOURCES[currentPlayer.stored0 % 7];
				if (gameMode2 != 3)
					mapId = GameConstants.BOARD_LABEL_RESOURCES[boardIndex];

				labelRenderer.load(getResourceBytes(mapId), 0);
			}

			// Step 15 reloads "/2" only when not compactLayout.
			clearResources();
			break;

			
		case 15:
			
			if (!compactLayout) {
				loadResources("/2");

				for(int i=0;i< 4;i++)
				{
					int k = i;

					// In gameMode 3 the avatar follows the seat's character rather than the seat
					// number.
					if(gameMode == 3)
						k = players[i].index;

					cardSprites[i] = new Sprite();
					cardSprites[i].load(getResourceBytes(GameConstants.AVATAR_RESOURCES[k]),0);
					cardSprites[i].createFrames(-1, 0, -1, -1, 0);
					actionBars[i] = new AnimationTrack(cardSprites[i]);

				}
				
				cardSprites[4] = new Sprite();
				cardSprites[4].load(getResourceBytes(21),0);
				cardSprites[4].createFrames(-1, 0, -1, -1, 0);

				mapSprite = new Sprite();
				mapSprite.load(getResourceBytes(4), 0);
				mapSprite.createFrames(0, 0, -1, -1, 0);

				clearResources();
			}


				comboCount = 0;
				animFrame2    = 0;
				needsRedraw = false;

			break;
		case 16:
			
			actionType = 0;

			if (!gameOver2) {
				// Restore the balance saved in resetLevel
				if (gameMode2 != 3)
					currentPlayer.stored11 = savedBalance;

				setState(4);

				canContinue = true;
				allIn = true;
				stageIndex = 0;

				// Continuing gives every seat a fresh stake of 500.
				for (int i = 0; i < playerCount; i++) {
					players[i].chips = 500;
				}
				
			} else {
				if (gameMode2 != 3) {
					setState(14);
				} else {
					if (compactLayout) {
						if (exitRequested2)
							setState(10);
						else
							setState(2);
					} else {

						if (currentPlayer.flagged) {
							setState(5);
							currentPlayer.flagged = false;
						} else if (!autoPlay) {
							setState(6);
						} else
							setState(2);
					}
				}
			}

			setSubState(1);

			colCount = 1;
			footerSprite.colorIndex = 0;
			// stepIndex is left at 1 after this step, because the increment below still runs.
			stepIndex = 0;
			animPlaying = true;
			

			setActiveSlot(7);
			clearResources();
			setSlots(-1, -1);
			
			// This unlocks the key input that was locked in step 0.
			resetKeyState(true);
			break;
		
			
		}
		
		stepIndex++;
	}

	private static Graphics bufferGraphics = null;
	private static Graphics g;
	private static int selectedIndex = -1;
	private static boolean autoDeal;
	private static boolean autoPlay;
	private static boolean flipped;
	private static Sprite labelRenderer;
	private static int gameMode;
	private static long lastTickTime;
	private static int stepIndex;
	public static Random random = new Random();
	public static int currentPlayer2;
	public static Display display;
	public static Graphics screenGraphics;
	private static int savedBalance;
	private static int clipLeft;
	private static int tickCount;
	private static int tickLimit;
	private static int roundCount;
	private static int minCursor;
	private static int frameCounter;
	private static int keyHeld;
	private static int hitCounts[] = new int[3];
	private static int keyQueueSize;
	private static boolean changed;
	private static String resourcePath;
	private static int chips;
	private static int levelScores[];
	private static byte animFrames[][];
	private static byte[] stringData;
	private static short shortCodes[];
	private static int[][] scoreTable;
	private static int clipStackDepth;
	private static int scoreRow[];
	private static boolean needsRedraw;
	private static boolean gameOver2;
	private static Player currentPlayer;
	public static boolean compactLayout;
	private static boolean exitRequested2;
	private static int gameMode2;
	private static int currentState;
	private static int currentSubState;
	private static long stateStartTime;
	private static boolean flashing;
	private static int[] counters;
	private static int activeUnit;
	private static boolean animPlaying;
	private static boolean boostActive;
	private static boolean blinkText;
	private static boolean inactive;
	private static boolean autoCycle;
	private static boolean bossActive;
	private static long cycleStartTime;
	private static int cycleIndex;
	private static boolean highlightActive;
	private static boolean warningShown;
	private static int counter;
	private static int activeIndex;
	private static int activeSide;
	private static int lastIndex;
	private static int colCount;
	private static int actionType;
	private static int holdDelta;
	private static long elapsedB;
	private static int animStep;
	private static boolean animDirection;
	private static int comboCount;
	private static int animFrame2;
	private static Image hudImage;
	private static Sprite footerSprite;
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
	private static int roundCounter;
	private static Sprite[] playerSprites;
	private static AnimationTrack[] cursorPanels;
	private static short[] playerTimers;
	private static boolean[] flagArray;
	private static short handStrength;
	private static boolean allIn;
	private static int stageIndex;
	private static boolean canContinue;
	public static boolean paused;
	private static boolean autoFire;
	private static long bonusTime;
	private static boolean timerExpired;
	private static int coinCount;
	private static long introElapsed;
	private static int[] introPos = new int[2];
	private static int pendingIndex;
	private static long pendingElapsed;
	private static int menuCounter;
	private static int currentPhase;
	private static int accelX;
	private static int lastKey;
	private static boolean facingRight;
	private static int[] comboTable = new int[4];
	private static int boardIndex;
	private static int bonusIndex;
	private static int bonusCounter;
	private static byte playerCount;
	private static int bombCount;
	private static int cardOffsetX;
	private static Player[] players;
}

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
  private static Image progressImage = null;
  private static Graphics progressGraphics = null;
  private static Image backImage;
  private static Graphics graphics;
  private static int[] scores = new int[5];
  private static boolean soundPlaying;
  private static int currentTrack = -1;
  private static boolean repaint;
  private static boolean trackLooping;
  private static int[] soundIds = new int[2];
  private static boolean recordsDirty;
  private static boolean flipped;
  private static boolean musicEnabled;
  private static boolean vibrationEnabled;
  private static int volume;
  private static Sprite font;
  private static Sprite bannerSprite;
  private static Sprite iconSprite;
  private static int blinkFrame = 0;
  public static boolean isRunning;
  private static int gameMode;
  private static long lastTickTime;
  private static int stepIndex;
  public static Random random = new Random();
  public static int offset;
  private static boolean justResumed;
  private static long startTime;
  private static long animTimer;
  public static Display display;
  private static int popupHeight = 0;
  private static int popupWidth = 0;
  public static Graphics screenGraphics;
  private static long paintCount = 0L;
  private static byte[] recordBuffer = new byte[90];
  private static byte[] settingsBuffer = new byte[51];
  private static int menuCursor;
  private static int clipLeft;
  private static int menuTop;
  private static int cursorY2;
  private static int maxCursor;
  private static int minCursor;
  private static boolean menuOpen;
  private static boolean fullRedraw;
  private static boolean menuChanged;
  private static int scrollOffset;
  private static int[] handValues = new int[2];
  private static Image backgroundImage;
  private static int[] pixelBuffer = null;
  private static short[] minBets = new short[] { 533, 540, 547, 552, 555 };
  private static short[] maxBets = new short[] { 538, 545, 550, 553, 556 };
  private static int keyState = 0;
  private static int[] counters;
  private static int counterIndex;
  private static boolean countersActive;
  private static int countdown = -1;
  private static Sprite terminalSprite;
  private static String statusText;
  private static int statusTimer;
  private static int[] statusValues;
  private static byte[][] levelData;
  private static byte[] mapData;
  private static short[] mapTiles;
  private static int[][] scoreTable = new int[20][6];
  private static int clipStackDepth;
  private static int[] scoreRow = new int[6];
  private static boolean needsRedraw;
  private static boolean introShown;
  private static boolean hintsEnabled;
  private static boolean demoMode;
  private static Player currentPlayer;
  public static boolean compactLayout;
  private static boolean roundOver;
  private static int selectedSlot;
  private static int currentState;
  private static int menuState;
  private static int actionCode;
  private static int currentSubState;
  private static String messageText;
  public static int stageNumber;
  private static int roundIndex;
  private static int turnIndex;
  private static long lastSaveTime = 0L;
  private static boolean saveRequested = false;
  private static byte[] saveSlots = new byte[5];
  private static int[] bonusValues = new int[3];
  private static boolean bonusActive;
  private static int bonusX;
  private static int bonusY;
  private static boolean shaking;
  private static int shakeX;
  private static int shakeY;
  private static boolean gameOver;
  private static boolean gameStarted;
  private static boolean winShown;
  private static boolean loseShown;
  private static boolean levelComplete;
  private static boolean levelFailed;
  private static boolean timeUp;
  private static boolean confirmShown;
  private static boolean dialogOpen;
  private static boolean dialogAnswer;
  private static long dialogTime;
  private static int dialogChoice;
  private static String dialogText;
  private static boolean scrollUp;
  private static boolean scrollDown;
  private static boolean scrolling;
  private static int scrollY;
  private static int cursorX;
  private static int cursorY;
  private static int targetX;
  private static int targetY;
  private static int moveStep;
  private static int moveCount;
  private static int score;
  private static int highScore;
  private static long scoreTime;
  private static int bonusScore;
  private static int displayedScore;
  private static boolean newRecord;
  private static String playerName;
  private static String rankText;
  private static int rank;
  private static int rankCount;
  private static Image overlayImage;
  private static Sprite footerSprite;
  private static Sprite cardSprite;
  private static Sprite chipSprite;
  private static Sprite arrowSprite;
  private static Sprite frameSprite;
  private static Sprite backSprite;
  private static Sprite tableSprite;
  private static Sprite digitSprite;
  private static Sprite coinSprite;
  private static Sprite[] playerSprites = new Sprite[4];
  private static Sprite effectSprite;
  private static AnimationTrack menuButton;
  private static AnimationTrack[] actionBars = new AnimationTrack[4];
  private static AnimationTrack bossSprite;
  private static int activeButton;
  private static Sprite[] cardSprites = new Sprite[5];
  private static AnimationTrack[] cursorPanels = new AnimationTrack[4];
  private static int buttonCount;
  private static int[] timerValues = new int[3];
  private static short[] playerTimers = new short[4];
  private static boolean[] flagArray = new boolean[4];
  private static short selectedLabel;
  private static boolean loadingDone;
  private static boolean loaderActive;
  private static int loaderStep;
  private static long loaderTime;
  private static boolean waitingInput;
  private static boolean inputAccepted;
  private static boolean hudVisible;
  private static long hudTime;
  private static int hudMode;
  private static int hudOffset;
  private static int hudWidth;
  private static int hudHeight;
  private static long animStart;
  private static int animFrame;
  private static boolean animRunning;
  private static boolean animLooping;
  private static long roundStart;
  private static long roundTime;
  private static long pauseStart;
  private static long pausedTime;
  private static short messageId;
  private static String titleText;
  private static boolean titleScrolling;
  private static boolean titleVisible;
  private static long titleTime;
  private static boolean tickerActive;
  private static int tickerX;
  private static long tickerTime;
  private static int[] tickerRange = new int[2];
  private static String tickerText;
  private static int tickerWidth;
  private static long keyTime;
  private static int repeatKey;
  private static boolean keyRepeat;
  private static boolean keyLocked;
  private static int heldKey;
  private static int keyCount;
  private static boolean drawingEnabled;
  private static boolean menuAnimating;
  private static int menuAnimStep;
  private static int menuX;
  private static int menuY;
  private static int menuWidth;
  private static boolean helpOpen;
  private static boolean helpDirty;
  private static boolean aboutOpen;
  private static boolean aboutDirty;
  private static int[] helpPages = new int[4];
  private static int helpPage;
  private static int helpLine;
  private static long helpTime;
  private static int helpLines;
  private static boolean soundQueued = false;
  private static int queuedSound = -1;
  private static int soundVolume;
  private static final int[] tipIds = new int[] { 293, 294, 295 };
  private static boolean tipShown = false;
  private static boolean tipPending;
  private static int[] tipOrder = new int[4];
  private static int cachedNumber = -1234;
  private static int cachedWidth = 0;
  private static long blinkTime;
  private static int blinkCount;
  private static String cachedText;
  private static int cachedTextWidth;
  private static Image panelImage;
  private static Image image;
  private static Image popupImage;
  private static Graphics panelGraphics;
  private static int panelX = 0;
  private static short panelTextId;
  private static int panelY = 0;
  private static int panelScroll = 0;
  private static int panelHeight;
  private static short panelTitleId = 0;
  private static String inputText = "";
  private static boolean inputActive;
  private static boolean inputDone;
  private static int inputCursor;
  private static int inputChar;
  private static int inputLength;
  private static int inputMax;
  private static int inputMode;
  private static boolean entriesReady;
  private static Lane[] entries;
  private static int[] cardIndices = new int[5];
  private static short[] cardSuits = new short[5];
  private static byte dealer;
  private static byte activeHand;
  private static byte handCount;
  private static byte handState;
  private static int cardCount;
  private static int[] cardValues = new int[5];
  private static int deckIndex;
  private static int deckSize;
  private static int drawCount;
  private static int[] heldCards = new int[5];
  private static boolean cardsHeld;
  private static byte betLevel;
  private static int bet;
  private static int credits;
  private static Player[] players;
  private static short[] dealtCards = new short[4];
  private static String[] labels = new String[13];
  public static int gameVariant = 0;
  public static boolean battleMode;
  public static int attackType;
  private static MidiPlayer updater;
  private static Thread worker = null;
  private static int activeSlot = -1;

  static {
    System.currentTimeMillis();
  }

  // reads a cell of a row-major grid stored in a flat array
  public static final int getCell(int[] grid, int row, int column, int width) {
    return grid[row * width + column];
  }

  public static final byte getByteCell(byte[] grid, int row, int column, int width) {
    // Uses the same row-major layout for bytes, e.g. width 10, row 2, column 3 gives index 23.
    return grid[row * width + column];
  }

  public GameScreen() {
    // false keeps key events delivered to the key methods.
    super(false);
    stepIndex = 0;
    needsRedraw = true;
    counters = new int[3];
    counterIndex = 0;
    countersActive = false;
    justResumed = false;
    gameMode = 10;
    setFullScreenMode(true);
    fullRedraw = true;
    // The back buffer has a fixed 130 x 130 size, and all clipping and centring at 65 assume it.
    backImage = Image.createImage(130, 130);
    graphics = backImage.getGraphics();
  }

  private static void resetState(int mode, int stageValue, int levelValue, int round, int turn, int phaseValue) {
    gameMode = mode;
    actionCode = stageValue;
    // The shown state and sub-state (menuState, actionCode) are set together with the requested
    // ones (currentState, currentSubState); stageNumber is the betting round.
    currentSubState = stageValue;
    menuState = phaseValue;
    currentState = phaseValue;
    stageNumber = levelValue;
    roundIndex = round;
    turnIndex = turn;
    needsRedraw = true;
  }

  public final void showNotify() {
    needsRedraw = true;
    justResumed = true;
    resetKeyState(true);
    switch (gameMode) {
      case 2:
        // On resume, only menu screen 6 gets a full redraw.
        fullRedraw = cursorY2 == 6;
        drawingEnabled = true;
        break;
      case 3:
        switch (menuState) {
          case 2:
          case 4:
            pushKey(65536, true);
            break;
          case 3:
            fullRedraw = false;
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    // Clearing this lets run() draw frames again.
    isRunning = false;
  }

  public final void hideNotify() {
    isRunning = true;
    resetKeyState(false);
    releaseLoader();
  }

  public final void startGame() {
    GameScreen.display = Display.getDisplay(CMIDlet.instance);
    GameScreen.display.setCurrent(this);
    GameScreen.startTime = System.currentTimeMillis();
    GameScreen.display.callSerially(this);
  }

  public final void run() {
    // isRunning is set by hideNotify and cleared by showNotify, so frames are timed and repainted
    // only while the canvas is shown; while hidden the loop just reschedules itself.
    if (!GameScreen.isRunning) {
      GameScreen.animTimer = System.currentTimeMillis();
      GameScreen.lastTickTime += 1L;
      // Repainting happens only within 90000 ms of startGame; after that each pass only yields and
      // reschedules.
      if ((GameScreen.animTimer - GameScreen.startTime) < 90000L) {
        repaint();
        Thread.yield();
        try {
          // wait out the rest of the 55 ms frame
          while ((System.currentTimeMillis() - animTimer) < 55L) {
            Thread.yield();
          }
        }
        catch (Exception ex) {}
      }
      else {
        Thread.yield();
      }
    }
    // Mode 6 is set by paint after the exit key has saved the records, so the app is destroyed on
    // the pass after that frame.
    if (GameScreen.gameMode == 6) {
      CMIDlet.instance.destroyApp(true);
    }
    // callSerially queues this same Runnable again, which keeps the frame loop going on the event
    // thread; with the 55 ms wait above it runs at about 18 frames a second.
    GameScreen.display.callSerially(this);
  }

  // replaces each two-character placeholder starting with '%' by the next argument; "|%" yields a literal '%'
  private static String formatTemplate(String template, String arg0, String arg1, String arg2, String arg3) {
    String[] args = { arg0, arg1, arg2, arg3 };
    String sb = "";
    int argIndex = 0;
    int index;
    while ((index = template.indexOf("%")) >= 0) {
      if (index > 0 && template.charAt(index - 1) == '|') {
        // The '|' is dropped and only the '%' itself is consumed.
        sb = sb + template.substring(0, index - 1) + "%";
        template = template.substring(index + 1, template.length());
        continue;
      }
      // A null argument prints one space and does not advance argIndex, so the next placeholder
      // receives the same argument. Non-null arguments are used in order, so more than four filled
      // placeholders overrun the array. For example, "%1 of %2" with "3" and "5" gives "3 of 5",
      // and "50|%" gives "50%".
      if (args[argIndex] != null) {
        sb = sb + template.substring(0, index) + args[argIndex++];
      }
      else {
        sb = sb + template.substring(0, index) + " ";
      }
      // Skips the '%' and the one character after it, so every unescaped '%' needs a following
      // character.
      template = template.substring(index + 2, template.length());
    }
    sb = sb + template;
    return sb;
  }

  public final void paint(Graphics g) {
    ++paintCount;
    try {
      // All drawing goes to the 130 x 130 back buffer; g is used only for the final copy.
      GameScreen.screenGraphics = GameScreen.graphics;
      GameScreen.keyState = pollKey();
      // Records are saved before switching to mode 6, which run() turns into destroyApp.
      if ((GameScreen.keyState & 0x200000) != 0) {
        saveRecords(false);
        setGameState(6);
      }
      GameScreen.screenGraphics.setClip(0, 0, 130, 130);
      // break frame ends the frame after the switch; a plain break goes on to runStartupStep
      // below.
      frame: {
        try {
          switch (GameScreen.gameMode) {
            case 1:
              break;
            case 11:
              // Loading runs one step per frame until backgroundImage exists or loadStep reports
              // completion; each step shows a digit frame and calls System.gc before ending the
              // frame.
              if (backgroundImage == null && !loadStep(stepIndex)) {
                setClipRect(0, 0, 130, 130);
                setSlots(-1, -1);
                clearScreen();
                digitSprite.drawFrame(GameScreen.screenGraphics, 8 + stepIndex, 65, 65, 0, 0, 0);
                System.gc();
                ++stepIndex;
                break frame;
              }
              setActiveSlot(3);
              clipLeft = 1;
              needsRedraw = true;
              drawingEnabled = true;
              loaderActive = false;
              hudVisible = false;
              hudOffset = 0;
              gameStarted = false;
              if (GameScreen.activeSlot != 3) {
                releaseLoader();
              }
              setGameState(2);
              GameScreen.maxCursor = 7;
              GameScreen.minCursor = 1;
              setMode(0);
              setSlots(-1, 0);
              // falls through into the menu
            case 2:
              updateState();
              drawScreen();
              break frame;
            case 12:
              terminalSprite = null;
              initSeats(5);
              resetLevel();
              setGameState(3);
              // falls through into the game
            case 3:
              updateState2();
              drawScreenNumber();
              break frame;
            case 8: {
              if (needsRedraw) {
                GameScreen.screenGraphics.setColor(0);
                clearScreen();
                setSlots(-1, 0);
                GameScreen.font.colorIndex = 0;
                GameScreen.font.drawTextBlock(GameScreen.screenGraphics, getString(440), 65, 65, 3, 126, 0, -1);
                GameScreen.font.drawText(GameScreen.screenGraphics, getString(435), 100, 100, 24);
                GameScreen.font.drawText(GameScreen.screenGraphics, getString(437), 30, 100, 20);
                needsRedraw = false;
                if (!justResumed) {
                  blinkFrame = 0;
                }
                else {
                  justResumed = false;
                }
              }
              int markerX;
              int otherX;
              if (flipped) {
                markerX = 108;
                GameScreen.font.measure(getString(435));
                // Puts the second marker beside the other label, e.g. with a text width of 40 the
                // markers sit at 108 and 51 (108 - 40 - 16 - 1).
                otherX = 108 - GameScreen.font.textWidth - 16 - 1;
              }
              else {
                markerX = 21;
                GameScreen.font.measure(getString(437));
                // With a text width of 40 the second marker sits at 77 (21 + 40 + 16).
                otherX = 21 + GameScreen.font.textWidth + 16;
              }
              // Both marker areas are erased before drawing because the marker positions depend on
              // the current setting.
              GameScreen.screenGraphics.fillRect(markerX - 8, 90, 16, 26);
              GameScreen.screenGraphics.fillRect(otherX - 8, 90, 16, 26);
              // The markers animate once through frames 0 to 9, then stay on frame 0. blinkFrame
              // restarts on each redraw or toggle, except on the redraw right after resuming.
              if (blinkFrame < 10) {
                footerSprite.drawAnimFrame(GameScreen.screenGraphics, 0, blinkFrame % 10, markerX, 103, 0, 0, 0);
                footerSprite.drawAnimFrame(GameScreen.screenGraphics, 0, blinkFrame++ % 10, otherX, 103, 0, 0, 0);
              }
              else {
                footerSprite.drawAnimFrame(GameScreen.screenGraphics, 0, 0, markerX, 103, 0, 0, 0);
                footerSprite.drawAnimFrame(GameScreen.screenGraphics, 0, 0, otherX, 103, 0, 0, 0);
              }
              // Confirming moves to the title screen with stepIndex 0, so its popup is built from
              // the start.
              if ((GameScreen.keyState & 0x14020) != 0) {
                setGameState(20);
                setActiveSlot(3);
                needsRedraw = true;
                stepIndex = 0;
              }
              // Erases at the positions computed before the flip; the markers at the new positions
              // are drawn on the next frame.
              if ((GameScreen.keyState & 0x3050) != 0) {
                flipped = !flipped;
                blinkFrame = 0;
                GameScreen.screenGraphics.fillRect(markerX - 8, 90, 16, 26);
                GameScreen.screenGraphics.fillRect(otherX - 8, 90, 16, 26);
              }
              break frame;
            }
            case 10: {
              final String groupName = "/1";
              loadResources(groupName);
              terminalSprite = new Sprite();
              terminalSprite.load(getResourceBytes(2), 0);
              terminalSprite.createFrames(0, 0, -1, -1, 0);
              clearResources();
              needsRedraw = true;
              stepIndex = -1;
              countdown = 0;
              setSlots(-1, -1);
              setGameState(1);
              // Plain break: runStartupStep runs in this same frame with stepIndex -1, drawing the
              // first splash frame.
              break;
            }
            case 15:
              drawHud();
              break frame;
            case 20: {
              setSlots(-1, -1);
              if (needsRedraw) {
                GameScreen.screenGraphics.drawImage(image, 0, 0, 20);
                needsRedraw = false;
              }
              if (flipped) {
                if (stepIndex == 0) {
                  final String text = getString(618);
                  final String helpText = getString(619);
                  GameScreen.font.measure(text);
                  // The popup height fits two text lines plus 8 px. Its width is the wider of the
                  // two strings plus 7.
                  GameScreen.popupHeight = 8 + 2 * GameScreen.font.lineHeight;
                  GameScreen.popupWidth = GameScreen.font.textWidth;
                  GameScreen.font.measure(helpText);
                  if (GameScreen.font.textWidth > GameScreen.popupWidth) {
                    GameScreen.popupWidth = GameScreen.font.textWidth;
                  }
                  GameScreen.popupWidth += 7;
                  GameScreen.popupImage = Image.createImage(GameScreen.popupWidth, GameScreen.popupHeight);
                  final Graphics popupGraphics = GameScreen.popupImage.getGraphics();
                  popupGraphics.setColor(17408);
                  popupGraphics.fillRect(0, 0, GameScreen.popupWidth, GameScreen.popupHeight);
                  popupGraphics.setColor(16777215);
                  popupGraphics.drawRect(2, 2, GameScreen.popupWidth - 4, GameScreen.popupHeight - 4);
                  GameScreen.font.drawText(popupGraphics, text, 4, 4, 20);
                  GameScreen.font.drawText(popupGraphics, helpText, 4, GameScreen.popupHeight - 4, 36);
                }
                // The popup slides up 2 px per frame until it is fully shown.
                if (2 * stepIndex <= GameScreen.popupHeight) {
                  GameScreen.screenGraphics.drawImage(GameScreen.popupImage, 0, 130 - 2 * stepIndex, 20);
                }
                // From frame 61 on, the popup slides back down 2 px per frame. Each frame first
                // restores the freed 2 px strip from the title picture, and the slide stops once
                // popupHeight reaches 0.
                if (stepIndex > 60 && GameScreen.popupHeight > 0) {
                  GameScreen.screenGraphics.setClip(0, 130 - GameScreen.popupHeight, GameScreen.popupWidth, 2);
                  GameScreen.screenGraphics.drawImage(image, 0, 0, 20);
                  GameScreen.screenGraphics.setClip(0, 0, 130, 130);
                  GameScreen.popupHeight -= 2;
                  GameScreen.screenGraphics.drawImage(GameScreen.popupImage, 0, 130 - GameScreen.popupHeight, 20);
                }
              }
              // The line at y 103 blinks: it is drawn for three frames, then erased with the title
              // picture for three.
              if (stepIndex++ % 6 < 3) {
                GameScreen.screenGraphics.setClip(0, 103, 130, GameScreen.font.lineHeight);
                GameScreen.screenGraphics.drawImage(image, 0, 0, 20);
              }
              else {
                GameScreen.font.colorIndex = 0;
                GameScreen.font.drawTextBlock(GameScreen.screenGraphics, getString(333), 65, 103, 1, 0, 0, 0);
              }
              // Keys are ignored on the first frame after showNotify. On leaving, the popup area
              // is restored from the title picture before the popup image is dropped.
              if (GameScreen.keyState != 0 && !GameScreen.justResumed) {
                setGameState(11);
                GameScreen.screenGraphics.setClip(0, 130 - GameScreen.popupHeight, GameScreen.popupWidth, GameScreen.popupHeight);
                GameScreen.screenGraphics.drawImage(image, 0, 0, 20);
                GameScreen.popupImage = null;
                break frame;
              }
              GameScreen.justResumed = false;
              resetKeyState(true);
              break frame;
            }
            default:
              break frame;
          }
          // only the startup states get here
          runStartupStep();
          // Past step 25 loading is done and the sound prompt (mode 8) follows. In between, the
          // bar shows stepIndex out of 25, e.g. step 10 gives 40%.
          if (stepIndex >= 0) {
            if (stepIndex == 0) {
              terminalSprite.drawFrame(GameScreen.screenGraphics, 0, 65, 65, 0, 0, 0);
            }
            else if (stepIndex > 25) {
              needsRedraw = true;
              introShown = true;
              setGameState(8);
            }
            else {
              setClipRect(0, 0, 130, 130);
              fillRectColor(0, 0, 130, 130, 0);
              terminalSprite.drawFrame(GameScreen.screenGraphics, 0, 65, 65, 0, 0, 0);
              digitSprite.drawFrame(GameScreen.screenGraphics, 8, 65, 65, 0, 0, 0);
              drawLoadingBar(GameScreen.screenGraphics, stepIndex * 100 / 25);
            }
          }
        }
        catch (Exception ex4) {
          ex4.printStackTrace();
        }
      }
      // The repaint flag suppresses drawSlots2 for exactly one frame and is cleared here.
      if (GameScreen.repaint) {
        GameScreen.repaint = false;
      }
      else {
        drawSlots2();
      }
    }
    catch (Exception ex5) {}
    // Reached even after an exception, because the outer catch swallows it, so the back buffer is
    // always copied to the screen.
    g.drawImage(GameScreen.backImage, 0, 0, 0);
  }

  private static
  void drawLoadingBar(Graphics graphics, int percent) {
    graphics.setColor(16711680);
    // The bar is 88 px wide at 100%, e.g. 50 gives 44 px.
    graphics.fillRect(22, 111, 88 * percent / 100, 3);
    System.gc();
  }

  private void runStartupStep() {
        switch (stepIndex) {
          case -1: {
            setClipRect(0, 0, 130, 130);
            fillRectColor(0, 0, 130, 130, 0);
            // countdown grows by one per frame, and countdown % 10 cycles the splash through
            // frames 0 to 9.
            terminalSprite.drawFrame(GameScreen.screenGraphics, countdown++ % 10, 65, 65, 0, 0, 0);
            resetKeyState(false);
            break;
          }
          case 0: {
            loadResources("/1");
            digitSprite = new Sprite();
            digitSprite.load(getResourceBytes(4), 0);
            digitSprite.createFrames(0, 0, -1, -1, 0);
            break;
          }
          case 2: {
            font = new Sprite();
            font.load(getResourceBytes(0), 0);
            font.letterSpacing = 1;
            break;
          }
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            // Five font frame sets are built over steps 3 to 7, one per frame, with index
            // stepIndex - 3.
            font.createFrames(stepIndex - 3, 0, -1, -1, stepIndex - 3);
            break;
          case 8:
            bannerSprite = new Sprite();
            bannerSprite.load(getResourceBytes(1), 0);
            break;
          case 9:
          case 10:
          case 11:
            // Banner frame sets 0 to 2 are built over steps 9 to 11.
            bannerSprite.createFrames(stepIndex - 9, 0, -1, -1, stepIndex - 9);
            break;
          case 12: {
            initStringTable(getResourceBytes(5), null);
            break;
          }
          case 13: {
            GameScreen.image = Image.createImage(getResourceBytes(3), 0, getResourceBytes(3).length);
            break;
          }
          case 14: {
            // darkened copy of the title picture
            GameScreen.pixelBuffer = new int[13000];
            // Reads rows 15 to 114 of the title picture; 130 x 100 = 13000 ints fills the buffer
            // exactly.
            GameScreen.image.getRGB(GameScreen.pixelBuffer, 0, 130, 0, 15, 130, 100);
            // Each channel is divided by 3, e.g. red 0xCC (204) becomes 68. The alpha byte
            // sign-extends and can end up 0, but drawRGB below is called with processAlpha false,
            // so only the colour values matter.
            for (int l = 0; l < GameScreen.pixelBuffer.length; ++l) {
              final int alpha = (GameScreen.pixelBuffer[l] & 0xFF000000) >> 24;
              final int red = (GameScreen.pixelBuffer[l] & 0xFF0000) >> 16;
              final int green = (GameScreen.pixelBuffer[l] & 0xFF00) >> 8;
              final int blue = GameScreen.pixelBuffer[l] & 0xFF;
              final int i = alpha / 3;
              final int j = red / 3;
              final int a2 = green / 3;
              final int c = blue / 3;
              GameScreen.pixelBuffer[l] = (i << 24 | j << 16 | a2 << 8 | c);
            }
            GameScreen.backgroundImage = Image.createImage(130, 100);
            GameScreen.backgroundImage.getGraphics().drawRGB(GameScreen.pixelBuffer, 0, 130, 0, 0, 130, 100, false);
            // The buffer is needed only for this step and is dropped once the image holds the
            // pixels.
            GameScreen.pixelBuffer = null;
          }
          // Step 14 has no break, so in the same frame it also creates the progress image and runs
          // the banner frame calls below.
          case 15: {
            GameScreen.progressImage = Image.createImage(450, 8);
            GameScreen.progressGraphics = GameScreen.progressImage.getGraphics();
          }
          case 16:
          case 17:
            bannerSprite.createFrames(5, 16, 25, -1, 6);
            bannerSprite.createFrames(5, 33, 33, -1, 6);
            bannerSprite.createFrames(5, 36, 36, -1, 6);
            bannerSprite.createFrames(5, 42, 43, -1, 6);
            break;
          case 18: {
            clearResources();
            loadResources("/2");
            break;
          }
          case 19: {
            footerSprite = new Sprite();
            footerSprite.load(getResourceBytes(2), 0);
          }
          // Step 19 has no break, so the footer frames are built in the same frame as the load.
          case 20:
            footerSprite.createFrames(0, 0, -1, -1, 0);
            break;
          case 21:
            bossSprite = new AnimationTrack(footerSprite);
            clearResources();
          // Step 21 has no break and goes straight on to startLoading and initGameData.
          case 22:
            startLoading();
            initGameData();
            break;
          case 24:
            resetKeyState(true);
            break;
          default:
            break;
        }
        // Each call advances one step, but while countdown is below 10 the step is forced back to
        // -1, so the splash at step -1 plays for ten frames (countdown 0 to 9) before loading
        // starts at step 0.
        stepIndex++;
        if (countdown < 10) {
          stepIndex = -1;
        }
  }

  private static
  boolean initGameData() {
    GameScreen.flipped = true;
    GameScreen.vibrationEnabled = true;
    GameScreen.musicEnabled = true;
    GameScreen.hintsEnabled = true;
    GameScreen.demoMode = false;
    GameScreen.handValues[0] = -1;
    GameScreen.handValues[1] = -1;
    GameScreen.lastTickTime = 0L;
    initSeats(5);
    GameScreen.currentPlayer = new Player(getString(0), 0, false);
    GameScreen.recordsDirty = false;
    loadRecords(false);
    GameScreen.selectedSlot = -1;
    GameScreen.compactLayout = true;
    GameScreen.clipStackDepth = 0;
    return true;
  }

  private static
  void setGameState(final int state) {
    // gameMode is assigned before the switch, so states without a case (such as 6, 10, 12, 15 and
    // 20) only change the mode. resetState then sets it again to the same value.
    switch (GameScreen.gameMode = state) {
      case 1: {
        resetState(1, 0, 0, 0, 0, 0);
        break;
      }
      case 2: {
        resetState(2, 0, 0, 0, 0, 0);
        GameScreen.compactLayout = false;
        break;
      }
      case 3: {
        resetState(3, 1, 1, 1, 1, 1);
        resetLevel();
        break;
      }
      case 8: {
        resetState(8, 0, 0, 0, 0, 0);
        break;
      }
      case 11: {
        releaseImages();
        // Restarts the load sequence at step 0.
        GameScreen.stepIndex = 0;
        GameScreen.loaderActive = false;
        break;
      }
      default:
        break;
    }
  }
}

import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import java.io.DataInputStream;

public final class GameScreen extends GameCanvas implements Runnable, GameConstants {
  private static Image messageImage = null;
  private static Graphics messageGraphics = null;
  private static Image backImage;
  private static Graphics graphics;
  private static int[] scores = new int[5];
  private static boolean soundPlaying;
  private static int currentTrack = -1;
  private static boolean skipSoftKeys;
  private static boolean trackLooping;
  private static int[] soundIds = new int[2];
  private static boolean recordsDirty;
  private static boolean soundEnabled;
  private static boolean musicEnabled;
  private static boolean vibrationEnabled;
  private static int volume;
  private static Sprite font;
  private static Sprite bannerSprite;
  private static Sprite deckSprite;
  private static int blinkFrame = 0;
  public static boolean canvasHidden;
  private static int gameMode;
  private static long lastTickTime;
  private static int stepIndex;
  public static Random random = new Random();
  public static int browsedStringId;
  private static boolean justResumed;
  private static long lastKeyTime;
  private static long frameStartTime;
  public static Display display;
  private static int popupHeight = 0;
  private static int popupWidth = 0;
  public static Graphics screenGraphics;
  private static long paintCount = 0L;
  private static byte[] recordBuffer = new byte[90];
  private static byte[] playerRecordBuffer = new byte[51];
  private static int menuCursor;
  private static int menuRow;
  private static int menuTop;
  private static int menuScreen;
  private static int maxCursor;
  private static int minCursor;
  private static boolean menuOpen;
  private static boolean fullRedraw;
  private static boolean menuChanged;
  private static int bannerBlink;
  private static int[] softKeys = new int[2];
  private static Image menuBackground;
  private static int[] pixelBuffer = null;
  private static short[] topicFirstTextIds = new short[] { 533, 540, 547, 552, 555 };
  private static short[] topicLastTextIds = new short[] { 538, 545, 550, 553, 556 };
  private static int keyState = 0;
  private static int[] winThresholds;
  private static int counterIndex;
  private static boolean countersActive;
  private static int splashFrame = -1;
  private static Sprite splashSprite;
  private static String statusText;
  private static int statusTimer;
  private static int[] statusValues;
  private static byte[][] levelData;
  private static byte[] mapData;
  private static short[] mapTiles;
  private static int[][] clipStack = new int[20][6];
  private static int clipStackDepth;
  private static int[] currentClip = new int[6];
  private static boolean needsRedraw;
  private static boolean introShown;
  private static boolean hintsEnabled;
  private static boolean demoMode;
  private static Player currentPlayer;
  public static boolean headsUp;
  private static boolean roundOver;
  private static int selectedSlot;
  private static int currentState;
  private static int shownState;
  private static int shownSubState;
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
  private static boolean handMeterEnabled;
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
  private static int offerIndex;
  private static int previousMenuRow;
  private static int tutorialPot;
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
  private static Sprite hudSprite;
  private static Sprite cardSprite;
  private static Sprite chipSprite;
  private static Sprite chipPileSprite;
  private static Sprite frameSprite;
  private static Sprite backSprite;
  private static Sprite tableSprite;
  private static Sprite loadingSprite;
  private static Sprite rankSprite;
  private static Sprite[] playerSprites = new Sprite[4];
  private static Sprite effectSprite;
  private static AnimationTrack menuButton;
  private static AnimationTrack[] actionBars = new AnimationTrack[4];
  private static AnimationTrack potAnimation;
  private static int activeButton;
  private static Sprite[] avatarSprites = new Sprite[5];
  private static AnimationTrack[] portraitAnimations = new AnimationTrack[4];
  private static int buttonCount;
  private static int[] timerValues = new int[3];
  private static short[] callChances = new short[4];
  private static boolean[] willCall = new boolean[4];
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
  private static Image titleImage;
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
  private static int[] boardRanks = new int[5];
  private static short[] boardSuits = new short[5];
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
  private static String[] rankLabels = new String[13];
  public static int gameVariant = 0;
  public static boolean battleMode;
  public static int attackType;
  private static MidiPlayer updater;
  private static Thread worker = null;
  private static int playingTrack = -1;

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
    winThresholds = new int[3];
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

  private static void resetState(int mode, int subStateValue, int bettingStage, int round, int turn, int gameStateValue) {
    gameMode = mode;
    shownSubState = subStateValue;
    // The shown state and sub-state (shownState, shownSubState) are set together with the requested
    // ones (currentState, currentSubState); stageNumber is the betting round.
    currentSubState = subStateValue;
    shownState = gameStateValue;
    currentState = gameStateValue;
    stageNumber = bettingStage;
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
        fullRedraw = menuScreen == 6;
        drawingEnabled = true;
        break;
      case 3:
        switch (shownState) {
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
    canvasHidden = false;
  }

  public final void hideNotify() {
    canvasHidden = true;
    resetKeyState(false);
    stopMusic();
  }

  public final void startGame() {
    GameScreen.display = Display.getDisplay(CMIDlet.instance);
    GameScreen.display.setCurrent(this);
    GameScreen.lastKeyTime = System.currentTimeMillis();
    GameScreen.display.callSerially(this);
  }

  public final void run() {
    // canvasHidden is set by hideNotify and cleared by showNotify, so frames are timed and repainted
    // only while the canvas is shown; while hidden the loop just reschedules itself.
    if (!GameScreen.canvasHidden) {
      GameScreen.frameStartTime = System.currentTimeMillis();
      GameScreen.lastTickTime += 1L;
      // Repainting happens only within 90000 ms of startGame; after that each pass only yields and
      // reschedules.
      if ((GameScreen.frameStartTime - GameScreen.lastKeyTime) < 90000L) {
        repaint();
        Thread.yield();
        try {
          // wait out the rest of the 55 ms frame
          while ((System.currentTimeMillis() - frameStartTime) < 55L) {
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
              // Loading runs one step per frame until menuBackground exists or loadStep reports
              // completion; each step shows a digit frame and calls System.gc before ending the
              // frame.
              if (menuBackground == null && !loadStep(stepIndex)) {
                setClipRect(0, 0, 130, 130);
                setSoftKeys(-1, -1);
                clearScreen();
                loadingSprite.drawFrame(GameScreen.screenGraphics, 8 + stepIndex, 65, 65, 0, 0, 0);
                System.gc();
                ++stepIndex;
                break frame;
              }
              playMusic(3);
              menuRow = 1;
              needsRedraw = true;
              drawingEnabled = true;
              loaderActive = false;
              hudVisible = false;
              hudOffset = 0;
              gameStarted = false;
              if (GameScreen.playingTrack != 3) {
                stopMusic();
              }
              setGameState(2);
              GameScreen.maxCursor = 7;
              GameScreen.minCursor = 1;
              setMenuScreen(0);
              setSoftKeys(-1, 0);
              // falls through into the menu
            case 2:
              updateMenuInput();
              drawScreen();
              break frame;
            case 12:
              splashSprite = null;
              initSeats(5);
              startTableLoad();
              setGameState(3);
              // falls through into the game
            case 3:
              updateGame();
              drawState();
              break frame;
            case 8: {
              if (needsRedraw) {
                GameScreen.screenGraphics.setColor(0);
                clearScreen();
                setSoftKeys(-1, 0);
                GameScreen.font.paletteIndex = 0;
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
              if (soundEnabled) {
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
                hudSprite.drawAnimFrame(GameScreen.screenGraphics, 0, blinkFrame % 10, markerX, 103, 0, 0, 0);
                hudSprite.drawAnimFrame(GameScreen.screenGraphics, 0, blinkFrame++ % 10, otherX, 103, 0, 0, 0);
              }
              else {
                hudSprite.drawAnimFrame(GameScreen.screenGraphics, 0, 0, markerX, 103, 0, 0, 0);
                hudSprite.drawAnimFrame(GameScreen.screenGraphics, 0, 0, otherX, 103, 0, 0, 0);
              }
              // Confirming moves to the title screen with stepIndex 0, so its popup is built from
              // the start.
              if ((GameScreen.keyState & 0x14020) != 0) {
                setGameState(20);
                playMusic(3);
                needsRedraw = true;
                stepIndex = 0;
              }
              // Erases at the positions computed before the flip; the markers at the new positions
              // are drawn on the next frame.
              if ((GameScreen.keyState & 0x3050) != 0) {
                soundEnabled = !soundEnabled;
                blinkFrame = 0;
                GameScreen.screenGraphics.fillRect(markerX - 8, 90, 16, 26);
                GameScreen.screenGraphics.fillRect(otherX - 8, 90, 16, 26);
              }
              break frame;
            }
            case 10: {
              loadResources("/1");
              splashSprite = new Sprite();
              splashSprite.load(getResourceBytes(2), 0);
              splashSprite.createFrames(0, 0, -1, -1, 0);
              clearResources();
              needsRedraw = true;
              stepIndex = -1;
              splashFrame = 0;
              setSoftKeys(-1, -1);
              setGameState(1);
              // Plain break: runStartupStep runs in this same frame with stepIndex -1, drawing the
              // first splash frame.
              break;
            }
            case 15:
              updateStringBrowser();
              break frame;
            case 20: {
              setSoftKeys(-1, -1);
              if (needsRedraw) {
                GameScreen.screenGraphics.drawImage(titleImage, 0, 0, 20);
                needsRedraw = false;
              }
              if (soundEnabled) {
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
                  GameScreen.screenGraphics.drawImage(titleImage, 0, 0, 20);
                  GameScreen.screenGraphics.setClip(0, 0, 130, 130);
                  GameScreen.popupHeight -= 2;
                  GameScreen.screenGraphics.drawImage(GameScreen.popupImage, 0, 130 - GameScreen.popupHeight, 20);
                }
              }
              // The line at y 103 blinks: it is drawn for three frames, then erased with the title
              // picture for three.
              if (stepIndex++ % 6 < 3) {
                GameScreen.screenGraphics.setClip(0, 103, 130, GameScreen.font.lineHeight);
                GameScreen.screenGraphics.drawImage(titleImage, 0, 0, 20);
              }
              else {
                GameScreen.font.paletteIndex = 0;
                GameScreen.font.drawTextBlock(GameScreen.screenGraphics, getString(333), 65, 103, 1, 0, 0, 0);
              }
              // Keys are ignored on the first frame after showNotify. On leaving, the popup area
              // is restored from the title picture before the popup image is dropped.
              if (GameScreen.keyState != 0 && !GameScreen.justResumed) {
                setGameState(11);
                GameScreen.screenGraphics.setClip(0, 130 - GameScreen.popupHeight, GameScreen.popupWidth, GameScreen.popupHeight);
                GameScreen.screenGraphics.drawImage(titleImage, 0, 0, 20);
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
              splashSprite.drawFrame(GameScreen.screenGraphics, 0, 65, 65, 0, 0, 0);
            }
            else if (stepIndex > 25) {
              needsRedraw = true;
              introShown = true;
              setGameState(8);
            }
            else {
              setClipRect(0, 0, 130, 130);
              fillRectColor(0, 0, 130, 130, 0);
              splashSprite.drawFrame(GameScreen.screenGraphics, 0, 65, 65, 0, 0, 0);
              loadingSprite.drawFrame(GameScreen.screenGraphics, 8, 65, 65, 0, 0, 0);
              drawLoadingBar(GameScreen.screenGraphics, stepIndex * 100 / 25);
            }
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      // The skipSoftKeys flag suppresses drawSoftKeys for exactly one frame and is cleared here.
      if (GameScreen.skipSoftKeys) {
        GameScreen.skipSoftKeys = false;
      }
      else {
        drawSoftKeys();
      }
    }
    catch (Exception ex) {}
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
            // splashFrame grows by one per frame, and splashFrame % 10 cycles the splash through
            // frames 0 to 9.
            splashSprite.drawFrame(GameScreen.screenGraphics, splashFrame++ % 10, 65, 65, 0, 0, 0);
            resetKeyState(false);
            break;
          }
          case 0: {
            loadResources("/1");
            loadingSprite = new Sprite();
            loadingSprite.load(getResourceBytes(4), 0);
            loadingSprite.createFrames(0, 0, -1, -1, 0);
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
            GameScreen.titleImage = Image.createImage(getResourceBytes(3), 0, getResourceBytes(3).length);
            break;
          }
          case 14: {
            // darkened copy of the title picture
            GameScreen.pixelBuffer = new int[13000];
            // Reads rows 15 to 114 of the title picture; 130 x 100 = 13000 ints fills the buffer
            // exactly.
            GameScreen.titleImage.getRGB(GameScreen.pixelBuffer, 0, 130, 0, 15, 130, 100);
            // Each channel is divided by 3, e.g. red 0xCC (204) becomes 68. The alpha byte
            // sign-extends and can end up 0, but drawRGB below is called with processAlpha false,
            // so only the colour values matter.
            for (int l = 0; l < GameScreen.pixelBuffer.length; ++l) {
              final int alpha = (GameScreen.pixelBuffer[l] & 0xFF000000) >> 24;
              final int red = (GameScreen.pixelBuffer[l] & 0xFF0000) >> 16;
              final int green = (GameScreen.pixelBuffer[l] & 0xFF00) >> 8;
              final int blue = GameScreen.pixelBuffer[l] & 0xFF;
              GameScreen.pixelBuffer[l] = (alpha / 3) << 24 | (red / 3) << 16 | (green / 3) << 8 | blue / 3;
            }
            GameScreen.menuBackground = Image.createImage(130, 100);
            GameScreen.menuBackground.getGraphics().drawRGB(GameScreen.pixelBuffer, 0, 130, 0, 0, 130, 100, false);
            // The buffer is needed only for this step and is dropped once the image holds the
            // pixels.
            GameScreen.pixelBuffer = null;
          }
          // Step 14 has no break, so in the same frame it also creates the progress image and runs
          // the banner frame calls below.
          case 15: {
            GameScreen.messageImage = Image.createImage(450, 8);
            GameScreen.messageGraphics = GameScreen.messageImage.getGraphics();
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
            hudSprite = new Sprite();
            hudSprite.load(getResourceBytes(2), 0);
          }
          // Step 19 has no break, so the HUD frames are built in the same frame as the load.
          case 20:
            hudSprite.createFrames(0, 0, -1, -1, 0);
            break;
          case 21:
            potAnimation = new AnimationTrack(hudSprite);
            clearResources();
          // Step 21 has no break and goes straight on to loadMusic and initGameData.
          case 22:
            loadMusic();
            initGameData();
            break;
          case 24:
            resetKeyState(true);
            break;
          default:
            break;
        }
        // Each call advances one step, but while splashFrame is below 10 the step is forced back to
        // -1, so the splash at step -1 plays for ten frames (splashFrame 0 to 9) before loading
        // starts at step 0.
        stepIndex++;
        if (splashFrame < 10) {
          stepIndex = -1;
        }
  }

  private static
  boolean initGameData() {
    GameScreen.soundEnabled = true;
    GameScreen.vibrationEnabled = true;
    GameScreen.musicEnabled = true;
    GameScreen.hintsEnabled = true;
    GameScreen.demoMode = false;
    GameScreen.softKeys[0] = -1;
    GameScreen.softKeys[1] = -1;
    GameScreen.lastTickTime = 0L;
    initSeats(5);
    GameScreen.currentPlayer = new Player(getString(0), 0, false);
    GameScreen.recordsDirty = false;
    loadRecords(false);
    GameScreen.selectedSlot = -1;
    GameScreen.headsUp = true;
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
        GameScreen.headsUp = false;
        break;
      }
      case 3: {
        resetState(3, 1, 1, 1, 1, 1);
        startTableLoad();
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

    /**
     * Ids follow the order saveRecords first adds the records: 1 for the game state, 2 for the
     * player slots.
     */
    private static final int RECORD_ID = 1;
    private static final int PLAYER_RECORD_ID = 2;
    private static int selectedIndex = -1;
    private static boolean savedHeadsUp;
    private static boolean savedGameExists;
    private static boolean tipsEnabled;
    public static int humanSeat;
    private static boolean mooch;
    private static int phase;
    private static boolean outsideMainMenu;
    private static boolean yesSelected;
    private static boolean cancelled;
    private static int frameCounter;
    private static boolean keysLocked;
    private static int stateValue;
    private static int[] clipRect;
    /**
     * Requests a partial redraw of the rows at menuRow and previousMenuRow.
     */
    private static boolean cursorChanged;
    private static boolean skipTutorial;
    private static boolean tutorialFromHelp;
    private static int gameType;
    private static int y;
    private static int pageOffset;
    private static int animStep;
    private static boolean animDirection;
    private static boolean tutorialActive;
    private static int tutorialStep;
    private static int barIndex;
    private static boolean allTopics;
    private static boolean highlightPulsing;
    private static int lastKey;
    private static boolean cheatKeyPending;
    private static int bulletSpeed;
    private static int tickCount;

    private static boolean saveRecords(boolean withPlayerRecord)
    {
        // While tutorialActive is set, nothing is written, yet callers still see success.
        if (tutorialActive) return true;

        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("MidnightHoldEm", true);
            recordBuffer[1] = 0;
            recordBuffer[2] = tipsEnabled ? (byte) 1 : 0;
            recordBuffer[3] = handMeterEnabled ? (byte) 1 : 0;

            currentPlayer.saveState(recordBuffer);
            // This is written after currentPlayer.save, so this byte wins over anything save puts
            // at index 89. loadRecords reads it after load for the same reason.
            recordBuffer[89] = savedGameExists ? (byte) 1 : 0;

            // Record ids start at 1 in a new store, so the first addRecord creates RECORD_ID, and
            // later saves overwrite it in place.
            if (recordStore.getNumRecords() == 0)
                recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
            else
                recordStore.setRecord(RECORD_ID, recordBuffer, 0, recordBuffer.length);

            if (withPlayerRecord) {
                playerRecordBuffer[0] = savedHeadsUp ? (byte) 1 : 0;

                for (int i = 0; i < 5; ++i)
                    players[i].saveSlot(playerRecordBuffer, i);

                // With one record present, this addRecord gets id 2, matching PLAYER_RECORD_ID. It
                // relies on record 1 having been written just above in the same call.
                if (recordStore.getNumRecords() == 1)
                    recordStore.addRecord(playerRecordBuffer, 0, playerRecordBuffer.length);
                else
                    recordStore.setRecord(PLAYER_RECORD_ID, playerRecordBuffer, 0, playerRecordBuffer.length);
            }

            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    private static boolean loadRecords(boolean withPlayerRecord)
    {
        try
        {
            RecordStore recordStore;
            // An empty store turns both options on and returns false without touching
            // currentPlayer.
            if ((recordStore = RecordStore.openRecordStore("MidnightHoldEm", true)).getNumRecords() == 0) {
                recordStore.closeRecordStore();
                handMeterEnabled = true;
                tipsEnabled = true;
                return false;
            }

            // recordBuffer must be at least as long as the stored record, or getRecord throws and
            // the load returns false.
            recordStore.getRecord(RECORD_ID, recordBuffer, 0);
            tipsEnabled = recordBuffer[2] == 1;
            handMeterEnabled = recordBuffer[3] == 1;
            currentPlayer.loadState(recordBuffer);
            savedGameExists = recordBuffer[89] == 1;

            // Byte 89 decides whether record 2 is read at all, so a store with this byte at 0
            // keeps an old record 2 that is ignored.
            if (withPlayerRecord && savedGameExists) {
                recordStore.getRecord(PLAYER_RECORD_ID, playerRecordBuffer, 0);
                savedHeadsUp = playerRecordBuffer[0] == 1;

                for (int i = 0; i < 5; ++i)
                    players[i].loadSlot(playerRecordBuffer, i);
            }

            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    private static void setMenuScreen(int screenId)
    {
        outsideMainMenu = screenId != 0;
        menuScreen = screenId;
    }

    private static boolean drawOverlay(boolean forceDraw)
    {
        // Draws only when forceDraw is set or a full redraw is pending. The result is always false.
        if (!forceDraw && !needsRedraw) return false;

        fillRectColor(-1, 9, 132, 112, 0);
        drawRectColor(-1, 9, 131, 111, 0xFFFFFF);
        return false;
    }

    private static void toggleOption(int option)
    {
        if (option == 0) {
            soundEnabled = !soundEnabled;
            // Turning it off calls stopMusic. In gameMode 2, playMusic(3) runs on every
            // toggle.
            if (!soundEnabled) stopMusic();
            if (gameMode == 2) playMusic(3);
        } else if (option == 1) {
            tipsEnabled = !tipsEnabled;
        } else if (option == 2) {
            handMeterEnabled = !handMeterEnabled;
        }
    }

    private static void drawOptionsMenu(int selected)
    {
        // Row i text sits at y 61 + 10i and its 9-pixel bar starts one pixel higher, so row 2
        // spans y 80 to 88.
        fillRectColor(0, 60 + 10 * menuRow, 130, 9, HIGHLIGHT_COLORS[animStep]);
        if (needsRedraw) {
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(424), 65, 31, Graphics.HCENTER);

            // gameMode 3 hides the last row.
            int rowCount = gameMode == 3 ? 3 : 4;
            for (int i = 0; i < rowCount; ++i) {
                if (selected == i) {
                    font.paletteIndex = 4;
                } else {
                    font.paletteIndex = 0;
                }
                // on/off text for the first three options
                int textId = 0;
                if (i == 0) {
                    // 430 when the option is set, 431 when it is not.
                    textId = soundEnabled ? 430 : 431;
                } else if (i == 1) {
                    textId = tipsEnabled ? 430 : 431;
                } else if (i == 2) {
                    textId = handMeterEnabled ? 430 : 431;
                }

                if (i == 0 || i == 2 || i == 1) {
                    String string;
                    if (menuRow == i) {
                        string = new StringBuffer().append("< ").append(getString(textId)).append(" >").toString();
                    } else {
                        string = getString(textId);
                    }                    
                    font.drawText(screenGraphics, string, 128, 61 + 10 * i, Graphics.RIGHT);
                }

                font.drawText(screenGraphics, getString(OPTION_LABELS[i]), 2, 61 + 10 * i, Graphics.LEFT);
            }
            needsRedraw = false;
        } else {
            if (cursorChanged) {
                // removes '< text >'
                int textId = 0;
                if (previousMenuRow == 0) {
                    textId = soundEnabled ? 430 : 431;
                } else if (previousMenuRow == 1) {
                    textId = tipsEnabled ? 430 : 431;
                } else if (previousMenuRow == 2) {
                    textId = handMeterEnabled ? 430 : 431;
                }
                fillRectColor(0, 60 + 10 * previousMenuRow, 130, 9, 0);
                // Repaints the row just left without arrows. If it is the current row, only the
                // highlight is refilled.
                if (previousMenuRow != menuRow) {
                    font.paletteIndex = 0;
                    font.drawText(screenGraphics, getString(OPTION_LABELS[previousMenuRow]), 2, 61 + 10 * previousMenuRow, Graphics.LEFT);
                    if (previousMenuRow == 0 || previousMenuRow == 2 || previousMenuRow == 1) {
                        font.drawText(screenGraphics, getString(textId), 128, 61 + 10 * previousMenuRow, Graphics.RIGHT);
                    }
                } else {
                    fillRectColor(0, 60 + 10 * menuRow, 130, 9, HIGHLIGHT_COLORS[animStep]);
                }
                cursorChanged = false;
            }

            font.paletteIndex = 4;
            font.drawText(screenGraphics, getString(OPTION_LABELS[menuRow]), 2, 61 + 10 * menuRow, Graphics.LEFT);
            int textId = 0;
            if (menuRow == 0) {
                textId = soundEnabled ? 430 : 431;
            } else if (menuRow == 1) {
                textId = tipsEnabled ? 430 : 431;
            } else if (menuRow == 2) {
                textId = handMeterEnabled ? 430 : 431;
            }
            if (menuRow == 0 || menuRow == 2 || menuRow == 1) {
                String string = new StringBuffer().append("< ").append(getString(textId)).append(" >").toString();
                // Anchor 8 is Graphics.RIGHT, the same as the full redraw uses.
                font.drawText(screenGraphics, string, 128, 61 + 10 * menuRow, 8);
            }
        }
        // Row 3 has no value text, and only it shows the second soft key.
        if (menuRow != 3) {
            setSoftKeys(1, -1);
        } else {
            setSoftKeys(1, 0);
        }
    }

    private static void setSoftKeys(int leftLabel, int rightLabel)
    {
        // soft key labels, -1 for none
        softKeys[0] = leftLabel;
        softKeys[1] = rightLabel;
    }

    private static void drawSoftKeys()
    {
        pushClip();
        // Full-screen clip so labels at y 122 are not cut by a narrower clip. popClip restores the
        // previous one.
        setClipRect(0, 0, 130, 130);
        // Skipped until font exists.
        if (font != null) {
            font.paletteIndex = 0;
            if (softKeys[0] != -1) font.drawText(screenGraphics, getString(SOFT_KEY_LABELS[softKeys[0]]), 1, 122, Graphics.LEFT);
            if (softKeys[1] != -1) font.drawText(screenGraphics, getString(SOFT_KEY_LABELS[softKeys[1]]), 129, 122, Graphics.RIGHT);
        }

        popClip();
    }

    private static void drawConfirm(int titleId, int bodyId, boolean yesHighlighted)
    {
        if (titleId != -1) {
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawTextBlock(screenGraphics, getString(titleId), 65, 29, Graphics.HCENTER, 126, 0, -1);
        }

        if (bodyId != -1) {
            font.paletteIndex = 0;
            font.drawTextBlock(screenGraphics, getString(bodyId), 65, 65, 3, 126, 0, -1);
        }

        String string = getString(435);
        // A true yesHighlighted selects the left option (string 435), false the right (437).
        if (yesHighlighted) string = new StringBuffer().append("> ").append(string).append(" <").toString();
        bannerSprite.paletteIndex = yesHighlighted ? 2 : 0;
        // x 32 and 98 are about the centres of the two halves of the 130-pixel width. The chosen
        // option gets "> <" and style 2.
        bannerSprite.drawText(screenGraphics, string, 32, 93, 1);
        string = getString(437);
        if (!yesHighlighted) string = new StringBuffer().append("> ").append(string).append(" <").toString();
        bannerSprite.paletteIndex = !yesHighlighted ? 2 : 0;
        bannerSprite.drawText(screenGraphics, string, 98, 93, 1);
    }

    private static boolean loadStep(int step)
    {
        switch (step) {
            case 0:
                loadResources("/1");
                break;
            case 1:
                // The bytes must be decoded before clearResources drops them.
                titleImage = Image.createImage(getResourceBytes(3), 0, getResourceBytes(3).length);
                clearResources();
                break;
            case 2:
                // darken the background to a third
                pixelBuffer = new int[13000];
                // The 130x100 band starts at y 15, where drawScreen paints menuBackground between
                // the white lines at y 14 and 115. 13000 = 130 * 100.
                titleImage.getRGB(pixelBuffer, 0, 130, 0, 15, 130, 100);
                for (int i = 0; i < pixelBuffer.length; i++) {
                    // Alpha has no visible effect, because step 3 draws the buffer with
                    // processAlpha false.
                    int alpha = (pixelBuffer[i] & 0xFF000000) >> 24;
                    int red = (pixelBuffer[i] & 0xFF0000) >> 16;
                    int green = (pixelBuffer[i] & 0x00FF00) >> 8;
                    int blue = (pixelBuffer[i] & 0x0000FF);
                    int alphaDim = alpha / 3;
                    // Each channel is divided by 3 with truncation, e.g. red 0x9C (156) becomes
                    // 0x34 (52).
                    int redDim = red / 3;
                    int greenDim = green / 3;
                    int blueDim = blue / 3;
                    pixelBuffer[i] = alphaDim << 24 | redDim << 16 | greenDim << 8 | blueDim;
                }
                break;
            case 3:
                menuBackground = Image.createImage(130, 100);
                menuBackground.getGraphics().drawRGB(pixelBuffer, 0, 130, 0, 0, 130, 100, false);
                // Frees the 52,000-byte buffer once the dimmed image exists. This step needs step
                // 2 to have run first.
                pixelBuffer = null;
                break;
            default:
                break;
        }

        // Steps 4 to 6 do nothing, and only step 7 reports the load as done.
        if (step == 7) {
            return true;
        }
        return false;
    }

    private static void drawScreen()
    {
        if (needsRedraw) {
            // Anchor 20 is TOP | LEFT.
            screenGraphics.drawImage(titleImage, 0, 0, 20);
            screenGraphics.drawImage(menuBackground, 0, 15, 20);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.fillRect(0, 14, 130, 1);
            screenGraphics.fillRect(0, 115, 130, 1);
        }

        // setMenuScreen(0) clears outsideMainMenu, so the main menu never animates its highlight.
        if (outsideMainMenu && highlightPulsing) {
            // animStep bounces between 1 and 5 and holds each end for two frames, e.g. 4, 5, 5, 4,
            // 3, 2, 1, 1, 2. It starts at 0, so HIGHLIGHT_COLORS needs six entries.
            animStep = animDirection ? animStep + 1 : animStep - 1;
            if (animStep >= 6) {
                --animStep;
                animDirection = false;
            } else if (animStep <= 0) {
                ++animStep;
                animDirection = true;
            }
        }

        if (drawingEnabled) {
            String string;

            switch (menuScreen) {
                // Main menu
                case 0:
                    if (needsRedraw) {
                        bannerSprite.paletteIndex = 2;
                        bannerSprite.drawText(screenGraphics, getString(206), 65, 23, 1);

                        for (int i = 0; i < 7; ++i) {
                            if (i >= 7) {
                                font.paletteIndex = 0;
                            } else if (menuRow == i + 1) {
                                font.paletteIndex = 4;
                            } else {
                                font.paletteIndex = 0;
                            }

                            font.drawText(screenGraphics, getString(MAIN_MENU_LABELS[i]), 65, 41 + 9 * i, 1);
                        }
                    } else if (cursorChanged) {
                        font.paletteIndex = 4;
                        // Main menu rows are 1-based: row r uses MAIN_MENU_LABELS[r - 1] at y 41 +
                        // 9(r - 1). Only the new and the previous rows are redrawn.
                        font.drawText(screenGraphics, getString(MAIN_MENU_LABELS[menuRow - 1]), 65, 41 + 9 * (menuRow - 1), 1);
                        font.paletteIndex = 0;
                        font.drawText(screenGraphics, getString(MAIN_MENU_LABELS[previousMenuRow - 1]), 65, 41 + 9 * (previousMenuRow - 1), 1);
                    }
                    break;
                // Options menu
                case 1:
                    drawOptionsMenu(menuRow);
                    break;
                // Sub menu
                case 2:
                    drawHelpMenu(false);
                    break;
                // Instructions screen
                case 3:
                    if (needsRedraw) {
                        bannerSprite.paletteIndex = 2;
                        bannerSprite.drawText(screenGraphics, getString(557), 65, 18, 1);
                        if (pageOffset > 0) {
                            bannerSprite.drawText(screenGraphics, "<", 10, 18, 1);
                        }

                        if (pageOffset < 5) {
                            bannerSprite.drawText(screenGraphics, ">", 120, 18, 1);
                        }

                        int aboutLine = 0;
                        while (aboutLine < 10) {
                            int lineId;
                            // Page p shows ids from 558 + 10p and stops after 617, so pages 0 to 5
                            // hold 60 lines.
                            if ((lineId = 558 + pageOffset * 10 + aboutLine) > 617) {
                                break;
                            }

                            if (lineId == 565) {
                                // Line 565 gets the MIDlet-Version application property appended.
                                string = new StringBuffer().append(getString(565)).append(" ").append(CMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
                            } else {
                                string = getString(lineId);
                            }
                            font.drawText(screenGraphics, string, 65, 28 + font.lineHeight * aboutLine, 1);
                            ++aboutLine;
                        }
                        needsRedraw = false;
                    }
                    break;
                case 4:     
                case 6:
                    if (needsRedraw) {
                        int confirmTitleId;
                        int confirmBodyId;
                        if (menuScreen == 4) {
                            confirmTitleId = 408;
                            confirmBodyId = 409;
                        } else {
                            confirmTitleId = 410;
                            confirmBodyId = 411;
                        }
                        drawConfirm(confirmTitleId, confirmBodyId, yesSelected);
                    }
                    break;
                case 5:
                    if (needsRedraw) {
                        drawConfirm(415, 416, yesSelected);
                    }
                    break;
                case 7:
                    if (needsRedraw) {
                        drawConfirm(417, 418, yesSelected);
                    }
                    break;
                case 8:
                    // Mode 8 redraws every frame, not only when needsRedraw is set.
                    bannerSprite.paletteIndex = 2;
                    bannerSprite.drawText(screenGraphics, getString(417), 65, 29, 1);
                    font.paletteIndex = 0;
                    font.drawTextBlock(screenGraphics, getString(419), 65, 65, 3, 122, 0, -1);
                    break;
                case 9:
                    drawHelpTopicPage();
                    break;
                case 11:
                    if (needsRedraw) {
                        drawConfirm(412, gameType == 3 ? 248 : 246, yesSelected);
                    }
                    break;
            }
        }

        // Both redraw flags are consumed once per frame.
        if (needsRedraw || cursorChanged) {
            needsRedraw = false;
            cursorChanged = false;
        }
    }

    // draws the current page of the selected topic
    private static void drawHelpTopicPage()
    {
        if (!needsRedraw) return;

        bannerSprite.paletteIndex = 2;
        bannerSprite.drawText(screenGraphics, getString(TOPIC_TITLES[barIndex]), 65, 18, 1);
        if (pageOffset > 0 || (allTopics && barIndex > 0)) {
            bannerSprite.drawText(screenGraphics, "<", 10, 18, 1);
        }

        // A topic has topicLastTextIds - topicFirstTextIds + 1 pages. With allTopics, the arrows also cross into
        // neighbouring topics 0 to 4.
        if (pageOffset < topicLastTextIds[barIndex] - topicFirstTextIds[barIndex] || (allTopics && barIndex < 4)) {
            bannerSprite.drawText(screenGraphics, ">", 120, 18, 1);
        }

        font.paletteIndex = 0;
        // topicFirstTextIds and topicLastTextIds hold the first and last string id of each topic, so the page text id
        // is the first id plus pageOffset.
        font.drawTextBlock(screenGraphics, getString(topicFirstTextIds[barIndex] + pageOffset), 65, 65, 3, 126, 0, -1);
    }

    // flag hides the last row
    private static void drawHelpMenu(boolean hideTutorialRow)
    {
        // Row i text sits at y 39 + 9i, with its bar from 38 + 9i.
        fillRectColor(0, 38 + 9 * menuRow, 130, 9, HIGHLIGHT_COLORS[animStep]);
        if (needsRedraw) {
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(524), 65, 23, Graphics.HCENTER);

            for (int i = 0; i < 7 - (hideTutorialRow ? 1 : 0); ++i) {
                if (menuRow == i) {
                    font.paletteIndex = 4;
                } else {
                    font.paletteIndex = 0;
                }
                font.drawText(screenGraphics, getString(SUB_MENU_LABELS[i]), 2, 39 + 9 * i, Graphics.LEFT);
            }
        } else {
            if (cursorChanged) {
                fillRectColor(0, 38 + 9 * previousMenuRow, 130, 9, 0);
                font.paletteIndex = 0;
                font.drawText(screenGraphics, getString(SUB_MENU_LABELS[previousMenuRow]), 2, 39 + 9 * previousMenuRow, Graphics.LEFT);
            }
            font.paletteIndex = 4;
            font.drawText(screenGraphics, getString(SUB_MENU_LABELS[menuRow]), 2, 39 + 9 * menuRow, Graphics.LEFT);
        }
    }

    private static void moveSelection()
    {
        // Masks are tested with bitwise AND, so several can be set at once. Both directions in one
        // frame leave menuRow unchanged but set previousMenuRow to the row before it.
        if ((keyState & 0x404) != 0) { // previous item
            // previousMenuRow keeps the row being left so the partial redraws can erase its highlight.
            previousMenuRow = menuRow;
            menuRow--;
            // Wraps from the first row to the last and back, within minCursor to maxCursor
            // inclusive.
            if (menuRow < minCursor) {
                menuRow = maxCursor;
            }
            cursorChanged = true;
        }
        if ((keyState & 0x900) != 0) { // next item
            previousMenuRow = menuRow;
            menuRow++;
            if (menuRow > maxCursor) {
                menuRow = minCursor;
            }
            cursorChanged = true;
        }
    }

    /**
     * Updates game status based on user input
     */
    private static void updateMenuInput()
    {
        if (cheatKeyPending) {
            cheatKeyPending = false;
            // When checkCheatCode returns true, the rest of this frame's input is skipped.
            if (checkCheatCode()) return;
        }

        moveSelection(); // check for cursor shift
        // Most keys force a full redraw of the current screen.
        if ((keyState & 0x1fd74) != 0) {
            needsRedraw = true;
        }
        // 0x2040 moves the confirm choice to the right option and 0x1010 to the left. On the
        // options screen either one flips the current option.
        if ((keyState & 0x2040) != 0) {
            if (menuScreen == 1) toggleOption(menuRow);
            yesSelected = false;
        }
        if ((keyState & 0x1010) != 0) {
            if (menuScreen == 1) toggleOption(menuRow);
            yesSelected = true;
        }
        // back to the main menu
        if ((keyState & 0x8000) != 0) {
            // The switch below runs on the new mode in this same call. In mode 0 that only copies
            // menuRow into gameType, because 0x8000 is not in the select mask 0x14020. Mode 3
            // handles its own back key, mode 9 returns to the sub menu, and modes 7 and 8 reach
            // the options handler at the end of this method.
            if (menuScreen == 1 || menuScreen == 2 || menuScreen == 4 || menuScreen == 5 || menuScreen == 6 || menuScreen == 10 || menuScreen == 11) {
                menuRow = 1;
                maxCursor = 7;
                minCursor = 1;
                setMenuScreen(0);
                setSoftKeys(-1, 0);
            }
        }
        switch (menuScreen) {
            // main menu
            case 0:
                if ((keyState & 0x14020) != 0) {
                    switch (menuRow) {
                        case 1:
                        case 2:
                            // 500 chips is the threshold, the same amount mode 11 hands back on
                            // confirm.
                            if (currentPlayer.bankBalance < 500) {
                                setMenuScreen(11);
                                setSoftKeys(1, 0);
                                break;
                            }
                            skipTutorial = true;
                            // True only for the second main-menu row.
                            headsUp = menuRow == 2;
                            setGameState(12);
                            stopMusic();
                            playMusic(6);
                            setSoftKeys(-1, -1);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            cancelled = true;
                            frameCounter = -1;
                            setSoftKeys(1, 0);
                            if (menuRow == 4) {    // Options
                                cancelled = true;
                                frameCounter = -1;
                                setSoftKeys(1, 0);
                                menuRow = 0;
                                maxCursor = 3;
                                minCursor = 0;
                                highlightPulsing = true;
                                setMenuScreen(1);
                                break;
                            }
                            if (menuRow == 6) {     // Instructions
                                pageOffset = 0;
                                setSoftKeys(1, -1);
                                highlightPulsing = false;
                                setMenuScreen(3);
                                break;
                            }
                            if (menuRow == 5) {
                                menuRow = 0;
                                maxCursor = 6;
                                minCursor = 0;
                                highlightPulsing = true;
                                cancelled = false;
                                setMenuScreen(2);
                                setSoftKeys(1, 0);
                            }
                            break;
                        case 7:
                            cancelled = true;
                            yesSelected = false;
                            frameCounter = -1;
                            highlightPulsing = false;
                            setMenuScreen(5);
                            setSoftKeys(1, 0);
                            break;
                        case 3:
                            // The buy-in is checked before the level, and level % 7 keeps the
                            // index in 0 to 6, e.g. level 8 uses LEVEL_STAKES[1].
                            if (currentPlayer.bankBalance < LEVEL_STAKES[currentPlayer.careerLevel % 7]) {
                                setMenuScreen(11);
                                break;
                            }
                            if (currentPlayer.careerLevel >= 7) {
                                cancelled = true;
                                highlightPulsing = false;
                                frameCounter = -1;
                                setMenuScreen(4);
                                setSoftKeys(-1, 0);
                                break;
                            }
                            if (currentPlayer.careerIntroPending) {
                                cancelled = true;
                                highlightPulsing = false;
                                frameCounter = -1;
                                savedHeadsUp = false;
                                setMenuScreen(6);
                                setSoftKeys(1, 0);
                                break;
                            }
                            skipTutorial = true;
                            tutorialFromHelp = false;
                            // menuRow is 3 in this branch, so headsUp is always false here.
                            headsUp = menuRow == 2;
                            setGameState(12);
                            stopMusic();
                            playMusic(6);
                            setSoftKeys(-1, -1);
                            break;
                    }
                }
                // Runs on every main-menu frame. Once mode 11 opens, gameType keeps the row that
                // led there, which picks the mode 11 message.
                gameType = menuRow;
                return;
            // options
            case 1:
                if ((keyState & 0x14020) != 0) {
                    if (menuRow == 3) {
                        highlightPulsing = false;
                        yesSelected = false;
                        setMenuScreen(7);
                        setSoftKeys(1, 0);
                    }
                } else {
                    // Any other key clears yesSelected, so the 0x1010 keys above never leave it
                    // true on this screen.
                    if (keyState != 0) {
                        yesSelected = false;
                    }
                }
                return;
            case 2:
                handleHelpMenuSelect();
                return;
            // instructions scroller
            case 3:
                if ((keyState & 0x2040) != 0) {
                    ++pageOffset;
                    // Clamped to pages 0 to 5, matching the ids shown on that screen.
                    if (pageOffset == 6) {
                        pageOffset = 5;
                    }
                    yesSelected = false;
                } else if ((keyState & 0x1010) != 0) {
                    --pageOffset;
                    if (pageOffset < 0) {
                        pageOffset = 0;
                    }
                    yesSelected = true;
                }

                if ((keyState & 0x8000) != 0) { // back to main menu
                    menuRow = 1;
                    maxCursor = 7;
                    minCursor = 1;
                    setMenuScreen(0);
                    setSoftKeys(-1, 0);
                }
                return;
            case 4:
                if ((keyState & 0x14020) != 0) {
                    // The left option restarts the career at level 0.
                    if (yesSelected) {
                        currentPlayer.careerLevel = 0;
                        currentPlayer.careerIntroPending = true;
                        headsUp = menuRow == 2;
                        setGameState(12);
                        stopMusic();
                        playMusic(6);
                        setSoftKeys(-1, -1);
                    } else {
                        menuRow = 3;
                        maxCursor = 7;
                        minCursor = 1;
                        setMenuScreen(0);
                        setSoftKeys(-1, 0);
                    }
                }
                return;
            case 5:
                if ((keyState & 0x14020) != 0) {
                    if (yesSelected) {
                        // Only record 1 is saved before setGameState(6).
                        saveRecords(false);
                        setGameState(6);
                    } else {
                        menuRow = 7;
                        maxCursor = 7;
                        minCursor = 1;
                        setMenuScreen(0);
                        setSoftKeys(-1, 0);
                    }
                }
                return;
            case 6:
                if ((keyState & 0x14020) != 0) {
                    // The left option sets skipTutorial false and the right sets it true. Both start
                    // from tutorialStep 0.
                    if (yesSelected) {
                        skipTutorial = false;
                    } else {
                        skipTutorial = true;
                    }
                    tutorialStep = 0;
                    tutorialFromHelp = false;
                    setGameState(12);
                    stopMusic();
                    playMusic(6);
                    setSoftKeys(-1, -1);
                }
                return;
            case 7:
                if ((keyState & 0x14020) != 0) {
                    if (yesSelected) {
                        // Only record 1 is rewritten here. Record 2 stays in the store but is
                        // skipped on load because savedGameExists is now false.
                        currentPlayer = null;
                        currentPlayer = new Player(getString(0), 0, false);
                        selectedIndex = -1;
                        savedHeadsUp = false;
                        savedGameExists = false;
                        saveRecords(false); // erase records
                        highlightPulsing = false;
                        setMenuScreen(8);
                        setSoftKeys(1, -1);
                        break;
                    }
                    menuRow = 0;
                    maxCursor = 3;
                    minCursor = 0;
                    highlightPulsing = true;
                    setMenuScreen(1); // resume options
                    setSoftKeys(1, -1);
                }
                // break rather than return, so modes 7 and 8 reach the back-to-options check after
                // the switch.
                break;
            case 8:
                break;
            case 9:
                updateHelpPages();
                return;
            case 11:
                if ((keyState & 0x14020) != 0) {
                    if (yesSelected) {
                        // Exactly the 500 needed to pass the check on the main menu.
                        currentPlayer.bankBalance = 500; // give player chips so they can try again
                        skipTutorial = true;
                        headsUp = menuRow == 2;
                        gameType = 1;
                        setGameState(12);
                        stopMusic();
                        playMusic(6);
                        setSoftKeys(-1, -1);
                    } else {
                        menuRow = 1;
                        maxCursor = 7;
                        minCursor = 1;
                        setMenuScreen(0); // main menu
                        setSoftKeys(-1, 0);
                    }
                }
                return;
            default:
                return;
        }

        // back to the options menu
        if ((keyState & 0x8000) != 0) {
            menuRow = 0;
            maxCursor = 3;
            minCursor = 0;
            highlightPulsing = true;
            setMenuScreen(1);
            setSoftKeys(1, -1);
        }
    }

    private static void updateHelpPages()
    {
        if ((keyState & 0x2040) != 0) {
            pageOffset++;
            setSoftKeys(1, -1);
            // Past the last page of a topic, allTopics moves on to page 0 of the next topic, up to
            // index 4; otherwise the last page stays. E.g. topicFirstTextIds 600 and topicLastTextIds 602 give pages
            // 0 to 2, so reaching 3 triggers this.
            if (pageOffset == topicLastTextIds[barIndex] - topicFirstTextIds[barIndex] + 1) {
                if (allTopics) {
                    if (barIndex < 4) {
                        barIndex++;
                        pageOffset = 0;
                    } else {
                        pageOffset--;
                    }
                } else {
                    pageOffset--;
                }
            }
            yesSelected = false;
        } else if ((keyState & 0x1010) != 0) {
            pageOffset--;
            setSoftKeys(1, -1);
            if (pageOffset >= 0) {
                return;
            }
            if (menuScreen != 9 || !allTopics) {
                pageOffset = 0;
                return;
            }
            // Going back past page 0 lands on page 0 of the previous topic, not its last page.
            // Topic 0 stays put.
            barIndex--;
            pageOffset = 0;
            if (barIndex < 0) {
                barIndex = 0;
                return;
            }
        } else if ((keyState & 0x8000) != 0) // back to the sub menu
        {
            // gameMode 3 allows one row fewer.
            maxCursor = 6 - (gameMode == 3 ? 1 : 0);
            menuRow = 0;
            minCursor = 0;
            highlightPulsing = true;
            setMenuScreen(2);
            setSoftKeys(1, 0);
        }
    }
    private static void handleHelpMenuSelect()    // submenu selection
    {
        if ((keyState & 0x14020) != 0) {
            switch (menuRow) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Row 0 opens topic 0 with paging across all five topics. Rows 1 to 5 open
                    // topic menuRow - 1 alone.
                    if (menuRow == 0) {
                        barIndex = 0;
                        allTopics = true;
                    } else {
                        barIndex = menuRow - 1;
                        allTopics = false;
                    }
                    setSoftKeys(1, -1);
                    highlightPulsing = false;
                    pageOffset = 0;
                    setMenuScreen(9);
                    break;
                case 6:
                    skipTutorial = false;
                    tutorialFromHelp = true;
                    // From here on, saveRecords stops writing and still returns true for as long
                    // as tutorialActive stays set.
                    tutorialActive = true;
                    stopMusic();
                    playMusic(6);
                    setGameState(3);
                    setSoftKeys(-1, -1);
                    break;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // lastKeyTime is refreshed on every press, even when keysLocked makes the key ignored.
        lastKeyTime = System.currentTimeMillis();
        int key;

        if (keysLocked) {
            return;
        }
        // Negative key codes are folded to positive before mapping.
        key = keyCodeToMask(Math.abs(keyCode));
        if (pushKey(key, false) != 0) {
            // lastKey keeps only masks within 0x3df and stores -1 for anything else.
            if ((key & 0x3df) != 0) {
                lastKey = key;
            } else {
                lastKey = -1;
            }
            // Handled on the next updateMenuInput, which calls checkCheatCode first.
            cheatKeyPending = true;
        }
    }
	public final void keyRepeated(int keyCode) {}

	public final void keyReleased(int keyCode) {}

	/**
	 * Passing false locks input, and pollKey returns 0 until a later call passes true. Both cases
	 * empty the queue and clear held keys.
	 */
	private static void resetKeyState(boolean unlock) {
		keysLocked = !unlock;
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
		int keyMask = 0;
		// Nothing is taken from the queue while input is locked, so keys pushed in the meantime
		// wait there.
		if(!keysLocked && keyQueueSize > 0) {
			keyMask = keyQueue[0];
			System.arraycopy(keyQueue, 1, keyQueue, 0, --keyQueueSize);
		}
		return keyMask;
	}
	private static int pushKey(int keyMask, boolean overwrite) {

		// An overwrite empties the queue and stores this key alone, even a 0. Otherwise a 0 code,
		// or any key beyond the third queued one, is dropped and 0 is returned.
		if (overwrite) {
			keyQueueSize = 0;
		} else if (keyQueueSize >= 3)
			return 0;
		else if(keyMask == 0)
			return 0;
		keyQueue[keyQueueSize++] = keyMask;
		return keyMask;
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
			DataInputStream is = new DataInputStream("".getClass().getResourceAsStream(path));
			resourceOffsetCount = is.read() & 255;
			resourceOffsetCount += (is.read() & 255) << 8;
			resourceOffsets = new int[resourceOffsetCount];
			for (int i = 0; i < resourceOffsetCount; i++) {
				resourceOffsets[i] = is.read() & 255;
				resourceOffsets[i] += (is.read() & 255) << 8;
				resourceOffsets[i] += (is.read() & 255) << 16;
				resourceOffsets[i] += (is.read() & 255) << 24;
			}
			resourceEntries = new byte[resourceOffsetCount][];
			for (int i = 0; i < resourceOffsetCount - 1; i++) {
				int len;
				if ((len = resourceOffsets[i + 1] - resourceOffsets[i]) > 0)
				{
					resourceEntries[i] = new byte[len];
					is.readFully(resourceEntries[i]);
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
		resourceOffsets = null;
		resourceEntries = null;
		resourceOffsetCount = 0;
	}

	private static byte[] getResourceBytes(int index) {
		// Valid indices run from 0 to resourceOffsetCount-2, because the last offset is the end marker. Empty
		// entries and out-of-range indices both return null.
		if (index < 0 || index >= resourceOffsetCount - 1)
			return null;

		if (resourceOffsets[index + 1] - resourceOffsets[index] == 0)
			return null;

		return resourceEntries[index];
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
				stringEnds = new short[(offsets[0] & 0xff) | ((offsets[1] & 0xff) << 8)];
				for (int i = 0; i < stringEnds.length; i++) {
					stringEnds[i] = (short)((offsets[i * 2 + 2] & 0xff) + ((offsets[i * 2 + 3] & 0xff) << 8));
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
		stringEnds = new short[count];
		int idx = 0;
		for (int i = 0; i < stringData.length; i++) {
			if (stringData[i] == 0)
				stringEnds[idx++] = (short)(i + 1);
		}
	}
	
	public final static String getString(int index) {
		if (stringData == null)
			return "";

		if (index < 0 || index >= stringEnds.length)
			return "";
		// Each entry ends just past its terminator, which is where the next entry starts, and the
		// length leaves out the terminator. With data "ab\0c\0" the ends are 3 and 5, so index 0
		// gives start 0, length 2, and index 1 gives start 3, length 1. Masking with 0xffff reads
		// offsets up to 65535 as unsigned.
		int start = index == 0 ? 0 : stringEnds[index - 1] & 0xffff;

		int len;
		if ((len = (stringEnds[index] & 0xffff) - start - 1) == 0)
			return "";
		return new String(stringData, start, len);
	}

	private static void pushClip() {
		// The stack holds 20 saved rectangles, and a depth of -1 means empty. When it is full, the
		// oldest entry is shifted out so the newest push still fits.
		if (clipStackDepth == 19) {
			for (int i = 0; i < 19; i++) {
				System.arraycopy(clipStack[i + 1], 0, clipStack[i], 0, 6);
			}
			clipStackDepth--;
		}
		// This saves only the stored rectangle; the graphics clip is left as it is.
		System.arraycopy(currentClip, 0, clipStack[clipStackDepth + 1], 0, 6);
		clipStackDepth++;
	}
	
	private static void popClip() {
		// Popping an empty stack does nothing, so both currentClip and the graphics clip stay
		// unchanged.
		if (clipStackDepth < 0)
			return;

		System.arraycopy(clipStack[clipStackDepth], 0, currentClip, 0, 6);
		clipStackDepth--;
		screenGraphics.setClip(currentClip[0], currentClip[1], currentClip[4], currentClip[5]);
	}
	
	private static void setClipRect(int x, int y, int width, int height) {
		// Rectangles are cut to the 130x130 screen; for example, x=100 with width 50 becomes width
		// 30. A rectangle wholly off screen, or with no area, zeroes currentClip and leaves the
		// graphics clip as it was.
		if (x >= 130 || y >= 130)
		{
			for (int i = 0; i < currentClip.length; i++)
				currentClip[i] = 0;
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
			for (int i = 0; i < currentClip.length; i++)
				currentClip[i] = 0;
			return;
		}
		// currentClip layout is x, y, right, bottom, width, height, and pushClip and popClip copy all
		// six values.
		currentClip[4] = width;
		currentClip[5] = height;
		currentClip[0] = x;
		currentClip[1] = y;
		currentClip[2] = x + width;
		currentClip[3] = y + height;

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

		// These states, like sub-state 5, set keyGuardActive and restart the keyGuardStart timer.
		if (state == 9 || state == 7 || state == 8) {
			keyGuardActive = true;
			keyGuardStart = System.currentTimeMillis();
		}
		currentState = state;
		stateFrames = 0;
		needsRedraw = true;
	}
	
	
	private static void setSubState(int subState) {
		
		if(subState == 5)
		{
			keyGuardActive = true;
			keyGuardStart = System.currentTimeMillis();
		}
		currentSubState = subState;
		subStateFrames = 0;
	}
	
	private static void setPhase(int p) {

		currentPhase = p;
		accelX = 0;
	}
	// Collects four entries and checks them against the cheat code table
	private static boolean checkCheatCode()
	{
	
		
			// An entry of -1 discards any partly entered sequence.
			if(lastKey == -1)
			{
				for(int i=0; i< 4; i++)
					cheatKeys[i] = -1;
				
				return false;
			}
			
			// Each call stores lastKey in the first free slot, and the table is checked only once
			// all four slots are filled.
			for(int i=0;i< 4;i++)
			{
				if(cheatKeys[i] == -1)
				{
					cheatKeys[i] = lastKey;
					
					if(i == 4 -1)
					{
						boolean codeMatched = false;
						
						for(int j=0; j< 6; j++)
						{
						
							// Row 4 is the only code accepted while gameMode is 2.
							if(cheatKeys[0] == getCell(GameConstants.CHEAT_CODES, j, 0, 4) && cheatKeys[1] == getCell(GameConstants.CHEAT_CODES, j, 1, 4)
									&& cheatKeys[2] == getCell(GameConstants.CHEAT_CODES, j, 2, 4) && cheatKeys[3] == getCell(GameConstants.CHEAT_CODES, j, 3, 4)
									&& (j == 4 || gameMode != 2))
							{
								switch(j)
								{
									case 0:
										for(int k=0; k< 4; k++)
										{
											players[humanSeat].addChips(players[k].chips);
											players[k].chips = 0;
										}
										setSubState(1);
										codeMatched = true;
										break;
										
									case 1:
										for(int k=0; k< 4; k++)
											players[k].autoPlay = true;
										setSubState(5);
										codeMatched = true;
										break;
										
									case 2:
										players[humanSeat].chips = 0;
										setSubState(1);
										codeMatched = true;
										break;
										
									case 3:
										// This code only toggles showAllCards and leaves codeMatched
										// false, so the method returns false for it.
										showAllCards = !showAllCards;
										if(!showAllCards)
											needsRedraw = true;
										break;
										
									case 4:
										setGameState(15);
										codeMatched = true;
										break;
										
									case 5:
										// Unlike code 0, this moves only the stakes of seats 0 to
										// 2.
										for(int k=0; k< 3; k++)
										{
											players[humanSeat].addChips(players[k].chips);
											players[k].chips = 0;
										}
										setSubState(1);
										codeMatched = true;
										break;
										
								}
								
								
								break;
							}
							
							
						}
						
											
						// The buffer is cleared after every fourth entry, whether it matched or
						// not.
						for(int k=0; k< 4; k++)
							cheatKeys[k] = -1;
						
						return codeMatched;
					}
					
					break;
				}
				
			}
			
			
			return false;
		}
		
	
	private static void startTableLoad() {

		
		
		menuCounter = 0;
		// This restarts runTableLoadStep from its first step.
		stepIndex = 0;
		accelX = 1;
		needsRedraw = true;
		// The balance is saved here, and step 16 puts it back when the game continues outside
		// gameType 3.
		savedBalance = currentPlayer.bankBalance;
	}
	// Every seat's screen slot, its position relative to the human seat that the drawers read,
	// is set again once all seats are in (load step 3), for seats put in by other code too.
	private static void refreshScreenSlots() {
		for (int i = 0; i < playerCount; i++)
			players[i].setScreenSlot(humanSeat, i);
	}

	// Runs one loading step per call
	private static void runTableLoadStep() {
		// Each call runs a single step and then advances stepIndex, even for steps that skip their
		// work.
		switch(stepIndex)
		{
		case 0:
			// Key input stays locked until step 16 unlocks it.
			resetKeyState(false);
			
			setSoftKeys(-1, -1);
			stateFrames = 1;
			break;
		case 1:
			tickCount = 0;
			
			dealtStreet = -1;
			warningShown = false;
			highlightActive = false;
			skippingHand = fullRedrawPending = false;

			activeIndex = activeSide = 0;
			lastRaiserSeat = -1;
			actionType = actionMenuType = 0;
			headsUpOfferChance = 50;

			for(int i=0; i < playerCount -1; i++)
			{
				callChances[i] = 600;
				willCall[i] = false;
			}

			boostActive = blinkText = inactive = false;
			roundCounter = 0;
			actionColumn = 1;
			cycleStartTime = 0;
			cycleIndex = 0; 
			betStep = 0;
			holdStartTime = 0;
			paused = thinkingShown = false;
			thinkingStartTime = 0;
			timerExpired = false;
			introSlideSpeed = 16;
			introElapsed = 0;
			introPos[0] = 130;
			introPos[1] = 65;

			animStep  = 0;
			animDirection = true;
			pendingIndex = -1;
			pendingElapsed = 0;
			payoutTotal = 0;
			potChips = 0;

			showAllCards = false;
			for(int i=0; i< 4; i++)
				cheatKeys[i] = -1;
			
			break;

			
	
		// The computer players
		case 2:
						
			if(gameMode != 3)
				break;
			// The human sits at index 4, after the four computer seats filled below.
			humanSeat = 3 + 1;
			for(int i = 0;i < 3 + 1; i++)
			{
				if(players[i] != null)
					continue;

				int characterId;
				// With tutorialActive, characters come from row 0 of SEAT_CHARACTERS; in gameType 3 they
				// come from the row for the level modulo 7. Otherwise each seat takes the first
				// unlocked character not yet used, so every character is used before any repeats.
				if(tutorialActive)
				{
					characterId = getCell(GameConstants.SEAT_CHARACTERS, 0, i, 4);
				}
				else if (gameType != 3)
				{
					if(headsUp && i == 0)
					{
						characterId = -1;
						for(int j=0; j < 7; j++)
						{
							if(currentPlayer.unlockedCharacters[j] && !currentPlayer.usedHeadsUpCharacters[j])
							{
								currentPlayer.usedHeadsUpCharacters[j] = true;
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
							while(!currentPlayer.unlockedCharacters[characterId]);
						}

						opponentSeat = i;
					}
					else if (i == 0 || i == 3)
					{
						characterId = -1;
						for(int j=0; j < 3; j++)
						{
							if(currentPlayer.unlockedCharacters[GameConstants.END_SEAT_CHARACTERS[j]] && !currentPlayer.usedCharacters[GameConstants.END_SEAT_CHARACTERS[j]])
							{
								currentPlayer.usedCharacters[GameConstants.END_SEAT_CHARACTERS[j]] = true;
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
							while(!currentPlayer.unlockedCharacters[characterId]  || (i != 0 && players[0].characterIndex == characterId));
						}

					}
					else
					{
						characterId = -1;
						for(int j=0; j < 4; j++)
						{
							if(currentPlayer.unlockedCharacters[GameConstants.MIDDLE_SEAT_CHARACTERS[j]] && !currentPlayer.usedCharacters[GameConstants.MIDDLE_SEAT_CHARACTERS[j]])
							{
								currentPlayer.usedCharacters[GameConstants.MIDDLE_SEAT_CHARACTERS[j]] = true;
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
							while(!currentPlayer.unlockedCharacters[characterId] ||
									(i !=1 && players[1].characterIndex == characterId));
						}

					}

				}
				else
				{
					characterId = getCell(GameConstants.SEAT_CHARACTERS, currentPlayer.careerLevel % 7, i, 4);
				}


				addPlayer(new Player("", GameConstants.CHARACTER_START_LEVELS[characterId], true));
				players[i].characterIndex = characterId;
				
				players[i].name = getString(GameConstants.CHARACTER_NAME_STRINGS[characterId]);
				players[i].description = getString(GameConstants.CHARACTER_DESCRIPTION_STRINGS[characterId]);
				int style = Math.abs(random.nextInt()) % GameConstants.BUST_REMARK_COUNTS[characterId];
				players[i].bustRemarkId = getCell(GameConstants.BUST_REMARKS, characterId, style, 5);

				players[i].hasLeftTable = false;
				players[i].isBusted = false;


				players[i].chips = gameType == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.careerLevel] : 500;
				players[i].setScreenSlot(humanSeat, i);


			}

			break;

		// The human seat and the stakes
		case 3:
		{
			int stake = 0;
			if(gameMode == 3)
			{
				if(players[humanSeat] ==  null)
					addPlayer(currentPlayer);

				players[humanSeat].hasLeftTable = false;
				players[humanSeat].isBusted = false;
				players[humanSeat].setScreenSlot(humanSeat, humanSeat);

				if(gameType == 3 && savedGameExists)
				{
					loadRecords(true);
					selectedIndex = currentPlayer.careerLevel;
					if(savedHeadsUp)
						headsUp = true;
				}

				stake = gameType == 3  ? GameConstants.LEVEL_STAKES[currentPlayer.careerLevel % 7] : 500;

				players[humanSeat].chips = stake;

				// The stake is taken from the balance, which is floored at 0. For example, a
				// balance of 300 and a stake of 500 leave the balance at 0 while the stake stays
				// 500.
				if(players[humanSeat].bankBalance > stake)
					players[humanSeat].bankBalance -= stake;
				else
					players[humanSeat].bankBalance = 0;

				players[humanSeat].handBet = 0;

				if(tutorialActive)
					players[humanSeat].winPercent = 0;

				if(gameType == 3 && savedGameExists)
				{
					loadRecords(true);
					selectedIndex = currentPlayer.careerLevel;
					if(savedHeadsUp)
						headsUp = true;
				}


				// When headsUp, no seat is prepared for the round, and every seat except 0 sits out
				// with no stake.
				for(int i = 0;i < 3 + 1; i++)
				{
					if(!headsUp)
					{
						players[i].reset();
					}
					else if(headsUp && i != 0)
					{
						players[i].hasLeftTable = true;
						players[i].chips = 0;
					}
				}
			}


			// Outside gameMode 3 the stake stays 0, so all winThresholds are 0.
			for(int i=0;i<3;i++)
				winThresholds[i] = stake / GameConstants.WIN_SIZE_DIVISORS[i];

			refreshScreenSlots();

			break;
		}
				
		// The table's pack
		case 4:
			
			// Steps 5 to 7 read their indices from whichever pack this loads.
			if(headsUp)
				loadResources("/3");
			else
				loadResources("/2");
			
			break;
		// The club panel or the table markers
		case 5:
			if(headsUp)
			{
				clubPanelSprite = new Sprite();
				clubPanelSprite.load(getResourceBytes(0),0);
				clubPanelSprite.createFrames(0, 0, -1, -1, 0);
			}
			else
			{
				tableMarkerSprite = new Sprite();
				tableMarkerSprite.load(getResourceBytes(3),0);
				tableMarkerSprite.createFrames(0, 0, -1, -1, 0);
			}
			
			break;
			
		case 6:

			// When headsUp, only seat 0 gets a portrait and a cursor panel.
			for(int i=0;i< 4 && (!headsUp || i == 0);i++)
			{
				playerSprites[i] = new Sprite();
				int resourceId = headsUp ? GameConstants.CLUB_PORTRAIT_RESOURCES[players[i].characterIndex] :
					GameConstants.PORTRAIT_RESOURCES[players[i].characterIndex];
				
				playerSprites[i].load(getResourceBytes(resourceId), 0);
				playerSprites[i].createFrames(0, 0, -1, -1, 0);
				
				if(headsUp)
					portraitAnimations[i] = new AnimationTrack(playerSprites[i]);
			}
			break;

			
		case 7:
		{
			if(headsUp)
			{
				clubTableSprite = new Sprite();
				clubTableSprite.load(getResourceBytes(1), 0);
				clubTableSprite.createFrames(0, 0, -1, -1, 0);
				
				clubPileSprite = new Sprite();
				clubPileSprite.load(getResourceBytes(2), 0);
				break;
			}
			int resourceId;
			if (gameType != 3) {
				boardIndex = -1;
				for(int i=0; i<3; i++)
				{
					if(currentPlayer.unlockedTables[i] && !currentPlayer.usedTables[i])
					{
						currentPlayer.usedTables[i] = true;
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
					while (!currentPlayer.unlockedTables[boardIndex]);
				}


				resourceId = GameConstants.TABLE_IMAGE_RESOURCES[boardIndex];
			}
			else
			{
				resourceId = GameConstants.LEVEL_TABLE_IMAGE_RESOURCES[currentPlayer.careerLevel];
			}
			
			tableImage = Image.createImage(getResourceBytes(resourceId), 0,
					getResourceBytes(resourceId).length);
			break;
		}
		case 8:
			if(!headsUp)
				break;
			// From here on both modes read pack "/2", so the indices in steps 9 to 13 refer to it.
			clearResources();
			loadResources("/2");
			break;
		case 9:
			chipPileSprite = new Sprite();
			chipPileSprite.load(getResourceBytes(1), 0);
			chipPileSprite.createFrames(0, 0, -1, -1, 0);
			break;
			
		case 10:
			deckSprite = new Sprite();
			deckSprite.load(getResourceBytes(0),0);
			deckSprite.createFrames(-1, 0, -1, -1, 0);

			break;
		case 11: 
			
			boardDealAnim = new AnimationTrack(deckSprite);
			break;
			
		case 12:
			
			suitSprite = new Sprite();
			suitSprite.load(getResourceBytes(12), 0);
			suitSprite.createFrames(-1, 0, -1, -1, 0);
			break;
		case 13:
			
			rankSprite = new Sprite();
			rankSprite.load(getResourceBytes(13), 0);
			rankSprite.createFrames(-1, 0, -1, -1, 0);
			
			break;

		case 14:
			
			if (!headsUp) {
				labelRenderer = new Sprite();

				int resourceId = GameConstants.LEVEL_LABEL_RESOURCES[currentPlayer.careerLevel % 7];
				if (gameType != 3)
					resourceId = GameConstants.TABLE_LABEL_RESOURCES[boardIndex];

				labelRenderer.load(getResourceBytes(resourceId), 0);
			}

			// Step 15 reloads "/2" only when not headsUp.
			clearResources();
			break;

			
		case 15:
			
			if (!headsUp) {
				loadResources("/2");

				for(int i=0;i< 4;i++)
				{
					int k = i;

					// In gameMode 3 the avatar follows the seat's character rather than the seat
					// number.
					if(gameMode == 3)
						k = players[i].characterIndex;

					avatarSprites[i] = new Sprite();
					avatarSprites[i].load(getResourceBytes(GameConstants.AVATAR_RESOURCES[k]),0);
					avatarSprites[i].createFrames(-1, 0, -1, -1, 0);
					actionBars[i] = new AnimationTrack(avatarSprites[i]);

				}
				
				avatarSprites[4] = new Sprite();
				avatarSprites[4].load(getResourceBytes(21),0);
				avatarSprites[4].createFrames(-1, 0, -1, -1, 0);

				introFigureSprite = new Sprite();
				introFigureSprite.load(getResourceBytes(4), 0);
				introFigureSprite.createFrames(0, 0, -1, -1, 0);

				clearResources();
			}


				subStateFrames = 0;
				stateFrames    = 0;
				needsRedraw = false;

			break;
		case 16:
			
			actionType = 0;

			if (!skipTutorial) {
				// Restore the balance saved in startTableLoad
				if (gameType != 3)
					currentPlayer.bankBalance = savedBalance;

				setState(4);

				tutorialSetupPending = true;
				tutorialActive = true;
				tutorialStep = 0;

				// Continuing gives every seat a fresh stake of 500.
				for (int i = 0; i < playerCount; i++) {
					players[i].chips = 500;
				}
				
			} else {
				if (gameType != 3) {
					setState(14);
				} else {
					if (headsUp) {
						if (bossIntroPending)
							setState(10);
						else
							setState(2);
					} else {

						if (currentPlayer.careerIntroPending) {
							setState(5);
							currentPlayer.careerIntroPending = false;
						} else if (!savedGameExists) {
							setState(6);
						} else
							setState(2);
					}
				}
			}

			setSubState(1);

			actionColumn = 1;
			hudSprite.paletteIndex = 0;
			// stepIndex is left at 1 after this step, because the increment below still runs.
			stepIndex = 0;
			firstHandPending = true;
			

			playMusic(7);
			clearResources();
			setSoftKeys(-1, -1);
			
			// This unlocks the key input that was locked in step 0.
			resetKeyState(true);
			break;
		
			
		}
		
		stepIndex++;
	}

	private static Graphics bufferGraphics = null;
	private static Graphics g;
	private static Sprite labelRenderer;
	private static int savedBalance;
	private static int tickLimit;
	private static int roundCount;
	private static int keyHeld;
	private static int keyQueue[] = new int[3];
	private static int keyQueueSize;
	private static String resourcePath;
	private static int resourceOffsetCount;
	private static int resourceOffsets[];
	private static byte resourceEntries[][];
	private static byte[] stringData;
	private static short stringEnds[];
	private static boolean bossIntroPending;
	private static long keyGuardStart;
	private static boolean keyGuardActive;
	private static int opponentSeat;
	private static boolean firstHandPending;
	private static boolean boostActive;
	private static boolean blinkText;
	private static boolean inactive;
	private static boolean skippingHand;
	private static boolean fullRedrawPending;
	private static long cycleStartTime;
	private static int cycleIndex;
	private static boolean highlightActive;
	private static boolean warningShown;
	private static int actionMenuType;
	private static int activeIndex;
	private static int activeSide;
	private static int lastRaiserSeat;
	private static int actionColumn;
	private static int actionType;
	private static int betStep;
	private static long holdStartTime;
	private static int subStateFrames;
	private static int stateFrames;
	private static Image tableImage;
	private static Sprite clubPanelSprite;
	private static Sprite tableMarkerSprite;
	private static Sprite suitSprite;
	private static Sprite clubTableSprite;
	private static Sprite introFigureSprite;
	private static AnimationTrack boardDealAnim;
	private static int roundCounter;
	private static short headsUpOfferChance;
	private static boolean tutorialSetupPending;
	public static boolean paused;
	private static boolean thinkingShown;
	private static long thinkingStartTime;
	private static boolean timerExpired;
	private static int introSlideSpeed;
	private static long introElapsed;
	private static int[] introPos = new int[2];
	private static long pendingElapsed;
	private static int menuCounter;
	private static int currentPhase;
	private static int accelX;
	private static boolean showAllCards;
	private static int[] cheatKeys = new int[4];
	private static int boardIndex;
	private static int dealtStreet;
	private static int messageColor;
	private static byte playerCount;
	private static int payoutTotal;
	private static int potChips;
    private static int[] drawPos = new int[2];
    private static int offsetX;
    private static int offsetY;
    private static int keyRepeatDelay;
    private static int stateArgument;
    private static int stateTimer;
    private static boolean offerIsCharacter;
    private static boolean awaitingConfirm;
    private static boolean turnSetupPending;
    private static long stepStartTime;
    private static boolean keyPromptShown;
    private static boolean scriptRunning;
    private static long scriptTickTime;
    private static int scriptStep;
    private static int bubbleColorIndex;
    private static int highlightIndex;
    private static int highlightCount;
    private static int selectedCount;
    private static int fieldIndex;
    private static boolean inSubMenu;
    private static int statsPage;
    private static int delayFrames;
    private static int delayCounter;
    private static int bonusTimer;
    private static boolean pauseOverlay;
    private static int bonusLevel;
    private static int returnState;
    private static long idleRemarkStart;
    private static int idleRemarkIndex;
    private static int musicTrack;
    private static int effectTimer;
    private static boolean dropStickyMessage;

    private static void updateGame() {
        // While shownState is 3 and the requested state is 1, the delay and switch are skipped.
        // State 3 keeps running handlePauseMenuKeys until another state is requested.
        if (currentState != 1 || shownState != 3) {
            if (shownState == 2 || shownState == 4) {
                // Effects keep updating during the hold while the shown state is 2 or 4.
                updateMessage();
            }
            // hold the current state for a few frames before switching to the requested one
            if (delayCounter <= delayFrames) {
                delayCounter++;
                return;
            }
            // stateFrames grows by one on every frame past the delay. The handlers below do their
            // one-off entry work when it equals 1.
            stateFrames++;
            // Once delayCounter passes delayFrames, this runs on every frame. In state 2 it also
            // overwrites shownSubState from currentSubState each frame, so a sub-state assigned
            // directly, without currentSubState, lasts only one frame.
            shownState = currentState;
            if (shownState == 2) {
                subStateFrames++;
                shownSubState = currentSubState;
            }
        }
        // shownState values outside 1 to 14 do nothing.
        switch (shownState) {
            case 1: runTableLoadStep(); break;
            case 2: updatePlaying(); break;
            case 3: handlePauseMenuKeys(); break;
            case 4: updateTutorial(); break;
            case 5: updateCareerIntro(); break;
            case 6: updateLevelIntro(); break;
            case 7: updateTableWon(); break;
            case 8: updateNotice(); break;
            case 9: updateBusted(); break;
            case 10: updateBossIntro(); break;
            case 11: updateChampion(); break;
            case 12: updateBossGallery(); break;
            case 13: updateUnlockOffer(); break;
            case 14: updateUnlockList(); break;
            default:
                break;
        }
    }

    private static void updatePlaying() {
        // While the pause menu is drawn over the table, all four action bars are disabled and
        // handlePauseMenuKeys runs before the normal play update.
        if (pauseOverlay) {
            for (int i = 0; i < 4; i++) {
                actionBars[i].active = false;
            }
            handlePauseMenuKeys();
        }
        // cheatKeyPending is consumed once. When checkCheatCode returns true, the rest of this
        // frame is skipped.
        if (cheatKeyPending) {
            cheatKeyPending = false;
            if (checkCheatCode()) {
                return;
            }
        }
        // Every 200 ms the message steps through CYCLE_TEXT_IDS[0..3] and wraps from 3 to 0, so
        // that table needs at least four entries.
        if (skippingHand && System.currentTimeMillis() - cycleStartTime > 200L) {
            setMessage(getString(CYCLE_TEXT_IDS[cycleIndex]), true, true);
            cycleIndex = cycleIndex == 3 ? 0 : cycleIndex + 1;
            cycleStartTime = System.currentTimeMillis();
        }
        if (keyGuardActive) {
            if (keyGuardStart + 1500L > System.currentTimeMillis()) {
                // For 1500 ms after keyGuardStart, every key bit except 65536 is dropped. Only
                // the key that opens state 3 at the end of this method gets through.
                keyState &= 65536;
            } else {
                keyGuardActive = false;
            }
        }
        // -65537 is ~65536, meaning any key except bit 65536, so this cannot fire during the flash
        // window above. Such a key hides the bars and pot animation and shows cycle text 0. It only
        // does so while the current player's slot is active and the sub-state is not 1, 2, 5, 8 or
        // 10.
        if (players[humanSeat].hasFolded && shownSubState != 5 && shownSubState != 1 && shownSubState != 2 && shownSubState != 8 && shownSubState != 10 && (keyState & -65537) != 0) {
            skippingHand = true;
            setMessage(getString(CYCLE_TEXT_IDS[0]), true, true);
            boardDealAnim.active = false;
            potAnimation.active = false;
            for (int i = 0; i < 4; i++) {
                actionBars[i].active = false;
            }
            fullRedrawPending = true;
            cycleStartTime = System.currentTimeMillis();
        }
        if (headsUp && activeIndex == humanSeat && shownSubState != 5 && shownSubState != 14) {
            // Any key restarts the 6 s idle clock, hides the hint panel and marks the hint index
            // for a new random pick.
            if (keyState != 0) {
                idleRemarkStart = System.currentTimeMillis();
                portraitAnimations[opponentSeat].active = false;
                idleRemarkIndex = -1;
            }
            if (System.currentTimeMillis() - idleRemarkStart >= 6000L && !portraitAnimations[opponentSeat].active && !awaitingConfirm) {
                if (idleRemarkIndex == -1) {
                    // Math.abs(Integer.MIN_VALUE) stays negative, but the mask still gives 0 or 1
                    // because that value is even. The pick is kept until a key sets idleRemarkIndex
                    // back to -1.
                    idleRemarkIndex = Math.abs(random.nextInt()) & 1;
                }
                drawPos[0] = 37;
                drawPos[1] = 10;
                portraitAnimations[opponentSeat].start(GameConstants.IDLE_REMARK_ANIMS[idleRemarkIndex], drawPos);
                idleRemarkStart = System.currentTimeMillis();
            }
        } else {
            // Outside the player's own compact-layout turn the clock is held at now. The 6 s count
            // starts only once that turn begins.
            idleRemarkStart = System.currentTimeMillis();
        }
        // Sub-states 9, 12 and 13, and any other unlisted value, do no per-frame work here.
        switch (shownSubState) {
            case 1: resolveRound(); break;
            // A new hand: dealStreet's guard is cleared, so a hand that ended in street 1 does not
            // block the next deal.
            case 2: dealtStreet = -1; startNewRound(); break;
            case 3: updateStreetStart(); break;
            case 4: updateBettingTurn(); break;
            case 5: updateResults(); break;
            case 6: applySeatAction(activeIndex); break;
            case 7: updateIntroTransition(); break;
            case 8: handleRoundEnd(); break;
            case 10: countDownWinnings(); break;
            case 11: runSetupStep(); break;
            case 14: updateHandNameBanner(); break;
            case 15: updateBustDisplay(); break;
        }
        // This is checked after the sub-state handler, so this frame's sub-state work has already
        // run. returnState is 2 here; the results and menu handlers open the same state with 4 and
        // 7.
        if ((keyState & 65536) != 0) {
            setState(3);
            returnState = 2;
            inSubMenu = false;
            cancelled = true;
            frameCounter = -1;
            setFieldIndex(0);
            setSoftKeys(1, 0);
            skipSoftKeys = true;
        }
    }

    /**
     * Step ids are tutorialStep + 499, so tutorialStep 12 is step 511. tutorialStep 25 is the last step,
     * and a key press on it ends this sequence.
     */
    private static void updateTutorial() {
        // tutorialSetupPending uses up one frame: all five players are reactivated and nothing else runs
        // until the next frame.
        if (tutorialSetupPending) {
            tutorialSetupPending = false;
            for (int i = 0; i < 5; i++) {
                players[i].hasFolded = true;
            }
            return;
        }
        if ((keyState & 65536) != 0) {
            setState(3);
            inSubMenu = false;
            cancelled = true;
            frameCounter = -1;
            // The clip is set to 0, 0, 130, 130 before state 3 opens from here.
            setClipRect(0, 0, 130, 130);
            setFieldIndex(0);
            returnState = 4;
            return;
        }
        // Text 333 is shown on every frame up to and including tutorialStep 25, while the step logic
        // below stops at 24.
        if (tutorialStep < 26) {
            setMessage(getString(333), true, false);
        }
        // The per-step setup switch runs on every frame of a step, so each case must be
        // repeatable. The streetBet cases act only when the value is still below the target.
        if (tutorialStep < 25) {
            // tutorialStep + 499 is the id of the current tutorial step
            switch (tutorialStep + 499) {
                case 503:
                    players[1].hasFolded = false;
                    break;
                case 504:
                    players[2].hasFolded = false;
                    players[3].hasFolded = false;
                    break;
                case 505:
                    if (players[2].streetBet < 10) {
                        players[2].streetBet = 10;
                        players[2].addChips(-10);
                    }
                    break;
                case 506:
                    if (players[3].streetBet < 20) {
                        players[3].streetBet = 20;
                        players[3].addChips(-20);
                    }
                    break;
                case 509:
                    players[humanSeat].hasFolded = false;
                    break;
                case 522:
                    tutorialPot = 0;
                    break;
                default:
                    break;
            }
            // Scripted steps (511, 512 and 516 to 519) advance one move every 500 ms while
            // scriptRunning is set. scriptStep is the position in the script. Branches that call
            // setSubState(6) leave scriptStep unchanged here. Ending branches show text 333, set
            // keyPromptShown and clear scriptRunning, which stops both this script and the 6 s check below.
            if (scriptRunning && System.currentTimeMillis() - scriptTickTime >= 500L) {
                if (tutorialStep + 499 == 511) {
                    // Worked run for step 511 starting from actionMenuType 3 and actionColumn 1: actionColumn
                    // goes 1, 2, 0. Then players[4].betAmount becomes 20, actionMenuType 5 and actionColumn 1. Then actionColumn
                    // goes to 0, and players[4].betAmount rises to 30, then 40. Then actionColumn becomes 1 with scriptStep
                    // 1, and the next tick plays the scriptStep == 1 move.
                    if (actionMenuType == 3) {
                        if (actionColumn == 1) {
                            actionColumn = 2;
                        } else if (actionColumn == 2) {
                            actionColumn = 0;
                        } else if (actionColumn == 0) {
                            players[4].betAmount = 20;
                            actionMenuType = 5;
                            actionColumn = 1;
                        }
                    } else if (actionMenuType == 5) {
                        if (actionColumn == 1) {
                            if (players[4].betAmount == 20) {
                                actionColumn = 0;
                            } else if (scriptStep == 1) {
                                tutorialPot += 40;
                                players[humanSeat].streetBet = 40;
                                players[humanSeat].addChips(-40);
                                players[0].hasFolded = false;
                                activeIndex = 0;
                                activeSide = 0;
                                drawPos[0] = GameConstants.ACTION_ANIM_X[0];
                                drawPos[1] = GameConstants.ACTION_ANIM_Y[0];
                                actionBars[0].start(2, drawPos);
                                actionType = 4;
                                setState(2);
                                setSubState(6);
                                needsRedraw = true;
                            } else if (scriptStep == 2) {
                                tutorialPot += 40;
                                players[0].streetBet = 40;
                                players[0].addChips(-40);
                                players[1].hasFolded = true;
                                activeIndex = 1;
                                activeSide = 1;
                                drawPos[0] = GameConstants.ACTION_ANIM_X[1];
                                drawPos[1] = GameConstants.ACTION_ANIM_Y[1];
                                actionBars[1].start(0, drawPos);
                                actionType = 1;
                                setState(2);
                                setSubState(6);
                                needsRedraw = true;
                            } else {
                                setMessage(getString(333), true, false);
                                keyPromptShown = true;
                                scriptRunning = false;
                            }
                        } else if (actionColumn == 0) {
                            if (players[4].betAmount == 20) {
                                players[4].betAmount += 10;
                            } else if (players[4].betAmount == 30) {
                                players[4].betAmount += 10;
                            } else if (players[4].betAmount == 40) {
                                actionColumn = 1;
                                scriptStep = 1;
                            }
                        }
                    }
                } else if (tutorialStep + 499 == 512) {
                    if (scriptStep == 0) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[2];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[2];
                        actionBars[2].start(2, drawPos);
                        actionType = 4;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (scriptStep == 1) {
                        tutorialPot += 30;
                        players[2].streetBet = 40;
                        players[2].addChips(-30);
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[3];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[3];
                        actionBars[3].start(2, drawPos);
                        actionType = 4;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else {
                        tutorialPot += 20;
                        players[3].streetBet = 40;
                        players[3].addChips(-20);
                        setMessage(getString(333), true, false);
                        keyPromptShown = true;
                        scriptRunning = false;
                    }
                } else if (tutorialStep + 499 == 516) {
                    if (scriptStep == 0) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[2];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[2];
                        actionBars[2].start(1, drawPos);
                        actionType = 3;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else {
                        setMessage(getString(333), true, false);
                        keyPromptShown = true;
                        scriptRunning = false;
                    }
                } else if (tutorialStep + 499 == 517) {
                    if (scriptStep == 0) {
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[3];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[3];
                        actionBars[3].start(2, drawPos);
                        actionType = 2;
                        activeIndex = 3;
                        players[activeIndex].betAmount = 80;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (scriptStep == 1) {
                        tutorialPot += 80;
                        players[3].streetBet = 80;
                        players[3].addChips(-80);
                        actionMenuType = 3;
                        actionColumn = 1;
                        scriptStep++;
                        needsRedraw = true;
                    } else if (scriptStep == 2) {
                        tutorialPot += 80;
                        players[humanSeat].streetBet = 80;
                        players[humanSeat].addChips(-80);
                        players[0].hasFolded = true;
                        activeIndex = 0;
                        activeSide = 0;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[0];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[0];
                        actionBars[0].start(0, drawPos);
                        actionType = 1;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (scriptStep == 3) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[2];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[2];
                        actionBars[2].start(2, drawPos);
                        actionType = 4;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else {
                        tutorialPot += 80;
                        players[2].streetBet = 80;
                        players[2].addChips(-80);
                        setMessage(getString(333), true, false);
                        keyPromptShown = true;
                        scriptRunning = false;
                    }
                } else if (tutorialStep + 499 == 518) {
                    if (scriptStep == 0) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[2];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[2];
                        actionBars[2].start(1, drawPos);
                        actionType = 3;
                        activeIndex = 2;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (scriptStep == 1) {
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[3];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[3];
                        actionBars[3].start(1, drawPos);
                        actionType = 3;
                        activeIndex = 3;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (scriptStep == 2) {
                        actionMenuType = 2;
                        actionColumn = 1;
                        scriptStep++;
                        needsRedraw = true;
                    } else {
                        tutorialPot += 80;
                        players[2].streetBet = 80;
                        players[2].addChips(-80);
                        setMessage(getString(333), true, false);
                        keyPromptShown = true;
                        scriptRunning = false;
                    }
                } else if (tutorialStep + 499 == 519) {
                    if (scriptStep == 0) {
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[2];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[2];
                        actionBars[2].start(1, drawPos);
                        actionType = 3;
                        activeIndex = 2;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (scriptStep == 1) {
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[3];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[3];
                        actionBars[3].start(2, drawPos);
                        actionType = 2;
                        players[3].betAmount = 100;
                        activeIndex = 3;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (scriptStep == 2) {
                        tutorialPot += 100;
                        players[3].streetBet = 100;
                        players[3].addChips(-100);
                        actionMenuType = 3;
                        actionColumn = 1;
                        scriptStep++;
                        needsRedraw = true;
                    } else if (scriptStep == 3) {
                        actionColumn = 0;
                        scriptStep++;
                        needsRedraw = true;
                    } else if (scriptStep == 4) {
                        actionMenuType = 5;
                        actionColumn = 1;
                        players[humanSeat].betAmount = 100;
                        scriptStep++;
                        needsRedraw = true;
                    } else if (scriptStep == 5) {
                        actionColumn = 0;
                        scriptStep++;
                        needsRedraw = true;
                    } else if (scriptStep == 6) {
                        actionColumn = 0;
                        players[humanSeat].betAmount = 250;
                        scriptStep++;
                        needsRedraw = true;
                    } else if (scriptStep == 7) {
                        tutorialPot += 250;
                        players[humanSeat].streetBet = 250;
                        players[humanSeat].addChips(-250);
                        activeIndex = 2;
                        activeSide = 2;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[2];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[2];
                        actionBars[2].start(0, drawPos);
                        actionType = 1;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else if (scriptStep == 8) {
                        players[2].hasFolded = true;
                        activeIndex = 3;
                        activeSide = 3;
                        drawPos[0] = GameConstants.ACTION_ANIM_X[3];
                        drawPos[1] = GameConstants.ACTION_ANIM_Y[3];
                        actionBars[3].start(2, drawPos);
                        actionType = 4;
                        activeIndex = 3;
                        setState(2);
                        setSubState(6);
                        needsRedraw = true;
                    } else {
                        tutorialPot += 150;
                        players[3].streetBet = 250;
                        players[3].addChips(-150);
                        setMessage(getString(333), true, false);
                        keyPromptShown = true;
                        scriptRunning = false;
                    }
                }
                scriptTickTime = System.currentTimeMillis();
            }
            // After 6000 ms on a step without keyPromptShown, step 522 switches to sub-state 5
            // (updateResults). Scripted steps start their script once by setting scriptRunning. Any
            // other step shows text 333 and sets keyPromptShown, so this fires only once per step.
            if (System.currentTimeMillis() - stepStartTime >= 6000L && !keyPromptShown) {
                if (tutorialStep + 499 == 522) {
                    setState(2);
                    setSubState(5);
                } else if (tutorialStep + 499 == 511 || tutorialStep + 499 == 512 || tutorialStep + 499 == 516 || tutorialStep + 499 == 517 || tutorialStep + 499 == 518 || tutorialStep + 499 == 519) {
                    if (!scriptRunning) {
                        scriptRunning = true;
                        scriptTickTime = System.currentTimeMillis();
                    }
                } else {
                    setMessage(getString(333), true, false);
                    keyPromptShown = true;
                }
            }
        }
        // Any key except bit 65536 leaves the step. Steps 511, 512, 517 and 519 first jump to
        // their end state and zero all five streetBets. tutorialPot is set to the script's running sum,
        // e.g. 40 + 40 = 80 after 511 and 80 + 30 + 20 = 130 after 512.
        if ((keyState & -65537) != 0) {
            if (tutorialStep + 499 == 511) {
                tutorialPot = 80;
                players[humanSeat].streetBet = 40;
                players[humanSeat].addChips(-40);
                players[0].hasFolded = false;
                players[0].streetBet = 40;
                players[0].addChips(-40);
                players[1].hasFolded = true;
            } else if (tutorialStep + 499 == 512) {
                tutorialPot = 130;
                players[2].addChips(-30);
                players[3].addChips(-20);
                for (int i = 4; i >= 0; i--) {
                    players[i].streetBet = 0;
                    needsRedraw = true;
                }
            } else if (tutorialStep + 499 == 517) {
                tutorialPot = 370;
                players[0].hasFolded = true;
                players[3].addChips(-80);
                players[humanSeat].addChips(-80);
                players[2].addChips(-80);
                for (int i = 4; i >= 0; i--) {
                    players[i].streetBet = 0;
                    needsRedraw = true;
                }
            } else if (tutorialStep + 499 == 519) {
                tutorialPot = 870;
                players[2].hasFolded = true;
                for (int i = 4; i >= 0; i--) {
                    players[i].streetBet = 0;
                    needsRedraw = true;
                }
            }
            // On the final step with tutorialFromHelp set, the sequence state is reset and screen 11
            // is shown. Otherwise play resumes and all five players get fresh chips:
            // LEVEL_STAKES for the career level in mode 3, and 500 in other modes.
            if (tutorialStep >= 25) {
                setMessage("", false, false);
                if (tutorialFromHelp) {
                    tutorialActive = false;
                    tutorialStep = 0;
                    scriptRunning = false;
                    actionType = 0;
                    setGameState(11);
                } else {
                    if (gameType == 3) {
                        if (currentPlayer.careerIntroPending) {
                            setState(5);
                            currentPlayer.careerIntroPending = false;
                        } else if (!savedGameExists) {
                            setState(6);
                        }
                    } else {
                        setState(2);
                        setSubState(1);
                    }
                    skipTutorial = true;
                    scriptRunning = false;
                    tutorialActive = false;
                    for (int i = 4; i >= 0; i--) {
                        if (gameType == 3) {
                            players[i].chips = GameConstants.LEVEL_STAKES[currentPlayer.careerLevel];
                        } else {
                            players[i].chips = 500;
                        }
                        players[i].hasFolded = false;
                    }
                }
            } else {
                // Steps 509 and 510 (tutorialStep 10 and 11) start with actionMenuType 3, and step 511's
                // script branches on actionMenuType.
                tutorialStep++;
                scriptRunning = false;
                stepStartTime = System.currentTimeMillis();
                keyPromptShown = false;
                needsRedraw = true;
                if (tutorialStep + 499 == 509 || tutorialStep + 499 == 510) {
                    actionMenuType = 3;
                }
            }
            // These are cleared on every key-driven exit, so each step's script starts from scriptStep
            // 0.
            dropStickyMessage = false;
            scriptStep = 0;
        }
    }

    private static void updateCareerIntro() {
        if (stateFrames == 1) {
            setSoftKeys(-1, 0);
        }
        // Bits 65536, 16384 and 32 all count as confirm here, in updateLevelIntro and in updateTableWon.
        if ((keyState & 65536) != 0 || (keyState & 16384) != 0 || (keyState & 32) != 0) {
            setState(6);
        }
    }

    private static void updateLevelIntro() {
        if (stateFrames == 1) {
            setSoftKeys(-1, 0);
        }
        if ((keyState & 65536) != 0 || (keyState & 16384) != 0 || (keyState & 32) != 0) {
            // Before a new round, every seat gets the level's stake in chips and loses hasFolded,
            // hasLeftTable and isBusted. Sub-state 1 then runs resolveRound.
            for (int i = 4; i >= 0; i--) {
                players[i].chips = GameConstants.LEVEL_STAKES[currentPlayer.careerLevel];
                players[i].hasFolded = false;
                players[i].hasLeftTable = false;
                players[i].isBusted = false;
            }
            setSoftKeys(-1, -1);
            setState(2);
            setSubState(1);
        }
    }

    private static void updateTableWon() {
        if (stateFrames == 1) {
            if (gameType == 1 || gameType == 2) {
                // Records are saved once, on the first frame of this state, in modes 1 and 2.
                saveRecords(false);
            }
            setSoftKeys(5, 0);
            needsRedraw = true;
        }
        if (gameType == 1 || gameType == 2) {
            if ((keyState & 65536) != 0 || (keyState & 16384) != 0 || (keyState & 32) != 0) {
                int character = 0;
                while (character < 7) {
                    // This offers the first of the seven unlocks the player can afford and does
                    // not own, with offerIsCharacter true.
                    if (currentPlayer.bankBalance < GameConstants.CHARACTER_UNLOCK_THRESHOLDS[character] || currentPlayer.unlockedCharacters[character]) {
                        character++;
                    } else {
                        offerIndex = character;
                        offerIsCharacter = true;
                        setState(13);
                        skipSoftKeys = true;
                        break;
                    }
                }
                // This loop runs even after an unlock was offered, so an affordable uncleared
                // bonus replaces it in offerIndex, with offerIsCharacter false.
                for (int i = 0; i < 3; i++) {
                    if (currentPlayer.bankBalance >= GameConstants.TABLE_UNLOCK_THRESHOLDS[i] && !currentPlayer.unlockedTables[i]) {
                        offerIndex = i;
                        offerIsCharacter = false;
                        setState(13);
                        skipSoftKeys = true;
                        break;
                    }
                }
                // If no offer moved currentState to 13, leave for screen 11.
                if (currentState != 13) {
                    setGameState(11);
                }
            }
        } else if ((keyState & 65536) != 0 || (keyState & 16384) != 0 || (keyState & 32) != 0) {
            if (headsUp) {
                // In compact layout a confirm moves to the next level. selection reaches 7 only on
                // the way to state 11, so the setup below never sees it.
                currentPlayer.careerLevel++;
                savedGameExists = false;
                currentPlayer.tableHandCount = 0;
                savedHeadsUp = false;
                saveRecords(false);
                if (currentPlayer.careerLevel == 7) {
                    setState(11);
                } else {
                    playMusic(6);
                    setState(1);
                    headsUp = false;
                    savedBalance = currentPlayer.bankBalance;
                    setSoftKeys(-1, -1);
                    releaseImages();
                    stepIndex = 0;
                    headsUp = false;
                }
            } else {
                // The opponent is set up from LEVEL_OPPONENTS for currentPlayer.careerLevel: its
                // style, name and title, plus a level picked at random among that opponent's
                // OPPONENT_LEVEL_COUNTS entries. The stake is per level in mode 3 and 500
                // otherwise.
                removePlayer(0);
                int bossStartLevel = GameConstants.OPPONENT_START_LEVELS[GameConstants.LEVEL_OPPONENTS[currentPlayer.careerLevel]];
                addPlayer(new Player("", bossStartLevel, true));
                players[0].characterIndex = GameConstants.LEVEL_OPPONENTS[currentPlayer.careerLevel];
                players[0].name = getString(GameConstants.CHARACTER_NAME_STRINGS[GameConstants.LEVEL_OPPONENTS[currentPlayer.careerLevel]]);
                players[0].description = getString(GameConstants.CHARACTER_DESCRIPTION_STRINGS[GameConstants.LEVEL_OPPONENTS[currentPlayer.careerLevel]]);
                int levelPick = Math.abs(random.nextInt()) % GameConstants.OPPONENT_LEVEL_COUNTS[GameConstants.LEVEL_OPPONENTS[currentPlayer.careerLevel]];
                players[0].level = getCell(GameConstants.OPPONENT_LEVELS, GameConstants.LEVEL_OPPONENTS[currentPlayer.careerLevel], levelPick, 5);
                players[0].hasLeftTable = false;
                players[0].chips = gameType == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.careerLevel] : 500;
                players[humanSeat].hasLeftTable = false;
                players[0].isBusted = false;
                players[humanSeat].chips = gameType == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.careerLevel] : 500;
                savedHeadsUp = true;
                savedGameExists = true;
                saveRecords(true);
                releaseImages();
                headsUp = true;
                opponentSeat = 0;
                playMusic(6);
                setState(1);
                bossIntroPending = true;
                savedBalance = currentPlayer.bankBalance;
                stepIndex = 0;
                setSoftKeys(-1, -1);
            }
        }
        // Bit 32768 opens state 3 with returnState 7. inSubMenu ends up true because the second
        // assignment wins.
        if ((keyState & 32768) != 0) {
            setState(3);
            inSubMenu = false;
            cancelled = false;
            frameCounter = -1;
            returnState = 7;
            fieldIndex = 4;
            statsPage = 0;
            inSubMenu = true;
            skipSoftKeys = true;
            needsRedraw = true;
        }
    }

    private static void updateNotice() {
        if (stateFrames == 1) {
            needsRedraw = true;
        }
        // Only modes 1 and 2 leave this screen on a key; other modes ignore keys here.
        if (keyState != 0 && (gameType == 1 || gameType == 2)) {
            setGameState(11);
            setSoftKeys(-1, 0);
        }
    }
    private static int pendingKey = -1;
    private static boolean dirty2;
    private static boolean started;
    public static boolean active;
    private static long lastFrameTime;
    private static boolean initialized;
    private static int tick;
    private static short[] deck;
    private static int timer;
    private static int menuIndex;
    private static int listTop;
    private static int bettingRound;
    private static int turnStep;
    private static int galleryIndex;
    private static int potTotal;
    private static boolean confirmed;
    private static boolean skipFoldConfirm;
    private static boolean replayChosen;
    private static boolean streetRaised;
    private static int prevIndex;
    private static int winnerIndex;
    private static int lastAction;
    private static boolean showHint;
    private static boolean soundOn;
    private static boolean vibrationOn;
    private static boolean gamePaused;
    private static boolean handOver;
    private static boolean amountRejected;
    private static long amountRejectedTime;
    private static boolean galleryPackLoaded;
    private static int shownBalance;
    private static int[] hintLabelIds = new int[3];
    private static int tableX;
    private static int tableY;
    private static int chipX;
    private static int chipY;
    private static int blinkTimer;
    private static int currentBet;
    private static int lastRaiseSize;
    private static int bigBlind;

    private static void updateBusted() {
        if (stateFrames == 1) {
            setSoftKeys(-1, 0);
            players[humanSeat].tableHandCount = 0;
            needsRedraw = true;
            // Runs once on entering the state. In mode 3 every seat is reset to the rank's entry
            // fee before the records are saved.
            if (gameType == 3) {
                if (headsUp) {
                    Player p0 = players[0];
                    p0.characterIndex = getCell(GameConstants.SEAT_CHARACTERS, currentPlayer.careerLevel, 0, 4);
                    p0.name = getString(GameConstants.CHARACTER_NAME_STRINGS[p0.characterIndex]);
                    p0.description = getString(GameConstants.CHARACTER_DESCRIPTION_STRINGS[p0.characterIndex]);
                    // The remark is picked below BUST_REMARK_COUNTS for the chosen character, and
                    // getCell reads it from that row.
                    int remarkPick = Math.abs(random.nextInt()) % GameConstants.BUST_REMARK_COUNTS[p0.characterIndex];
                    p0.bustRemarkId = getCell(GameConstants.BUST_REMARKS, p0.characterIndex, remarkPick, 5);
                }
                savedHeadsUp = false;
                currentPlayer.isBusted = false;
                currentPlayer.chips = GameConstants.LEVEL_STAKES[currentPlayer.careerLevel];

                for (int i = 0; i < 4; i++) {
                    players[i].isBusted = false;
                    players[i].hasLeftTable = false;
                    players[i].chips = GameConstants.LEVEL_STAKES[currentPlayer.careerLevel];
                }
                saveRecords(true);
            }
            dealtStreet = -1;
        }
        // Mode 3 needs the rank's entry fee. Other modes need 500.
        int minBalance = gameType == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.careerLevel] : 500;
        // Fire keys are bits 0x10000, 0x4000 and 0x20. The combined mask 0x14020 used elsewhere is
        // the same set.
        if ((keyState & 0x10000) != 0 || (keyState & 0x4000) != 0 || (keyState & 0x20) != 0) {
            if (currentPlayer.bankBalance >= minBalance) {
                if (replayChosen) {
                    if (gameType == 1 || gameType == 2 || gameType == 3 && headsUp) {
                        if (gameType == 1 || gameType == 3) {
                            headsUp = false;
                        }
                        releaseImages();
                        setPhase(6);
                        setState(1);
                        setSoftKeys(-1, -1);
                        bossIntroPending = false;
                        savedBalance = currentPlayer.bankBalance;
                        stepIndex = 0;
                    } else {
                        // The entry fee is taken before moving to state 6.
                        currentPlayer.bankBalance -= GameConstants.LEVEL_STAKES[currentPlayer.careerLevel];
                        setState(6);
                    }
                } else {
                    setGameState(11);
                    setSoftKeys(-1, -1);
                }
            } else {
                gameType = 1;
                headsUp = false;
                setSoftKeys(-1, -1);
                releaseImages();
                setState(1);
                bossIntroPending = false;
                savedBalance = currentPlayer.bankBalance;
                stepIndex = 0;
            }
        } else if (keyState != 0 && currentPlayer.bankBalance >= minBalance) {
            // Bits 4096 and 16 set replayChosen, and bits 8192 and 64 clear it. This runs only when the
            // player can afford to continue.
            if (((keyState & 4096) != 0 || (keyState & 16) != 0) && !replayChosen) {
                replayChosen = true;
                needsRedraw = true;
            } else if (((keyState & 8192) != 0 || (keyState & 64) != 0) && replayChosen) {
                replayChosen = false;
                needsRedraw = true;
            }
        }
    }

    private static void updateBossIntro() {
        if (stateFrames == 1) {
            setSoftKeys(-1, 0);
        }
        // Any fire key resumes by returning to state 2.
        if ((keyState & 0x10000) != 0 || (keyState & 0x4000) != 0 || (keyState & 0x20) != 0) {
            setSoftKeys(-1, -1);
            setState(2);
        }
    }

    private static void updateChampion() {
        if (stateFrames == 1) {
            needsRedraw = true;
            setSoftKeys(-1, 0);
        }
        if ((keyState & 0x14020) != 0) {
            // galleryIndex starts at 0 so that updateBossGallery shows the first entry of UNLOCK_ORDER.
            galleryIndex = 0;
            setState(12);
        }
    }

    private static void updateBossGallery() {
        if (stateFrames == 1) {
            if (playerSprites[0] != null) {
                playerSprites[0] = null;
            }

            if (players[0] != null) {
                removePlayer(0);
            }
            addPlayer(new Player());
            players[0].characterIndex = GameConstants.UNLOCK_ORDER[galleryIndex];
            players[0].name = getString(GameConstants.CHARACTER_NAME_STRINGS[GameConstants.UNLOCK_ORDER[galleryIndex]]);
            players[0].description = getString(GameConstants.CHARACTER_DESCRIPTION_STRINGS[GameConstants.UNLOCK_ORDER[galleryIndex]]);
            // galleryPackLoaded keeps "/3" loaded across repeated entries into state 12. It is cleared
            // once, after the last entry.
            if (!galleryPackLoaded) {
                loadResources("/3");
                galleryPackLoaded = true;
            }
            playerSprites[0] = new Sprite();
            playerSprites[0].load(getResourceBytes(GameConstants.CLUB_PORTRAIT_RESOURCES[GameConstants.UNLOCK_ORDER[galleryIndex]]), 0);

            // Entry 6 is the last one, so it uses the slot layout without the next option.
            if (galleryIndex == 6) {
                setSoftKeys(-1, 0);
            } else {
                setSoftKeys(-1, 4);
            }
            needsRedraw = true;
        }
        if ((keyState & 0x14020) != 0) {
            // Re-entering state 12 makes stateFrames 1 again, which rebuilds the player and sprite
            // for the next entry. Entries run 0..6.
            galleryIndex++;
            if (galleryIndex < 7) {
                removePlayer(0);
                playerSprites[0] = null;
                setState(12);
            } else {
                if (galleryPackLoaded) {
                    clearResources();
                    galleryPackLoaded = false;
                }

                setGameState(11);
            }
        }
    }

    private static void updateUnlockOffer() {
        if (stateFrames == 1) {
            if (offerIsCharacter) {
                playerSprites[0] = null;
                playerSprites[0] = new Sprite();
                // The resource is opened around the read of the image bytes and closed right
                // after.
                loadResources("/2");
                playerSprites[0].load(getResourceBytes(GameConstants.AVATAR_RESOURCES[offerIndex]), 0);
                clearResources();
            }
            setSoftKeys(3, 2);
            needsRedraw = true;
        }
        // Both keys mark the shown item unlocked. 0x8000 returns to state 11, and 0x10000 restarts
        // at state 1.
        if ((keyState & 0x8000) != 0) {
            if (offerIsCharacter) {
                currentPlayer.unlockedCharacters[offerIndex] = true;
            } else {
                currentPlayer.unlockedTables[offerIndex] = true;
            }
            setSoftKeys(-1, -1);
            setGameState(11);
        } else if ((keyState & 0x10000) != 0) {
            if (offerIsCharacter) {
                currentPlayer.unlockedCharacters[offerIndex] = true;
            } else {
                currentPlayer.unlockedTables[offerIndex] = true;
            }
            if (gameType == 1) {
                headsUp = false;
            }
            setSoftKeys(-1, -1);
            releaseImages();
            // Every seat of the won table is out: new seats, as a start from the main menu gives.
            initSeats(5);
            setState(1);
            bossIntroPending = false;
            savedBalance = currentPlayer.bankBalance;
            stepIndex = 0;
        }
    }

    private static void dealStreet() {
        // dealtStreet caches the last handled value so that each phase is set up only once. Setting
        // it to -1 forces the next call to run.
        if (stageNumber == dealtStreet) {
            return;
        }
        dealtStreet = stageNumber;
        switch (stageNumber) {
            case 1:
                postBlinds();
                dealHoleCards();
                setPhase(14);
                break;
            case 2:
                resetStreetRaises();
                dealFlop();
                break;
            case 3:
                resetStreetRaises();
                dealTurn();
                break;
            case 4:
                resetStreetRaises();
                dealRiver();
                break;
        }
    }

    // Per-street set-up before the flop, turn and river are dealt: the new street starts with no
    // raise counted yet (computeMove hands raisesThisStreet to chooseAction as the raise count).
    private static void resetStreetRaises() {
        raisesThisStreet = 0;
    }

    private static void handleActionChoice() {
        // While a confirmation is open, left and right only pick yes or no. Fire applies the
        // choice and closes it.
        if (awaitingConfirm) {
            if ((keyState & 16) != 0 || (keyState & 4096) != 0) {
                confirmed = true;
                return;
            } else if ((keyState & 64) != 0 || (keyState & 8192) != 0) {
                confirmed = false;
                return;
            } else if ((keyState & 0x4000) != 0 || (keyState & 32) != 0) {
                if (confirmed) {
                    actionType = 1;
                    players[activeIndex].hasFolded = true;
                    if (activeIndex == humanSeat) {
                        players[humanSeat].foldCount++;
                        players[humanSeat].foldsByStreet[stageNumber]++;
                    }
                    skipFoldConfirm = false;
                } else {
                    actionType = 3;
                }
                awaitingConfirm = false;
                return;
            }
        } else {
            if ((keyState & 4) != 0 || (keyState & 1024) != 0) {
                // Menus with actionMenuType 4 or 16 have no column 0, so wrapping stops at 1 instead.
                int firstColumn = (actionMenuType == 4 || actionMenuType == 16) ? 1 : 0;
                if (actionColumn == firstColumn) {
                    actionColumn = 2;
                    return;
                }
                actionColumn--;
                return;
            } else if ((keyState & 256) != 0 || (keyState & 2048) != 0) {
                if (actionColumn == 2) {
                    actionColumn = (actionMenuType == 4 || actionMenuType == 16) ? 1 : 0;
                    return;
                }
                actionColumn++;
                return;
            } else if ((keyState & 0x4000) != 0 || (keyState & 32) != 0) {
                // Column 0 is a raise: action 2 for actionMenuType 1, action 5 for counters 2 and 3.
                if (actionColumn == 0) {
                    if (actionMenuType == 1) {
                        actionType = 2;
                    } else if (actionMenuType == 3 || actionMenuType == 2) {
                        actionType = 5;
                    }
                    skipFoldConfirm = false;
                } else if (actionColumn == 1) {
                    // Action 4 tops the bet up to currentBet. Example: base 200 and betAmount 50
                    // deduct 150.
                    if (actionMenuType == 3 || actionMenuType == 4) {
                        actionType = 4;
                        players[activeIndex].capBet(currentBet - players[activeIndex].streetBet);
                        potChips += players[activeIndex].collectBet(actionType);
                    } else {
                        actionType = 3;
                    }
                    skipFoldConfirm = false;
                    dropStickyMessage = true;
                    actionColumn = 1;
                } else if (actionColumn == 2) {
                    if (actionMenuType == 1 || actionMenuType == 2) {
                        // The first choice of column 2 for counters 1 and 2 asks for confirmation.
                        // Once skipFoldConfirm is set, it acts at once.
                        if (!skipFoldConfirm) {
                            awaitingConfirm = true;
                            confirmed = false;
                        } else {
                            actionType = 1;
                            players[activeIndex].hasFolded = true;
                            if (activeIndex == humanSeat) {
                                players[humanSeat].foldCount++;
                                players[humanSeat].foldsByStreet[stageNumber]++;
                            }
                            skipFoldConfirm = false;
                            dropStickyMessage = true;
                        }
                    } else {
                        actionType = 1;
                        players[activeIndex].hasFolded = true;
                        if (activeIndex == humanSeat) {
                            players[humanSeat].foldCount++;
                            players[humanSeat].foldsByStreet[stageNumber]++;
                        }
                        skipFoldConfirm = false;
                        dropStickyMessage = true;
                    }
                    actionColumn = 1;
                }
            }
            return;
        }
    }

    private static void handleNumberEntry() {
        Player player = players[activeIndex];
        // The sum is captured before any key below changes betAmount, and it is what commitTurn
        // reports against.
        int total = player.betAmount
                + player.streetBet;
        // actionMenuType 12 is typed entry. Each digit key shifts the value one decimal place. Typing 4,
        // 0, 5 gives 405.
        if (actionMenuType == 12) {
            // Six digits at most, so the value stays at or below 999999 and cannot overflow an
            // int.
            if (player.typedDigits < 6) {
                if ((keyState & 2) != 0) {
                    player.typedAmount = player.typedAmount * 10 + 1;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                } else if ((keyState & 4) != 0) {
                    player.typedAmount = player.typedAmount * 10 + 2;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                } else if ((keyState & 8) != 0) {
                    player.typedAmount = player.typedAmount * 10 + 3;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                } else if ((keyState & 16) != 0) {
                    player.typedAmount = player.typedAmount * 10 + 4;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                } else if ((keyState & 32) != 0) {
                    player.typedAmount = player.typedAmount * 10 + 5;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                } else if ((keyState & 64) != 0) {
                    player.typedAmount = player.typedAmount * 10 + 6;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                } else if ((keyState & 128) != 0) {
                    player.typedAmount = player.typedAmount * 10 + 7;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                } else if ((keyState & 256) != 0) {
                    player.typedAmount = player.typedAmount * 10 + 8;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                } else if ((keyState & 512) != 0) {
                    player.typedAmount = player.typedAmount * 10 + 9;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                } else if ((keyState & 1) != 0 && player.typedDigits != 0) {
                    player.typedAmount *= 10;
                    player.betAmount = player.typedAmount;
                    player.typedDigits++;
                }
            }
            if ((keyState & 0x4000) != 0) {
                if (actionColumn == 0) {
                    player.goAllIn();
                    actionColumn = 1;
                } else if (actionColumn == 1) {
                    commitTurn(player, total);
                    player.typedDigits = 0;
                    player.typedAmount = 0;
                } else if (actionColumn == 2) {
                    player.typedDigits = 0;
                    player.typedAmount = 0;
                    player.betAmount = 0;
                    turnStep = 1;
                    setMessage(" ", false, true);
                    opponentSeat = 0;
                    needsRedraw = true;
                    turnSetupPending = true;
                    actionColumn = 1;
                    actionMenuType = 0;
                    turnStep = 1;
                    actionType = 0;
                }
            } else if ((keyState & 32768) != 0) {
                // Backspace drops the last digit: 405 becomes 40. On an empty value it leaves
                // typed entry by setting actionMenuType 5.
                if (player.typedDigits > 0) {
                    player.typedDigits--;
                    player.typedAmount /= 10;
                    player.betAmount = player.typedAmount;
                } else {
                    needsRedraw = true;
                    setMessage(" ", false, true);
                    actionMenuType = 5;
                }
            } else if ((keyState & 1024) != 0) {
                // actionColumn wraps within 0..2 in both directions.
                if (actionColumn == 0) {
                    actionColumn = 2;
                } else {
                    actionColumn--;
                }
            } else if ((keyState & 2048) != 0) {
                if (actionColumn == 2) {
                    actionColumn = 0;
                } else {
                    actionColumn++;
                }
            }
        } else {
            int newValue;
            // holdStartTime is set only when it is zero, so it marks the start of the hold, not the
            // latest press.
            if (holdStartTime == 0L) {
                holdStartTime = System.currentTimeMillis();
            }
            // after holding for half a second the step grows to the base amount
            if (System.currentTimeMillis() - holdStartTime > 500L) {
                // Example: with bigBlind 50, the step jumps from betStep to 50 after 500 ms.
                betStep = bigBlind;
            }
            if ((keyState & 4) != 0 || (keyState & 1024) != 0) {
                if (actionColumn == 0) {
                    actionColumn = 2;
                } else {
                    actionColumn--;
                }
            } else if ((keyState & 256) != 0 || (keyState & 2048) != 0) {
                if (actionColumn == 2) {
                    actionColumn = 0;
                } else {
                    actionColumn++;
                }
            } else if ((keyState & 32) != 0 || (keyState & 16384) != 0) {
                if (actionColumn == 0) {
                    // Increasing beyond the chips is ignored silently. Decreasing below the minimum
                    // shows a message instead.
                    if ((newValue = player.betAmount + betStep) <= player.chips) {
                        player.betAmount = newValue;
                    }
                } else if (actionColumn == 2) {
                    newValue = player.betAmount - betStep;
                    if (actionType == 2) {
                        // Betting rounds 1 and 2 allow bigBlind as the lowest amount. Rounds 3 and 4
                        // need twice that: bigBlind 50 gives 100.
                        if (((bettingRound == 1 || bettingRound == 2)
                                && newValue >= bigBlind)
                                || ((bettingRound == 4 || bettingRound == 3)
                                && newValue >= bigBlind << 1)) {
                            player.betAmount = newValue;
                        } else {
                            setMessage(
                                    bettingRound == 1 || bettingRound == 2
                                            ? formatTemplate(getString(346), "" + bigBlind,
                                            "", "", "")
                                            : formatTemplate(getString(347),
                                            "" + (bigBlind << 1), "", "", ""),
                                    false, false);
                            opponentSeat = 0;
                        }
                    } else if (newValue >= currentBet + lastRaiseSize) {
                        player.betAmount = newValue;
                    } else {
                        setMessage(getString(344), false, false);
                        opponentSeat = 0;
                    }
                } else if (actionColumn == 1) {
                    commitTurn(player, total);
                    actionColumn = 1;
                }
            } else if ((keyState & 262144) != 0) {
                player.typedDigits = 0;
                player.typedAmount = 0;
                actionMenuType = 12;
                setMessage(getString(342), true, false);
            } else if ((keyState & 524288) != 0) {
                player.goAllIn();
                actionColumn = 1;
            } else if ((keyState & 32768) != 0) {
                player.typedDigits = 0;
                player.typedAmount = 0;
                player.betAmount = 0;
                turnStep = 1;
                setMessage(" ", false, true);
                needsRedraw = true;
                turnSetupPending = true;
                actionColumn = 1;
                actionMenuType = 0;
                turnStep = 1;
                actionType = 0;
            }
        }
    }

    private static void commitTurn(Player player, int total) {
        // Java binds && tighter than ||, so keep the brackets as they are when editing. A value
        // exactly equal to the chips is always accepted. Otherwise the value must not exceed the
        // chips and must reach a minimum: currentBet + lastRaiseSize for action 5; for action 2,
        // bigBlind in betting rounds 1 and 2 or twice bigBlind in rounds 3 and 4.
        if ((actionType == 5
                && player.betAmount >= currentBet + lastRaiseSize
                || actionType == 2
                && ((bettingRound == 1 || bettingRound == 2)
                && player.betAmount >= bigBlind
                || (bettingRound == 4 || bettingRound == 3)
                && player.betAmount >= bigBlind << 1)
                && player.betAmount <= player.chips)
                && player.betAmount <= player.chips
                || player.betAmount == player.chips) {
            // Read the old base before currentBet is overwritten, so the size of the raise can be
            // measured.
            int previousBase = currentBet;
            potChips += player.collectBet(actionType);
            currentBet = player.streetBet;
            if (actionType == 5 || actionType == 2) {
                // The raise size becomes the next minimum step. Example: base 100 and a new bet of
                // 300 give lastRaiseSize 200, so the next raise must reach 300 + 200 = 500.
                lastRaiseSize = currentBet - previousBase;
            }
            // lastRaiserSeat records the first committer of the round and then the latest raiser
            // (actions 2 and 5).
            if (lastRaiserSeat == -1 || actionType == 2 || actionType == 5) {
                lastRaiserSeat = activeIndex;
            }
            players[activeIndex].actionsSinceFlop++;
            passTurn(activeIndex);
            setSubState(4);
            if (actionType == 2) {
                players[humanSeat].betCount++;
            } else if (streetRaised) {
                players[humanSeat].reRaiseCount++;
            } else {
                players[humanSeat].raiseCount++;
            }
            // Clear the pending action only after it has been paid and counted. The stats above
            // still read actionType.
            lastAction = actionType;
            actionType = 0;
            turnStep = 1;
            actionMenuType = 7;
            turnSetupPending = true;
            needsRedraw = true;
            player.typedDigits = 0;
            player.typedAmount = 0;
            dropStickyMessage = true;
        } else {
            if (actionType == 2) {
                int minimum = bettingRound != 1 && bettingRound != 2 ? bigBlind << 1 : bigBlind;
                // total was taken before this key press, as betAmount plus the amount already
                // bet. It decides which rejection message is shown.
                if (total <= minimum) {
                    setMessage(bettingRound == 1 || bettingRound == 2
                            ? formatTemplate(getString(346), "" + minimum, "",
                            "", "")
                            : formatTemplate(getString(347),
                            "" + minimum, "", "", ""), false,
                            false);
                } else {
                    setMessage(getString(345), false, false);
                }
                player.typedDigits = 0;
                player.typedAmount = 0;
            } else {
                if (total <= currentBet + lastRaiseSize) {
                    setMessage(bettingRound == 1 || bettingRound == 2
                            ? formatTemplate(getString(346), ""
                            + (currentBet + lastRaiseSize), "", "",
                            "")
                            : formatTemplate(
                            getString(347), ""
                                    + (currentBet + lastRaiseSize),
                            "", "", ""), false, false);
                } else if (total > player.chips) {
                    setMessage(getString(345), false, false);
                } else {
                    setMessage(getString(344), false, false);
                }
                player.typedDigits = 0;
                player.typedAmount = 0;
            }
            amountRejected = true;
            amountRejectedTime = System.currentTimeMillis();
        }
    }

    private static void drawState() {
        // dirty2 suppresses all drawing. Below the draw threshold, only the play screen is
        // repainted.
        if (dirty2) {
            return;
        }
        if (delayCounter > delayFrames) {
            switch (shownState) {
                case 1:
                    // Loading animation for steps 1..16. Step 8 gives frame 8 * 7 / 16 = 3 and a
                    // bar at 50%.
                    if (stepIndex > 0 && stepIndex <= 16 && shownState == currentState) {
                        setSoftKeys(-1, -1);
                        clearScreen();
                        // The balance is captured at step 1, so the shown amount stays fixed
                        // during the animation.
                        if (stepIndex == 1) {
                            shownBalance = currentPlayer.bankBalance;
                        }
                        bannerSprite.paletteIndex = 2;
                        bannerSprite.drawText(screenGraphics, getString(438), 65, 17, 1);
                        String balanceText = "$" + shownBalance;
                        bannerSprite.paletteIndex = 1;
                        bannerSprite.drawText(screenGraphics, balanceText, 65,
                                17 + bannerSprite.lineHeight
                                        + 3, 1);
                        int frame = stepIndex * 7 / 16;
                        loadingSprite.drawFrame(screenGraphics, frame, 65, 65, 0, 0,
                                0);
                        drawLoadingBar(screenGraphics,
                                stepIndex * 100 / 16);
                    }
                    break;
                case 2:
                    renderFrame();
                    break;
                case 3:
                    drawPauseMenu();
                    break;
                case 4:
                    drawTutorialScreen();
                    break;
                case 5:
                    drawCareerIntroScreen();
                    break;
                case 6:
                    drawLevelIntroScreen();
                    break;
                case 7:
                    drawTableWonScreen();
                    break;
                case 8:
                    drawNoticeScreen();
                    break;
                case 9:
                    drawBustedScreen();
                    break;
                case 10:
                    drawBossIntroScreen();
                    break;
                case 11:
                    drawChampionScreen();
                    break;
                case 12:
                    drawBossGalleryScreen();
                    break;
                case 13:
                    drawUnlockOfferScreen();
                    break;
                case 14:
                    drawUnlockListScreen();
                    break;
                default:
                    break;
            }
            return;
        }
        if (shownState == 2) {
            renderFrame();
        }
    }

    private static void drawUnlockListScreen() {
        if (needsRedraw) {
            if (currentState == 14) {
                drawBackground(true, true);
                drawOverlay(needsRedraw);
                bannerSprite.paletteIndex = 0;
                bannerSprite.drawText(screenGraphics, getString(292), 65, 18, 1);
                font.drawTextBlock(screenGraphics, getString(296), 65, 18 + bannerSprite.lineHeight + 10, 1, 126, 0, -1);
                int lineCount = font.countLines(getString(296));
                // Centres the list between the bottom of the wrapped text and y 112.
                int listY = (27 + bannerSprite.lineHeight + 10 + font.lineHeight * lineCount + 112) >> 1;
                String list = "";
                // Net worth is the balance plus the chips. An item qualifies only when worth is
                // strictly above its threshold and it is still locked. updateUnlockList must use
                // the same test.
                int worth = currentPlayer.bankBalance + currentPlayer.chips;
                for (int i = 0; i < 7; i++) {
                    if (worth > GameConstants.CHARACTER_UNLOCK_THRESHOLDS[i] && !currentPlayer.unlockedCharacters[i]) {
                        list = new StringBuffer().append(list).append("> ")
                                .append(getString(GameConstants.CHARACTER_NAME_STRINGS[i])).append("\n").toString();
                    }
                }

                for (int i = 0; i < 3; i++) {
                    if (worth > GameConstants.TABLE_UNLOCK_THRESHOLDS[i] && !currentPlayer.unlockedTables[i]) {
                        list = new StringBuffer().append(list).append("> ")
                                .append(getString(venueNameIds[i])).append("\n").toString();
                    }
                }

                list = list.trim();
                font.drawTextBlock(screenGraphics, list, 12, listY, 6, 126, 0, -1);
            }
        }
    }

    private static void updateUnlockList() {
        // If nothing qualifies on entry, the state is left at once without waiting for a key.
        if (stateFrames == 1) {
            setSoftKeys(-1, 0);
            boolean hasUnlock = false;
            int worth = currentPlayer.bankBalance + currentPlayer.chips;
            int i = 0;

            while (i < 7) {
                if (worth > GameConstants.CHARACTER_UNLOCK_THRESHOLDS[i] && !currentPlayer.unlockedCharacters[i]) {
                    hasUnlock = true;
                    break;
                }
                i++;
            }
            if (!hasUnlock) {
                int j = 0;

                while (j < 3) {
                    if (worth > GameConstants.TABLE_UNLOCK_THRESHOLDS[j] && !currentPlayer.unlockedTables[j]) {
                        hasUnlock = true;
                        break;
                    }
                    j++;
                }
            }
            if (!hasUnlock) {
                setState(2);
                setSubState(1);
                setSoftKeys(-1, -1);
            }
        }
        // Confirming unlocks every item that the help screen listed, using the same worth and
        // thresholds.
        if ((keyState & 0x14020) != 0) {
            setState(2);
            setSubState(1);
            setSoftKeys(-1, -1);
            int worth = currentPlayer.bankBalance + currentPlayer.chips;
            int i = 0;

            while (i < 7) {
                if (worth > GameConstants.CHARACTER_UNLOCK_THRESHOLDS[i] && !currentPlayer.unlockedCharacters[i]) {
                    currentPlayer.unlockedCharacters[i] = true;
                }
                i++;
            }
            int j = 0;
            while (j < 3) {
                if (worth > GameConstants.TABLE_UNLOCK_THRESHOLDS[j] && !currentPlayer.unlockedTables[j]) {
                    currentPlayer.unlockedTables[j] = true;
                }
                j++;
            }
        }
    }

    private static void drawShadePattern() {
        // Draws two families of 45-degree lines two pixels apart over the 130 x 130 area. A pixel
        // is covered when its x and y have the same parity, which gives a checkerboard. (3,5) is
        // drawn and (3,4) is not.
        screenGraphics.setColor(0x000000);
        int y = 0;
        while (y < 130) {
            screenGraphics.drawLine(0, y, 130, 130 + y);
            y += 2;
        }
        int x = 0;
        while (x < 130) {
            screenGraphics.drawLine(x, 0, 130 + x, 130);
            x += 2;
        }
    }
    /**
     * Holds one row per player for the status panel, so playerCount must not exceed 5.
     */
    private static int[] statusRowValues = new int[5];
    private static boolean amountBoxDrawn;
    private static byte[] byteBufferA;
    private static String lastHandName;
    private static int stateB;
    private static byte[] byteBufferB;
    private static int nextSubState;
    private static boolean menuTabsShown;
    private static String potText;
    private static int drawStep;
    private static int messageX;
    private static int portraitScriptStep;
    private static boolean headsUpOffered;
    private static boolean showSpeech;
    private static String actionText;
    private static int endLevel;
    private static boolean hasEnteredAction;
    private static int cameraX;
    private static boolean forceFullRepaint;
    private static boolean skipActionSound;
    private static int[] clipBounds = new int[4];
    private static int[] handWinnings = new int[5];
    private static int[] chipsBeforePayout = new int[5];

    /**
     * Draws one frame in layers. A full repaint runs when flagged, then the overlay for the
     * current shownSubState, then the HUD, the pot animation and the hint box. Full repaints happen
     * only when flagged so that other frames redraw just the clipped regions that changed.
     */
    private static void renderFrame() {
        // forceFullRepaint forces one full pass even while shownSubState is 7. It is cleared at once, so
        // it acts only for this frame.
        if (shownSubState != 7 || forceFullRepaint) {
            forceFullRepaint = false;
            // && binds tighter than ||, so fullRedrawPending alone forces the full repaint whatever
            // needsRedraw, skippingHand, shownSubState or currentSubState hold.
            if (needsRedraw && !skippingHand && shownSubState != 11 && currentSubState != 11 && shownSubState != 5 || fullRedrawPending) {
                drawBackground(false, false);
                if (!tutorialActive) {
                    drawBoardCards();
                }
                if (!firstHandPending && currentSubState != 2 && currentSubState != 1) {
                    drawDealerButton(-1);
                }
                drawPlayerMarkers();
                drawPlayerIcons();
                drawStackAmounts();
                if (!tutorialActive) {
                    drawPlayerPanel();
                }
                if (tutorialActive) {
                    drawTutorialBoard();
                }
                if (shownSubState != 1) {
                    if (shownSubState == 5) {
                        drawPlayerStatus(chipsBeforePayout, true);
                    } else {
                        drawPlayerStatus(null, true);
                    }
                }
                // The HUD value here is the sum of the two counters, unlike the later HUD calls,
                // which pass one of them.
                drawHud(potChips + payoutTotal);
                if (shownSubState != 5 && !potAnimation.active) {
                    font.measure(potText);
                    pushClip();
                    // The clip's right edge is always 128 whatever the text width. For a 20 px
                    // hint, x = 117 - 20 - 1 = 96 and width = 32, so 96 + 32 = 128.
                    setClipRect(117 - font.textWidth - 1, 10, 10 + font.textWidth + 2, font.textHeight + 1);
                    hudSprite.drawFrame(screenGraphics, 0, 127 - font.textWidth - 6, 14, 0, 0, 0);
                    popClip();
                }
                // Clearing both flags makes the next frames do partial redraws only, until
                // something sets them again.
                needsRedraw = false;
                fullRedrawPending = false;
                if (tutorialActive) {
                    // tutorialStep + 499 equal to 502 or 522 means tutorialStep 3 or 23. Those stages
                    // skip the icon and item redraw.
                    if (tutorialStep + 499 != 502 && tutorialStep + 499 != 522) {
                        drawPlayerIcons();
                        drawTutorialBoard();
                    }
                    // tutorialStep 12. The portrait box is filled with black (0) before the player
                    // sprite is drawn one pixel inside it.
                    if (tutorialStep + 499 == 511) {
                        pushClip();
                        setClipRect(3, 4, 30, 34);
                        fillRectColor(3, 4, 30, 34, 0);
                        playerSprites[activeSide].drawFrame(screenGraphics, 0, 4, 5, 0, 0, 0);
                        popClip();
                    }
                    if (tutorialStep + 499 == 522) {
                        drawOpponentCards();
                    }
                }
            }
        }
        switch (shownSubState) {
            case 1:
                if (menuTabsShown) {
                    drawTabMenu(6, -1);
                }
                break;
            case 3:
                // While subStateFrames is 1, every player's chips and bet are zeroed again on each
                // frame spent in this state.
                if (subStateFrames == 1) {
                    for (int i = 0; i < playerCount; i++) {
                        players[i].betAmount = 0;
                        players[i].streetBet = 0;
                    }
                }
                if (!skippingHand && !pauseOverlay) {
                    int doneCount = 0;
                    for (int i = 0; i < playerCount; i++) {
                        // A player counts as done with a zero total, or when folded or eliminated.
                        // doneCount >= playerCount - 1 means at most one player is still in.
                        if (players[i].chips == 0 || players[i].hasFolded || players[i].isBusted) {
                            doneCount++;
                        }
                    }
                    if (doneCount >= playerCount - 1) {
                        drawOpponentCards();
                    }
                    if (messageX >= 65) {
                        if (boardDealAnim != null && boardDealAnim.active) {
                            pushClip();
                            int boxW, boxH;
                            if (headsUp) {
                                // The clip width depends on whether stageNumber is 2, and the layout
                                // picks both width and height.
                                boxW = stageNumber == 2 ? 69 : 23;
                                boxH = 17;
                            } else {
                                boxW = stageNumber == 2 ? 45 : 15;
                                boxH = 22;
                            }
                            // The clip is limited to the action bar's box, so the background and
                            // HUD repaint only that area before the bar is drawn over it.
                            setClipRect(boardDealAnim.frameRect[0], boardDealAnim.frameRect[1], boxW, boxH);
                            drawBackground(false, false);
                            drawHud(potChips);
                            boardDealAnim.render(0, 0);
                            boardDealAnim.update();
                            popClip();
                        }
                        if (boardDealAnim != null && !boardDealAnim.active) {
                            drawBoardCards();
                        }
                    }
                    // The result banner needs more than one player still in and stageNumber other
                    // than 1. The text lookup uses stageNumber - 1, so stageNumber must be at least 1.
                    if (doneCount < playerCount - 1 && stageNumber != 1) {
                        pushClip();
                        bannerSprite.measure(getString(GameConstants.RESULT_TEXT_IDS[stageNumber - 1]));
                        setClipRect(0, 45, 130, bannerSprite.textHeight + 1);
                        drawBackground(false, false);
                        drawPlayerIcons();
                        bannerSprite.paletteIndex = 0;
                        bannerSprite.drawText(screenGraphics,
                                getString(GameConstants.RESULT_TEXT_IDS[stageNumber - 1]), messageX, 46, 1);
                        popClip();
                    }
                }
                break;
            case 4:
                if (!skippingHand && !players[activeIndex].isBot
                        && !players[activeIndex].autoPlay) {
                    // The confirm dialog covers the play area and returns at once. All post-switch
                    // work (redraw flag, HUD, pot animation, hint) is skipped while it shows.
                    if (awaitingConfirm) {
                        fillRectColor(-1, 9, 132, 112, 0);
                        drawRectColor(-1, 9, 131, 111, 0xFFFFFF);
                        drawConfirm(25, 20, confirmed);
                        return;
                    }
                    if (actionMenuType != 0) {
                        drawTabMenu(actionMenuType, -1);
                    }
                }
                break;
            case 5:
                drawShowdownResults();
                break;
            case 6:
                if (!skippingHand && !pauseOverlay && currentSubState == 6) {
                    int panelAnimAtStart = -1;
                    if (headsUp && portraitAnimations[opponentSeat] != null) {
                        // The panel state is read before advance() runs, so the bubble test
                        // further down uses the state from the start of this frame.
                        panelAnimAtStart = portraitAnimations[opponentSeat].animIds[0];
                    }
                    if (headsUp) {
                        if (portraitAnimations[opponentSeat] != null) {
                            if (portraitAnimations[opponentSeat].active) {
                                pushClip();
                                // The first clip uses the bounds before move(), so the background
                                // repaint erases the panel's old position. The second clip, after
                                // move(), covers the new one.
                                setClipRect(portraitAnimations[opponentSeat].frameRect[0],
                                        portraitAnimations[opponentSeat].frameRect[1],
                                        portraitAnimations[opponentSeat].frameRect[2],
                                        portraitAnimations[opponentSeat].frameRect[3]);
                                portraitAnimations[opponentSeat].computeFrameRect();
                                drawBackground(false, false);
                                drawBoardCards();
                                drawDealerButton(-1);
                                drawPlayerStatus(null, true);
                                drawPlayerMarkers();
                                setClipRect(portraitAnimations[opponentSeat].frameRect[0],
                                        portraitAnimations[opponentSeat].frameRect[1],
                                        portraitAnimations[opponentSeat].frameRect[2],
                                        portraitAnimations[opponentSeat].frameRect[3]);
                                portraitAnimations[opponentSeat].render(0, 0);
                                portraitAnimations[opponentSeat].update();
                                // hasEnteredAction makes the slot switch happen once per action.
                                // State 2, 1 and 0 map to slots 11, 15 and 12. skipActionSound suppresses
                                // one switch and is then cleared.
                                if (!hasEnteredAction && !skippingHand) {
                                    if (portraitAnimations[opponentSeat].animIds[0] == 2) {
                                        if (!skipActionSound) {
                                            playMusic(11);
                                        }
                                        skipActionSound = false;
                                        hasEnteredAction = true;
                                    } else if (portraitAnimations[opponentSeat].animIds[0] == 1) {
                                        if (!skipActionSound) {
                                            playMusic(15);
                                        }
                                        skipActionSound = false;
                                        hasEnteredAction = true;
                                    } else if (portraitAnimations[opponentSeat].animIds[0] == 0) {
                                        if (!skipActionSound) {
                                            playMusic(12);
                                        }
                                        skipActionSound = false;
                                        hasEnteredAction = true;
                                    }
                                }
                                popClip();
                            } else {
                                needsRedraw = true;
                            }
                        }
                    } else {
                        if (thinkingShown) {
                            font.measure(getString(GameConstants.BUBBLE_TEXT_IDS[2]));
                            int boxW = font.textWidth + 5;
                            int boxH = font.textHeight + 6;
                            drawRoundRectColors(GameConstants.BUBBLE_X[activeSide] - boxW,
                                    GameConstants.BUBBLE_Y[activeSide] - boxH, boxW, boxH,
                                    GameConstants.BUBBLE_FILL_COLORS[bubbleColorIndex],
                                    GameConstants.BUBBLE_EDGE_COLORS[bubbleColorIndex]);
                            drawBubbleTail(activeIndex == 1
                                            ? GameConstants.BUBBLE_X[activeSide] - 20
                                            : GameConstants.BUBBLE_X[activeSide] - 10,
                                    GameConstants.BUBBLE_Y[activeSide] - 1,
                                    (activeSide == 0 || activeSide == 1) ? 1 : 0,
                                    GameConstants.BUBBLE_FILL_COLORS[bubbleColorIndex],
                                    GameConstants.BUBBLE_EDGE_COLORS[bubbleColorIndex]);
                            // blinkFrame values of 3 and above all use text entry 2.
                            int thinkingTextIndex = blinkFrame >= 3 ? 2 : blinkFrame;
                            font.drawText(screenGraphics, getString(GameConstants.BUBBLE_TEXT_IDS[thinkingTextIndex]),
                                    GameConstants.BUBBLE_X[activeSide] - boxW + 3,
                                    GameConstants.BUBBLE_Y[activeSide] - boxH + 3, 4);
                        }
                        if (!thinkingShown && currentSubState == 6
                                && actionBars[activeSide] != null) {
                            if (actionBars[activeSide].active) {
                                // For sides 2 and 3 the bar extends leftward from bounds[0]. With
                                // bounds[0] = 100 and width 30, the clip starts at x = 70. Those
                                // sides are also drawn with mode 1 below.
                                setClipRect(
                                        activeSide == 2 || activeSide == 3
                                                ? actionBars[activeSide].frameRect[0]
                                                - actionBars[activeSide].frameRect[2]
                                                : actionBars[activeSide].frameRect[0],
                                        actionBars[activeSide].frameRect[1],
                                        actionBars[activeSide].frameRect[2],
                                        actionBars[activeSide].frameRect[3]);
                                actionBars[activeSide].computeFrameRect();
                                drawBackground(false, false);
                                if (!tutorialActive || tutorialStep != 18) {
                                    drawDealerButton(-1);
                                }
                                drawPlayerMarkers();
                                if (activeIndex == 3 && !headsUp) {
                                    int prev = activeIndex == 0 ? 4 : activeIndex - 1;
                                    if (!players[prev].isBusted) {
                                        if (players[2].hasFolded) {
                                            avatarSprites[2].paletteIndex = 1;
                                        } else {
                                            avatarSprites[2].paletteIndex = 0;
                                        }
                                        avatarSprites[2].drawFrame(screenGraphics, 0,
                                                GameConstants.SEAT_SPRITE_X[2], GameConstants.SEAT_SPRITE_Y[2], 1, 0, 0);
                                    }
                                }
                                actionBars[activeSide].render(0,
                                        activeSide == 3 || activeSide == 2 ? 1 : 0);
                                actionBars[activeSide].update();
                                // The full 130x130 screen clip is restored before the panel and
                                // scores are redrawn.
                                setClipRect(0, 0, 130, 130);
                                if (!tutorialActive) {
                                    drawPlayerPanel();
                                    drawPlayerStatus(null, false);
                                }
                                drawStackAmounts();
                                setClipRect(0, 0, 130, 130);
                                if (tutorialActive) {
                                    font.paletteIndex = 0;
                                    potText = "" + (GameConstants.TUTORIAL_POTS[tutorialStep] + tutorialPot);
                                    font.measure(potText);
                                    getString(tutorialStep + 473);
                                    hudSprite.drawFrame(screenGraphics, 0,
                                            127 - font.textWidth - 6, 14, 0, 0, 0);
                                    drawTutorialBoard();
                                }
                            } else {
                                needsRedraw = true;
                            }
                        }
                    }
                    // Without compact layout the bubble shows whenever thinkingShown is off. With
                    // compact layout it shows only for panel states 0 to 2 while currentSubState
                    // is 6.
                    if (!headsUp && !thinkingShown
                            || headsUp
                            && (panelAnimAtStart == 0 || panelAnimAtStart == 2 || panelAnimAtStart == 1)
                            && currentSubState == 6) {
                        String suffix = "";
                        font.paletteIndex = 0;
                        int bubbleFill = 0;
                        int bubbleEdge = 0;
                        String label;
                        // A custom action reuses actionText and picks the colours by actionType.
                        // Otherwise the label comes from the string table and a fixed colour pair
                        // is used.
                        if (showSpeech) {
                            label = new String(actionText);
                            if (actionType == 2) {
                                // Action types 2 and 5 add a second line with the active player's
                                // chips, for example "$250".
                                suffix = (new StringBuffer()).append("$")
                                        .append(players[activeIndex].betAmount)
                                        .toString();
                                bubbleFill = GameConstants.BUBBLE_FILL_COLORS[0];
                                bubbleEdge = GameConstants.BUBBLE_EDGE_COLORS[0];
                            } else if (actionType == 5) {
                                suffix = (new StringBuffer()).append("$")
                                        .append(players[activeIndex].betAmount)
                                        .toString();
                                bubbleFill = GameConstants.BUBBLE_FILL_COLORS[0];
                                bubbleEdge = GameConstants.BUBBLE_EDGE_COLORS[0];
                            } else if (actionType == 1) {
                                bubbleFill = GameConstants.BUBBLE_FILL_COLORS[1];
                                bubbleEdge = GameConstants.BUBBLE_EDGE_COLORS[1];
                            } else if (actionType == 4 || actionType == 3) {
                                bubbleFill = GameConstants.BUBBLE_FILL_COLORS[2];
                                bubbleEdge = GameConstants.BUBBLE_EDGE_COLORS[2];
                            }
                        } else {
                            if (actionType == 2) {
                                label = getString(94);
                                suffix = (new StringBuffer()).append("$")
                                        .append(players[activeIndex].betAmount)
                                        .toString();
                            } else if (actionType == 5) {
                                label = getString(88);
                                suffix = (new StringBuffer()).append("$")
                                        .append(players[activeIndex].betAmount)
                                        .toString();
                            } else if (actionType == 1) {
                                label = getString(76);
                            } else if (actionType == 4) {
                                label = getString(72);
                            } else if (actionType == 3) {
                                label = getString(97);
                            } else {
                                // An unknown actionType has no label. This break leaves the whole
                                // switch, so no bubble is drawn.
                                break;
                            }
                            bubbleFill = 2034791;
                            bubbleEdge = 5854945;
                        }
                        font.measure(label);
                        int labelWidth = font.textWidth;
                        font.measure(suffix);
                        if (font.textWidth > labelWidth) {
                            labelWidth = font.textWidth;
                        }
                        // The box width is the wider of label and suffix plus 5. A 30 px label and
                        // a 40 px suffix give 45.
                        labelWidth += 5;
                        font.measure(label);
                        int labelHeight = font.textHeight;
                        // The suffix's height is added only when the suffix is non-empty, so a
                        // one-line bubble stays one line tall. 6 px of padding goes on top.
                        if (suffix.compareTo("") != 0) {
                            font.measure(suffix);
                            labelHeight += font.textHeight;
                        }
                        labelHeight += 6;
                        // Compact layout anchors the bubble at a fixed point (117, 22) instead of
                        // the seat's anchor.
                        int boxX = headsUp ? 117 : GameConstants.BUBBLE_X[activeSide];
                        int boxY = headsUp ? 22 : GameConstants.BUBBLE_Y[activeSide];
                        // The left edge is clamped to 0 so the bubble never starts off screen. The
                        // text below uses the same clamped x plus 3.
                        drawRoundRectColors(boxX - labelWidth < 0 ? 0 : boxX - labelWidth,
                                boxY - labelHeight, labelWidth, labelHeight, bubbleFill, bubbleEdge);
                        // The corner icon sits near the right end of the box, except for seat
                        // index 1 or compact layout, where it sits 5 px in from the unclamped left
                        // end.
                        drawBubbleTail(activeIndex != 1 && !headsUp
                                        ? boxX - 10
                                        : boxX - labelWidth + 5,
                                boxY - 1,
                                headsUp
                                        || activeSide == 0 || activeSide == 1
                                        ? 1
                                        : 0,
                                bubbleFill, bubbleEdge);
                        font.drawText(screenGraphics, label,
                                (boxX - labelWidth < 0 ? 0 : boxX - labelWidth) + 3,
                                boxY - labelHeight + 3, 4);
                        if (headsUp) {
                            amountBoxDrawn = false;
                        }
                        if (suffix.compareTo("") != 0) {
                            // font.textHeight here is that of the last string measured, the
                            // suffix. The suffix goes on the second line unless the label is
                            // empty.
                            int suffixY = label.compareTo("") == 0
                                    ? boxY - labelHeight + 3
                                    : boxY - labelHeight + 3 + font.textHeight;
                            font.drawText(screenGraphics, suffix,
                                    (boxX - labelWidth < 0 ? 0 : boxX - labelWidth) + 3,
                                    suffixY, 4);
                        }
                    }
                }
                break;
            case 7:
                if (!skippingHand) {
                    drawIntro();
                }
                break;
            case 8:
                if (headsUpOffered) {
                    drawTabMenu(6, -1);
                    break;
                }
                if (currentSubState == 8) {
                    if (headsUp) {
                        if (!players[opponentSeat].isBusted) {
                            if (willCall[opponentSeat]) {
                                deckSprite.drawFrame(screenGraphics, 13, 3, 8, 0);
                                drawSuitAndRank(players[opponentSeat].cardSuits[0], 9, 20,
                                        players[opponentSeat].cardRanks[0], 9, 10);
                                deckSprite.drawFrame(screenGraphics, 13, 19, 8, 0);
                                drawSuitAndRank(players[opponentSeat].cardSuits[1], 25, 20,
                                        players[opponentSeat].cardRanks[1], 25, 10);
                                drawBoardCards();
                            } else {
                                deckSprite.drawFrame(screenGraphics, 15, 3, 8, 0);
                                deckSprite.drawFrame(screenGraphics, 15, 19, 8, 0);
                                font.paletteIndex = 3;
                                font.drawText(screenGraphics, getString(8), 18, 21, 3);
                            }
                        }
                    } else {
                        // Only the first playerCount - 1 players are drawn here. willCall picks
                        // face-up cards or the hidden label, and the second card sits 15 px right
                        // of the first.
                        for (int i = 0; i < playerCount - 1; i++) {
                            if (!players[i].isBusted) {
                                if (willCall[i]) {
                                    deckSprite.drawFrame(screenGraphics, 13, GameConstants.CARD_X[i],
                                            GameConstants.CARD_Y[i], 0);
                                    drawSuitAndRank(
                                            players[i].cardSuits[0],
                                            GameConstants.HOLE_SUIT_X[i],
                                            GameConstants.HOLE_SUIT_Y[i],
                                            players[i].cardRanks[0],
                                            GameConstants.HOLE_RANK_X[i], GameConstants.HOLE_RANK_Y[i]);
                                    deckSprite.drawFrame(screenGraphics, 13,
                                            GameConstants.CARD_X[i] + 15, GameConstants.CARD_Y[i], 0);
                                    drawSuitAndRank(
                                            players[i].cardSuits[1],
                                            GameConstants.HOLE_SUIT_X[i] + 15,
                                            GameConstants.HOLE_SUIT_Y[i],
                                            players[i].cardRanks[1],
                                            GameConstants.HOLE_RANK_X[i] + 15,
                                            GameConstants.HOLE_RANK_Y[i]);
                                } else {
                                    font.paletteIndex = 3;
                                    font.drawText(screenGraphics, getString(8),
                                            GameConstants.HIDDEN_LABEL_X[i], GameConstants.HIDDEN_LABEL_Y[i], 4);
                                }
                            }
                        }
                    }
                }
                break;
            case 10:
                drawHud(payoutTotal);
                for (int i = 0; i < playerCount; i++) {
                    // Each row shows the change since the base score: total minus handWinnings for
                    // that player.
                    statusRowValues[i] = players[i].chips - handWinnings[i];
                }
                drawPlayerStatus(statusRowValues, true);
                break;
            case 11:
                clearScreen();
                // Loading steps run 1 to 8. The digit frame is stepIndex - 1 (0 to 7). The bar
                // percentage uses integer division, so step 3 gives 300 / 8 = 37.
                if (stepIndex > 0 && stepIndex <= 8 && currentSubState == 11 && needsRedraw) {
                    setSoftKeys(-1, -1);
                    clearScreen();
                    loadingSprite.drawFrame(screenGraphics, stepIndex - 1, 65, 65, 0, 0, 0);
                    drawLoadingBar(screenGraphics, (stepIndex * 100) / 8);
                }
                break;
            case 14:
                if (!pauseOverlay) {
                    pushClip();
                    bannerSprite.measure(lastHandName);
                    setClipRect(0, 45, 130, bannerSprite.textHeight + 1);
                    drawBackground(false, false);
                    drawPlayerIcons();
                    if (headsUp) {
                        drawPlayerMarkers();
                        drawPlayerIcons();
                        drawStackAmounts();
                    }
                    drawPlayerStatus(null, true);
                    bannerSprite.paletteIndex = 0;
                    bannerSprite.drawText(screenGraphics, lastHandName, messageX, 46, 1);
                    popClip();
                }
                break;
            case 15:
                if (currentSubState == 15) {
                    font.paletteIndex = 0;
                    font.measure(getString(players[bustedIndex].bustRemarkId));
                    int slot = players[bustedIndex].screenSlot;
                    int labelW = font.textWidth + 5;
                    int labelH = font.textHeight + 6;
                    // Seats 2 and 3 use sprite mode 1, the same as the leftward-growing action
                    // bars on those sides.
                    if (slot != 3 && slot != 2) {
                        avatarSprites[slot].drawFrame(screenGraphics, 0, GameConstants.SEAT_SPRITE_X[slot],
                                GameConstants.SEAT_SPRITE_Y[slot], 0, 0, 0);
                    } else {
                        avatarSprites[slot].drawFrame(screenGraphics, 0, GameConstants.SEAT_SPRITE_X[slot],
                                GameConstants.SEAT_SPRITE_Y[slot], 1, 0, 0);
                    }
                    int labelX;
                    // The label's x is clamped at 0, as in the action bubble.
                    if ((labelX = GameConstants.BUBBLE_X[slot] - labelW) < 0) {
                        labelX = 0;
                    }
                    drawRoundRectColors(labelX, GameConstants.BUBBLE_Y[slot] - labelH, labelW, labelH,
                            15012884, 9309710);
                    drawBubbleTail(slot == 1 ? GameConstants.BUBBLE_X[slot] - 20 : GameConstants.BUBBLE_X[slot] - 10,
                            GameConstants.BUBBLE_Y[slot] - 1,
                            slot == 0 || slot == 1 ? 1 : 0,
                            15012884, 9309710);
                    font.drawText(screenGraphics, getString(players[bustedIndex].bustRemarkId),
                            labelX + 3, GameConstants.BUBBLE_Y[slot] - labelH + 3, 4);
                    pushClip();
                    int seatLabelX = GameConstants.SEAT_LABEL_X[slot];
                    font.paletteIndex = 3;
                    font.measure(getString(1));
                    // The clip is cut to the measured size of the seat label, so only that text
                    // area is touched.
                    setClipRect(seatLabelX, GameConstants.SEAT_LABEL_Y[slot], font.textWidth, font.textHeight);
                    font.drawText(screenGraphics, getString(1), seatLabelX, GameConstants.SEAT_LABEL_Y[slot], 4);
                    popClip();
                }
                break;
        }
        // When the sub-state differs from shownSubState (other than 6), the next frame does a full
        // repaint.
        if (currentSubState != shownSubState && currentSubState != 6) {
            needsRedraw = true;
        }
        if (shownSubState == 11) {
            // The loading screen (11) gets no HUD, pot animation or hint overlay.
            return;
        }
        // messageColor is reset when skippingHand is on or the current player has folded.
        if (skippingHand || players[humanSeat].hasFolded) {
            messageColor = 0;
        }
        if (drawMessage()) {
            pushClip();
            setClipRect(0, 0, 130, 130);
            if (!skippingHand) {
                if (tutorialActive) {
                    // Stages 25 and up pass 0 instead of indexing TUTORIAL_POTS.
                    drawHud(tutorialStep < 25
                            ? GameConstants.TUTORIAL_POTS[tutorialStep] + tutorialPot
                            : 0);
                } else if (shownSubState == 5) {
                    drawHud(payoutTotal);
                } else if (shownSubState != 10) {
                    drawHud(potChips);
                } else {
                    font.paletteIndex = 2;
                    font.measure(getString(3));
                    setClipRect(127 - font.textWidth, 11, font.textWidth, font.textHeight);
                    font.drawText(screenGraphics, getString(3), 127 - font.textWidth, 11, 4);
                }
            }
            // The bet amount in the top bar appears only on the current player's own turn, and
            // only when actionMenuType is 12 or 5.
            if (activeIndex == humanSeat && (actionMenuType == 12 || actionMenuType == 5)) {
                hudSprite.drawFrame(screenGraphics, 0, 34, 0, 0);
                String text = (new StringBuffer()).append("$").append(players[activeIndex].betAmount).toString();
                font.paletteIndex = 2;
                font.drawText(screenGraphics, text, 37, 0, 4);
            }
            popClip();
        }
        if (!skippingHand && shownSubState != 11) {
            if (potAnimation.active) {
                // Union of the old and the moved bounds, so the redraw covers both
                System.arraycopy(potAnimation.frameRect, 0, clipBounds, 0, 4);
                potAnimation.computeFrameRect();
                // frameRect is x, y, width, height; clipBounds takes the right and bottom edges.
                clipBounds[2] += clipBounds[0];
                clipBounds[3] += clipBounds[1];
                // x and y take the smaller value, the two edges the larger.
                if (clipBounds[0] > potAnimation.frameRect[0]) {
                    clipBounds[0] = potAnimation.frameRect[0];
                }
                if (clipBounds[1] > potAnimation.frameRect[1]) {
                    clipBounds[1] = potAnimation.frameRect[1];
                }
                if (clipBounds[2] < potAnimation.frameRect[0] + potAnimation.frameRect[2]) {
                    clipBounds[2] = potAnimation.frameRect[0] + potAnimation.frameRect[2];
                }
                if (clipBounds[3] < potAnimation.frameRect[1] + potAnimation.frameRect[3]) {
                    clipBounds[3] = potAnimation.frameRect[1] + potAnimation.frameRect[3];
                }
                pushClip();
                setClipRect(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], clipBounds[3] - clipBounds[1]);
                drawBackground(false, false);
                if (tutorialActive) {
                    drawHud(GameConstants.TUTORIAL_POTS[tutorialStep] + tutorialPot);
                } else if (shownSubState != 5 && shownSubState != 10) {
                    drawHud(potChips);
                } else {
                    drawHud(payoutTotal);
                }
                drawBoardCards();
                potAnimation.render(0, 0);
                potAnimation.update();
                popClip();
            } else if (shownSubState != 6) {
                font.measure(potText);
                pushClip();
                // The right edge again ends at 128: x = 117 - w, width = w + 11.
                setClipRect(117 - font.textWidth, 10, 10 + font.textWidth + 1, font.textHeight + 2);
                drawBackground(false, false);
                font.paletteIndex = 2;
                font.drawText(screenGraphics, potText, 127, 11, 8);
                hudSprite.drawFrame(screenGraphics, 0, 127 - font.textWidth - 6, 14, 0, 0, 0);
                popClip();
            }
            if (showAllCards) {
                drawOpponentCards();
            }
        }
        // This redraw needs compact layout, the current player's turn, at least 6000 ms since
        // idleRemarkStart, and an active panel.
        if (headsUp && activeIndex == humanSeat
                && System.currentTimeMillis() - idleRemarkStart >= 6000L
                && portraitAnimations[opponentSeat].active) {
            portraitAnimations[opponentSeat].update();
            pushClip();
            // advance() may have ended the panel. The background is then left as it is and only
            // the panel, scores and markers are redrawn.
            if (portraitAnimations[opponentSeat].active) {
                // The background repaint is confined to the 60x83 area at (37, 10), then the
                // full-screen clip is restored.
                screenGraphics.setClip(37, 10, 60, 83);
                drawBackground(false, false);
                screenGraphics.setClip(0, 0, 130, 130);
            }
            portraitAnimations[opponentSeat].render(0, 0);
            drawStackAmounts();
            drawPlayerMarkers();
            font.paletteIndex = 2;
            font.measure(potText);
            font.drawText(screenGraphics, getString(3), 127 - font.textWidth - 10, 11, 8);
            popClip();
        }
        if (pauseOverlay) {
            drawPauseMenu();
        }
        if (showAllCards) {
            drawOpponentCards();
        }
    }
	private static Image bufferImage;
	private static int[] tutorialStakes = new int[5];
	private static int pendingIndex = -1;
	private static int rowCount;
	private static int holdStart;
	private static int dealIndex;
	private static int dealStep;
	private static boolean flashOn;
	private static int flashTimer;
	private static Sprite clubPileSprite;
	private static int tutorialTicks;
	private static int bonusPoints;
	private static byte winnerSeat;

	private static void drawTutorialScreen()
	{
		if (musicTrack != tutorialStep) {
			musicTrack = tutorialStep;
		}

		if (needsRedraw && currentState == 4) {
			drawBackground(false, true);
			if (tutorialStep < 25) {
				drawHud(TUTORIAL_POTS[tutorialStep] + tutorialPot);
			}

			drawPlayerMarkers();
			// The flags are set before drawPlayerIcons runs so the icons pick the flagged colour
			// in this same redraw. Nothing here clears them, so later stages keep them.
			if (tutorialStep == 4) {
				players[1].hasFolded = true;
			}

			if (tutorialStep == 5) {
				players[2].hasFolded = true;
				players[3].hasFolded = true;
			}
			
			if (tutorialStep == 10) {
				players[4].hasFolded = true;
			}
			
			drawPlayerIcons();
			if (tutorialStep == 17) {
				tutorialTicks = 0;
			}

			if (tutorialStep == 18) {
				// At stage 18 tutorialTicks only advances while seat 0 has folded, and from the
				// second such redraw onward seat 2 gets a delay of 80. Stage 17 resets tutorialTicks
				// first.
				if (players[0].hasFolded) {
					tutorialTicks++;
					if (tutorialTicks > 1) {
						players[2].streetBet = 80;
					}
				}

			}
			drawStackAmounts();
			if (tutorialStep == 13) {
				players[humanSeat].chips = 460;
			}

			// Stages 0 to 3 show these fixed example stakes instead of the seats' own.
			// drawPlayerStatus indexes them by seat, so the array keeps one entry per seat.
			if (tutorialStep + 499 < 503) {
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
			if (tutorialStep + 499 > 503) {
				drawDealerButton(tutorialStep < 24? 1: 2);
			}
				drawTutorialBoard();
			// Steps 513 to 522 are stages 14 to 23. Arrows 8 to 10 show for the whole range, arrow
			// 11 from stage 19 and arrow 12 from stage 20.
			if((tutorialStep+499) >= 513 && (tutorialStep+499) < 523) {
				tableMarkerSprite.drawFrame(screenGraphics, 8, BOARD_MARKER_X[0], 90, 0);
				tableMarkerSprite.drawFrame(screenGraphics, 9, BOARD_MARKER_X[1], 90, 0);
				tableMarkerSprite.drawFrame(screenGraphics, 10, BOARD_MARKER_X[2], 90, 0);
				if((tutorialStep+499) >= 518)
					tableMarkerSprite.drawFrame(screenGraphics, 11, BOARD_MARKER_X[3], 90, 0);
				if((tutorialStep+499) >= 519)
					tableMarkerSprite.drawFrame(screenGraphics, 12, BOARD_MARKER_X[4], 90, 0);
			}
			// Stages 21 to 23 rewrite seat 3's first two slots and poses on every redraw, before
			// the stat bars read them.
			if((tutorialStep+499) >= 520 && (tutorialStep+499) < 523) {
				players[3].cardSuits[0] = 0;
				players[3].cardRanks[0] = 12;
				players[3].cardSuits[1] = 1;
				players[3].cardRanks[1] = 6;
				drawOpponentCards();
			}

			// Cases are step numbers, tutorialStep + 499, so 499 to 502 are stages 0 to 3, 504 to
			// 511 are stages 5 to 12, and 517 to 519 are stages 18 to 20.
			switch (tutorialStep+499) {
				case 499:
				case 500:
				case 501:
				case 502:
					tableMarkerSprite.drawFrame(screenGraphics, 8, BOARD_MARKER_X[0], 90, 0);
					tableMarkerSprite.drawFrame(screenGraphics, 9, BOARD_MARKER_X[1], 90, 0);
					tableMarkerSprite.drawFrame(screenGraphics, 10, BOARD_MARKER_X[2], 90, 0);
					tableMarkerSprite.drawFrame(screenGraphics, 11, BOARD_MARKER_X[3], 90, 0);
					tableMarkerSprite.drawFrame(screenGraphics, 12, BOARD_MARKER_X[4], 90, 0);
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
					if ((tutorialStep + 499) != 510 && ((tutorialStep + 499) != 511 || scriptStep >= 1)
							&& ((tutorialStep + 499) != 517 || scriptStep != 2) && ((tutorialStep + 499) != 518 || scriptStep != 3)
							&& ((tutorialStep + 499) != 519 || scriptStep <= 2 || scriptStep > 7)) {
						break;
					}
					// Only step 510 always gets here; 511 does when scriptStep < 1, 517 when scriptStep ==
					// 2, 518 when scriptStep == 3, and 519 when scriptStep is 3 to 7. Steps 504 to 509
					// always break above.
					drawHud(TUTORIAL_POTS[tutorialStep] + tutorialPot);
					drawTabMenu(actionMenuType, 4);
					break;
				default:
					break;
			}

				// The step text is skipped while scriptRunning is set and on stage 25, which shows the
				// title string (tutorialStep + 473, i.e. 498) in its place.
				if(!scriptRunning && tutorialStep + 473 != 498) {font.paletteIndex = 0; font.drawTextBlock(screenGraphics, getString(tutorialStep + 499), 65, 45, 1, 128, 0, -1);}
			font.measure("" + (tutorialStep < 25 ? TUTORIAL_POTS[tutorialStep] + tutorialPot : 0));
			if(tutorialStep + 473 != 498){
				// The HUD frame sits left of the chip count measured just above. With a 20 px
				// text width it lands at x 101.
				hudSprite.drawFrame(screenGraphics, 0, 127 - font.textWidth - 6, 14, 0, 0, 0);
			}
			int result = ((tutorialStep + 473) == 498) ? 65 : 21;
			getString(tutorialStep + 473);
			if((tutorialStep + 473) ==  498){
				bannerSprite.paletteIndex = 2;
				bannerSprite.drawText(screenGraphics, getString(tutorialStep + 473), 65, result , 1);
			}
			needsRedraw = false;
			hudSprite.drawFrame(screenGraphics, 1, 120, 120, 0);
		}
		if (drawMessage()) {
			

			pushClip();
			setClipRect(0, 0, 130, 0);
			if (tutorialStep < 25) {
				drawHud(TUTORIAL_POTS[tutorialStep] + tutorialPot);
			}
			popClip();
		}
		 
		// At step 511 with scriptStep <= 1 the tab menu is repainted on every call, not just on a full
		// redraw. Its corner is cleared to background first.
		if ((tutorialStep + 499) == 511) {
			if (scriptStep <= 1) {
				pushClip();
				setClipRect(3, 4, 30, 34);
				drawBackground(false, false);
				drawTabMenu(actionMenuType,4);
				popClip();
			}
		}
		// This runs on every call during stage 13, so stage 14 always starts counting from 0.
		if (tutorialStep == 13) {
			tutorialTicks = 0;
		}
		if (tutorialStep == 14) {
			
			tutorialTicks = tutorialTicks + 1;
			// At stage 14 tutorialTicks counts calls, not redraws. Calls 1, 3, 5 and 7 repaint the
			// HUD corner and calls 2, 4, 6 and 8 onward show the hand meter, so the corner blinks
			// three times and then stays hidden until stage 13 resets tutorialTicks.
			if (tutorialTicks == 2 || tutorialTicks == 4 || tutorialTicks == 6 || tutorialTicks >= 8) {
				drawHandMeter();
				return;
			}

			
			pushClip();
			setClipRect(97, 120, 21, 10);
			drawBackground(false, true);
			hudSprite.drawFrame(screenGraphics, 1, 120, 120, 0);
			popClip();
		}
	}

	private static void drawCareerIntroScreen()
    {
        if(needsRedraw)
        {
            drawBackground(true, true);
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(235), 65, 15, 1);
            font.paletteIndex = 0;
            font.drawTextBlock(screenGraphics, getString(236), 65, 65, 3, 126, 0, -1);
        }
    }

    private static void drawLevelIntroScreen()
    {
        if(needsRedraw && currentState == 6)
        {
            drawBackground(true, true);
            String title = formatTemplate(getString(237), "" + (currentPlayer.careerLevel + 1), "", "", "");
            bannerSprite.paletteIndex = 2;
            bannerSprite.measure(title);
            bannerSprite.drawText(screenGraphics, title, 65, 15, 1);
            title = formatTemplate(getString(239), "" + getCell(LEVEL_BLINDS, currentPlayer.careerLevel, 0, 2), "" + getCell(LEVEL_BLINDS, currentPlayer.careerLevel, 1, 2), "", "");
            bannerSprite.paletteIndex = 0;
            bannerSprite.drawText(screenGraphics, getString(238), 65, 15 + bannerSprite.textHeight + 1, 1);
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, title, 65, 15 + (bannerSprite.textHeight << 1) + 2, 1);
            title = formatTemplate(getString(241), "" + LEVEL_STAKES[currentPlayer.careerLevel], "", "", "");
            bannerSprite.paletteIndex = 0;
            bannerSprite.drawText(screenGraphics, getString(240), 65, 105, 1);
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, title, 65, 105 + bannerSprite.textHeight + 2, 1);
            for(int counter = 0; counter < 4; counter++)
                playerSprites[counter].drawFrame(screenGraphics, 0, LEVEL_PORTRAIT_X[counter], LEVEL_PORTRAIT_Y[counter], 0);

            needsRedraw = false;
        }
    }

    private static void drawTableWonScreen()
    {
        if(currentState == 7 && needsRedraw)
        {
            pushClip();
            setClipRect(0, 0, 130, 130);
            drawBackground(true, true);
            String title;
            String body;
            if(gameType == 1 || gameType == 2)
            {
                title = getString(253);
                body = formatTemplate(getString(254), "" + players[humanSeat].tablesWon, "", "", "");
            } else
            {
                title = getString(242);
                // The guard keeps a zero count from dividing. Integer division truncates, so 3 of
                // 8 hands won shows 37 percent.
                int tables = currentPlayer.tablesWon + currentPlayer.tablesLost;
                int percent = currentPlayer.handsDealt == 0 ? 0 : (currentPlayer.handsWon * 100) / currentPlayer.handsDealt;
                body = formatTemplate(getString(243), "" + currentPlayer.tablesWon, "" + tables, "" + currentPlayer.handsDealt, "" + percent);
            }
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, title, 65, 15, 1);
            font.paletteIndex = 0;
            font.drawTextBlock(screenGraphics, body, 65, 65, 3, 126, 0, -1);
            popClip();
            needsRedraw = false;
        }
        // After leaving state 7 while the menu still shows it, only the bottom 10 px strip is
        // repainted.
        if(shownState == 7 && currentState != 7)
        {
            pushClip();
            setClipRect(0, 120, 130, 10);
            drawBackground(false, false);
            popClip();
        }
    }

    private static void drawNoticeScreen()
    {
        if(currentState == 8 && needsRedraw)
        {
            fillRectColor(-1, 9, 132, 112, 0);
            drawRectColor(-1, 9, 131, 111, 0xffffff);
            bannerSprite.measure(getString(251));
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(251), 65, 18, 1);
            font.measure(getString(252));
            font.paletteIndex = 0;
            font.drawTextBlock(screenGraphics, getString(252), 65, 18 + bannerSprite.textHeight, 1, 126, 0, -1);
            needsRedraw = false;
        }
    }

    private static void drawBustedScreen()
    {
        if(stateFrames == 1 || needsRedraw)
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
        int target = gameType == 3 ? LEVEL_STAKES[currentPlayer.careerLevel] : 500;
        if(currentState == 9 && needsRedraw)
        {
            bannerSprite.measure(getString(412));
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(412), 65, 18, 1);
            font.paletteIndex = 0;
            if(gameType == 1 || gameType == 2)
            {
                int lossTextId = currentPlayer.bankBalance < target ? 246 : 245;
                String title = formatTemplate(getString(lossTextId), gameType == 1 ? getString(249) : getString(250), "", "", "");
                font.measure(title);
                font.drawTextBlock(screenGraphics, title, 65, 65, 3, 126, 0, -1);
            } else
            if(currentPlayer.bankBalance >= target)
            {
                font.measure(getString(247));
                font.drawTextBlock(screenGraphics, getString(247), 65, 65, 3, 126, 0, -1);
            } else
            {
                font.measure(getString(247));
                font.drawTextBlock(screenGraphics, getString(248), 65, 65, 3, 126, 0, -1);
            }
            if(currentPlayer.bankBalance >= target)
            {
                // The confirm prompt appears only once the target is reached.
                drawConfirm(-1, -1, replayChosen);
            }
            needsRedraw = false;
        }
    }

    private static void drawBossIntroScreen()
    {
        if(needsRedraw && currentState == 10)
        {
            drawBackground(true, false);
            int portraitY = 69;
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(venueNameIds[levelVenues[currentPlayer.careerLevel]]), 65, 3, 1);
            bannerSprite.measure(getString(297));
            bannerSprite.drawText(screenGraphics, getString(297), 65, 6 + bannerSprite.textHeight, 1);
            String title = getString(levelDescriptionIds[currentPlayer.careerLevel]);
            title = font.wrapText(title, 120);
            font.measure(title);
            // When the wrapped text is too tall for the space below the two title lines, the
            // portrait's y moves up. With text 40 and banner 10: 130 - 40 - 6 - 20 - 4 = 60
            // instead of 69.
            if(font.textHeight > (55 - (bannerSprite.textHeight << 1)) - 4)
            {
                portraitY = 130 - font.textHeight - 6 - (bannerSprite.textHeight << 1) - 4;
            }
            playerSprites[0].drawFrame(screenGraphics, 4, 0, portraitY, 0, 0, 0);
            int boxTop = (130 - font.textHeight - 6) >> 1;
            int boxBottom = (130 + font.textHeight + 6) >> 1;
            // When the vertically centred box would reach the portrait, it is lifted by the
            // overlap plus 5. With text 40 and portrait at 60, the box spans 42 to 88 and moves up
            // 33, to top 9.
            if(boxBottom > portraitY)
            {
                boxTop -= ((boxBottom - portraitY) + 5);
            }
            drawRoundRectColors(2, boxTop, 126, font.textHeight + 6, 0x1f0c67, 0x5956e1);
            drawBubbleTail(15, boxTop + font.textHeight + 5, 1, 0x1f0c67, 0x5956e1);
            font.paletteIndex = 0;
            font.drawTextBlock(screenGraphics, title, 65, boxTop + ((font.textHeight + 6) >> 1), 3, 0, 0, -1);
            bannerSprite.paletteIndex = 2;
            // With text 40 and banner 10 this y is (390 + 43 - 20) >> 2 = 103.
            bannerSprite.drawText(screenGraphics, getString(438), 65, (390 + font.textHeight + 3 - (bannerSprite.textHeight << 1)) >> 2, 1);
            bannerSprite.paletteIndex = 1;
            title = "$" + currentPlayer.bankBalance;
            bannerSprite.drawText(screenGraphics, title, 65, ((390 + font.textHeight + 3 - (bannerSprite.textHeight << 1)) >> 2) + bannerSprite.textHeight + 3, 1);
            needsRedraw = false;
        }
    }

    private static void drawChampionScreen()
    {
        if(currentState == 11 && needsRedraw)
        {
            drawBackground(true, true);
            bannerSprite.measure(getString(255));
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, getString(255), 65, 15, 1);
            font.measure(getString(256));
            font.paletteIndex = 0;
            font.drawTextBlock(screenGraphics, getString(256), 65, 65, 3, 126, 0, -1);
            needsRedraw = false;
        }
    }

    private static void drawBossGalleryScreen()
    {
        if(currentState == 12 && needsRedraw && stateFrames != 0)
        {
            // The masked byte is read as 0 to 255, less 1, and capped at 50. This is the height
            // kept for the portrait at the bottom of the 130 px screen.
            int portraitHeight = (playerSprites[0].rectData[23] & 0xff) - 1;
            if(portraitHeight > 50)
            {
                portraitHeight = 50;
            }
            drawBackground(true, true);
            String title = formatTemplate(getString(257), players[0].description, "", "", "");
            bannerSprite.measure(title);
            bannerSprite.paletteIndex = 2;
            bannerSprite.drawText(screenGraphics, title, 65, 7, 1);
            bannerSprite.drawText(screenGraphics, players[0].name, 65, 7 + bannerSprite.textHeight, 1);
            font.paletteIndex = 0;
            String text = font.wrapText(getString(CHARACTER_DESCRIPTION_STRINGS[UNLOCK_ORDER[galleryIndex]]), 126);
            font.measure(text);
            needsRedraw = false;
            // A tall description shrinks the portrait area so the text fits. The text is then
            // centred above it: with portrait 50 and banner 10, y = (137 + 20 - 50) >> 1 = 53.
            if(font.textHeight > (130 - portraitHeight - 7 - (bannerSprite.textHeight << 1)) - 4)
            {
                portraitHeight = (130 - font.textHeight - 7 - (bannerSprite.textHeight << 1)) - 4;
            }
            font.drawTextBlock(screenGraphics, text, 65, (137 + (bannerSprite.textHeight << 1) - portraitHeight) >> 1, 3, 0, 0, -1);
            playerSprites[0].drawFrame(screenGraphics, 5, 65, 130 - portraitHeight, 0, 0, 0);
        }
    }

    private static void drawUnlockOfferScreen()
    {
        if(needsRedraw && currentState == 13)
        {
            drawBackground(true, false);
            font.paletteIndex = 0;
            if(offerIsCharacter)
            {
                bannerSprite.paletteIndex = 2;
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
                bannerSprite.paletteIndex = 2;
                bannerSprite.drawText(screenGraphics, getString(290), 65, 15, 1);
                font.drawTextBlock(screenGraphics, getString(291), 65, 65, 3, 126, 0, -1);
            }
            needsRedraw = false;
        }
    }

    private static void drawBackground(boolean withBackdrop, boolean shaded)
    {
        // headsUp picks which base layer to draw. A null layer is skipped rather than drawn.
        if(headsUp)
        {
            if(clubTableSprite != null)
            {
                clubTableSprite.drawFrame(screenGraphics, 0, 0, 0, 0, 0, 0);
            }
        } else
        if(tableImage != null)
        {
            // Anchor 20 is Graphics.TOP | LEFT, so the image's top-left corner sits at the origin.
            screenGraphics.drawImage(tableImage, 0, 0, 20);
        }
        if(withBackdrop && clubPanelSprite != null)
        {
            clubPanelSprite.drawFrame(screenGraphics, 0, 0, 0, 0, 0, 0);
        }
        if(shaded)
        {
            drawShadePattern();
        }
    }

    private static void drawPlayerStatus(int[] seatAmounts, boolean redrawBehind)
    {
        int amount = 0;
        String text = new String();
        String label = null;
        if(seatAmounts != null)
        {
            // A non-null seatAmounts replaces each seat's stake and is indexed by seat number, so it
            // needs an entry for every seat read here.
            amount = seatAmounts[humanSeat];
        } else
        {
            amount = players[humanSeat].chips;
        }
        bannerSprite.paletteIndex = 2;
        bannerSprite.drawText(screenGraphics, getString(0), 9, 112, 4);
        font.paletteIndex = 0;
        int width = 0;
        if(amount != 0)
        {
            label = "$" + formatNumber(amount);
            pushClip();
            setClipRect(0, 121, 42, 9);
            drawBackground(false, shownState == 4);
            if(headsUp)
            {
                drawPlayerPanel();
            }
            bannerSprite.drawText(screenGraphics, label, 21, 121, 1);
            popClip();
        } else
        {
            bannerSprite.drawText(screenGraphics, getString(1), 21, 121, 1);
        }
        if(shownSubState == 5)
        {
            return;
        }
        if(tutorialActive && (tutorialStep == 12 || tutorialStep == 13 || tutorialStep == 14 || tutorialStep == 15 || tutorialStep == 16 || tutorialStep == 17 || tutorialStep == 18 || tutorialStep == 19))
        {
            return;
        }
        // Only shownSubState 7 or currentSubState 7 end the method here, because each of the other
        // two terms needs shownSubState both equal and unequal to 5 and so never holds.
        if(shownSubState == 7 || currentSubState == 7 || shownSubState == 5 && !headsUp && shownSubState != 5 || !headsUp && shownSubState != 5 && (headsUp || shownSubState == 5))
        {
            return;
        }
        if(headsUp)
        {
            Player player = players[opponentSeat];
            if(player.hasLeftTable)
            {
                return;
            }
            if(seatAmounts != null)
            {
                amount = seatAmounts[opponentSeat];
            } else
            {
                amount = player.chips;
            }
            if(amount == 0)
            {
                font.paletteIndex = 3;
                font.drawText(screenGraphics, getString(1), 7, 67, 4);
                font.paletteIndex = 0;
                return;
            }
            if(redrawBehind)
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
                clubPileSprite.drawFrame(screenGraphics, 4, 7, 67, 0);
            } else
            if(amount >= 75 && amount < 150)
            {
                clubPileSprite.drawFrame(screenGraphics, 3, 7, 67, 0);
            } else
            {
                clubPileSprite.drawFrame(screenGraphics, 2, 7, 64, 0);
            }
            text = "$" + formatNumber(amount);
            font.paletteIndex = 0;
            font.drawText(screenGraphics, text, 7, 67, 4);
            if(redrawBehind)
            {
                popClip();
            }
        } else
        {
            if(shownSubState == 3 || currentSubState == 3)
            {
                return;
            }
            font.paletteIndex = 0;
            for(int counter = 0; counter < playerCount; counter++)
            {
                Player player = players[counter];
                pushClip();
                // For shownSubState 1, 2, 5, 8 or 10 every seat still in play is labelled. Otherwise
                // only the seat at activeIndex is, and only when it isn't the current player and
                // differs from lastRaiserSeat. The clip is popped before continue to keep pushes and
                // pops paired.
                if((counter == humanSeat || activeIndex != counter || activeIndex == lastRaiserSeat) && shownSubState != 5 && shownSubState != 10 && shownSubState != 1 && shownSubState != 2 && shownSubState != 8 || player.hasLeftTable)
                {
                    popClip();
                    continue;
                }
                int seatPos = player.screenSlot;
                if(seatAmounts != null)
                {
                    amount = seatAmounts[counter];
                } else
                {
                    amount = player.chips;
                }
                int posX = SEAT_LABEL_X[seatPos];
                int posY = 0;
                // For shownSubState 5 or 8, labels move down 3 px for icons 1 and 2 and 13 px for the
                // others.
                if(shownSubState == 5 || shownSubState == 8)
                {
                    if(seatPos == 1 || seatPos == 2)
                    {
                        posX = SEAT_LABEL_X[seatPos];
                        posY = 3;
                    } else
                    if(shownSubState == 5 || shownSubState == 8)
                    {
                        posX = SEAT_LABEL_X[seatPos];
                        posY = 13;
                    }
                }
                if(amount != 0)
                {
                    label = "$" + formatNumber(amount);
                    if(redrawBehind)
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
                        setClipRect(posX - 2, SEAT_LABEL_Y[seatPos] + posY, width, font.textHeight);
                        drawBackground(false, shownState == 4);
                        drawPlayerIcons();
                    }
                    if(shownState == 4)
                    {
                        font.paletteIndex = 1;
                    } else
                    {
                        font.paletteIndex = 0;
                    }
                    // In shownState 2 with tutorialActive set, the amount is not drawn, but its area is
                    // still repainted.
                    if(shownState != 2 || !tutorialActive)
                    {
                        font.drawText(screenGraphics, label, posX, SEAT_LABEL_Y[seatPos] + posY, 4);
                    }
                } else
                if(shownSubState != 15)
                {
                    if(redrawBehind)
                    {
                        font.measure(getString(1));
                        setClipRect(posX, SEAT_LABEL_Y[seatPos] + posY, font.textWidth, font.textHeight);
                        drawBackground(false, false);
                        drawPlayerIcons();
                    }
                    if(shownState == 4)
                    {
                        font.paletteIndex = 1;
                    } else
                    {
                        font.paletteIndex = 3;
                    }
                    font.drawText(screenGraphics, getString(1), posX, SEAT_LABEL_Y[seatPos] + posY, 4);
                }
                popClip();
            }

        }
    }

    private static void drawPlayerMarkers()
    {
        if(headsUp)
        {
            if(chipPileSprite != null && players[opponentSeat].streetBet != 0)
            {
                // A zero delay shows no marker. Below 400 shows frame 5, 400 to 799 frame 4, and
                // 800 or more frame 3.
                if(players[opponentSeat].streetBet < 400)
                {
                    chipPileSprite.drawFrame(screenGraphics, 5, 97, 72, 0);
                } else
                if(players[opponentSeat].streetBet >= 400 && players[opponentSeat].streetBet < 800)
                {
                    chipPileSprite.drawFrame(screenGraphics, 4, 97, 72, 0);
                } else
                {
                    chipPileSprite.drawFrame(screenGraphics, 3, 97, 72, 0);
                }
            }
        } else
        {
            for(int i = 0; i < 5; i++)
            {
                if(humanSeat == i)
                {
                    continue;
                }
                Player player = players[i];
                if(player.hasLeftTable)
                {
                    continue;
                }
                int idx = player.screenSlot;
                // Markers use the same stake bands as the chip piles: 150 and up, 75 to 149, and
                // below 75.
                if(player.chips >= 150)
                {
                    tableMarkerSprite.drawFrame(screenGraphics, 4, STACK_MARKER_X[idx], STACK_MARKER_Y[idx], 0);
                } else
                if(player.chips >= 75)
                {
                    tableMarkerSprite.drawFrame(screenGraphics, 5, STACK_MARKER_X[idx], STACK_MARKER_Y[idx], 0);
                } else
                {
                    tableMarkerSprite.drawFrame(screenGraphics, 6, STACK_MARKER_X[idx], STACK_MARKER_Y[idx], 0);
                }
            }

        }
    }

    private static void drawPlayerIcons()
    {
        if(headsUp)
        {
            // Flagged shows frame 1 unless shownSubState is 4. Every other case shows frame 0.
            if(players[opponentSeat].hasFolded && shownSubState != 4 )
            {
                playerSprites[opponentSeat].drawFrame(screenGraphics, 1, 37, 10, 0, 0,0);
                return;
            }
            if(shownSubState == 5 && winnerSeat != opponentSeat)
            {
                playerSprites[opponentSeat].drawFrame(screenGraphics, 0, 37, 10, 0, 0, 0);
                return;
            } else
            {
                playerSprites[opponentSeat].drawFrame(screenGraphics, 0, 37, 10, 0, 0, 0);
                return;
            }
        }
        for(int idx = 0; idx < 5; idx++)
        {
            if(players[idx].hasLeftTable)
            {
                continue;
            }
            int portraitId = players[idx].screenSlot;
            if(players[idx].hasFolded)
            {
                avatarSprites[portraitId].paletteIndex = 1;
            } else
            {
                avatarSprites[portraitId].paletteIndex = 0;
            }
            // Portraits 2 and 3 are drawn with transform argument 1 and the rest with 0.
            if(portraitId == 3 || portraitId == 2)
            {
                avatarSprites[portraitId].drawFrame(screenGraphics, 0, SEAT_SPRITE_X[portraitId], SEAT_SPRITE_Y[portraitId], 1, 0, 0);
            } else
            {
                avatarSprites[portraitId].drawFrame(screenGraphics, 0, SEAT_SPRITE_X[portraitId], SEAT_SPRITE_Y[portraitId], 0, 0, 0);
            }
        }

    }

	private static int bossOffset;

	private static int auxCounter;

	private static boolean portraitFlag;

	private static byte dealerSeat;

	private static void drawHud(int potAmount) {
		// Negative amounts are shown as 0.
		if (potAmount < 0) {
			potAmount = 0;
		}

		if (tutorialActive && potAmount == 30 && tutorialStep == 23)
			potAmount = 900;
		potText = "" + formatNumber(potAmount);
		// The portrait box is drawn only in sub-state 6, when the active seat is neither the
		// current nor the last player and no headsUp, skippingHand or tutorialActive is on.
		if (!headsUp && !skippingHand && !tutorialActive && activeIndex != humanSeat && activeIndex != lastRaiserSeat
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
			font.measure(potText);
			int amountTextWidth = font.textWidth;
			
			font.measure(getString(3));
			int hudTextWidth = font.textWidth;
			
			pushClip();
			// The clip covers only the amount box, so redrawing the background here cannot
			// overwrite the rest of the screen.
			setClipRect(127 - amountTextWidth - 10 - hudTextWidth - 3, 11,
					amountTextWidth + hudTextWidth + 10 + 3, 0 + font.textHeight + 1);
			drawBackground(false, shownState == 4);
			font.paletteIndex = 2;
			font.drawText(screenGraphics, potText, 127, 11, 8);

			if(shownSubState != 5 && potAnimation.active == false)
				hudSprite.drawFrame(screenGraphics, 0, 127 - amountTextWidth - 6, 14, 0, 0, 0);

			font.paletteIndex = 2;
			font.drawText(screenGraphics, getString(3), 127 - amountTextWidth - 10, 11, 8);
			popClip();
		}else
			amountBoxDrawn = true;
		
		if(tutorialActive == false && handMeterEnabled == true)
			drawHandMeter();
	}

	public final static void drawHandMeter() {
		int centerX = 108;
		
		font.paletteIndex = 2;
		font.drawText(screenGraphics, getString(12), centerX, 120 - font.textHeight, 1);
		hudSprite.drawFrame(screenGraphics, 18, centerX - 11, 120, 0);
		
		// A folded player gets the label and base frame but no rank icons.
		if(players[humanSeat].hasFolded == false) {
			Player aSeat = players[humanSeat];
			// Action code 3 ranks by lastWinPercent, and every other code ranks by winPercent.
			int fScore = shownSubState == 3 ? aSeat.lastWinPercent : aSeat.winPercent;
			// Scores above 100 add no icon beyond the base frame painted above.
			if(fScore <= 37) {
				hudSprite.drawFrame(screenGraphics, 20, centerX - 11, 120, 0);
			} else {
				if(fScore <= 43) {
					hudSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
				} else if(fScore <= 49) {
					hudSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
					hudSprite.drawFrame(screenGraphics, 20, centerX - 4, 120, 0);
				} else if(fScore <= 55) {
					hudSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
					hudSprite.drawFrame(screenGraphics, 19, centerX - 4, 120, 0);
				} else if(fScore <= 61) {
					hudSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
					hudSprite.drawFrame(screenGraphics, 19, centerX - 4, 120, 0);
					hudSprite.drawFrame(screenGraphics, 20, centerX + 3, 120, 0);
				} else if(fScore <= 100) {
					hudSprite.drawFrame(screenGraphics, 19, centerX - 11, 120, 0);
					hudSprite.drawFrame(screenGraphics, 19, centerX - 4, 120, 0);
					hudSprite.drawFrame(screenGraphics, 19, centerX + 3, 120, 0);
				}
			}
		}
	}

	private static void drawSuitAndRank(int suitFrame, int suitX, int suitY, int rankFrame, int rankX, int rankY) {
		// A negative frame on either sprite skips the whole pair, so the suit is never drawn
		// without its rank.
		if (suitFrame < 0 || rankFrame < 0)
			return;

		suitSprite.drawFrame(screenGraphics, suitFrame, suitX, suitY, 0, 0, 0);
		// Suits 0 and 1 (hearts, diamonds) draw the rank in palette 1, the others in palette 0.
		rankSprite.paletteIndex = suitFrame == 0 || suitFrame == 1 ? 1 : 0;
		rankSprite.drawFrame(screenGraphics, rankFrame, rankX, rankY, 0, 0, 0);
	}

	private static void drawChartCard(int suitIndex, int rankCode, int x, int y) {
		// An index of -1 marks an empty row, and nothing is drawn for it.
		if (suitIndex == -1)
			return;
		// bit 0x80 dims the row, the remaining bits index the label
		int color = (rankCode & 0x80) == 0 ? 0xffffff : 0xbbbbbb;

		fillRectColor(x, y, 15, 7, color);

		// The colour was already chosen from bit 0x80 above. Clearing that bit leaves a label
		// index from 0 to 127. For example, 0x83 gives a dimmed row showing rankLabels[3].
		rankCode &= 0x7F;
		suitSprite.drawFrame(screenGraphics, suitIndex, x + 10, y, 0, 0, 0);

		if (suitIndex == 0 || suitIndex == 1) {
			bannerSprite.paletteIndex = 5;
		} else
			bannerSprite.paletteIndex = 6;

		bannerSprite.drawText(screenGraphics, rankLabels[rankCode], x, y, 20);
	}

	private static void drawPlayerPanel() {
		Player player = players[humanSeat];

		if (headsUp) {
			if (clubPanelSprite != null) {
				// Both cards at -1 means no hand is held, so only the placeholder frame is shown.
				if (player.cardRanks[0] == -1 && player.cardRanks[1] == -1) {
					if (shownSubState == 1 || shownSubState == 2)
						clubPanelSprite.drawFrame(screenGraphics, 2, 0, 112, 0, 0, 0);
					else
						clubPanelSprite.drawFrame(screenGraphics, 1, 0, 112, 0, 0, 0);
				} else {
					clubPanelSprite.drawFrame(screenGraphics, 0, 5, 112, 0, 0, 0);

					if (player.hasFolded) {
						clubPanelSprite.drawFrame(screenGraphics, 7, 37 + 5, 112, 0);
						clubPanelSprite.drawFrame(screenGraphics, 8, 37 + (5 + 14), 112, 0);
					}
				}
			}

		} else if (!tutorialActive) {
			// With at least one card held, the pair of card backs switches to the folded frames
			// for a folded player.
			if (player.cardRanks[0] != -1 || player.cardRanks[1] != -1) {
				if (player.hasFolded) {
					tableMarkerSprite.drawFrame(screenGraphics, 2, 37 + 5, 110, 0);
					tableMarkerSprite.drawFrame(screenGraphics, 3, 37 + (5 + 14), 110, 0);
				} else {
					tableMarkerSprite.drawFrame(screenGraphics, 0, 37 + 5, 110, 0);
					tableMarkerSprite.drawFrame(screenGraphics, 1, 37 + (5 + 14), 110, 0);
				}
			}
		}

		if (player.cardRanks[0] != -1 && !tutorialActive)
			drawSuitAndRank(player.cardSuits[0], HUMAN_CARD_SUIT_X[0], 123, player.cardRanks[0], HUMAN_CARD_RANK_X[0], 114);

		if (player.cardRanks[1] != -1 && !tutorialActive)
			drawSuitAndRank(player.cardSuits[1], HUMAN_CARD_SUIT_X[1], 123, player.cardRanks[1], HUMAN_CARD_RANK_X[1], 114);

		hudSprite.drawFrame(screenGraphics, 1, 120, 120, 0);

		if (actionType != 0 && (players[activeIndex].isBot == false))
			hudSprite.drawFrame(screenGraphics, 1, 0, 110, 4);
	}

	private static void drawStackAmounts() {
		if (shownSubState == 10)
			return;

		// During all-in, scores are hidden up to stage 6. Before stage 8 only seats 0 to 2 are
		// listed.
		if (tutorialActive && tutorialStep <= 6)
			return;

		String amountText = new String();

		font.paletteIndex = 2;
		if (headsUp) {
			if (chipPileSprite != null) {
				// An empty stack draws neither the pile nor the amount.
				if (players[humanSeat].chips != 0) {
					// Chip stacks below 400, from 400 to 799, and 800 or more each pick a
					// different pile frame.
					if (players[humanSeat].chips < 400)
						chipPileSprite.drawFrame(screenGraphics, 2, 104, 98, 0);
					else if (players[humanSeat].chips >= 400 && players[humanSeat].chips < 800)
						chipPileSprite.drawFrame(screenGraphics, 1, 104, 98, 0);
					else
						chipPileSprite.drawFrame(screenGraphics, 0, 104, 98, 0);

					amountText = "$" + formatNumber(players[humanSeat].chips);

					font.paletteIndex = 2;
					font.drawText(screenGraphics, amountText, 114, 98, 1);
				}

				// The opponent's chips are shown only outside sub-state 6.
				if (currentSubState != 6 && players[opponentSeat].chips != 0) {
					amountText = "$" + formatNumber(players[opponentSeat].chips);

					font.paletteIndex = 2;
					font.drawText(screenGraphics, amountText, 107, 72, 1);
				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				if (tutorialActive && tutorialStep < 8 && i > 2)
					break;

				Player player;
				if ((player = players[i]).hasLeftTable)
					continue;

				final int posIndex = player.screenSlot;

				if (player.chips == 0)
					continue;

				String stackText = "$" + formatNumber(player.chips);
				// The text anchor is chosen by the seat's screen position group (0–1, 2–3, 4), not
				// by the player index.
				if (posIndex < 2)
					font.drawText(screenGraphics, stackText, CHIP_TEXT_X[posIndex], CHIP_TEXT_Y[posIndex], 4);
				else if (posIndex < 4)
					font.drawText(screenGraphics, stackText, CHIP_TEXT_X[posIndex], CHIP_TEXT_Y[posIndex], 8);
				else
					font.drawText(screenGraphics, stackText, CHIP_TEXT_X[posIndex], CHIP_TEXT_Y[posIndex], 1);
			}
		}
	}

	private static void drawBoardCards() {
		if (headsUp) {
			for (int i = 0; i < 5; i++) {
				if (boardRanks[BOARD_ORDER[i]] != -1) {
					// A slot is shown once stageNumber exceeds its unlock score, or always when the
					// action bar is disabled.
					if (stageNumber > BOARD_REVEAL_ROUNDS[BOARD_ORDER[i]] || !boardDealAnim.active) {
						deckSprite.drawFrame(screenGraphics, i, CLUB_BOARD_X[i], 94, 0);
						drawSuitAndRank(boardSuits[i], CLUB_BOARD_SUIT_X[i], 103, boardRanks[i],
								CLUB_BOARD_RANK_X[i], 95);
					}
				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				if (boardRanks[BOARD_ORDER[i]] != -1) {
					if (stageNumber > BOARD_REVEAL_ROUNDS[BOARD_ORDER[i]] || !boardDealAnim.active) {
						deckSprite.drawFrame(screenGraphics, 13, 46 + 15 * i, 23, 0);
						drawSuitAndRank(boardSuits[BOARD_ORDER[i]], 53 + 15 * i, 35,
								boardRanks[BOARD_ORDER[i]], 53 + 15 * i, 25);
						tableMarkerSprite.drawFrame(screenGraphics, 8, BOARD_MARKER_X[BOARD_ORDER[i]], 90, 0);
					}
				}
			}
		}
	}

	private static void drawDealerButton(int seatIndex) {
		if (headsUp) {
			if (dealerSeat == humanSeat)
				clubPanelSprite.drawFrame(screenGraphics, 6, 117, 105, 0);
			else
				clubPanelSprite.drawFrame(screenGraphics, 5, 121, 81, 0);
		} else {
			int posIndex;

			// A seat of -1 falls back to the dealer seat. The player index is then mapped to its
			// screen position before the lookup in DEALER_DOT_X and DEALER_DOT_Y.
			posIndex = seatIndex != -1 ? seatIndex : dealerSeat;
			posIndex = players[posIndex].screenSlot;

			// A white 2x2 dot gets a 1-pixel yellow edge on each side, with the corners left out.
			fillRectColor(DEALER_DOT_X[posIndex], DEALER_DOT_Y[posIndex], 2, 2, 0xffffff);
			fillRectColor(DEALER_DOT_X[posIndex] - 1, DEALER_DOT_Y[posIndex], 1, 2, 0xffcc00);
			fillRectColor(DEALER_DOT_X[posIndex] + 2, DEALER_DOT_Y[posIndex], 1, 2, 0xffcc00);
			fillRectColor(DEALER_DOT_X[posIndex], DEALER_DOT_Y[posIndex] - 1, 2, 1, 0xffcc00);
			fillRectColor(DEALER_DOT_X[posIndex], DEALER_DOT_Y[posIndex] + 2, 2, 1, 0xffcc00);

		}
	}

	private static void drawTabMenu(int menuType, int itemCount) {
		pushClip();
		int color = 0;
		// A actionColumn outside 0 to 2 leaves the highlight colour at 0.
		if (actionColumn == 0)
			color = TAB_COLORS_FIRST[animStep];
		else if (actionColumn == 1)
			color = TAB_COLORS_SECOND[animStep];
		else if (actionColumn == 2)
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

			// Only the tab at actionColumn gets the pulsing colour. The other tabs are cleared to 0 so
			// that an earlier highlight does not remain.
			if (actionColumn == i)
				fillRectColor(2, TAB_Y[i], 31, 14, color);
			else
				fillRectColor(2, TAB_Y[i], 31, 14, 0);

			hudSprite.drawFrame(screenGraphics, TAB_ICONS[i], 2, TAB_Y[i], 0);
		}
		// The clip is widened again before the text, otherwise labels would be cut to the last
		// tab's 31x14 box.
		setClipRect(0, 0, 130, 130);

		font.paletteIndex = 2;
		switch (menuType) {
		case 1:
			font.paletteIndex = actionColumn == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(23), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.paletteIndex = actionColumn == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(24), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.paletteIndex = actionColumn == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(25), 3 + 1, TAB_TEXT_Y_THIRD, 4);
			break;

		case 2:
			font.paletteIndex = actionColumn == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(26), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.paletteIndex = actionColumn == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(24), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.paletteIndex = actionColumn == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(25), 3 + 1, TAB_TEXT_Y_THIRD, 4);
			break;

		case 3:
			font.paletteIndex = actionColumn == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(26), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.paletteIndex = actionColumn == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(27), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.paletteIndex = actionColumn == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(25), 3 + 1, TAB_TEXT_Y_THIRD, 4);
			break;

		// These menu types have no first entry, so only the second and third rows get text.
		case 4:
		case 16:
			font.paletteIndex = actionColumn == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(27), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.paletteIndex = actionColumn == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(25), 3 + 1, TAB_TEXT_Y_THIRD, 4);
			break;

		case 5: {
			hudSprite.drawFrame(screenGraphics, 0, 34, 0, 0);
			hudSprite.drawFrame(screenGraphics, 16, 26, MENU_ICON_Y_FIRST, 0);
			hudSprite.drawFrame(screenGraphics, 17, 26, MENU_ICON_Y_SECOND, 0);

			font.paletteIndex = actionColumn == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(29), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.paletteIndex = actionColumn == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(28), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.paletteIndex = actionColumn == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(30), 3 + 1, TAB_TEXT_Y_THIRD, 4);

			if (!tutorialActive) {
				hudSprite.drawFrame(screenGraphics, 21, 0, 42, 0);
				font.paletteIndex = 0;
				font.drawText(screenGraphics, getString(2), 0 + 2, 42 + 2, 4);
			}

			// The amount shown is the active player's current bet, not their chip stack.
			String amountText = "$" + players[activeIndex].betAmount;
			font.paletteIndex = 2;
			font.drawText(screenGraphics, amountText, 37, 0, 4);
			break;
		}

		case 6:
			font.paletteIndex = actionColumn == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(21), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.paletteIndex = actionColumn == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(22), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			break;

		case 12:
			font.paletteIndex = actionColumn == 0 ? 2 : 0;
			font.drawText(screenGraphics, getString(1), 3 + 1, TAB_TEXT_Y_FIRST, 4);
			font.paletteIndex = actionColumn == 1 ? 2 : 0;
			font.drawText(screenGraphics, getString(28), 3 + 1, TAB_TEXT_Y_SECOND, 4);
			font.paletteIndex = actionColumn == 2 ? 2 : 0;
			font.drawText(screenGraphics, getString(13), 3 + 1, TAB_TEXT_Y_THIRD, 4);

			if (!tutorialActive) {
				hudSprite.drawFrame(screenGraphics, 21, 0, 42, 0);
				font.paletteIndex = 0;
				font.drawText(screenGraphics, getString(2), 0 + 2, 42 + 2, 4);
			}
			break;

		default:
			break;
		}

		popClip();
	}

	private static void drawOpponentCards() {
		if (headsUp) {
			// Each card needs both a slot id and a card value other than -1 before it is drawn.
			if ((players[opponentSeat].cardSuits[0] != -1) && (players[opponentSeat].cardRanks[0] != -1)) {
				deckSprite.drawFrame(screenGraphics, 13, 3, 8, 0);
				drawSuitAndRank(players[opponentSeat].cardSuits[0], 9, 20, players[opponentSeat].cardRanks[0], 9, 10);
			}

			if ((players[opponentSeat].cardSuits[1] != -1) && (players[opponentSeat].cardRanks[1] != -1)) {
				deckSprite.drawFrame(screenGraphics, 13, 19, 8, 0);
				drawSuitAndRank(players[opponentSeat].cardSuits[1], 25, 20, players[opponentSeat].cardRanks[1], 25, 10);
			}

		} else {
			// Only players 0 to 3 have their hands drawn here, and folded or sitting-out players
			// are skipped.
			for (int i = 0; i < 4; i++) {
				if (!players[i].hasFolded && !players[i].hasLeftTable) {
					final int posIndex = players[i].screenSlot;

					if ((players[i].cardSuits[0] != -1) && (players[i].cardRanks[0] != -1)) {
						deckSprite.drawFrame(screenGraphics, 13, CARD_X[posIndex], CARD_Y[posIndex], 0);
						drawSuitAndRank(players[i].cardSuits[0], HOLE_SUIT_X[posIndex], HOLE_SUIT_Y[posIndex],
								players[i].cardRanks[0], HOLE_RANK_X[posIndex], HOLE_RANK_Y[posIndex]);
					}

					if ((players[i].cardSuits[1] != -1) && (players[i].cardRanks[1] != -1)) {
						deckSprite.drawFrame(screenGraphics, 13, CARD_X[posIndex] + 15, CARD_Y[posIndex], 0);
						drawSuitAndRank(players[i].cardSuits[1], HOLE_SUIT_X[posIndex] + 15, HOLE_SUIT_Y[posIndex],
								players[i].cardRanks[1], HOLE_RANK_X[posIndex] + 15, HOLE_RANK_Y[posIndex]);

					}
				}
			}
		}
	}
  private static boolean repaintRegion;
  private static int previousFieldIndex;
  private static long idleNudgeStart;
  private static int turnHintCount;
  private static int smallBlind;

    // Draws the shared cards and the two cards of every seat still in play;
    // frame 13 marks a card found in the seat's five-card set, frame 14 one that is not.
    private static void drawShowdownCards(Lane[] lanes) {
        byte seat = lanes[0].seat;
        Player player = players[seat];
        boolean secondCardUnmatched = false;
        int boardMatchCount = 0;
        int cardUnmatched = 1;
        for (int slot = 0; slot < 5; slot++) {
            // A negative index means the shared card is not out yet. It gets no marker but is
            // still passed to drawSuitAndRank.
            if (boardRanks[slot] >= 0) {
                int j = 0;
                while (j < 5) {
                    if (player.bestRanks[j] == boardRanks[slot] && player.bestSuits[j] == boardSuits[slot]) {
                        if (headsUp) {
                            deckSprite.drawFrame(screenGraphics, CLUB_BOARD_FRAMES[slot], CLUB_BOARD_X[slot], 94, 0);
                        } else {
                            deckSprite.drawFrame(screenGraphics, 13, 46 + slot * 15, 23, 0);
                        }
                        cardUnmatched = 0;
                        boardMatchCount++;
                        break;
                    }
                    j++;
                }
                if (cardUnmatched != 0) {
                    if (headsUp) {
                        deckSprite.drawFrame(screenGraphics, CLUB_BOARD_DIM_FRAMES[slot], CLUB_BOARD_X[slot], 94, 0);
                    } else {
                        deckSprite.drawFrame(screenGraphics, 14, 46 + slot * 15, 23, 0);
                    }
                }
            }
            int boardSuitX;
            int boardSuitY;
            int boardRankX;
            int boardRankY;
            if (headsUp) {
                boardSuitX = CLUB_BOARD_SUIT_X[slot];
                boardSuitY = 103;
                boardRankX = CLUB_BOARD_RANK_X[slot];
                boardRankY = 95;
            } else {
                boardSuitX = 53 + slot * 15;
                boardSuitY = 35;
                boardRankX = 53 + slot * 15;
                boardRankY = 25;
            }
            drawSuitAndRank(boardSuits[slot], boardSuitX, boardSuitY, boardRanks[slot], boardRankX, boardRankY);
            // cardUnmatched is set back to 1 so each shared card starts as "not in set" until a match is
            // found.
            cardUnmatched = 1;
        }
        // Number of shared cards found in the first lane's five-card set.
        int lane = 0;
        while (lane < 5) {
            // Each lane restarts from the shared-card count, so one lane's hole-card matches never
            // carry into the next.
            int handMatchCount = boardMatchCount;
            boolean firstCardUnmatched = true;
            // Seats that have folded or are out get no hole cards or markers drawn.
            if (players[lanes[lane].seat].hasFolded || players[lanes[lane].seat].hasLeftTable) {
                lane++;
                continue;
            }
            Player rankedPlayer = players[lanes[lane].seat];
            int holeCardX;
            int holeCardY;
            int holeSuitX;
            int holeSuitY;
            int holeRankX;
            int holeRankY;
            // The seat of humanSeat always uses the fixed bottom positions. In compact layout
            // every other seat shares one fixed spot, and otherwise each seat uses its own table
            // entry.
            if (lanes[lane].seat == humanSeat) {
                holeCardX = 42;
                holeCardY = 110;
                holeSuitX = headsUp ? 49 : 49;
                holeSuitY = 123;
                holeRankX = headsUp ? 49 : 49;
                holeRankY = 114;
            } else {
                if (headsUp) {
                    holeCardX = 3;
                    holeCardY = 8;
                    holeSuitX = 9;
                    holeSuitY = 20;
                    holeRankX = 9;
                    holeRankY = 10;
                } else {
                    byte seatIndex = lanes[lane].seat;
                    holeCardX = CARD_X[seatIndex];
                    holeCardY = CARD_Y[seatIndex];
                    holeSuitX = HOLE_SUIT_X[seatIndex];
                    holeSuitY = HOLE_SUIT_Y[seatIndex];
                    holeRankX = HOLE_RANK_X[seatIndex];
                    holeRankY = HOLE_RANK_Y[seatIndex];
                }
            }
            // Hole cards are checked against the set only when betterHand gives null for this lane
            // against the first lane. Otherwise both hole cards always get the "not in set"
            // marker, in the code after this block.
            if (betterHand(lanes[0], lanes[lane]) == null) {
                int j = 0;
                while (j < 5) {
                    if (rankedPlayer.bestRanks[j] == rankedPlayer.cardRanks[0] && rankedPlayer.bestSuits[j] == rankedPlayer.cardSuits[0]) {
                        firstCardUnmatched = false;
                        // handMatchCount starts from the count of shared cards found in the first lane's
                        // set and keeps counting hole cards. Once it passes five, a hole card that
                        // matches still gets the "not in set" marker. For example, with all five
                        // shared cards matched, a matching hole card makes it 6 and is drawn with
                        // frame 14.
                        if (++handMatchCount > 5) {
                            firstCardUnmatched = true;
                        }
                        break;
                    }
                    j++;
                }
                // A negative suit means the hole card is missing. The marker is skipped, but
                // drawSuitAndRank is still called with that suit.
                if (rankedPlayer.cardSuits[0] >= 0) {
                    if (firstCardUnmatched) {
                        if (lanes[lane].seat == humanSeat) {
                            if (headsUp) {
                                // In compact layout the viewer's own cards use clubPanelSprite
                                // at fixed points instead of the arrows. A card found in the set
                                // gets no marker there.
                                clubPanelSprite.drawFrame(screenGraphics, 7, 42, 112, 0);
                            } else {
                                tableMarkerSprite.drawFrame(screenGraphics, 2, holeCardX, holeCardY, 0);
                            }
                        } else {
                            deckSprite.drawFrame(screenGraphics, 14, holeCardX, holeCardY, 0);
                        }
                    } else if (lanes[lane].seat == humanSeat) {
                        if (!headsUp) {
                            tableMarkerSprite.drawFrame(screenGraphics, 0, holeCardX, holeCardY, 0);
                        }
                    } else {
                        deckSprite.drawFrame(screenGraphics, 13, holeCardX, holeCardY, 0);
                    }
                }
                drawSuitAndRank(rankedPlayer.cardSuits[0], holeSuitX, holeSuitY, rankedPlayer.cardRanks[0], holeRankX, holeRankY);
                secondCardUnmatched = true;
                // handMatchCount is not reset between the two hole cards, so the second card's check
                // continues the first card's count.
                int bestCardIndex = 0;
                while (bestCardIndex < 5) {
                    if (rankedPlayer.bestRanks[bestCardIndex] == rankedPlayer.cardRanks[1] && rankedPlayer.bestSuits[bestCardIndex] == rankedPlayer.cardSuits[1]) {
                        secondCardUnmatched = false;
                        if (++handMatchCount > 5) {
                            secondCardUnmatched = true;
                        }
                        break;
                    }
                    bestCardIndex++;
                }
                // The second hole card sits to the right of the first: 14 px for the viewer's
                // seat, 16 px in compact layout and 15 px from the per-seat tables.
                if (lanes[lane].seat == humanSeat) {
                    holeCardX = 56;
                    holeCardY = 110;
                    holeSuitX = headsUp ? 62 : 62;
                    holeSuitY = 123;
                    holeRankX = headsUp ? 62 : 62;
                    holeRankY = 114;
                } else if (headsUp) {
                    holeCardX = 19;
                    holeCardY = 8;
                    holeSuitX = 25;
                    holeSuitY = 20;
                    holeRankX = 25;
                    holeRankY = 10;
                } else {
                    byte seatIndex = lanes[lane].seat;
                    holeCardX = CARD_X[seatIndex] + 15;
                    holeCardY = CARD_Y[seatIndex];
                    holeSuitX = HOLE_SUIT_X[seatIndex] + 15;
                    holeSuitY = HOLE_SUIT_Y[seatIndex];
                    holeRankX = HOLE_RANK_X[seatIndex] + 15;
                    holeRankY = HOLE_RANK_Y[seatIndex];
                }
                if (rankedPlayer.cardSuits[1] >= 0) {
                    if (secondCardUnmatched) {
                        if (lanes[lane].seat == humanSeat) {
                            if (headsUp) {
                                clubPanelSprite.drawFrame(screenGraphics, 8, 56, 112, 0);
                            } else {
                                tableMarkerSprite.drawFrame(screenGraphics, 3, holeCardX, holeCardY, 0);
                            }
                        } else {
                            deckSprite.drawFrame(screenGraphics, 14, holeCardX, holeCardY, 0);
                        }
                    } else if (lanes[lane].seat == humanSeat) {
                        if (!headsUp) {
                            tableMarkerSprite.drawFrame(screenGraphics, 1, holeCardX, holeCardY, 0);
                        }
                    } else {
                        deckSprite.drawFrame(screenGraphics, 13, holeCardX, holeCardY, 0);
                    }
                }
                drawSuitAndRank(rankedPlayer.cardSuits[1], holeSuitX, holeSuitY, rankedPlayer.cardRanks[1], holeRankX, holeRankY);
                lane++;
                continue;
            }
            if (rankedPlayer.cardSuits[0] >= 0) {
                if (lanes[lane].seat == humanSeat) {
                    if (headsUp) {
                        clubPanelSprite.drawFrame(screenGraphics, 7, 42, 112, 0);
                    } else {
                        tableMarkerSprite.drawFrame(screenGraphics, 2, holeCardX, holeCardY, 0);
                    }
                } else {
                    deckSprite.drawFrame(screenGraphics, 14, holeCardX, holeCardY, 0);
                }
            }
            drawSuitAndRank(rankedPlayer.cardSuits[0], holeSuitX, holeSuitY, rankedPlayer.cardRanks[0], holeRankX, holeRankY);
            if (lanes[lane].seat == humanSeat) {
                holeCardX = 56;
                holeCardY = 110;
                holeSuitX = headsUp ? 62 : 62;
                holeSuitY = 123;
                holeRankX = headsUp ? 62 : 62;
                holeRankY = 114;
            } else {
                if (headsUp) {
                    holeCardX = 19;
                    holeCardY = 8;
                    holeSuitX = 25;
                    holeSuitY = 20;
                    holeRankX = 25;
                    holeRankY = 10;
                } else {
                    byte seatIndex = lanes[lane].seat;
                    holeCardX = CARD_X[seatIndex] + 15;
                    holeCardY = CARD_Y[seatIndex];
                    holeSuitX = HOLE_SUIT_X[seatIndex] + 15;
                    holeSuitY = HOLE_SUIT_Y[seatIndex];
                    holeRankX = HOLE_RANK_X[seatIndex] + 15;
                    holeRankY = HOLE_RANK_Y[seatIndex];
                }
            }
            if (rankedPlayer.cardSuits[1] >= 0) {
                if (lanes[lane].seat == humanSeat) {
                    if (headsUp) {
                        clubPanelSprite.drawFrame(screenGraphics, 8, 56, 112, 0);
                    } else {
                        tableMarkerSprite.drawFrame(screenGraphics, 3, holeCardX, holeCardY, 0);
                    }
                } else {
                    deckSprite.drawFrame(screenGraphics, 14, holeCardX, holeCardY, 0);
                }
            }
            drawSuitAndRank(rankedPlayer.cardSuits[1], holeSuitX, holeSuitY, rankedPlayer.cardRanks[1], holeRankX, holeRankY);
            lane++;
        }
    }

    private static void drawPauseMenu() {
        pushClip();
        setClipRect(0, 0, 130, 130);
        // A full redraw happens on the first frame or when dirty2 is set. It sets needsRedraw so
        // the sections below repaint everything, not just changes.
        if (stateFrames == 1 || dirty2) {
            dirty2 = false;
            if (returnState == 7) {
                drawBackground(true, true);
            } else {
                drawBackground(false, false);
            }
            needsRedraw = true;
            // setSoftKeys(1, 0) runs only on the first frame, and not when returnState is 7.
            if (returnState != 7 && stateFrames == 1) {
                setSoftKeys(1, 0);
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
                    drawOptionsMenu(menuRow);
                } else if (fieldIndex == 5) {
                    if (needsRedraw) {
                        bannerSprite.paletteIndex = 2;
                        bannerSprite.drawText(screenGraphics, getString(210), 65, 12, 17);
                        for (int row = 0; row < 12; row++) {
                            // Every other row gets a 9 px band starting one pixel above its text
                            // line, so the 8 px rows look striped.
                            if (row % 2 == 0) {
                                fillRectColor(0, 23 + row * 8 - 1, 130, 9, -8947849);
                            }
                            font.drawText(screenGraphics, getString(CHART_ROW_NAME_IDS[row]), 1, 23 + row * 8, 20);
                        }
                        for (int row = 0; row < 12; row++) {
                            for (int col = 0; col < 5; col++) {
                                // Five columns 16 px apart, starting at x 48.
                                drawChartCard(CHART_SUITS[row][col], CHART_RANKS[row][col], 48 + col * 16, 23 + row * 8);
                            }
                        }
                    }
                } else if (fieldIndex == 6 || fieldIndex == 1) {
                    if (needsRedraw) {
                        // Setting 6 uses strings 212 to 214 and setting 1 uses 215 to 217. The
                        // last string of each set is chosen by gameType 3 without tutorialActive.
                        int msgIndex = fieldIndex == 6 ? 212 : 215;
                        int confirmIndex;
                        if (gameType == 3 && !tutorialActive) {
                            confirmIndex = fieldIndex == 6 ? 214 : 217;
                        } else {
                            confirmIndex = fieldIndex == 6 ? 213 : 216;
                        }
                        drawConfirm(msgIndex, confirmIndex, yesSelected);
                    }
                } else if (fieldIndex == 3) {
                    if (menuScreen == 2) {
                        drawHelpMenu(true);
                    }
                    if (menuScreen == 9) {
                        drawHelpTopicPage();
                    }
                }
            } else {
                int k = 0;
                if (needsRedraw) {
                    // Entries use strings 205 to 211, 11 px apart from y 26, and the selected one
                    // uses frame 2. needsRedraw is cleared only in this list, not in the
                    // sub-screens.
                    for (k = 0; k < 7; k++) {
                        bannerSprite.paletteIndex = fieldIndex == k ? 2 : 0;
                        bannerSprite.drawText(screenGraphics, getString(205 + k), 65, 26 + k * 11, 1);
                    }
                    needsRedraw = false;
                } else if (cursorChanged) {
                    // Only the previously and newly selected entries are redrawn.
                    bannerSprite.paletteIndex = 0;
                    bannerSprite.drawText(screenGraphics, getString(205 + previousFieldIndex), 65, 26 + previousFieldIndex * 11, 1);
                    bannerSprite.paletteIndex = 2;
                    bannerSprite.drawText(screenGraphics, getString(205 + fieldIndex), 65, 26 + fieldIndex * 11, 1);
                    cursorChanged = false;
                }
            }
        }
        popClip();
    }

    private static void drawStatsPanel() {
        setSoftKeys(1, -1);
        // With returnState 7 the bottom strip is repainted here on the first frame instead of in
        // drawPauseMenu.
        if (returnState == 7 && stateFrames == 1) {
            pushClip();
            setClipRect(0, 121, 130, 9);
            drawBackground(false, true);
            popClip();
        }
        font.paletteIndex = 0;
        bannerSprite.paletteIndex = 2;
        bannerSprite.drawText(screenGraphics, getString(209), 65, 14, 1);
        // Only pages 0 and 1 are offered: page 0 shows just ">", and page 1 shows just "<".
        if (statsPage > 0) {
            bannerSprite.drawText(screenGraphics, "<", 10, 14, 1);
        }
        if (statsPage < 1) {
            bannerSprite.drawText(screenGraphics, ">", 120, 14, 1);
        }
        String rowText = null;
        int percentValue = 0;
        font.paletteIndex = 0;
        String label = formatTemplate(getString(218), new StringBuffer().append(players[humanSeat].name).append("").toString(), "", "", "");
        font.drawText(screenGraphics, label, 65, 27, 1);
        int gamesWon = currentPlayer.tablesWon;
        // Tables lost, shown after the wins as the second figure.
        int gamesLost = currentPlayer.tablesLost;
        rowText = new StringBuffer().append("").append(getString(219)).toString();
        // Values above 9999999 are shown as "LOTS" in place of a number slot.
        if (gamesWon > 9999999) {
            rowText = new StringBuffer().append(rowText).append("LOTS - ").toString();
        } else {
            rowText = new StringBuffer().append(rowText).append("%u - ").toString();
        }
        if (gamesLost > 9999999) {
            rowText = new StringBuffer().append(rowText).append("LOTS").toString();
        } else {
            rowText = new StringBuffer().append(rowText).append("%u").toString();
        }
        rowText = formatTemplate(rowText, new StringBuffer().append(gamesWon).append("").toString(), new StringBuffer().append(gamesLost).append("").toString(), "", "");
        font.drawText(screenGraphics, rowText, 65, 39, 1);
        int rowY = 51;
        for (int row = 0; row < 7; row++) {
            int textIndex;
            // A -1 entry in the page's row of STATS_ROW_LABELS (7 columns per page) leaves the row out.
            // rowY does not advance, so later rows move up with no gap.
            if ((textIndex = getCell(STATS_ROW_LABELS, statsPage, row, 7)) == -1) {
                continue;
            }
            fillRectColor(0, rowY, 130, 9, STATS_STRIPE_COLORS[row & 1]);
            font.drawText(screenGraphics, getString(textIndex), 1, rowY + 1, 4);
            percentValue = 0;
            // Percentages use integer division and truncate, e.g. 7 wins in 9 games shows 77%.
            // Each case checks for a zero count first, and percentValue is reset per row, so a zero count
            // shows "0%".
            switch (textIndex) {
                case 220:
                    rowText = new StringBuffer().append("").append(currentPlayer.tablesWon + currentPlayer.tablesLost).toString();
                    break;
                case 221:
                    if (currentPlayer.tablesWon != 0) {
                        percentValue = currentPlayer.tablesWon * 100 / (currentPlayer.tablesWon + currentPlayer.tablesLost);
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 222:
                    if (currentPlayer.handsWon != 0) {
                        // A hand won was dealt, so hands dealt is non-zero as well and the
                        // division is guarded.
                        percentValue = currentPlayer.handsWon * 100 / currentPlayer.handsDealt;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 223:
                    if (currentPlayer.handsDealt != 0) {
                        percentValue = currentPlayer.raiseCount * 100 / currentPlayer.handsDealt;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                default:
                    break;
                case 225:
                    if (currentPlayer.handsDealt != 0) {
                        percentValue = currentPlayer.betCount * 100 / currentPlayer.handsDealt;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 226:
                    if (currentPlayer.handsDealt != 0) {
                        percentValue = currentPlayer.reRaiseCount * 100 / currentPlayer.handsDealt;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 227:
                    if (currentPlayer.handsDealt != 0) {
                        percentValue = currentPlayer.checkCount * 100 / currentPlayer.handsDealt;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 228:
                    if (currentPlayer.handsDealt != 0) {
                        percentValue = currentPlayer.callCount * 100 / currentPlayer.handsDealt;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 229:
                    if (currentPlayer.showdownCount != 0) {
                        percentValue = currentPlayer.showdownsWon * 100 / currentPlayer.showdownCount;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 230:
                    if (currentPlayer.handsDealt != 0) {
                        percentValue = currentPlayer.showdownCount * 100 / currentPlayer.handsDealt;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 231:
                    if (currentPlayer.foldCount != 0) {
                        percentValue = currentPlayer.foldsByStreet[1] * 100 / currentPlayer.foldCount;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 232:
                    if (currentPlayer.foldCount != 0) {
                        percentValue = currentPlayer.foldsByStreet[2] * 100 / currentPlayer.foldCount;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 233:
                    if (currentPlayer.foldCount != 0) {
                        percentValue = currentPlayer.foldsByStreet[3] * 100 / currentPlayer.foldCount;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
                case 234:
                    if (currentPlayer.foldCount != 0) {
                        percentValue = currentPlayer.foldsByStreet[4] * 100 / currentPlayer.foldCount;
                    }
                    rowText = new StringBuffer().append("").append(percentValue).append("%").toString();
                    break;
            }
            font.drawText(screenGraphics, rowText, 129, rowY + 1, 8);
            rowY += 9;
        }
    }

    private static void passTurn(int fromSeat) {
        activeIndex = nextActiveIndex(fromSeat);
        activeSide = players[activeIndex].screenSlot;
        if (fromSeat == humanSeat) {
            // The banner appears only when the seat that just acted is humanSeat.
            playActionSound(actionType);
        }
        // 123456789 in turnHintCount holds the timer. It is restarted only when play passes to
        // humanSeat's seat or when it holds any other value.
        if (activeIndex == humanSeat || turnHintCount != 123456789) {
            idleNudgeStart = System.currentTimeMillis();
            turnHintCount = 0;
        }
    }

    // Next seat after the given one that has not folded, is not out and still has chips;
    // gives up once it reaches lastRaiserSeat.
    private static int nextActiveIndex(int current) {
        int next = current == playerCount - 1 ? 0 : current + 1;
        // Seats are visited in a circle, wrapping from playerCount - 1 to 0. A seat that is
        // folded, out or has an empty stack is skipped unless it is lastRaiserSeat, which is returned
        // even if it cannot play. If no seat qualifies and lastRaiserSeat is never reached, the loop
        // does not end.
        while ((players[next].hasFolded || players[next].hasLeftTable) || players[next].chips == 0) {
            if (next == lastRaiserSeat) {
                return next;
            }
            next = next == playerCount - 1 ? 0 : next + 1;
        }
        return next;
    }

    private static void recordHumanHand() {
        int i = 0;
        while (i < playerCount) {
            if (players[i].isBot) {
                if (bettingRound == 1 && players[i].hasLeftTable && players[i].hasFolded) {
                } else {
                    // Every computer seat gets humanSeat's hole cards. In bettingRound 1, seats
                    // that are both out (hasLeftTable) and folded (hasFolded) are skipped.
                    players[i].recordPair(players[humanSeat].cardRanks, players[humanSeat].cardSuits, bettingRound != 1);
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

    private static void playActionSound(int actionKind) {
        if (!skippingHand) {
            // Actions 2, 4 and 5 share track 11. Any action not listed plays nothing, and nothing
            // plays at all while skippingHand is set.
            if (actionKind == 2 || actionKind == 5 || actionKind == 4) {
                playMusic(11);
            } else if (actionKind == 3) {
                playMusic(15);
            } else if (actionKind == 1) {
                playMusic(12);
            }
        }
    }

    static {
        drawPos = new int[2];
    }
    private static Graphics scratchGraphics;
    private static int lastAnnouncedLevel = -1;
    private static boolean skipCountdown;
    private static int frameTick;
    private static int highOut;
    private static boolean bigWinBlink;
    private static boolean humanEliminated;
    private static int[] portraitScript = new int[3];
    private static long flickerMillis;
    private static int flickerDuration;
    private static long talkShownMillis;
    private static short talkChance;
    private static boolean talkDone;
    private static String introText;
    private static long bustTime;
    private static boolean silentTurn;
    private static int panelOffset;
    private static Image introBackdrop;
    private static Graphics introBackdropGraphics;
    private static byte smallBlindSeat;
    private static byte bigBlindSeat;
    private static boolean splitPot;

    private static void announceComputerAction() {
        if (!headsUp && !skippingHand) {
            if (!talkDone) {
                boolean talk = false;
                boolean firstChance = talkChance == 0;
                int actionId = 0;
                int templateId = 0;
                // The amount still to call is currentBet minus what this seat has already
                // committed (streetBet). If the stack cannot cover it, the call is all-in, which gives the
                // largest talk bonus (+330).
                if (players[activeIndex].chips <= currentBet - players[activeIndex].streetBet) {
                    talkChance += 330;
                    talk = true;
                    if (actionType == 4) {
                        actionId = GameConstants.allInCallLabels[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.allInCallRemarks[Math.abs(random.nextInt()) % 4];
                    } else {
                        actionId = GameConstants.allInFoldLabels[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.allInFoldRemarks[Math.abs(random.nextInt()) % 4];
                    }
                } else if (players[activeIndex].chips >> 1 <= currentBet - players[activeIndex].streetBet) {
                    // This branch is reached when the call needs at least half of the stack but
                    // not all of it. For example, stack 400 and 250 to call qualifies, since 400
                    // >> 1 = 200.
                    talkChance += 100;
                    talk = true;
                    if (actionType == 4) {
                        actionId = GameConstants.halfStackCallLabels[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.halfStackCallRemarks[Math.abs(random.nextInt()) % 4];
                    } else if (actionType == 5) {
                        actionId = GameConstants.halfStackRaiseLabels[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.halfStackRaiseRemarks[Math.abs(random.nextInt()) % 4];
                    } else {
                        actionId = GameConstants.halfStackFoldLabels[Math.abs(random.nextInt()) % 4];
                        templateId = GameConstants.halfStackFoldRemarks[Math.abs(random.nextInt()) % 4];
                    }
                }
                // Board-based talk is tried only when no score has built up since the last speech,
                // and only from betting round 2 on.
                if (firstChance && !talk && bettingRound >= 2) {
                    // rank bit masks per suit
                    short[] suitMasks = {0, 0, 0, 0};
                    // Each suit mask sets bit r for a board card of rank r, with bit 12 being the
                    // ace. Index -1 marks a board card not yet dealt, which is skipped.
                    for (int card = 0; card < 5; card++) {
                        if (boardRanks[card] != -1) {
                            suitMasks[boardSuits[card]] |= (short) (1 << boardRanks[card]);
                        }
                    }
                    // When hasTrips reports true for these masks, the else branch below adds 300
                    // and picks from the scary-board remarks instead of the draw checks.
                    if (!hasTrips(suitMasks)) {
                        boolean straightDraw = hasThreeToStraight(suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]);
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
                            talkChance += 150;
                            talk = true;
                            if (actionType == 4) {
                                actionId = GameConstants.callLabels[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.suitedBoardCallRemarks[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 2) {
                                actionId = GameConstants.betLabels[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.suitedBoardBetRemarks[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 3) {
                                actionId = GameConstants.checkLabels[Math.abs(random.nextInt()) % 4];
                                templateId = bettingRound == 4 ? GameConstants.suitedBoardRiverCheckRemarks[Math.abs(random.nextInt()) % 4] : GameConstants.suitedBoardCheckRemarks[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 5) {
                                actionId = GameConstants.raiseLabels[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.suitedBoardRaiseRemarks[Math.abs(random.nextInt()) % 4];
                            } else {
                                actionId = GameConstants.foldLabels[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.suitedBoardFoldRemarks[Math.abs(random.nextInt()) % 4];
                            }
                        } else if (straightDraw) {
                            talkChance += 150;
                            talk = true;
                            if (actionType == 4) {
                                actionId = GameConstants.callLabels[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.straightBoardCallRemarks[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 2) {
                                actionId = GameConstants.betLabels[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.straightBoardBetRemarks[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 3) {
                                actionId = GameConstants.checkLabels[Math.abs(random.nextInt()) % 4];
                                templateId = bettingRound == 4 ? GameConstants.straightBoardRiverCheckRemarks[Math.abs(random.nextInt()) % 4] : GameConstants.straightBoardCheckRemarks[Math.abs(random.nextInt()) % 4];
                            } else if (actionType == 5) {
                                actionId = GameConstants.raiseLabels[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.straightBoardRaiseRemarks[Math.abs(random.nextInt()) % 4];
                            } else {
                                actionId = GameConstants.foldLabels[Math.abs(random.nextInt()) % 4];
                                templateId = GameConstants.straightBoardFoldRemarks[Math.abs(random.nextInt()) % 4];
                            }
                        }
                    } else {
                        talkChance += 300;
                        talk = true;
                        if (actionType == 4) {
                            actionId = GameConstants.callLabels[Math.abs(random.nextInt()) % 4];
                            templateId = GameConstants.scaryBoardCallRemarks[Math.abs(random.nextInt()) % 4];
                        } else if (actionType == 2) {
                            actionId = GameConstants.betLabels[Math.abs(random.nextInt()) % 4];
                            templateId = GameConstants.scaryBoardBetRemarks[Math.abs(random.nextInt()) % 4];
                        } else if (actionType == 3) {
                            actionId = GameConstants.checkLabels[Math.abs(random.nextInt()) % 4];
                            templateId = GameConstants.scaryBoardCheckRemarks[Math.abs(random.nextInt()) % 4];
                        } else if (actionType == 5) {
                            actionId = GameConstants.raiseLabels[Math.abs(random.nextInt()) % 4];
                            templateId = GameConstants.scaryBoardRaiseRemarks[Math.abs(random.nextInt()) % 4];
                        } else {
                            actionId = GameConstants.foldLabels[Math.abs(random.nextInt()) % 4];
                            templateId = bettingRound == 4 ? GameConstants.scaryBoardCheckRemarks[Math.abs(random.nextInt()) % 4] : GameConstants.scaryBoardFoldRemarks[Math.abs(random.nextInt()) % 4];
                        }
                    }
                }
                // The talk roll is 0..999 and succeeds when it is at most talkChance. For example, a
                // score of 330 succeeds on 331 of 1000 rolls. A failed roll keeps talkChance, so the
                // next turn's bonuses add onto it.
                if (talk) {
                    int roll = Math.abs(random.nextInt()) % 1000;
                    // The zero check means a zero score never talks, even on a roll of 0.
                    if (talkChance != 0 && roll <= talkChance) {
                        showSpeech = true;
                        blinkFrame = 0;
                        bubbleColorIndex = 0;
                        flickerDuration = 200;
                        flickerMillis = System.currentTimeMillis();
                        thinkingShown = true;
                        thinkingStartTime = System.currentTimeMillis();
                        needsRedraw = true;
                        // The score is reset only when speech is actually shown. This is also what
                        // re-enables the firstChance board checks.
                        talkChance = 0;
                        talkDone = true;
                        actionText = getString(actionId);
                        // The player's name fills the first three template slots, and the fourth
                        // is left empty.
                        introText = formatTemplate(getString(templateId), players[activeIndex].name, players[activeIndex].name, players[activeIndex].name, "");
                        silentTurn = false;
                        playMusic(1);
                    } else {
                        silentTurn = true;
                        playActionSound(actionType);
                    }
                } else {
                    silentTurn = true;
                    playActionSound(actionType);
                }
            } else {
                silentTurn = true;
                playActionSound(actionType);
            }
            // Every path through the talk branch stamps the input time before returning.
            talkShownMillis = System.currentTimeMillis();
            return;
        }
        // In compact layout or during auto-cycling there is never a speech bubble. Only the slot
        // is chosen, and only before the turn has started.
        showSpeech = false;
        thinkingShown = false;
        if (!splitPot && !skippingHand) {
            // Round types 2, 4 and 5 share slot 11, type 3 uses slot 15 and type 1 uses slot 12.
            // Any other type leaves the slot unchanged.
            if (actionType == 2 || actionType == 5 || actionType == 4) {
                playMusic(11);
                return;
            }
            if (actionType == 3) {
                playMusic(15);
                return;
            }
            if (actionType == 1) {
                playMusic(12);
            }
        }
    }

    /**
     * Builds a script of up to three label ids in portraitScript: an optional greeting (13), a
     * hand-total remark, then one for the action played. Unused entries are padded with -1, so portraitScript must
     * hold at least three entries.
     */
    private static void prepareSpeech(int roundNumber, int playedAction, Player player) {
        int count = 0;
        hasEnteredAction = false;
        if (roundNumber == 1) {
            portraitScript[0] = 13;
            count++;
        }
        // evaluateHands() must run first, because the total checks below read winPercent.
        player.evaluateHands();
        // A total of 37 or less draws one of 5 low remarks, and 61 or more draws one of 7 high
        // remarks. Totals from 38 to 60 add no remark.
        if (player.winPercent <= 37) {
            portraitScript[count] = GameConstants.LOW_EQUITY_REMARK_ANIMS[Math.abs(random.nextInt()) % 5];
            count++;
        } else if (player.winPercent >= 61) {
            portraitScript[count] = GameConstants.HIGH_EQUITY_REMARK_ANIMS[Math.abs(random.nextInt()) % 7];
            count++;
        }
        switch (playedAction) {
            // Action 1 maps to 0, actions 2, 4 and 5 map to 2, action 3 maps to 1, and
            // any other value adds nothing.
            case 1:
                portraitScript[count] = 0;
                count++;
                break;
            case 2:
            case 4:
            case 5:
                portraitScript[count] = 2;
                count++;
                break;
            case 3:
                portraitScript[count] = 1;
                count++;
                break;
            default:
                break;
        }
        if (count < 3) {
            for (int i = count; i < 3; i++) {
                portraitScript[i] = -1;
            }
        }
        drawPos[0] = 37;
        drawPos[1] = 10;
        // Only the first script entry is shown now, at position (37, 10). portraitScriptStep starts at 0
        // to match it. If all three entries are -1, -1 is passed.
        portraitAnimations[opponentSeat].start(portraitScript[0], drawPos);
        portraitScriptStep = 0;
    }

    /**
     * Scans STARTING_HAND_RANKS from entry 11 down to 0 and stops at the first entry whose two values equal
     * the hole ranks in that order. A hit sets lastHandName. A null seat returns false.
     */
    private static boolean findStartingHandName(int index) {
        Player player = players[index];
        if (player == null) {
            return false;
        }
        for (int i = 11; i >= 0; i--) {
            if (player.cardRanks[0] == getCell(GameConstants.STARTING_HAND_RANKS, i, 0, 2) && player.cardRanks[1] == getCell(GameConstants.STARTING_HAND_RANKS, i, 1, 2)) {
                // entries 10 and 11 count only offsuit
                if ((i != 10 && i != 11) || player.cardSuits[0] != player.cardSuits[1]) {
                    lastHandName = getString(GameConstants.STARTING_HAND_NAME_IDS[i]);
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
        recordHumanHand();
        int eliminatedCount = 0;
        for (int index = playerCount - 1; index >= 0; index--) {
            if (players[index].chips == 0) {
                // Only one bust is shown at a time: the highest-numbered seat that has no chips,
                // is not sitting out and is not humanSeat. The remaining busted seats are
                // folded and counted.
                if (!players[index].hasLeftTable && bustedIndex == -1 && !headsUp && index != humanSeat) {
                    bustedIndex = index;
                    bustTime = System.currentTimeMillis();
                    playMusic(5);
                    setSubState(15);
                    return;
                }
                players[index].isBusted = true;
                getString(19);
                eliminatedCount++;
            }
        }
        // Play continues only while more than one seat has chips and humanSeat is still in.
        if (eliminatedCount != playerCount - 1 && !players[humanSeat].isBusted) {
            // When exactly two seats remain, outside mode 3, the table shows a hint or switches to
            // the two-player state and stops here.
            if (!headsUp && eliminatedCount == playerCount - 2 && gameType != 3) {
                if (tipsEnabled) {
                    nextSubState = 11;
                    introText = getString(119);
                    setSubState(7);
                } else {
                    introBackdropGraphics = null;
                    introBackdrop = null;
                    needsRedraw = true;
                    showSpeech = false;
                    setSubState(11);
                }
                stepIndex = 0;
                return;
            }
        } else {
            if (players[humanSeat].isBusted) {
                setState(9);
                needsRedraw = true;
                frameCounter = -1;
                setClipRect(0, 0, 130, 130);
                humanEliminated = true;
                playMusic(5);
                if (players[humanSeat].isBusted) {
                    players[humanSeat].tablesLost++;
                }
                return;
            }
            // This point is reached only when every other seat is eliminated. humanSeat's
            // stack moves into the bank (bankBalance) and lastTableWinnings and is then zeroed. Execution then continues
            // into the showdown logic below.
            playMusic(2);
            setState(7);
            players[humanSeat].tablesWon++;
            players[humanSeat].bankBalance += players[humanSeat].chips;
            players[humanSeat].lastTableWinnings = players[humanSeat].chips;
            players[humanSeat].chips = 0;
            if (gameType != 3) {
                cancelled = true;
                frameCounter = -1;
            }
            setClipRect(0, 0, 130, 130);
        }
        // The first frame (subStateFrames 1) goes straight to the reveal unless a choice is waiting for
        // humanSeat.
        if (subStateFrames == 1 && !(menuTabsShown && players[humanSeat].hasFolded)) {
            advanceDealer();
            for (int index = 0; index < playerCount; index++) {
                if (!players[index].isBusted) {
                    players[index].updateHandClass();
                }
            }
            needsRedraw = true;
            setSubState(2);
            return;
        }
        if (menuTabsShown && players[humanSeat].hasFolded) {
            // There are only two options, so both key groups wrap between 0 and 1: a decrement
            // from 0 and an increment from 1 both wrap to the other option.
            if ((keyState & 4) != 0 || (keyState & 0x400) != 0) {
                if (actionColumn == 0) {
                    actionColumn = 1;
                    return;
                }
                actionColumn--;
                return;
            }
            if ((keyState & 0x100) != 0 || (keyState & 0x800) != 0) {
                if (actionColumn == 1) {
                    actionColumn = 0;
                    return;
                }
                actionColumn++;
                return;
            }
            if ((keyState & 0x4000) != 0 || (keyState & 0x20) != 0) {
                // Option 0 asks opponents to call. A bot calls when a 0..999 roll is at most 300
                // (301 of 1000 rolls), and any other player when it is at most 600.
                if (actionColumn == 0) {
                    setMessage(getString(333), true, false);
                    messageColor = 0;
                    setSubState(8);
                    if (headsUp) {
                        if (players[opponentSeat].isBusted) {
                            willCall[opponentSeat] = false;
                            return;
                        }
                        int roll = Math.abs(random.nextInt()) % 1000;
                        Player player = players[opponentSeat];
                        callChances[opponentSeat] = 600;
                        if (player.isBot) {
                            callChances[opponentSeat] = 300;
                        }
                        if (roll <= callChances[opponentSeat]) {
                            willCall[opponentSeat] = true;
                            return;
                        }
                    } else {
                        // The last seat is never asked. Folded seats are set not to call, and
                        // seats that fail the roll keep the false value set when the round
                        // started.
                        for (int index = 0; index < playerCount - 1; index++) {
                            if (!players[index].isBusted) {
                                int roll = Math.abs(random.nextInt()) % 1000;
                                Player player = players[index];
                                callChances[index] = 600;
                                if (player.isBot) {
                                    callChances[index] = 300;
                                }
                                if (roll <= callChances[index]) {
                                    willCall[index] = true;
                                }
                            } else {
                                willCall[index] = false;
                            }
                        }
                    }
                } else if (actionColumn == 1) {
                    advanceDealer();
                    for (int index = 0; index < playerCount; index++) {
                        if (!players[index].isBusted) {
                            players[index].updateHandClass();
                        }
                    }
                    needsRedraw = true;
                    setSubState(2);
                    return;
                }
            }
        } else {
            if (headsUp && players[opponentSeat].hasFolded) {
                if (boardRanks[opponentSeat] == -1) {
                    for (int index = 0; index < playerCount; index++) {
                        if (!players[index].isBusted) {
                            players[index].updateHandClass();
                        }
                    }
                    needsRedraw = true;
                    setSubState(2);
                    return;
                }
                // rank bit masks per suit
                short[] suitMasks = {0, 0, 0, 0};
                for (int card = 0; card < 5; card++) {
                    if (boardRanks[card] != -1) {
                        suitMasks[boardSuits[card]] |= (short) (1 << boardRanks[card]);
                    }
                }
                // A bit present in all four suits means the board holds all four cards of one
                // rank.
                if ((suitMasks[0] & suitMasks[1] & suitMasks[2] & suitMasks[3]) != 0) {
                    headsUpOfferChance += 100;
                } else if (boardRanks[3] != -1) {
                    int ranks = suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3];
                    // four of five ranks in a row
                    for (int shift = 8; shift >= 0; shift--) {
                        if ((ranks >> shift & 0x1e) == 30) {
                            headsUpOfferChance += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x1d) == 29) {
                            headsUpOfferChance += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x1b) == 27) {
                            headsUpOfferChance += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x17) == 23) {
                            headsUpOfferChance += 100;
                            break;
                        }
                        if ((ranks >> shift & 0xf) == 15) {
                            headsUpOfferChance += 100;
                            break;
                        }
                    }
                    // the same with the ace as the low card
                    if ((ranks & 0x100e) == 4110) {
                        headsUpOfferChance += 100;
                    } else if ((ranks & 0x100d) == 4109) {
                        headsUpOfferChance += 100;
                    } else if ((ranks & 0x100b) == 4107) {
                        headsUpOfferChance += 100;
                    } else if ((ranks & 0x1007) == 4103) {
                        headsUpOfferChance += 100;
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
                                    headsUpOfferChance += 100;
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
                if (boardRanks[3] != -1) {
                    headsUpOfferChance += 20;
                }
                if (boardRanks[4] != -1) {
                    headsUpOfferChance += 20;
                }
                // The roll succeeds when it is at most headsUpOfferChance. For example, a strength of
                // 140 succeeds on 141 of 1000 rolls. A success leaves headsUpOffered set for
                // handleRoundEnd.
                if (Math.abs(random.nextInt()) % 1000 <= headsUpOfferChance) {
                    setMessage(formatTemplate(getString(349), players[opponentSeat].name, "", "", ""), true, false);
                    messageColor = 0;
                    setSubState(8);
                    headsUpOffered = true;
                    return;
                }
                for (int index = 0; index < playerCount; index++) {
                    if (!players[index].isBusted) {
                        players[index].updateHandClass();
                    }
                }
                needsRedraw = true;
                setSubState(2);
                return;
            }
            for (int index = 0; index < playerCount; index++) {
                if (!players[index].isBusted) {
                    players[index].updateHandClass();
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
        if (headsUpOffered) {
            if ((keyState & 0x1000) != 0 || (keyState & 0x10) != 0) {
                // Accepting settles before revealing. headsUpOffered stays set here and is
                // cleared when the next round starts.
                fillCommunity();
                setMessage(getString(333), true, false);
                messageColor = 0;
                for (int index = 0; index < playerCount; index++) {
                    if (!players[index].isBusted) {
                        players[index].updateHandClass();
                    }
                }
                needsRedraw = true;
                setSubState(2);
                return;
            }
            if ((keyState & 0x2000) != 0 || (keyState & 0x40) != 0) {
                for (int index = 0; index < playerCount; index++) {
                    if (!players[index].isBusted) {
                        players[index].updateHandClass();
                    }
                }
                needsRedraw = true;
                setSubState(2);
                headsUpOffered = false;
                return;
            }
        } else {
            if (!headsUp || !willCall[opponentSeat]) {
                // Only the first four willCall entries are checked, and at most one fillCommunity
                // call is made however many of them are set.
                for (int index = 0; index < 4; index++) {
                    if (willCall[index]) {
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
                    if (!players[index].isBusted) {
                        players[index].updateHandClass();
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
        int multiplier = currentPlayer.tableHandCount / 10 + 1;
        int previousSmallBlind = smallBlind;
        if (gameType == 3) {
            bigBlind = getCell(GameConstants.LEVEL_BLINDS, currentPlayer.careerLevel, 1, 2) * multiplier;
            smallBlind = getCell(GameConstants.LEVEL_BLINDS, currentPlayer.careerLevel, 0, 2) * multiplier;
            lastRaiseSize = bigBlind;
        } else {
            bigBlind = 20 * multiplier;
            smallBlind = 10 * multiplier;
            lastRaiseSize = bigBlind;
        }
        // Blinds are announced only when they rise. The first round uses text 395 and later rounds
        // use text 394, which also shows the round count.
        if (previousSmallBlind < smallBlind) {
            String msg;
            if (currentPlayer.tableHandCount == 0) {
                msg = formatTemplate(getString(395), "" + smallBlind, "" + bigBlind, "", "");
            } else {
                msg = formatTemplate(getString(394), "" + currentPlayer.tableHandCount, "" + smallBlind, "" + bigBlind, "");
            }
            setMessage(msg, false, false);
        }
        // Each level is announced once, tracked through lastAnnouncedLevel, which starts at -1.
        // Returning here defers the round setup. On the next call the blind text is not repeated,
        // because smallBlind has already been raised.
        if (tipsEnabled && firstHandPending && !headsUp && lastAnnouncedLevel < currentPlayer.careerLevel) {
            nextSubState = 2;
            setSubState(7);
            int textId = gameType == 3 ? GameConstants.levelMessageIds[currentPlayer.careerLevel] : 112;
            introText = formatTemplate(getString(textId), "" + smallBlind, "" + bigBlind, "", "");
            lastAnnouncedLevel = currentPlayer.careerLevel;
            return;
        }
        firstHandPending = false;
        bigWinBlink = false;
        headsUpOffered = false;
        streetRaised = false;
        skippingHand = false;
        menuTabsShown = false;
        actionColumn = 1;
        for (int i = 0; i < willCall.length; i++) {
            willCall[i] = false;
        }
        int activeCount = 0;
        // Only seats still in have their per-hand amounts cleared. Folded, busted seats keep their
        // values.
        for (int index = 0; index < playerCount; index++) {
            if (!players[index].isBusted) {
                // reset() empties last hand's cards and suit masks, which addCard only adds to.
                players[index].reset();
                players[index].hasFolded = false;
                players[index].streetBet = 0;
                players[index].typedDigits = 0;
                players[index].handBet = 0;
                activeCount++;
            }
        }
        betStep = smallBlind;
        holdStartTime = 0L;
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
            while (players[smallBlindSeat].isBusted) {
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
        while (players[bigBlindSeat].isBusted) {
            if (bigBlindSeat == playerCount - 1) {
                bigBlindSeat = 0;
            } else {
                bigBlindSeat++;
            }
        }
        // lastRaiserSeat holds bigBlindSeat only during passTurn and is -1 afterwards.
        lastRaiserSeat = bigBlindSeat;
        passTurn(bigBlindSeat);
        lastRaiserSeat = -1;
        lastAction = 0;
        needsRedraw = true;
        actionType = 0;
        actionMenuType = 0;
        // The banner reads stageNumber before it is reset below, so stageNumber must be at least
        // 1. The text starts at minus its width, which places it wholly left of the origin.
        bannerSprite.measure(getString(GameConstants.ROUND_BANNER_IDS[stageNumber - 1]));
        messageX = -bannerSprite.textWidth;
        playMusic(14);
        setSubState(3);
        // The hand total is saved before the counters change.
        players[humanSeat].lastWinPercent = players[humanSeat].winPercent;
        stageNumber = 1;
        bettingRound = 0;
        actionMenuType = 0;
        actionType = 0;
        // rounds feeds the blind multiplier on the next call. Reaching 10 rounds doubles the base
        // blinds.
        players[humanSeat].handsDealt++;
        players[humanSeat].tableHandCount++;
        stripText = "";
    }
    private static int[] pos = new int[2];
    private static boolean running;
    private static int selectedItem;
    private static int itemCount;
    private static byte[] turnStartSteps = new byte[5];
    private static int viewX;
    private static int viewY;
    private static int viewHeight;
    private static boolean humanFoldedOut;
    private static boolean bannerLeaving;
    private static boolean reachedShowdown;
    private static boolean savedTime;
    private static int scrollPos;
    private static int scrollMax;

    /**
     * Runs each frame between stages. It checks whether the stage can be left, advances to the
     * next stage when one active player remains, and scrolls the stage banner.
     */
    private static void updateStreetStart() {
        // subStateFrames 1 resets the per-round flags. lastRaiseSize is kept only in stage 1.
        if (subStateFrames == 1) {
            dealStreet();
            if (stageNumber != 1) {
                lastRaiseSize = 0;
            }
            talkChance = 0;
            talkDone = false;
            bannerLeaving = false;
        }

        // Count the players that are still in the game
        int activePlayers = playerCount;
        for (int i = 0; i < playerCount; i++) {
            // A player is out when busted (isBusted), folded (hasFolded) or holding no chips. activePlayers
            // starts at playerCount and drops by one for each such player.
            if (players[i].isBusted || players[i].hasFolded || players[i].chips == 0) {
                activePlayers--;
            }
        }

        // Leave the round once the animation and the banner are done
        if ((!boardDealAnim.active || skippingHand || stageNumber == 1)
                && (stageNumber == 1 || activePlayers <= 1 || skippingHand || messageX >= 130 + bannerSprite.textWidth)) {
            // One reveal step per seat is kept here, and updateBettingTurn indexes it by activeIndex.
            // Only seats 0 to 4 are cleared.
            for (int i = 0; i < 5; i++) {
                turnStartSteps[i] = 0;
            }
            if (stageNumber != 1) {
                players[humanSeat].buildOutcomeTables();
                players[humanSeat].evaluateHands();
            } else {
                players[humanSeat].updateRating((short) stageNumber);
                // In stage 1 the score comes from updateRating instead of buildOutcomeTables and
                // evaluateHands. winPercent is the fixed-point rating scaled and truncated to an
                // int.
                players[humanSeat].winPercent = Player.fixedToInt(Player.multiplyFixed(players[humanSeat].rating, 102400));
            }
            if (stageNumber == 1) {
                // findStartingHandName decides whether stage 1 ends in the bonus banner (sub-state 14,
                // scrolled in from off screen) or goes straight to sub-state 4.
                if (findStartingHandName(humanSeat)) {
                    bannerSprite.measure(lastHandName);
                    messageX = -bannerSprite.textWidth;
                    setSubState(14);
                    bannerLeaving = false;
                } else {
                    setSubState(4);
                }
            } else {
                setSubState(4);
            }
            streetRaised = false;
            turnSetupPending = true;
            turnStep = 1;
        }

        // This is the same test as above, so both blocks run on the same call. The first block has
        // already set state 4 or 14 and turnStep 1, and this block may then override the state
        // with 3 or 5.
        if ((!boardDealAnim.active || skippingHand || stageNumber == 1)
                && (stageNumber == 1 || activePlayers <= 1 || skippingHand || messageX >= 130 + bannerSprite.textWidth)) {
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
            if (activePlayers <= 1 && bettingRound != 1 || activePlayers <= 1 && headsUp && bettingRound == 1) {
                // The banner text is looked up with the current stageNumber, before it is
                // advanced below. stageNumber must lie from 1 to the length of ROUND_BANNER_IDS.
                bannerSprite.measure(getString(GameConstants.ROUND_BANNER_IDS[stageNumber - 1]));
                messageX = -bannerSprite.textWidth;
                setSubState(3);
                players[humanSeat].lastWinPercent = players[humanSeat].winPercent;

                // Position of the round animation depends on the layout
                if (headsUp) {
                    pos[0] = 2;
                    pos[1] = 94;
                } else {
                    pos[0] = 46;
                    pos[1] = 23;
                }

                if (bettingRound == 1) {
                    stageNumber = 2;
                    if (!skippingHand) {
                        if (headsUp) {
                            // The compact layout uses frames 0 to 2 and the other layout uses
                            // frames 3 to 5, one frame per stage reached.
                            boardDealAnim.start(0, pos);
                        } else {
                            boardDealAnim.start(3, pos);
                        }
                    }
                } else if (bettingRound == 2) {
                    stageNumber = 3;
                    if (!skippingHand) {
                        if (headsUp) {
                            boardDealAnim.start(1, pos);
                        } else {
                            boardDealAnim.start(4, pos);
                        }
                    }
                } else if (bettingRound == 3) {
                    stageNumber = 4;
                    if (!skippingHand) {
                        if (headsUp) {
                            boardDealAnim.start(2, pos);
                        } else {
                            boardDealAnim.start(5, pos);
                        }
                    }
                } else {
                    actionType = 0;
                    lastAction = 0;
                    roundCounter = 0;
                    reachedShowdown = true;
                    setSubState(5);
                }
            }
        }

        // Scroll the round banner in, hold it, then scroll it out
        if (!skippingHand) {
            // The banner starts at -width and moves 8 px per call. It is clamped and held at 65
            // (sub-state 5), then keeps moving until it passes 130 + width. With a width of 40,
            // the round can be left once messageX reaches 170. The exit test above sees the
            // position from the previous call, because scrolling happens here, after it.
            if (activePlayers > 1) {
                if (bannerLeaving) {
                    bannerSprite.measure(getString(GameConstants.ROUND_BANNER_IDS[stageNumber - 1]));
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
                        bannerLeaving = true;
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
     * Drives one turn of seat activeIndex per call. turnStep 1 picks an action and turnStep 2 picks
     * a bet amount. turnSetupPending is true only on the first call of a step, which sets up actionMenuType and the
     * prompt.
     */
    private static void updateBettingTurn() {
        if (!skippingHand) {
            // When animations are shown, the first call for a seat only sets savedTime and
            // returns. This gives one frame before an auto seat computes its sum on the next call.
            if (turnStartSteps[activeIndex] == 0) {
                savedTime = true;
                turnStartSteps[activeIndex]++;
                return;
            }
            if (turnStartSteps[activeIndex] == 1) {
                savedTime = false;
                if (players[activeIndex].isBot && !players[activeIndex].isBusted && !players[activeIndex].hasFolded) {
                    players[activeIndex].updateRating((short) stageNumber);
                }
                turnStartSteps[activeIndex]++;
            }
        }

        // The betting went round back to the starting player: the round is over
        if (activeIndex == lastRaiserSeat && turnStep == 1) {
            if (!skippingHand) {
                font.measure(potText);
                // Right-aligns the text 5 px inside x 127; a width of 30 puts it at x 92.
                pos[0] = 127 - font.textWidth - 5;
                pos[1] = 14;
                potAnimation.start(0, pos);
            }
            actionType = 0;
            lastAction = 0;
            actionMenuType = 0;
            roundCounter = 0;
            // Per-seat commitments are cleared so the next stage starts with nothing owed.
            for (int i = 0; i < playerCount; i++) {
                players[i].betAmount = 0;
                players[i].streetBet = 0;
            }
            bannerSprite.measure(getString(GameConstants.ROUND_BANNER_IDS[stageNumber - 1]));
            messageX = -bannerSprite.textWidth;
            setSubState(3);
            players[humanSeat].lastWinPercent = players[humanSeat].winPercent;
            if (!skippingHand) {
                if (headsUp) {
                    pos[0] = 2;
                    pos[1] = 94;
                } else {
                    pos[0] = 46;
                    pos[1] = 23;
                }
            }
            if (bettingRound == 1) {
                stageNumber = 2;
                if (!skippingHand) {
                    if (headsUp) {
                        boardDealAnim.start(0, pos);
                    } else {
                        boardDealAnim.start(3, pos);
                    }
                }
            } else if (bettingRound == 2) {
                stageNumber = 3;
                if (!skippingHand) {
                    if (headsUp) {
                        boardDealAnim.start(1, pos);
                    } else {
                        boardDealAnim.start(4, pos);
                    }
                }
            } else if (bettingRound == 3) {
                stageNumber = 4;
                if (!skippingHand) {
                    if (headsUp) {
                        boardDealAnim.start(2, pos);
                    } else {
                        boardDealAnim.start(5, pos);
                    }
                }
            } else {
                reachedShowdown = true;
                dropStickyMessage = true;
                setSubState(5);
            }
            if (gameType == 3) {
                playMusic(4);
            }
            // lastRaiserSeat points at the dealer only for this passTurn call. It is then set to -1 so
            // that the first seat to commit in the next stage becomes the new anchor. Reordering
            // these three lines changes where the next stage starts and ends.
            lastRaiserSeat = dealerSeat;
            passTurn(dealerSeat);
            lastRaiserSeat = -1;
            currentBet = 0;
            return;
        }

        // Any key on the local turn restarts the idle timer.
        if (activeIndex == humanSeat && keyState != 0) {
            idleNudgeStart = System.currentTimeMillis();
            stopIdleReminder();
        }

        // Show the local player's hand once per round
        if (activeIndex == humanSeat && turnHintCount < 1 && stageNumber > 1) {
            Player player;
            (player = players[humanSeat]).updateHandClass();
            String handText = describeHand(player.handClass, player);
            String hint = new StringBuffer().append(getString(353)).append(getString(GameConstants.HAND_CLASS_NAME_IDS[player.handClass - 1]))
                    .append(handText).toString();
            if (stripText.compareTo(hint) != 0 && turnHintCount == 0) {
                setMessage(hint, false, false);
                turnHintCount++;
            }
        }

        // Idle for more than 10 seconds
        if (activeIndex == humanSeat && System.currentTimeMillis() - idleNudgeStart > 10000L) {
            playMusic(0);
            idleNudgeStart = System.currentTimeMillis();
            turnHintCount++;
        }

        switch (bettingRound) {
            case 1:
                switch (turnStep) {
                    case 1:
                        if (turnSetupPending) {
                            int brokeCount = 0;
                            for (int i = 0; i < playerCount; i++) {
                                if (i != activeIndex && players[i].chips == 0) {
                                    brokeCount++;
                                }
                            }
                            // actionMenuType is 3 when the seat can call and still keep chips while some
                            // other seat has chips, and 4 otherwise. For seat bigBlindSeat, when
                            // currentBet equals bigBlind, 2 and 16 take their place. For example,
                            // currentBet 50, streetBet 20 and chips 30 give 4, because 30 is not
                            // below 30.
                            if (activeIndex != bigBlindSeat) {
                                if (brokeCount != playerCount - 1 && currentBet - players[activeIndex].streetBet < players[activeIndex].chips) {
                                    actionMenuType = 3;
                                } else {
                                    actionMenuType = 4;
                                }
                            } else if (currentBet == bigBlind) {
                                if (brokeCount != playerCount - 1 && currentBet - players[activeIndex].streetBet < players[activeIndex].chips) {
                                    actionMenuType = 2;
                                } else {
                                    actionMenuType = 16;
                                }
                            } else {
                                // This branch compares currentBet with chips without subtracting
                                // streetBet.
                                if (brokeCount != playerCount - 1 && currentBet < players[activeIndex].chips) {
                                    actionMenuType = 3;
                                } else {
                                    actionMenuType = 4;
                                }
                            }
                            if (activeIndex == humanSeat && (actionMenuType != 2 && actionMenuType != 1)) {
                                // The amount shown is what the local player still owes: currentBet
                                // minus streetBet, so 50 and 20 show 30.
                                setMessage(formatTemplate(getString(332),
                                        new StringBuffer().append("").append(currentBet - players[humanSeat].streetBet).toString(),
                                        "", "", ""), true, false);
                            }
                            turnSetupPending = false;
                            break;
                        }
                        // While stripText is empty the prompt is shown again, so it comes back after
                        // another message clears.
                        if (stripText.compareTo("") == 0 && activeIndex == humanSeat && (actionMenuType != 2 && actionMenuType != 1)) {
                            setMessage(formatTemplate(getString(332),
                                    new StringBuffer().append("").append(currentBet - players[humanSeat].streetBet).toString(), "",
                                    "", ""), true, false);
                        }
                        // Human seats read keys here; isBot and autoPlay seats go through
                        // computeMove below.
                        if (!players[activeIndex].isBot && !players[activeIndex].autoPlay) {
                            if (keyState != 0) {
                                handleActionChoice();
                                // actionType 5 and 2 lead to choosing an amount in turnStep 2, while
                                // 3, 4 and 1 commit at once.
                                if (actionType != 5 && actionType != 2) {
                                    if (actionType == 3 || actionType == 4 || actionType == 1) {
                                        // The first seat to commit in a stage becomes lastRaiserSeat,
                                        // which is the seat where the stage ends.
                                        if (lastRaiserSeat == -1) {
                                            lastRaiserSeat = activeIndex;
                                        }
                                        players[activeIndex].actionsSinceFlop++;
                                        passTurn(activeIndex);
                                        // state 4 is skipped when activeIndex equals lastRaiserSeat after
                                        // passTurn.
                                        if (activeIndex != lastRaiserSeat) {
                                            setSubState(4);
                                        }
                                        turnSetupPending = true;
                                        needsRedraw = true;
                                    }
                                    if (actionType != 3 && actionType != 4) {
                                        if (actionType == 1) {
                                            // Only isBusted and hasFolded seats are left out of
                                            // this count. A seat with no chips still counts,
                                            // unlike in activePlayers.
                                            int remaining = 0;
                                            for (int i = 0; i < playerCount; i++) {
                                                if (!players[i].isBusted && !players[i].hasFolded) {
                                                    remaining++;
                                                }
                                            }
                                            // If one seat remains, the hand ends. humanFoldedOut
                                            // records whether the local player is the one who
                                            // folded.
                                            if (remaining == 1) {
                                                if (players[humanSeat].hasFolded) {
                                                    humanFoldedOut = true;
                                                } else {
                                                    humanFoldedOut = false;
                                                }
                                                dropStickyMessage = true;
                                                setSubState(5);
                                                return;
                                            }
                                            lastAction = actionType;
                                            actionType = 0;
                                            turnStep = 1;
                                            getString(15);
                                            if (!headsUp) {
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
                                        players[humanSeat].checkCount++;
                                    } else {
                                        players[humanSeat].callCount++;
                                    }
                                    lastAction = actionType;
                                    actionType = 0;
                                    turnStep = 1;
                                    break;
                                }
                                if (actionType == 2) {
                                    // actionType 2 asks for bigBlind, doubled from stage 3 on, so
                                    // bigBlind 10 becomes 20. actionType 5 asks for lastRaiseSize on top of
                                    // currentBet.
                                    if (bettingRound != 1 && bettingRound != 2) {
                                        players[activeIndex].betAmount = bigBlind << 1;
                                    } else {
                                        players[activeIndex].betAmount = bigBlind;
                                    }
                                    getString(17);
                                } else {
                                    players[activeIndex].betAmount = currentBet + lastRaiseSize;
                                    getString(18);
                                }
                                // betAmount never exceeds the seat's chips.
                                if (players[activeIndex].betAmount > players[activeIndex].chips) {
                                    players[activeIndex].betAmount = players[activeIndex].chips;
                                }
                                turnStep = 2;
                                setMessage(getString(339), true, false);
                                messageColor = 0;
                                turnSetupPending = true;
                                needsRedraw = true;
                            }
                            break;
                        }
                        if (players[activeIndex].isBot) {
                            computeMove(1);
                        }
                        if (actionType != 5 && actionType != 2) {
                            // The animation spot is fixed at 37,10 in the headsUp layout;
                            // otherwise it is taken per seat from ACTION_ANIM_X and ACTION_ANIM_Y.
                            if (headsUp) {
                                pos[0] = 37;
                                pos[1] = 10;
                            } else {
                                pos[0] = GameConstants.ACTION_ANIM_X[activeSide];
                                pos[1] = GameConstants.ACTION_ANIM_Y[activeSide];
                            }
                            // The seat frames are 0 for actionType 1, 1 for actionType 3 and 2 for
                            // actionType 4.
                            if (actionType != 3 && actionType != 4) {
                                if (actionType == 1) {
                                    if (!skippingHand) {
                                        if (headsUp) {
                                            prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                        } else {
                                            actionBars[activeSide].start(0, pos);
                                        }
                                    }
                                    announceComputerAction();
                                    setSubState(6);
                                    needsRedraw = true;
                                }
                                break;
                            }
                            if (actionType == 3) {
                                if (!skippingHand) {
                                    if (headsUp) {
                                        prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                    } else {
                                        actionBars[activeSide].start(1, pos);
                                    }
                                }
                            } else if (!skippingHand) {
                                if (headsUp) {
                                    prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                } else {
                                    actionBars[activeSide].start(2, pos);
                                }
                            }
                            announceComputerAction();
                            setSubState(6);
                            needsRedraw = true;
                            break;
                        }
                        // actionType 5 or 2 from computeMove continues to the amount step.
                        turnStep = 2;
                        turnSetupPending = true;
                        break;
                    case 2:
                        // The first call of the amount step only sets actionColumn and actionMenuType, then waits
                        // for the next call.
                        if (turnSetupPending) {
                            actionColumn = 1;
                            actionMenuType = 5;
                            turnSetupPending = false;
                            break;
                        }
                        if (!players[activeIndex].isBot && !players[activeIndex].autoPlay) {
                            // Short delay before the bet is reset
                            if (amountRejected) {
                                // After amountRejected is set, betAmount returns to currentBet +
                                // lastRaiseSize only once 200 ms have passed.
                                if (System.currentTimeMillis() - amountRejectedTime >= 200L) {
                                    players[activeIndex].betAmount = currentBet + lastRaiseSize;
                                    amountRejected = false;
                                }
                                break;
                            }
                            if (stripText.compareTo("") == 0) {
                                setMessage(getString(339), true, false);
                                messageColor = 0;
                            }
                            if (keyState != 0) {
                                handleNumberEntry();
                                break;
                            }
                            // With no key down, holdStartTime goes back to 0 and betStep to
                            // smallBlind.
                            holdStartTime = 0L;
                            betStep = smallBlind;
                            break;
                        }
                        // For an auto seat, an amount that differs from currentBet shows frame 2.
                        // A matching amount shows frame 1 and plays sound 15.
                        if (players[activeIndex].betAmount != currentBet) {
                            if (headsUp) {
                                pos[0] = 37;
                                pos[1] = 10;
                            } else {
                                pos[0] = GameConstants.ACTION_ANIM_X[activeSide];
                                pos[1] = GameConstants.ACTION_ANIM_Y[activeSide];
                            }
                            if (!skippingHand) {
                                if (headsUp) {
                                    prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                } else {
                                    actionBars[activeSide].start(2, pos);
                                }
                            }
                            announceComputerAction();
                            setSubState(6);
                            needsRedraw = true;
                            break;
                        }
                        if (headsUp) {
                            pos[0] = 37;
                            pos[1] = 10;
                        } else {
                            pos[0] = GameConstants.ACTION_ANIM_X[activeSide];
                            pos[1] = GameConstants.ACTION_ANIM_Y[activeSide];
                        }
                        if (!skippingHand) {
                            if (headsUp) {
                                prepareSpeech(bettingRound, actionType, players[activeIndex]);
                            } else {
                                actionBars[activeSide].start(1, pos);
                            }
                            playMusic(15);
                        }
                        announceComputerAction();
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
                switch (turnStep) {
                    case 1:
                        if (turnSetupPending) {
                            // In stages 2 to 4, actionMenuType 1 is offered while nothing has been bet yet.
                            // Otherwise the same 3 or 4 choice as in stage 1 applies.
                            if (currentBet == 0) {
                                actionMenuType = 1;
                            } else {
                                int brokeCount = 0;
                                for (int i = 0; i < playerCount; i++) {
                                    if (i != activeIndex && players[i].chips == 0) {
                                        brokeCount++;
                                    }
                                }
                                if (brokeCount != playerCount - 1 && currentBet - players[activeIndex].streetBet < players[activeIndex].chips) {
                                    actionMenuType = 3;
                                } else {
                                    actionMenuType = 4;
                                }
                            }
                            if (activeIndex == humanSeat && actionMenuType != 1) {
                                setMessage(formatTemplate(getString(332),
                                        new StringBuffer().append("").append(currentBet - players[humanSeat].streetBet).toString(),
                                        "", "", ""), true, false);
                            }
                            turnSetupPending = false;
                            break;
                        }
                        if (stripText.compareTo("") == 0 && activeIndex == humanSeat && actionMenuType != 1) {
                            setMessage(formatTemplate(getString(332),
                                    new StringBuffer().append("").append(currentBet - players[humanSeat].streetBet).toString(), "",
                                    "", ""), true, false);
                        }
                        if (!players[activeIndex].isBot && !players[activeIndex].autoPlay) {
                            if (keyState != 0) {
                                handleActionChoice();
                                if (actionType != 5 && actionType != 2) {
                                    if (actionType != 3 && actionType != 4 && actionType != 1) {
                                        break;
                                    }
                                    if (lastRaiserSeat == -1) {
                                        lastRaiserSeat = activeIndex;
                                    }
                                    players[activeIndex].actionsSinceFlop++;
                                    passTurn(activeIndex);
                                    if (activeIndex != lastRaiserSeat) {
                                        setSubState(4);
                                    }
                                    turnSetupPending = true;
                                    needsRedraw = true;
                                    if (actionType == 3) {
                                        getString(14);
                                    } else {
                                        getString(16);
                                    }
                                    if (actionType == 4) {
                                        players[humanSeat].callCount++;
                                    } else if (actionType == 3) {
                                        players[humanSeat].checkCount++;
                                    } else if (actionType == 1) {
                                        int remaining = 0;
                                        for (int i = 0; i < playerCount; i++) {
                                            if (!players[i].isBusted && !players[i].hasFolded) {
                                                remaining++;
                                            }
                                        }
                                        if (remaining == 1) {
                                            if (players[humanSeat].hasFolded) {
                                                humanFoldedOut = true;
                                            } else {
                                                humanFoldedOut = false;
                                            }
                                            dropStickyMessage = true;
                                            setSubState(5);
                                            // On this game-over path lastAction, actionType and
                                            // turnStep are still reset before returning.
                                            lastAction = actionType;
                                            actionType = 0;
                                            turnStep = 1;
                                            return;
                                        }
                                        getString(15);
                                        if (!headsUp) {
                                            setMessage(getString(348), true, true);
                                        }
                                    }
                                    lastAction = actionType;
                                    actionType = 0;
                                    turnStep = 1;
                                    break;
                                }
                                if (actionType == 2) {
                                    if (bettingRound != 1 && bettingRound != 2) {
                                        players[activeIndex].betAmount = bigBlind << 1;
                                    } else {
                                        players[activeIndex].betAmount = bigBlind;
                                    }
                                    getString(17);
                                } else {
                                    players[activeIndex].betAmount = currentBet + lastRaiseSize;
                                    getString(18);
                                }
                                if (players[activeIndex].betAmount > players[activeIndex].chips) {
                                    players[activeIndex].betAmount = players[activeIndex].chips;
                                }
                                needsRedraw = true;
                                turnStep = 2;
                                setMessage(getString(339), true, false);
                                messageColor = 0;
                                turnSetupPending = true;
                            }
                            break;
                        }
                        if (players[activeIndex].isBot) {
                            computeMove(bettingRound);
                        }
                        if (actionType != 5 && actionType != 2) {
                            if (actionType != 3 && actionType != 4) {
                                if (actionType == 1) {
                                    if (!skippingHand) {
                                        if (headsUp) {
                                            prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                        } else {
                                            pos[0] = GameConstants.ACTION_ANIM_X[activeSide];
                                            pos[1] = GameConstants.ACTION_ANIM_Y[activeSide];
                                            actionBars[activeSide].start(0, pos);
                                        }
                                    }
                                    announceComputerAction();
                                    setSubState(6);
                                    needsRedraw = true;
                                }
                                break;
                            }
                            if (!skippingHand) {
                                if (headsUp) {
                                    pos[0] = 37;
                                    pos[1] = 10;
                                } else {
                                    pos[0] = GameConstants.ACTION_ANIM_X[activeSide];
                                    pos[1] = GameConstants.ACTION_ANIM_Y[activeSide];
                                }
                                if (actionType == 3) {
                                    if (headsUp) {
                                        prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                    } else {
                                        actionBars[activeSide].start(1, pos);
                                    }
                                } else if (headsUp) {
                                    prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                } else {
                                    actionBars[activeSide].start(2, pos);
                                }
                            }
                            announceComputerAction();
                            setSubState(6);
                            needsRedraw = true;
                            break;
                        }
                        turnStep = 2;
                        turnSetupPending = true;
                        break;
                    case 2:
                        if (turnSetupPending) {
                            actionColumn = 1;
                            actionMenuType = 5;
                            turnSetupPending = false;
                            break;
                        }
                        if (!players[activeIndex].isBot && !players[activeIndex].autoPlay) {
                            if (stripText.compareTo("") == 0) {
                                setMessage(getString(339), true, false);
                                messageColor = 0;
                            }
                            if (keyState != 0) {
                                handleNumberEntry();
                                break;
                            }
                            holdStartTime = 0L;
                            betStep = smallBlind;
                            break;
                        }
                        // In stages 2 to 4, an auto seat whose amount equals currentBet gets no
                        // animation or state change on this call.
                        if (players[activeIndex].betAmount != currentBet) {
                            if (!skippingHand) {
                                if (headsUp) {
                                    pos[0] = 37;
                                    pos[1] = 10;
                                } else {
                                    pos[0] = GameConstants.ACTION_ANIM_X[activeSide];
                                    pos[1] = GameConstants.ACTION_ANIM_Y[activeSide];
                                }
                                if (headsUp) {
                                    prepareSpeech(bettingRound, actionType, players[activeIndex]);
                                } else {
                                    actionBars[activeSide].start(2, pos);
                                }
                            }
                            announceComputerAction();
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

    // A key on the local turn stops the idle reminder that updateBettingTurn plays after 10 s.
    private static void stopIdleReminder() {
        stopMusic();
    }
    private static Graphics canvasGraphics;
    private static String resultTitle;
    private static boolean extraFlag;
    private static int revealFrame;
    private static int blinkPhase;
    private static long blinkToggleMillis;
    private static boolean flagP;
    private static boolean revealAnimating;
    private static long blinkMillis;
    private static long speechEndMillis;
    private static boolean introArrived;
    private static long introArrivedMillis;
    private static int bustedIndex = -1;
    private static int auxValue;
    private static int savedValue;
    private static int cachedValue;
    private static int pendingValue;
    private static int storedValue;
    private static int workValue;
    private static int tempValue;
    private static int markValue;
    private static int spareValue;
    private static int selectedSeat;
    private static String winAmountText;
    private static int auxIndex;
    private static int savedIndex;
    private static Lane[] rankedHands;
    private static byte winningSeat;

    private static void updateResults() {
        skippingHand = false;
        selectedSeat = -1;
        // These one-time results are computed only when subStateFrames is 1. Leaving this screen sets
        // subStateFrames back to 0.
        if (subStateFrames == 1) {
            bannerLeaving = false;
            if (!tutorialActive) {
                int outCount = 0;
                int lastAlive = -1;
                for (int i = 0; i < playerCount; i++) {
                    if (!players[i].isBusted && !players[i].hasFolded) {
                        players[i].updateHandClass();
                        lastAlive = i;
                    } else {
                        // Players out of the hand get handClass -1 instead of an evaluated rank.
                        players[i].handClass = -1;
                        outCount++;
                    }
                }
                // Bets are collected before handWinnings is zeroed, and only then are winnings
                // distributed into handWinnings, so this order must be kept.
                resolveShowdown();
                for (int i = 0; i < playerCount; i++) {
                    handWinnings[i] = 0;
                }
                payOutPot();
                if (splitPot) {
                    resultTitle = getString(37);
                } else if (winningSeat == humanSeat) {
                    stopMusic();
                    playMusic(8);
                    // The thresholds in winThresholds pick the result text. Only a win above
                    // winThresholds[1] sets bigWinBlink, which makes the banner alternate palettes in
                    // drawShowdownResults.
                    if (handWinnings[humanSeat] <= winThresholds[0]) {
                        resultTitle = getString(GameConstants.RESULT_TEXT_IDS[4]);
                        barIndex = 4;
                        bigWinBlink = false;
                    } else if (handWinnings[humanSeat] <= winThresholds[1]) {
                        resultTitle = getString(GameConstants.RESULT_TEXT_IDS[0]);
                        barIndex = 0;
                        bigWinBlink = false;
                    } else {
                        resultTitle = getString(GameConstants.RESULT_TEXT_IDS[0]);
                        barIndex = 0;
                        bigWinBlink = true;
                    }
                    winAmountText = new StringBuffer().append("$").append(handWinnings[winningSeat]).toString();
                    messageX = 65;
                } else {
                    resultTitle = new StringBuffer().append(players[winningSeat].name).append(" ").append(getString(36)).append(" $")
                            .append(handWinnings[winningSeat]).toString();
                    playMusic(9);
                    // The banner starts fully off-screen on the left and slides right by 8 px per
                    // frame until it reaches 65.
                    messageX = -bannerSprite.textWidth;
                }
                messageText = stripText;
                // Everyone but one is out, so lastAlive wins by default and becomes winningSeat
                // regardless of hand ranks.
                if (outCount == playerCount - 1) {
                    String message;
                    if (winningSeat != humanSeat) {
                        message = formatTemplate(getString(336), players[lastAlive].name, "", "", "");
                    } else {
                        message = formatTemplate(getString(337), players[lastAlive].name, "", "", "");
                    }
                    setMessage(message, false, false);
                    messageText = message;
                    splitPot = false;
                    winningSeat = (byte) lastAlive;
                }
                potText = formatNumber(payoutTotal);
                font.measure(potText);
                // Right-aligns the pot text 5 px from x 127. For example, text 30 px wide starts
                // at x 92.
                drawPos[0] = 127 - font.textWidth - 5;
                drawPos[1] = 14;
                potAnimation.start(0, drawPos);
            } else if (tutorialActive) {
                // Only tutorialStep 3 (502) and 23 (522) show a special message.
                if (tutorialStep + 499 == 502) {
                    resultTitle = getString(633);
                    messageText = formatTemplate(getString(334), getString(634), getString(635), "", "");
                    setMessage(messageText, false, false);
                } else if (tutorialStep + 499 == 522) {
                    resultTitle = getString(636);
                    messageText = formatTemplate(getString(335), getString(638), getString(639), "", "");
                    setMessage(messageText, false, false);
                }
            }
            if (gameType == 3 && !tutorialActive) {
                savedGameExists = true;
                saveRecords(true);
            } else if (!tutorialActive) {
                saveRecords(false);
            }
        }
        // For a local win, one result text is shown per frame until barIndex reaches 5, so
        // RESULT_TEXT_IDS needs indices 0 to 4. drawShowdownResults shows winAmountText only after that.
        if (winningSeat == humanSeat && !splitPot) {
            if (barIndex < 5) {
                resultTitle = getString(GameConstants.RESULT_TEXT_IDS[barIndex]);
                barIndex++;
            }
        } else if (messageX >= 65) {
            messageX = 65;
        } else if (messageX < 65) {
            messageX += 8;
        }
        // With no buffered text, the message alternates each frame between plain and prefixed with
        // string 333.
        if (stripText.compareTo("") == 0) {
            if (blinkText) {
                setMessage(messageText, false, false);
                blinkText = false;
            } else {
                setMessage(new StringBuffer().append(getString(333)).append("                        ").append(messageText).toString(),
                        true, false);
                blinkText = true;
            }
        }
        // any key apart from bit 0x10000 ends the result screen
        if ((keyState & ~0x10000) != 0) {
            // In the tutorial the stage advances and the round statistics below are skipped.
            if (tutorialActive) {
                tutorialStep++;
                scriptRunning = false;
                stepStartTime = System.currentTimeMillis();
                keyPromptShown = false;
                dropStickyMessage = true;
                scriptStep = 0;
                setState(4);
                return;
            }
            if (reachedShowdown && !players[humanSeat].hasFolded) {
                players[humanSeat].showdownCount++;
            }
            if (winningSeat == humanSeat) {
                players[humanSeat].handsWon++;
                if (reachedShowdown) {
                    players[humanSeat].showdownsWon++;
                    reachedShowdown = false;
                }
            }
            if (!players[humanSeat].hasFolded) {
                players[humanSeat].foldsByStreet[0]++;
            }
            setSubState(10);
            playMusic(10);
            subStateFrames = 0;
            dropStickyMessage = true;
        }
    }

    private static void drawIntro() {
        if (introBackdrop != null) {
            // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so the image ends at (130,130).
            screenGraphics.drawImage(introBackdrop, 130, 130, 40);
        }
        pushClip();
        introFigureSprite.drawFrame(screenGraphics, 0, introPos[0], introPos[1], 0, 0, 0);
        hudSprite.drawFrame(screenGraphics, 1, 120, 120, 0);
        // The speech box is shown for 4 seconds after the card finishes sliding in.
        if (introArrived && System.currentTimeMillis() - introArrivedMillis < 4000L) {
            introText = font.wrapText(introText, 79);
            font.measure(introText);
            int textH = font.textHeight + 8;
            int textW = font.textWidth + 8;
            // Places the box so its right edge is at x 84 and its bottom at y 70. The extra 8 px
            // is 4 px of padding on each side.
            int x = 84 - textW;
            int y = 70 - textH;
            drawRoundRectColors(x, y, textW, textH, 2034791, 5854945);
            font.paletteIndex = 0;
            font.drawText(screenGraphics, introText, x + 4, y + 4, 4);
            drawBubbleTail(x + (textW - 10), y + (textH - 1), 0, 2034791, 5854945);
        }
        popClip();
    }

    private static void drawShowdownResults() {
        int aliveCount = 0;
        for (int i = 0; i < playerCount; i++) {
            if (!players[i].hasFolded && !players[i].isBusted) {
                aliveCount++;
            }
        }
        if (currentSubState == 5) {
            pushClip();
            // A full redraw repaints the whole 130x130 area. Otherwise only the 9 px banner strip
            // is repainted.
            if (needsRedraw) {
                setClipRect(0, 0, 130, 130);
            } else {
                setClipRect(0, 45, 130, 9);
            }
            drawBackground(false, false);
            if (headsUp) {
                drawPlayerIcons();
            }
            if (subStateFrames == 1 || stateFrames == 1 || needsRedraw) {
                if (!headsUp) {
                    drawPlayerIcons();
                }
                drawPlayerPanel();
                if (tutorialActive) {
                    // tutorialStep below 4 shows the fixed row values. Later stages pass null.
                    if (tutorialStep + 499 < 503) {
                        statusRowValues[0] = 187;
                        statusRowValues[1] = 666;
                        statusRowValues[2] = 420;
                        statusRowValues[3] = 53;
                        statusRowValues[4] = 1355;
                        drawPlayerStatus(statusRowValues, true);
                    } else {
                        drawPlayerStatus(null, true);
                    }
                } else {
                    drawPlayerStatus(chipsBeforePayout, true);
                }
                if (!tutorialActive) {
                    if (aliveCount != 1) {
                        if (currentSubState == 5) {
                            drawShowdownCards(rankedHands);
                        }
                    } else {
                        drawBoardCards();
                        if (headsUp) {
                            drawPlayerMarkers();
                        }
                    }
                } else {
                    drawTutorialBoard();
                    drawOpponentCards();
                }
                if (players[humanSeat].hasFolded || needsRedraw) {
                    drawStackAmounts();
                }
                drawHud(payoutTotal);
                if (winningSeat != humanSeat) {
                    if (!tutorialActive && !headsUp) {
                        pushClip();
                        setClipRect(3, 4, 30, 34);
                        fillRectColor(3, 4, 30, 34, 0);
                        playerSprites[winningSeat].drawFrame(screenGraphics, 1, 4, 5, 0, 0, 0);
                        popClip();
                    }
                }
            }
            // && binds tighter than ||: this is either the local player's turn outside headsUp,
            // or a folded opponent in headsUp.
            if (!headsUp && winningSeat == humanSeat || headsUp && players[opponentSeat].hasFolded) {
                pushClip();
                setClipRect(3, 4, 30, 34);
                fillRectColor(3, 4, 30, 34, 0);
                // Cycles frames 10 to 15.
                hudSprite.drawFrame(screenGraphics, 10 + stateFrames % 6, 18, 21, 0, 0, 0);
                popClip();
            }
            // Flips between 0 and 1 every frame. The banner blinks only while bigWinBlink is set.
            bannerBlink = bannerBlink == 0 ? 1 : 0;
            bannerSprite.paletteIndex = bigWinBlink ? bannerBlink : 0;
            if (resultTitle != null) {
                pushClip();
                setClipRect(0, 45, 130, 9);
                bannerSprite.drawText(screenGraphics, resultTitle, messageX, 46, 1);
                popClip();
            }
            if (winningSeat == humanSeat && barIndex >= 5) {
                bannerSprite.paletteIndex = bannerBlink;
                pushClip();
                setClipRect(0, 46 + bannerSprite.textHeight, 130, bannerSprite.textHeight);
                bannerSprite.drawText(screenGraphics, winAmountText, 65, 46 + bannerSprite.textHeight, 1);
                popClip();
            }
            popClip();
        }
        if (tutorialActive) {
            hudSprite.drawFrame(screenGraphics, 1, 120, 120, 0);
        }
        // Cleared after every draw, except in state 4, where every frame repaints everything.
        needsRedraw = false;
        if (currentState == 4) {
            needsRedraw = true;
        }
    }

    private static void applySeatAction(int seat) {
        long currentTimeMillis = System.currentTimeMillis();
        // reveal phase: blink with a shrinking interval, then resolve the pending action
        if (showSpeech && thinkingShown) {
            if (currentTimeMillis - flickerMillis >= flickerDuration) {
                bubbleColorIndex ^= 1;
                flickerMillis = currentTimeMillis;
                // Each toggle shortens the blink interval by an eighth, so the blinking speeds up:
                // 200, 175, 154 ms. Below 8 the shift gives 0 and the interval stops shrinking.
                flickerDuration -= flickerDuration >> 3;
            }
            if (currentTimeMillis - thinkingStartTime >= 3500L) {
                thinkingShown = false;
                needsRedraw = true;
                playActionSound(actionType);
            }
            if (currentTimeMillis - blinkMillis >= 583L) {
                blinkFrame++;
                blinkMillis = currentTimeMillis;
            }
            // Updated every reveal frame, so the one-second wait below starts counting only after
            // the reveal ends.
            speechEndMillis = currentTimeMillis;
            return;
        }
        boolean blocked = headsUp ? portraitAnimations[opponentSeat].active : actionBars[activeSide].active;
        // The pending action resolves only after one second without input, one second after the
        // reveal, and once the relevant panel has stopped playing.
        if (currentTimeMillis - talkShownMillis >= 1000L && currentTimeMillis - speechEndMillis >= 1000L && !blocked) {
            portraitScriptStep++;
            // portraitScriptStep is raised before this check, so only portraitScript entries 1 and 2 can play
            // here. Returning leaves the action pending until that panel animation ends.
            if (headsUp && portraitScriptStep < 3 && portraitScript[portraitScriptStep] != -1) {
                drawPos[0] = 37;
                drawPos[1] = 10;
                portraitAnimations[opponentSeat].start(portraitScript[portraitScriptStep], drawPos);
                return;
            }
            if (!tutorialActive) {
                if (actionType != 5 && actionType != 2 && actionType != 4) {
                    if (actionType == 3) {
                        getString(14);
                    } else if (actionType == 1) {
                        getString(15);
                    }
                } else {
                    int newCurrentBet = 0;
                    int previousBet = currentBet;
                    if (actionType == 4) {
                        // A raise brings this seat to currentBet above what activeIndex has already
                        // bet. The new level to match is currentBet itself.
                        players[seat].capBet(currentBet - players[activeIndex].streetBet);
                        newCurrentBet = currentBet;
                    }
                    int gained = players[seat].collectBet(actionType);
                    if (actionType == 2 || actionType == 5) {
                        newCurrentBet = players[seat].streetBet;
                    }
                    potChips += gained;
                    currentBet = newCurrentBet;
                    if (actionType == 2) {
                        getString(17);
                    } else if (actionType == 5) {
                        getString(18);
                        streetRaised = true;
                    } else {
                        getString(16);
                    }
                    if (actionType == 5 || actionType == 2) {
                        // lastRaiseSize is how far the level to match rose. For example, a call from
                        // 20 to 50 gives 30.
                        lastRaiseSize = currentBet - previousBet;
                    }
                }
            }
            if (tutorialActive) {
                setState(4);
                scriptStep++;
                scriptTickTime = System.currentTimeMillis();
                return;
            }
            if (activeIndex != lastRaiserSeat) {
                // lastRaiserSeat moves only on the first action or on actions 2 and 5, so other actions
                // keep the earlier seat as reference.
                if (lastRaiserSeat == -1 || actionType == 2 || actionType == 5) {
                    lastRaiserSeat = activeIndex;
                }
                if (actionType == 1) {
                    players[activeIndex].hasFolded = true;
                    if (activeIndex == humanSeat) {
                        players[humanSeat].foldCount++;
                        players[humanSeat].foldsByStreet[stageNumber]++;
                    }
                }
                if (showSpeech) {
                    int count = 0;
                    for (int j = 0; j < playerCount; j++) {
                        if (!players[j].isBusted && !players[j].hasFolded) {
                            count++;
                        }
                    }
                    // Only one player still holds cards: 5 ends the hand. humanFoldedOut records whether
                    // the local player folded out of it.
                    if (count == 1) {
                        if (players[humanSeat].hasFolded) {
                            humanFoldedOut = true;
                        } else {
                            humanFoldedOut = false;
                        }
                        nextSubState = 5;
                    } else {
                        nextSubState = 4;
                    }
                    // While tipsEnabled, showSpeech stays set and nextSubState is kept.
                    // updateIntroTransition later applies the same reset and moves to this
                    // sub-state.
                    if (tipsEnabled) {
                        setSubState(7);
                        return;
                    }
                    showSpeech = false;
                    actionType = 0;
                    actionMenuType = 0;
                    lastAction = actionType;
                    turnStep = 1;
                    turnSetupPending = true;
                    needsRedraw = true;
                    turnHintCount = 123456789;
                    passTurn(activeIndex);
                    setSubState(nextSubState);
                    return;
                }
                passTurn(activeIndex);
                // Actions 2 to 5 always continue to sub-state 4. A fold goes to 5 when it leaves a
                // single player, otherwise 4. Action 0 only resets the turn fields.
                if (actionType != 3 && actionType != 4 && actionType != 5 && actionType != 2) {
                    if (actionType == 1) {
                        int count = 0;
                        for (int j = 0; j < playerCount; j++) {
                            if (!players[j].isBusted && !players[j].hasFolded) {
                                count++;
                            }
                        }
                        if (count == 1) {
                            if (players[humanSeat].hasFolded) {
                                humanFoldedOut = true;
                            } else {
                                humanFoldedOut = false;
                            }
                            setSubState(5);
                        } else {
                            setSubState(4);
                        }
                    }
                } else {
                    setSubState(4);
                }
                lastAction = actionType;
                actionType = 0;
                actionMenuType = 0;
                turnStep = 1;
                turnSetupPending = true;
                needsRedraw = true;
            }
        }
    }

    private static void updateIntroTransition() {
        if (!introArrived && !skippingHand && tipsEnabled) {
            // Slides in by introSlideSpeed and shrinks it by an eighth each frame: 16, 14, 13, 12, 11,
            // 10, 9, 8, 7. Once it reaches 7, 7 >> 3 is 0, so the speed never drops below 7 px.
            if (introPos[0] > 65) {
                if (introBackdrop == null) {
                    // Built once per intro. It holds the 75x65 part of backImage starting at
                    // (55,65), which is the screen area drawIntro covers when it anchors this
                    // image bottom-right at (130,130).
                    introBackdrop = Image.createImage(75, 65);
                    introBackdropGraphics = introBackdrop.getGraphics();
                    introBackdropGraphics.drawImage(backImage, -55, -65, 0);
                }
                introPos[0] -= introSlideSpeed;
                introSlideSpeed -= introSlideSpeed >> 3;
                return;
            }
            // Snaps to exactly 65 because the last step can overshoot. Then the 4-second bubble
            // timer starts and the speed is reset to 16 for the slide out.
            introPos[0] = 65;
            introArrived = true;
            introArrivedMillis = System.currentTimeMillis();
            introSlideSpeed = 16;
            return;
        }
        if (System.currentTimeMillis() - introArrivedMillis >= 4000L || skippingHand) {
            // The first frame of the slide out forces a full repaint behind the card.
            if (introPos[0] == 65) {
                needsRedraw = true;
                forceFullRepaint = true;
                renderFrame();
            }
            if (introPos[0] < 130) {
                // The slide out moves at a constant introSlideSpeed, since it does not decay here.
                introPos[0] += introSlideSpeed;
                return;
            }
            switch (nextSubState) {
                case 2:
                    needsRedraw = true;
                    introArrived = false;
                    introSlideSpeed = 16;
                    introArrivedMillis = 0L;
                    introPos[0] = 130;
                    introPos[1] = 65;
                    introBackdropGraphics = null;
                    introBackdrop = null;
                    break;
                case 4:
                // These types also finish the pending turn, mirroring the reset done in
                // applySeatAction when not tipsEnabled.
                case 5:
                case 11:
                    introBackdropGraphics = null;
                    introBackdrop = null;
                    lastAction = actionType;
                    actionType = 0;
                    actionMenuType = 0;
                    turnStep = 1;
                    turnSetupPending = true;
                    needsRedraw = true;
                    introArrived = false;
                    showSpeech = false;
                    introSlideSpeed = 16;
                    introArrivedMillis = 0L;
                    introPos[0] = 130;
                    introPos[1] = 65;
                    passTurn(activeIndex);
                    break;
                default:
                    break;
            }
            // Reached for every nextSubState. Only 2, 4, 5 and 11 clear the intro state first.
            setSubState(nextSubState);
            firstHandPending = false;
        }
    }

    private static void countDownWinnings() {
        int settledCount = 0;
        for (int i = 0; i < playerCount; i++) {
            if (handWinnings[i] != 0) {
                int drain = handWinnings[i] / 5;
                // Loses a fifth per frame, at least 1. For example, 23 drops to 19, and 3 drops to
                // 2. payoutTotal drops by the same amount, so the pot drains as the scores count
                // down.
                if (drain < 1) {
                    drain = 1;
                }
                handWinnings[i] -= drain;
                // A negative score is clamped to 0 without changing payoutTotal.
                if (handWinnings[i] < 0) {
                    handWinnings[i] = 0;
                } else {
                    payoutTotal -= drain;
                }
            }
            if (handWinnings[i] <= 0) {
                settledCount++;
            }
        }
        // Ends once every score is 0, or at once on any key apart from 0x10000, which zeroes
        // everything.
        if (settledCount == playerCount || (keyState & ~0x10000) != 0) {
            for (int i = 0; i < playerCount; i++) {
                handWinnings[i] = 0;
            }
            payoutTotal = 0;
            setSubState(1);
            actionColumn = 1;
        }
    }

    /**
     * Runs one loading step per call to spread the work across frames. Once stepIndex passes 7,
     * every call falls into the default case.
     */
    private static void runSetupStep() {
        if (subStateFrames == 1) {
            stepIndex = 0;
            return;
        }
        switch (stepIndex) {
            case 0:
                resetKeyState(false);
                setSoftKeys(-1, -1);
                opponentSeat = -1;
                selectedSeat = -1;
                // opponentSeat becomes the first player not eliminated. The later steps index with
                // it, so at least one such player must exist.
                for (int i = 0; i < playerCount; i++) {
                    if (!players[i].isBusted) {
                        opponentSeat = i;
                        break;
                    }
                }
                for (int i = 4; i >= 0; i--) {
                    avatarSprites[i] = null;
                }
                // Only the opponent seat keeps its sprite and panel. All other slots are released
                // before loading.
                for (int i = 0; i < 4; i++) {
                    if (i != opponentSeat) {
                        portraitAnimations[i] = null;
                        playerSprites[i] = null;
                    }
                }
                tableMarkerSprite = null;
                for (int i = 0; i < 4; i++) {
                    actionBars[i] = null;
                }
                introFigureSprite = null;
                tableImage = null;
                clubPileSprite = null;
                clubTableSprite = null;
                break;
            case 1:
                {
                    playerSprites[opponentSeat] = new Sprite();
                    loadResources("/3");
                    break;
                }
            case 2:
                playerSprites[opponentSeat].load(getResourceBytes(GameConstants.CLUB_PORTRAIT_RESOURCES[players[opponentSeat].characterIndex]), 0);
                playerSprites[opponentSeat].createFrames(-1, 0, -1, -1, 0);
                break;
            case 3:
                // Needs the sprite prepared in the step before.
                portraitAnimations[opponentSeat] = new AnimationTrack(playerSprites[opponentSeat]);
                break;
            case 4:
                clubPanelSprite = new Sprite();
                clubPanelSprite.load(getResourceBytes(0), 0);
                clubPanelSprite.createFrames(0, 0, -1, -1, 0);
                break;
            case 5:
                clubTableSprite = new Sprite();
                break;
            case 6:
                clubTableSprite = new Sprite();
                clubTableSprite.load(getResourceBytes(1), 0);
                clubTableSprite.createFrames(0, 0, -1, -1, 0);
                clubPileSprite = new Sprite();
                clubPileSprite.load(getResourceBytes(2), 0);
                break;
            case 7:
                // clubPileSprite is loaded in step 6 and prepared here before clearResources is
                // called.
                clubPileSprite.createFrames(0, 0, -1, -1, 0);
                clearResources();
                break;
            default:
                headsUp = true;
                setSubState(1);
                resetKeyState(true);
                break;
        }
        stepIndex++;
    }

    private static void updateHandNameBanner() {
        if (bannerLeaving) {
            // Second half: the banner slides off to the right, then moves to sub-state 4.
            if (messageX >= 130) {
                setSubState(4);
                bannerLeaving = false;
                return;
            }
            messageX += 8;
            return;
        }
        // First half: the banner slides in to 65, then the game enters phase 5.
        if (messageX >= 65) {
            messageX = 65;
            setPhase(5);
            bannerLeaving = true;
            return;
        }
        if (messageX < 65) {
            messageX += 8;
        }
    }

    private static void updateBustDisplay() {
        // Each eliminated player is shown for one second.
        if (System.currentTimeMillis() - bustTime >= 1000L) {
            players[bustedIndex].hasLeftTable = true;
            if (gameType == 3) {
                savedGameExists = true;
                saveRecords(true);
            }
            // Scans upward from the last shown index to 4, skipping the local player, so players
            // needs at least 5 entries.
            for (int i = bustedIndex + 1; i < 5; i++) {
                if (players[i].isBusted && !players[i].hasLeftTable && i != humanSeat) {
                    bustedIndex = i;
                    bustTime = System.currentTimeMillis();
                    needsRedraw = true;
                    return;
                }
            }
            // Nothing left to show: the timer resets and play returns to sub-state 1.
            bustedIndex = -1;
            bustTime = 0L;
            setSubState(1);
        }
    }

   private static boolean statusFlag;

   private static boolean pendingAction;

   private static int raisesThisStreet;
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

   /**
    * Processes the active key bitmask and updates cursor position, sub-menu navigation, or triggers menu selection.
    */
   private static void handlePauseMenuKeys() {
      // With the field-3 sub-menu open every key goes through these handlers, and none of the
      // navigation below runs.
      if (inSubMenu && fieldIndex == 3) {
         if (menuScreen == 2) {
            // Bit 32768 closes the sub-menu before the selection is handled, so handleHelpMenuSelect
            // sees inSubMenu already false.
            if ((keyState & 32768) != 0) {
               inSubMenu = false;
            }
            moveSelection();
            handleHelpMenuSelect();
         } else if (menuScreen == 9) {
            updateHelpPages();
         }
      } else {
         if (!cancelled && !inSubMenu) {
            if (returnState == 7) {
               setSoftKeys(1, -1);
            } else {
               setSoftKeys(1, 0);
            }
         }

         // Bits 1024/4 and 2048/256 move the main field through 0..6 with wraparound. Inside the
         // field-2 sub-menu they instead move menuRow through minCursor..maxCursor, also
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
               previousMenuRow = menuRow;
               --menuRow;
               if (menuRow < minCursor) {
                  menuRow = maxCursor;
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
               previousMenuRow = menuRow;
               ++menuRow;
               if (menuRow > maxCursor) {
                  menuRow = minCursor;
               }

               cursorChanged = true;
            }
         }

         // Bits 4096/16 and 8192/64 set yesSelected to true and false. Fields 1 and 6 read it as
         // the yes/no answer on their second select.
         if ((keyState & 4096) != 0 || (keyState & 16) != 0) {
            if (inSubMenu) {
               if (fieldIndex == 2) {
                  toggleOption(menuRow);
               } else if (statsPage > 0) {
                  --statsPage;
               }
            }

            yesSelected = true;
            cursorChanged = true;
         } else if ((keyState & 8192) != 0 || (keyState & 64) != 0) {
            if (inSubMenu) {
               if (fieldIndex == 2) {
                  toggleOption(menuRow);
               } else if (statsPage < 1) {
                  ++statsPage;
               }
            }

            yesSelected = false;
            cursorChanged = true;
         } else if ((keyState & 16384) != 0 || (keyState & 32) != 0
                 || (keyState & 65536) != 0) {
            boolean returnChips;
            if (fieldIndex == 0) {
               // A set pauseOverlay swallows one select: the flag is cleared and no state change
               // happens.
               if (pauseOverlay) {
                  pauseOverlay = false;
               } else {
                  setState(returnState);
                  pendingAction = true;
                  if (shownSubState == 7) {
                     forceFullRepaint = true;
                  }
               }

               setSoftKeys(-1, -1);
               needsRedraw = true;
            } else if (fieldIndex == 1 && !inSubMenu) {
               setSoftKeys(1, 0);
               inSubMenu = true;
               needsRedraw = true;
               yesSelected = false;
            } else if (fieldIndex == 1 && yesSelected) {
               setSoftKeys(-1, -1);
               needsRedraw = true;
               // Credits only when mode 3 goes with tutorialActive, or any other mode goes without it. The
               // effect: in mode 3 the stake for the player's careerLevel is credited,
               // otherwise the table chips. The 500 is computed but never credited, because tutorialActive
               // is false on that path.
               returnChips = gameType == 3 && tutorialActive || gameType != 3 && !tutorialActive;
               if (returnChips) {
                  int stake = gameType == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.careerLevel] : 500;
                  currentPlayer.bankBalance += tutorialActive ? stake : currentPlayer.chips;
                  // Cleared right after crediting so the same payout cannot be added twice.
                  currentPlayer.chips = 0;
                  saveRecords(false);
               }

               tutorialActive = false;
               tutorialStep = 0;
               scriptRunning = false;
               actionType = 0;
               if (gameType == 3) {
                  savedGameExists = true;
                  saveRecords(true);
               }

               // In state 13 the payout is settled but no state change follows.
               if (currentState != 13) {
                  setGameState(11);
                  pendingAction = true;
               }
            } else if (fieldIndex == 1 && !yesSelected && inSubMenu) {
               inSubMenu = false;
               needsRedraw = true;
            } else if (fieldIndex == 4) {
               if (!inSubMenu) {
                  setSoftKeys(1, -1);
                  statsPage = 0;
                  inSubMenu = true;
                  needsRedraw = true;
               }
            } else if (fieldIndex == 2) {
               if (!inSubMenu) {
                  menuRow = 0;
                  previousMenuRow = menuRow;
                  maxCursor = 2;
                  minCursor = 0;
                  setSoftKeys(1, -1);
                  inSubMenu = true;
                  needsRedraw = true;
               }
            } else if (fieldIndex == 5) {
               if (!inSubMenu) {
                  inSubMenu = true;
                  needsRedraw = true;
                  setSoftKeys(1, -1);
               }
            } else if (fieldIndex == 6 && !inSubMenu) {
               inSubMenu = true;
               needsRedraw = true;
               yesSelected = false;
            } else if (fieldIndex == 6 && yesSelected) {
               returnChips = gameType == 3 && tutorialActive || gameType != 3 && !tutorialActive;
               if (returnChips) {
                  int stake = gameType == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.careerLevel] : 500;
                  currentPlayer.bankBalance += tutorialActive ? stake : currentPlayer.chips;
                  currentPlayer.chips = 0;
                  saveRecords(false);
               }
               setGameState(6);
            } else if (fieldIndex == 6 && !yesSelected && inSubMenu) {
               inSubMenu = false;
               needsRedraw = true;
            } else if (fieldIndex == 3) {
               inSubMenu = true;
               needsRedraw = true;
               menuScreen = 2;
               menuRow = 0;
               maxCursor = 5;
               minCursor = 0;
               highlightPulsing = true;
               cancelled = false;
               setSoftKeys(1, 0);
            }

            needsRedraw = true;
         } else if ((keyState & 32768) != 0) {
            if (inSubMenu) {
               setSoftKeys(1, 0);
               if (fieldIndex == 5) {
                  pushClip();
                  // Only the 130x9 strip at the top is redrawn; the clip is saved and restored
                  // around it.
                  setClipRect(0, 0, 130, 9);
                  drawBackground(false, false);
                  popClip();
               } else if (fieldIndex == 4 && returnState == 7) {
                  setState(7);
                  setSoftKeys(-1, -1);
                  resetStatsPage();
                  pendingAction = true;
               }

               inSubMenu = false;
               needsRedraw = true;
               fieldIndex = 0;
            } else if ((keyState & 32768) != 0) {
               if (pauseOverlay) {
                  pauseOverlay = false;
               } else {
                  setState(returnState);
                  pendingAction = true;
               }

               setSoftKeys(-1, -1);
               needsRedraw = true;
               if (shownSubState == 7) {
                  forceFullRepaint = true;
               }
            } else {
               boolean returnChips = gameType == 3 && tutorialActive || gameType != 3 && !tutorialActive;
               if (returnChips) {
                  int stake = gameType == 3 ? GameConstants.LEVEL_STAKES[currentPlayer.careerLevel] : 500;
                  currentPlayer.bankBalance += tutorialActive ? stake : currentPlayer.chips;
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
    * @param roundNumber the betting round; 1 derives the bet the first way, anything else the second
    */
   private static void computeMove(int roundNumber) {
      Player player = players[activeIndex];
      int largestStack = maxChips();
      // raisesThisStreet counts the calls made while animFrame is 5; it is never reset here.
      if (animFrame == 5) {
         raisesThisStreet++;
      }

      // Round 1 adds lastRaiseSize unconditionally and passes the smallBlindSeat test. Later rounds add
      // it only when actionMenuType is 3, also treats actionMenuType 1 as checkAllowed, and always passes false.
      if (roundNumber == 1) {
         int base = currentBet + lastRaiseSize;
         boolean checkAllowed = actionMenuType == 2;
         boolean raiseBlocked = actionMenuType == 4 || actionMenuType == 16;
         boolean atDealerSeat = activeIndex == dealerSeat;
         actionType = player.chooseAction(potChips, largestStack, base, checkAllowed, raiseBlocked, (short) animFrame, (short) bettingRound, atDealerSeat, raisesThisStreet, activeIndex == smallBlindSeat);
      } else {
         int base;
         // A zero currentBet falls back to bigBlind, doubled unless bettingRound is 2. Example:
         // bigBlind 10 with bettingRound 1 gives 20.
         if ((base = currentBet) == 0) {
            if (bettingRound == 2) {
               base = bigBlind;
            } else {
               base = bigBlind * 2;
            }
         }

         if (actionMenuType == 3) {
            base += lastRaiseSize;
         }

         boolean checkAllowed = actionMenuType == 2 || actionMenuType == 1;
         boolean raiseBlocked = actionMenuType == 4 || actionMenuType == 16;
         boolean atDealerSeat = activeIndex == dealerSeat;
         actionType = player.chooseAction(potChips, largestStack, base, checkAllowed, raiseBlocked, (short) animFrame, (short) bettingRound, atDealerSeat, raisesThisStreet, false);
      }

   }

   /**
    * Draws the board and hole cards of the tutorial stage.
    */
   private static void drawTutorialBoard() {
      // Kind 0 draws nothing at all. Kinds 2, 3 and 4 show 3, 4 and 5 board cards; any other kind
      // shows no board cards but still draws the pot and your two cards.
      if (GameConstants.TUTORIAL_BOARD_KINDS[tutorialStep] != 0) {
         int n;
         if (GameConstants.TUTORIAL_BOARD_KINDS[tutorialStep] == 2) {
            n = 3;
         } else if (GameConstants.TUTORIAL_BOARD_KINDS[tutorialStep] == 3) {
            n = 4;
         } else if (GameConstants.TUTORIAL_BOARD_KINDS[tutorialStep] == 4) {
            n = 5;
         } else {
            n = 0;
         }

         // Slots are 15 pixels apart from x = 46, so five slots reach x = 106.
         for (int i = 0; i < n; ++i) {
            if (getCell(GameConstants.TUTORIAL_BOARD_IN_HAND, tutorialStep, i, 5) == 0) {
               deckSprite.drawFrame(screenGraphics, 14, 46 + 15 * i, 23, 0);
            } else {
               deckSprite.drawFrame(screenGraphics, 13, 46 + 15 * i, 23, 0);
            }
         }

         // The drawn value is the stage's table value plus tutorialPot.
         drawHud(GameConstants.TUTORIAL_POTS[tutorialStep] + tutorialPot);

         for (int i = 0; i < n; ++i) {
            drawSuitAndRank(getCell(GameConstants.TUTORIAL_BOARD_SUITS, tutorialStep, i, 5), 53 + 15 * i, 35, getCell(GameConstants.TUTORIAL_BOARD_RANKS, tutorialStep, i, 5), 53 + 15 * i, 25);
         }

         if (getCell(GameConstants.TUTORIAL_HOLE_IN_HAND, tutorialStep, 0, 2) == 0) {
            tableMarkerSprite.drawFrame(screenGraphics, 2, 42, 110, 0);
         } else {
            tableMarkerSprite.drawFrame(screenGraphics, 0, 42, 110, 0);
         }

         if (getCell(GameConstants.TUTORIAL_HOLE_IN_HAND, tutorialStep, 1, 2) == 0) {
            tableMarkerSprite.drawFrame(screenGraphics, 3, 56, 110, 0);
         } else {
            tableMarkerSprite.drawFrame(screenGraphics, 1, 56, 110, 0);
         }

         for (int i = 0; i < 2; ++i) {
            drawSuitAndRank(getCell(GameConstants.TUTORIAL_HOLE_SUITS, tutorialStep, i, 2), GameConstants.HUMAN_CARD_SUIT_X[i], 123, getCell(GameConstants.TUTORIAL_HOLE_RANKS, tutorialStep, i, 2), GameConstants.HUMAN_CARD_RANK_X[i], 114);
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
   private static void drawBubbleTail(int x, int y, int shape, int fillColor, int edgeColor) {
      // Clip and colour are both restored, so the caller's drawing state is unchanged.
      pushClip();
      setClipRect(x, y, 6, 6);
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
   private static void resetStatsPage() {
      statsPage = 0;
   }

   /**
    * Drops the avatar track of seat slot, the other holder of avatarSprites[slot]; the human seat 4
    * has none.
    */
   private static void releaseActionBar(int slot) {
      if (slot < 4) {
         actionBars[slot] = null;
      }
   }

   /**
    * Drops the references to all images and sprites.
    */
   private static void releaseImages() {
      tableImage = null;
      clubPileSprite = null;
      clubTableSprite = null;
      clubPanelSprite = null;
      tableMarkerSprite = null;
      deckSprite = null;
      chipPileSprite = null;
      suitSprite = null;
      rankSprite = null;

      // Only the elements are cleared; the arrays must already exist and are kept for reuse. Five
      // card slots and four panel slots are released.
      for (int i = 4; i >= 0; --i) {
         avatarSprites[i] = null;
         releaseActionBar(i);
      }

      introFigureSprite = null;
      introBackdropGraphics = null;
      introBackdrop = null;
      boardDealAnim = null;

      for (int j = 0; j < 4; ++j) {
         portraitAnimations[j] = null;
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
    * @param cardsPerSuit the seat's card count per suit, passed to the flush check
    * @return the hand type, or -1
    */
   public static final short evaluateHand(short[] suitMasks, int[] ranks, short[] suits, byte[] cardsPerSuit) {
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
                  result = evaluateOnePair(suitMasks, ranks, suits, pairedRanks, topPaired);
                  if (result == -1) {
                     stage = 1;
                  }
               } else {
                  stage = 1;
               }
               break;
            case 3:
               if (topPaired != -1) {
                  result = evaluateTwoPair(suitMasks, ranks, suits, pairedRanks, topPaired);
                  if (result == -1) {
                     stage = 2;
                  }
               } else {
                  stage = 2;
               }
               break;
            case 7:
               result = evaluateTrips(suitMasks, ranks, suits, pairedRanks, topPaired);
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
               result = checkStraightOrFlush(suitMasks, ranks, suits, cardsPerSuit);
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
    * @param cardsPerSuit the seat's card count per suit, passed to the flush check
    * @return 9 for a straight flush, 6 for a flush, 5 for a straight, -1 for none
    */
   private static short checkStraightOrFlush(short[] suitMasks, int[] ranks, short[] suits, byte[] cardsPerSuit) {
      boolean straight = hasStraight(suitMasks);
      boolean flush = findFlushSuit(suitMasks, cardsPerSuit);
      if (straight && flush) {
         int flushStraight = combinedMask & suitMasks[bestSuit];

         for (int high = straightHigh; high >= 3; --high) {
            // Takes the five bits high-4..high; 31 means five consecutive ranks of the flush suit.
            // At high = 3 the shift distance is -1, which Java treats as 31 and which yields 0 for
            // these 13-bit masks, so the ace-low case is caught by the check below instead.
            if ((flushStraight >> high - 4 & 31) == 31) {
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
    private static boolean messageSticky;
    private static int messageTicks;
    private static boolean stateFlag;
    private static int messageWidth;
    private static int messageHeight;
    private static int indexValue;
    private static int bossHp;
    private static int tripsRank;
    private static String stripText = "";
    private static boolean messageCentered;
    /**
     * The message's x position while it scrolls.
     */
    private static int messageScrollX;

    /**
     * Builds a five-card hand around a rank held three times. suitMasks are per-suit 13-bit rank
     * masks, with bit 0 as "2" and bit 12 as "A". If pairedRanks holds another rank, the highest one
     * fills the last two places and 7 is returned. Otherwise the two highest other ranks are
     * kickers and 4 is returned. Returns -1 when no rank is held three times.
     */
    private static short evaluateTrips(short[] suitMasks, int[] ranks, short[] suits, int pairedRanks, int topPaired) {
        int matching;
        int rest;
        int n;
        if (hasTrips(suitMasks)) {
            if ((matching = pairedRanks & ~(1 << tripsRank)) != 0) {
                rest = highestBit(matching);
                ranks[0] = tripsRank;
                ranks[1] = tripsRank;
                ranks[2] = tripsRank;
                ranks[3] = rest;
                ranks[4] = rest;
                // Picks three suits holding tripsRank by finding the one suit that lacks it. When
                // all four suits hold it, suit 2 is left out.
                if ((suitMasks[1] & 1 << tripsRank) == 0) {
                    suits[0] = 0;
                    suits[1] = 3;
                    suits[2] = 2;
                } else if ((suitMasks[0] & 1 << tripsRank) == 0) {
                    suits[0] = 1;
                    suits[1] = 3;
                    suits[2] = 2;
                } else if ((suitMasks[3] & 1 << tripsRank) == 0) {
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
                ranks[0] = tripsRank;
                ranks[1] = tripsRank;
                ranks[2] = tripsRank;
                rest = (suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]) & ~(1 << tripsRank);
                ranks[3] = highestBit(rest);
                ranks[4] = highestBit(rest & ~(1 << ranks[3]));
                if ((suitMasks[1] & 1 << tripsRank) == 0) {
                    suits[0] = 0;
                    suits[1] = 3;
                    suits[2] = 2;
                } else if ((suitMasks[0] & 1 << tripsRank) == 0) {
                    suits[0] = 1;
                    suits[1] = 3;
                    suits[2] = 2;
                } else if ((suitMasks[3] & 1 << tripsRank) == 0) {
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
        for (int i = 8; i >= 0; --i) {
            if ((combinedMask >> i & 0x1F) == 31) {
                straightHigh = i + 4;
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
     * three-suit ANDs keeps exactly those ranks. tripsRank gets the highest such rank, and
     * evaluateTrips reads it right after this call.
     */
    private static boolean hasTrips(short[] suitMasks) {
        int mask;
        if ((mask = (suitMasks[1] & suitMasks[0] & suitMasks[3] | (suitMasks[1] & suitMasks[3] & suitMasks[2] | suitMasks[1] & suitMasks[0] & suitMasks[2] | suitMasks[0] & suitMasks[3] & suitMasks[2]))) != 0) {
            tripsRank = highestBit(mask);
            return true;
        }
        return false;
    }

    /**
     * Two pairs: pairRank is the higher pair, the highest other rank in pairedRanks is the lower pair,
     * and the best remaining rank from any suit is the kicker. Returns 3, or -1 when pairRank is
     * -1 or pairedRanks holds no other rank.
     */
    private static short evaluateTwoPair(short[] suitMasks, int[] ranks, short[] suits, int pairedRanks, int pairRank) {
        int n;
        int rest;
        int secondRank;
        int thirdRank;
        if (pairRank != -1 && (rest = pairedRanks & ~(1 << pairRank)) != 0) {
            secondRank = highestBit(rest);
            thirdRank = highestBit((suitMasks[1] | suitMasks[0] | suitMasks[3] | suitMasks[2]) & ~(1 << pairRank) & ~(1 << secondRank));
            ranks[0] = pairRank;
            ranks[1] = pairRank;
            ranks[2] = secondRank;
            ranks[3] = secondRank;
            ranks[4] = thirdRank;
            // Same two-suit choice as in evaluateTrips: name the two suits lacking the rank, else
            // use suits 1 and 0.
            if ((suitMasks[1] & 1 << pairRank) == 0 && (suitMasks[0] & 1 << pairRank) == 0) {
                suits[0] = 3;
                suits[1] = 2;
            } else if ((suitMasks[1] & 1 << pairRank) == 0 && (suitMasks[3] & 1 << pairRank) == 0) {
                suits[0] = 0;
                suits[1] = 2;
            } else if ((suitMasks[1] & 1 << pairRank) == 0 && (suitMasks[2] & 1 << pairRank) == 0) {
                suits[0] = 0;
                suits[1] = 3;
            } else if ((suitMasks[0] & 1 << pairRank) == 0 && (suitMasks[3] & 1 << pairRank) == 0) {
                suits[0] = 1;
                suits[1] = 2;
            } else if ((suitMasks[0] & 1 << pairRank) == 0 && (suitMasks[2] & 1 << pairRank) == 0) {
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
     * One pair (pairRank) plus the three highest other ranks held in any suit. Returns 2, or -1 when pairRank
     * is -1.
     */
    private static short evaluateOnePair(short[] suitMasks, int[] ranks, short[] suits, int pairedRanks, int pairRank) {
        int n;
        int remaining;
        int mask;
        int firstRank;
        int secondRank;
        int thirdRank;
        if (pairRank != -1) {
            firstRank = highestBit(mask = (suitMasks[1] | suitMasks[0] | suitMasks[3] | suitMasks[2]) & ~(1 << pairRank));
            secondRank = highestBit(remaining = mask & ~(1 << firstRank));
            thirdRank = highestBit(remaining & ~(1 << secondRank));
            ranks[0] = pairRank;
            ranks[1] = pairRank;
            ranks[2] = firstRank;
            ranks[3] = secondRank;
            ranks[4] = thirdRank;
            if ((suitMasks[1] & 1 << pairRank) == 0 && (suitMasks[0] & 1 << pairRank) == 0) {
                suits[0] = 3;
                suits[1] = 2;
            } else if ((suitMasks[1] & 1 << pairRank) == 0 && (suitMasks[3] & 1 << pairRank) == 0) {
                suits[0] = 0;
                suits[1] = 2;
            } else if ((suitMasks[1] & 1 << pairRank) == 0 && (suitMasks[2] & 1 << pairRank) == 0) {
                suits[0] = 0;
                suits[1] = 3;
            } else if ((suitMasks[0] & 1 << pairRank) == 0 && (suitMasks[3] & 1 << pairRank) == 0) {
                suits[0] = 1;
                suits[1] = 2;
            } else if ((suitMasks[0] & 1 << pairRank) == 0 && (suitMasks[2] & 1 << pairRank) == 0) {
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
    private static boolean hasThreeToStraight(int n) {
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
        messageScrollX = 0;
        messageWidth = 0;
        messageHeight = 0;
        stripText = "";
    }

    /**
     * Scrolls the message left 4 pixels per call, starting from x = 130. Once its right edge
     * reaches x = 0, a sticky message restarts at 130 and any other is cleared. Example: width 60
     * needs 48 steps to reach -62.
     */
    private static void updateMessage() {
        if (stripText.compareTo("") != 0) {
            if (messageScrollX + messageWidth <= 0) {
                if (messageSticky) {
                    messageScrollX = 130;
                } else {
                    stripText = "";
                }
            } else {
                messageScrollX -= 4;
            }
            // A sticky message is dropped as soon as dropStickyMessage is set.
            if (dropStickyMessage && messageSticky) {
                stripText = "";
                messageSticky = false;
                dropStickyMessage = false;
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
     * headsUp is set, or when a sticky bonus message is showing.
     */
    private static boolean drawMessage() {
        boolean drawn = false;
        pushClip();
        if (stripText.compareTo("") != 0) {
            setClipRect(37, 1, 93, messageHeight);
            screenGraphics.setColor(-12051428);
            screenGraphics.fillRect(0, 0, 130, 8);
            font.paletteIndex = messageColor;
            // Centered messages sit fixed at x = 39; others draw at the scroll position set by
            // updateMessage.
            if (messageCentered) {
                screenGraphics.drawImage(messageImage, 39, 1, 0);
            } else {
                screenGraphics.drawImage(messageImage, messageScrollX, 1, 0);
            }
            drawn = true;
        }else if ( GameScreen.headsUp ) {
            drawn = true;
        }
        if (dropStickyMessage && messageSticky) {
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
        if (text.compareTo(stripText) != 0) {
            // The screen color is saved here and restored after the buffer is drawn.
            int color = screenGraphics.getColor();
            stripText = text;
            messageSticky = sticky;
            messageCentered = centered;
            dropStickyMessage = false;
            messageScrollX = 130;
            measureMessage();
            messageGraphics.setColor(-12051428);
            messageGraphics.fillRect(0, 0, 450, 8);
            font.paletteIndex = messageColor;
            font.drawText(messageGraphics, stripText, 0, 0, 4);
            screenGraphics.setColor(color);
        }
    }

    /**
     * Empty text keeps the previous width and height.
     */
    private static void measureMessage() {
        if (stripText.compareTo("") != 0) {
            font.measure(stripText);
            messageWidth = font.textWidth;
            messageHeight = font.textHeight;
        }
    }

    /**
     * Resets per-table state for count seats. chipsBeforePayout must already have 5 entries, handWinnings
     * count entries and rankLabels 13. Every seat stays empty until addPlayer fills it.
     */
    private static void initSeats(int count) {
        playerCount = (byte) count;
        dealerSeat = 0;
        potChips = 0;
        currentBet = 0;
        splitPot = false;
        bigBlind = 0;
        smallBlind = 0;
        winningSeat = 0;
        for (int i = 0; i < 5; ++i) {
            chipsBeforePayout[i] = 0;
        }
        for (int i = 0; i < playerCount; ++i) {
            handWinnings[i] = 0;
        }
        payoutTotal = 0;
        for (int j = 0; j < 4; ++j) {
            dealtCards[j] = 0;
        }
        players = new Player[playerCount];
        rankedHands = new Lane[playerCount];
        for (int k = 0; k < count; ++k) {
            players[k] = null;
            rankedHands[k] = new Lane();
        }
        // rankLabels is indexed by rank: 0 is "2" and 12 is "A", matching the bit positions in the
        // suit masks and in dealtCards.
        rankLabels[0] = "2";
        rankLabels[1] = "3";
        rankLabels[2] = "4";
        rankLabels[3] = "5";
        rankLabels[4] = "6";
        rankLabels[5] = "7";
        rankLabels[6] = "8";
        rankLabels[7] = "9";
        rankLabels[8] = "10";
        rankLabels[9] = "J";
        rankLabels[10] = "Q";
        rankLabels[11] = "K";
        rankLabels[12] = "A";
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
     * Moves the dealer one seat on, wrapping at playerCount, and skips seats that are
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
        while (players[dealerSeat].isBusted || players[dealerSeat].chips == 0) {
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
            boardRanks[j] = -1;
            boardSuits[j] = -1;
        }
        for (int k = 0; k < playerCount; ++k) {
            rankedHands[k].seat = -1;
            rankedHands[k].score = -1;
            rankedHands[k].hand = null;
        }
    }

    /**
     * smallBlindSeat pays smallBlind and bigBlindSeat pays bigBlind. potChips becomes the sum of
     * what takeChips() returns for both, and currentBet the second amount.
     */
    private static void postBlinds() {
        potChips = players[smallBlindSeat].takeChips(smallBlind);
        potChips += players[bigBlindSeat].takeChips(bigBlind);
        currentBet = bigBlind;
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
            int dealSeat = dealerSeat + 1;
            for (int i = 0; i < playerCount; ++i) {
                if (dealSeat == playerCount) {
                    dealSeat = 0;
                }
                if (!players[dealSeat].hasFolded) {
                    players[dealSeat].addCard(drawCard(), j);
                }
                ++dealSeat;
            }
        }
    }

    private static void dealFlop() {
        for (int j = 0; j < 3; ++j) {
            int card = drawCard();
            // The card is split into rank (low 4 bits) and suit (bits 4 and 5) for the community
            // slot.
            boardRanks[j] = (card & 0xF);
            boardSuits[j] = (short)(card >> 4 & 0x3);
            for (int i = 0; i < playerCount; ++i) {
                players[i].addCard(card, j + 3);
                players[i].actionsSinceFlop = 0;
            }
        }
    }

    private static void dealTurn() {
        int card = drawCard();
        boardRanks[3] = (card & 0xF);
        boardSuits[3] = (short)(card >> 4 & 0x3);
        for (int i = 0; i < playerCount; ++i) {
            players[i].addCard(card, 6);
        }
    }

    private static void dealRiver() {
        int card = drawCard();
        boardRanks[4] = (card & 0xF);
        boardSuits[4] = (short)(card >> 4 & 0x3);
        for (int i = 0; i < playerCount; ++i) {
            players[i].addCard(card, 7);
        }
    }

    /**
     * Deals only the community slots still at -1 and passes those cards only to seats 0 and 1, so
     * at least two seats must exist.
     */
    private static void fillCommunity() {
        for (int j = 0; j < 5; ++j) {
            if (boardRanks[j] == -1) {
                int card = drawCard();
                boardRanks[j] = (card & 0xF);
                boardSuits[j] = (short)(card >> 4 & 0x3);
                players[0].addCard(card, j + 3);
                players[1].addCard(card, j + 3);
            }
        }
    }

    /**
     * Copies each seat's hand class and cards into a lane, then bubble-sorts the lanes so
     * rankedHands[0] holds the best hand. betterHand returns null on a tie, and a tied pair keeps
     * its order.
     */
    private static void resolveShowdown() {
        for (int i = 0; i < playerCount; ++i) {
            rankedHands[i].seat = (byte)i;
            rankedHands[i].score = players[i].handClass;
            rankedHands[i].hand = players[i].bestRanks;
        }
        Lane better = null;
        boolean tie = false;
        for (int j = 0; j < playerCount - 1; ++j) {
            for (int i = 0; i < playerCount - j - 1; ++i) {
                better = betterHand(rankedHands[i], rankedHands[i + 1]);
                if (better == null) {
                    tie = true;
                } else if (better.seat != rankedHands[i].seat) {
                    rankedHands[i + 1] = rankedHands[i];
                    rankedHands[i] = better;
                }
            }
        }
        splitPot = false;
        winningSeat = -1;
        // A tie seen anywhere in the sort only counts when it is between the top two lanes;
        // splitPot then marks a shared win.
        if (tie && betterHand(rankedHands[0], rankedHands[1]) == null) {
            splitPot = true;
        }
        winningSeat = rankedHands[0].seat;
        // No message is built unless at least two of seats 0 to 4 are neither folded nor
        // eliminated. The loop reads five seats, so players must have five entries.
        int activeCount = 0;
        for (int seat = 0; seat < 5; ++seat) {
            if (!players[seat].hasFolded && !players[seat].isBusted && ++activeCount == 2) {
                break;
            }
        }
        if (activeCount < 2) {
            return;
        }
        String s = "";
        Player player = players[rankedHands[0].seat];
        String prefix;
        // Prefix choice: a shared win comes first, then a win by the seat in humanSeat, then
        // a win by any other seat.
        if (splitPot) {
            prefix = getString(338);
        } else if (winningSeat == humanSeat) {
            prefix = getString(334);
        } else {
            prefix = getString(335);
        }
        String handText = describeHand(player.handClass, player);
        switch (player.handClass) {
            case 2: {
                if (splitPot) {
                    s = formatTemplate(prefix, getString(375), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(375), handText, "", "");
                break;
            }
            case 3: {
                if (splitPot) {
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
                if (splitPot) {
                    s = formatTemplate(prefix, getString(stringId), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(stringId), handText, "", "");
                break;
            }
            case 1: {
                // A shared win here uses string 376 followed by the hand text, with no prefix.
                if (splitPot) {
                    s = new StringBuffer().append(getString(376)).append(handText).toString();
                    break;
                }
                s = formatTemplate(prefix, getString(376), handText, "", "");
                break;
            }
            case 5: {
                if (splitPot) {
                    s = formatTemplate(prefix, getString(370), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(370), handText, "", "");
                break;
            }
            case 6: {
                if (splitPot) {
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
                if (splitPot) {
                    s = formatTemplate(prefix, getString(stringId), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(stringId), handText, "", "");
                break;
            }
            case 8: {
                if (splitPot) {
                    s = formatTemplate(prefix, getString(366), handText, "", "");
                    break;
                }
                s = formatTemplate(prefix, getString(366), handText, "", "");
                break;
            }
            case 9: {
                // Rank 12 is "A" in rankLabels; that hand uses string 364 with no hand text.
                if (player.bestRanks[0] == 12) {
                    if (splitPot) {
                        s = formatTemplate(prefix, getString(364), "", "", "");
                        break;
                    }
                    s = formatTemplate(prefix, getString(364), "", "", "");
                    break;
                } else {
                    if (splitPot) {
                        s = formatTemplate(prefix, getString(365), handText, "", "");
                        break;
                    }
                    s = formatTemplate(prefix, getString(365), handText, "", "");
                    break;
                }
            }
        }
        // messageColor is the font color setMessage draws with. The message is not sticky, so it
        // scrolls out once.
        messageColor = 0;
        setMessage(s, false, false);
    }
    public static int frameCount;
    private static int itemHeight;
    private static int frameIndex;
    private static int healthMax;
    private static int healthStep;
    private static MidiPlayer musicPlayer;
    private static Thread musicThread;

    // Pays out the pot: each ranked player takes back its bet and a share of the bets of the players ranked below it
    private static void payOutPot() {
        // Snapshots chips before any payout so the net change per player can be worked out
        // afterwards.
        for (int rank = 0; rank < playerCount; rank++) {
            chipsBeforePayout[rankedHands[rank].seat] = players[rankedHands[rank].seat].chips;
        }
        // Runs over rankedHands from best hand to worst. The pot in potChips shrinks with every
        // payout, and once it is zero the remaining ranks are left untouched. Each rank first takes
        // back whatever of its bet the ranks above did not claim.
        for (int rank = 0; rank < playerCount; rank++) {
            if (potChips != 0) {
                players[rankedHands[rank].seat].addChips(players[rankedHands[rank].seat].handBet);
                potChips -= players[rankedHands[rank].seat].handBet;
                // betterHand returning null counts as a tie. Tied entries must sit directly after
                // rank for the rank + tie indexing below to reach them.
                int tieCount = 1;
                for (int other = rank + 1; other < playerCount; other++) {
                    if (betterHand(rankedHands[other], rankedHands[rank]) == null) {
                        tieCount++;
                    }
                }
                // Ranks below the tie group are collected from, once per tie group, in the pass of
                // its first member. Busted (isBusted) players are skipped, so their bets are never
                // drawn on here.
                for (int other = rank + tieCount; other < playerCount; other++) {
                    if (!players[rankedHands[other].seat].isBusted && (rank == 0 || betterHand(rankedHands[rank - 1], rankedHands[rank]) != null)) {
                        int otherBet = players[rankedHands[other].seat].handBet;
                        // otherBet is read once before this loop, so every tied player takes a
                        // share of the same starting amount. Each share is min(tied bet, otherBet)
                        // / tieCount. For example, with two tied bets of 100 and a lower bet of
                        // 300, each tied player gains 50 and the lower bet drops to 200.
                        // Remainders of the division stay in the lower player's bet.
                        for (int tie = 0; tie < tieCount; tie++) {
                            if (otherBet > players[rankedHands[rank + tie].seat].handBet) {
                                int share = players[rankedHands[rank + tie].seat].handBet / tieCount;
                                players[rankedHands[rank + tie].seat].addChips(share);
                                potChips -= share;
                                players[rankedHands[other].seat].handBet -= share;
                            } else {
                                int share = otherBet / tieCount;
                                players[rankedHands[rank + tie].seat].addChips(share);
                                potChips -= share;
                                players[rankedHands[other].seat].handBet -= share;
                            }
                        }
                    }
                }
                players[rankedHands[rank].seat].handBet = 0;
                // Net change for this hand: chips now minus the snapshot taken in the first loop.
                // payoutTotal sums these changes.
                handWinnings[rankedHands[rank].seat] = players[rankedHands[rank].seat].chips - chipsBeforePayout[rankedHands[rank].seat];
                payoutTotal += handWinnings[rankedHands[rank].seat];
                continue;
            }
            return;
        }
    }

    private static int maxChips() {
        // Reads players[0] without checking playerCount, so at least one player is assumed.
        int best = players[0].chips;
        for (int index = 1; index < playerCount; index++) {
            int chips;
            if ((chips = players[index].chips) > best) {
                best = chips;
            }
        }
        return best;
    }

    private static int spellRankNames() {
        // When string 0 is "VOUS" the spelled-out rank names are always used. Otherwise it is a
        // random bit; & 1 keeps the result at 0 or 1 even when Math.abs returns a negative value.
        if (getString(0).compareTo("VOUS") == 0) {
            return 1;
        } else {
            return Math.abs(random.nextInt()) & 1;
        }
    }

    // Builds the spoken description of a hand; rank names are used either spelled out or through the generic template
    private static String describeHand(int handType, Player player) {
        // An unhandled handType returns the empty string.
        String text = "";
        int flip = 0;

        switch (handType) {
            case 1:
                text = rankLabels[player.bestRanks[0]];
                break;

            case 2:
                // Each call can draw from random, both here and for the "2" choice, so the wording
                // varies between calls.
                flip = spellRankNames();
                text = flip != 0
                        ? (rankLabels[player.bestRanks[0]].compareTo("A") == 0 ? getString(387)
                        : (rankLabels[player.bestRanks[0]].compareTo("K") == 0 ? getString(388)
                        : (rankLabels[player.bestRanks[0]].compareTo("Q") == 0 ? getString(389)
                        : (rankLabels[player.bestRanks[0]].compareTo("J") == 0 ? getString(390)
                        : (rankLabels[player.bestRanks[0]].compareTo("8") == 0 ? getString(391)
                        : (rankLabels[player.bestRanks[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "")))))))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "");
                break;

            case 3:
                flip = spellRankNames();
                text = flip != 0
                        ? (rankLabels[player.bestRanks[0]].compareTo("A") == 0 ? getString(387)
                        : (rankLabels[player.bestRanks[0]].compareTo("K") == 0 ? getString(388)
                        : (rankLabels[player.bestRanks[0]].compareTo("Q") == 0 ? getString(389)
                        : (rankLabels[player.bestRanks[0]].compareTo("J") == 0 ? getString(390)
                        : (rankLabels[player.bestRanks[0]].compareTo("8") == 0 ? getString(391)
                        : (rankLabels[player.bestRanks[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "")))))))
                        + getString(645)
                        + (rankLabels[player.bestRanks[2]].compareTo("A") == 0 ? getString(387)
                        : (rankLabels[player.bestRanks[2]].compareTo("K") == 0 ? getString(388)
                        : (rankLabels[player.bestRanks[2]].compareTo("Q") == 0 ? getString(389)
                        : (rankLabels[player.bestRanks[2]].compareTo("J") == 0 ? getString(390)
                        : (rankLabels[player.bestRanks[2]].compareTo("8") == 0 ? getString(391)
                        : (rankLabels[player.bestRanks[2]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[2]], "", "", "")))))))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "") + getString(645) + formatTemplate(getString(377), rankLabels[player.bestRanks[2]], "", "", "");
                break;

            case 4:
                flip = spellRankNames();
                text = flip != 0
                        ? (rankLabels[player.bestRanks[0]].compareTo("A") == 0 ? getString(387)
                        : (rankLabels[player.bestRanks[0]].compareTo("K") == 0 ? getString(388)
                        : (rankLabels[player.bestRanks[0]].compareTo("Q") == 0 ? getString(389)
                        : (rankLabels[player.bestRanks[0]].compareTo("J") == 0 ? getString(390)
                        : (rankLabels[player.bestRanks[0]].compareTo("8") == 0 ? getString(391)
                        : (rankLabels[player.bestRanks[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "")))))))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "");
                break;

            case 5:
                // Uses the first and fifth cards, so bestRanks needs at least five entries for this
                // hand type.
                text = rankLabels[player.bestRanks[0]] + getString(642) + rankLabels[player.bestRanks[4]];
                break;

            case 6:
                text = rankLabels[player.bestRanks[0]] + getString(644);
                break;

            case 7:
                // The separator is picked before spellRankNames decides. Only the spelled-out branch
                // surrounds it with spaces.
                String separator = (Math.abs(random.nextInt()) & 1) != 0 ? getString(640) : getString(641);
                flip = spellRankNames();
                text = flip != 0
                        ? (rankLabels[player.bestRanks[0]].compareTo("A") == 0 ? getString(387)
                        : (rankLabels[player.bestRanks[0]].compareTo("K") == 0 ? getString(388)
                        : (rankLabels[player.bestRanks[0]].compareTo("Q") == 0 ? getString(389)
                        : (rankLabels[player.bestRanks[0]].compareTo("J") == 0 ? getString(390)
                        : (rankLabels[player.bestRanks[0]].compareTo("8") == 0 ? getString(391)
                        : (rankLabels[player.bestRanks[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "")))))))
                        + " " + separator + " "
                        + (rankLabels[player.bestRanks[3]].compareTo("A") == 0 ? getString(387)
                        : (rankLabels[player.bestRanks[3]].compareTo("K") == 0 ? getString(388)
                        : (rankLabels[player.bestRanks[3]].compareTo("Q") == 0 ? getString(389)
                        : (rankLabels[player.bestRanks[3]].compareTo("J") == 0 ? getString(390)
                        : (rankLabels[player.bestRanks[3]].compareTo("8") == 0 ? getString(391)
                        : (rankLabels[player.bestRanks[3]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[3]], "", "", "")))))))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "") + separator + formatTemplate(getString(377), rankLabels[player.bestRanks[3]], "", "", "");
                break;

            case 8:
                flip = spellRankNames();
                text = flip != 0
                        ? (rankLabels[player.bestRanks[0]].compareTo("A") == 0 ? getString(387)
                        : (rankLabels[player.bestRanks[0]].compareTo("K") == 0 ? getString(388)
                        : (rankLabels[player.bestRanks[0]].compareTo("Q") == 0 ? getString(389)
                        : (rankLabels[player.bestRanks[0]].compareTo("J") == 0 ? getString(390)
                        : (rankLabels[player.bestRanks[0]].compareTo("8") == 0 ? getString(391)
                        : (rankLabels[player.bestRanks[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "")))))))
                        : formatTemplate(getString(377), rankLabels[player.bestRanks[0]], "", "", "");
                break;

            case 9:
                text = rankLabels[player.bestRanks[0]] + getString(642) + rankLabels[player.bestRanks[4]];
                break;
        }

        return text;
    }

    // Browses the text table: left/right step by one, other keys by fifty, wrapping around
    private static void updateStringBrowser() {
        setSoftKeys(1, -1);
        if ((keyState & 0x1010) != 0) {
            --browsedStringId;
        }
        if ((keyState & 0x2040) != 0) {
            ++browsedStringId;
        }
        if ((keyState & 0x900) != 0) {
            browsedStringId -= 50;
        }
        if ((keyState & 0x404) != 0) {
            browsedStringId += 50;
        }
        // Wraps browsedStringId into 0..645, the size of the text table. One correction is enough because a
        // single frame moves it by at most 51. For example, 10 - 50 gives -40, which becomes 606.
        if (browsedStringId < 0) {
            browsedStringId += 646;
        } else if (browsedStringId >= 646) {
            browsedStringId -= 646;
        }
        // Leaving the browser happens before anything is drawn this frame.
        if ((keyState & 0x8000) != 0) {
            setGameState(11);
            return;
        }
        // The clip is saved and restored around the drawing so the 130x130 clip does not stay in
        // effect afterwards.
        pushClip();
        setClipRect(0, 0, 130, 130);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 130, 130);
        bannerSprite.paletteIndex = 0;
        bannerSprite.drawText(screenGraphics, "<", 10, 10, 4);
        bannerSprite.drawText(screenGraphics, new StringBuffer().append("STRING ").append(browsedStringId).toString(), 65, 10, 1);
        bannerSprite.drawText(screenGraphics, ">", 120, 10, 8);
        font.paletteIndex = 0;
        font.drawTextBlock(screenGraphics, getString(browsedStringId), 65, 65, 3, 128, 0, -1);
        popClip();
    }

    private void loadMusic() {
        // The musicPlayer and its thread are created only once. Later calls reuse them and only reload
        // the sound data.
        if (musicPlayer == null) {
            musicPlayer = new MidiPlayer(16, CMIDlet.instance, CMIDlet.gameScreen);
            musicThread = new Thread(musicPlayer);
            musicThread.start();
        }
        loadResources("/4");
        for (int slot = 0; slot < 16; ++slot) {
            // A failing slot is reported and skipped, so the remaining slots still load.
            try {
                MidiPlayer.addTrack(getResourceBytes(slot));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Resources are released only after all 16 slots have been handed to MidiPlayer.
        clearResources();
    }

    private static void stopMusic() {
        // -1 marks that nothing is playing, so stop is not repeated.
        if (playingTrack == -1) {
            return;
        }
        MidiPlayer.stop();
        playingTrack = -1;
    }

    private static void playMusic(int trackIndex) {
        // Nothing plays while soundEnabled is false, and playingTrack keeps its value.
        if (!soundEnabled) {
            return;
        }
        // Slots of 16 or more still play but are not recorded in playingTrack.
        if (trackIndex < 16) {
            playingTrack = trackIndex;
        }
        musicPlayer.play(trackIndex);
    }
}

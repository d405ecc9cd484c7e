/*
 * Drives the main menu and its screens the way a player would, sending key presses and then
 * checking the game's fields through the GameTest helpers. Each test starts from the main menu.
 * The exit and options tests also read the saved profile record back from the record store to see
 * what was written. The last two tests call the template formatter and the key queue directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The main menu and the screens it opens, driven by keys as a player drives them. */
public class MenuTest extends GameTest {
    /**
     * Overwrites the current player's bankroll, so a later save or buy-in check has a known amount
     * to work with.
     */
    private void bankroll(int chips) throws Exception {
        field(type("Player"), "bankBalance").set(get("currentPlayer"), chips);
    }

    /** The bankroll as saved in record 1 (Player.saveState writes it big-endian at byte 48). */
    private static int savedBankroll() throws Exception {
        // Passing false means the store is not created if it is missing, so this only works after
        // the game has saved at least once.
        RecordStore store = RecordStore.openRecordStore("MidnightHoldEm", false);
        byte[] b = store.getRecord(1);
        store.closeRecordStore();
        // Rebuilds the int from four big-endian bytes. For example, 0,0,1,244 gives (1 << 8) | 244
        // = 500, and 0,0,16,225 gives 4096 + 225 = 4321.
        return (b[48] & 255) << 24 | (b[49] & 255) << 16 | (b[50] & 255) << 8 | b[51] & 255;
    }

    @Test
    public void mainMenuRowsWrapBothWays() throws Exception {
        toMainMenu();
        // The menu opens on row 1. UP from there wraps to 7, and two DOWN presses from 7 wrap
        // round and land on 2.
        assertEquals(1, num("menuRow"));
        key(UP);
        assertEquals(7, num("menuRow"));
        keys(DOWN, DOWN);
        assertEquals(2, num("menuRow"));
    }

    @Test
    public void optionsFlipSoundHintsMeterAndResetProgress() throws Exception {
        toMainMenu();
        // Three DOWN presses from row 1 reach the options row.
        keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, num("menuScreen"));
        key(RIGHT);
        assertEquals(false, get("soundEnabled"));
        // With sound off, nothing is playing. Turning sound back on restarts track 3, the menu
        // music.
        assertEquals(-1, num("playingTrack"));
        key(LEFT);
        assertEquals(true, get("soundEnabled"));
        assertEquals(3, num("playingTrack"));
        boolean hints = (Boolean) get("tipsEnabled"), meter = (Boolean) get("handMeterEnabled");
        keys(DOWN, RIGHT);
        assertEquals(!hints, get("tipsEnabled"));
        keys(LEFT, DOWN, LEFT); // hints back as they were: they are saved below
        assertEquals(!meter, get("handMeterEnabled"));
        key(RIGHT);
        // The bankroll is set to 77 and saved, so the 500 read after the reset shows that the
        // reset rewrote the record rather than leaving the old save.
        bankroll(77);
        call("saveRecords", new Class<?>[] { boolean.class }, false);
        // Screen 7 asks for confirmation. LEFT then FIRE answers yes and opens screen 8.
        keys(DOWN, FIRE);
        assertEquals(7, num("menuScreen"));
        keys(LEFT, FIRE);
        assertEquals(8, num("menuScreen"));
        assertEquals(500, savedBankroll()); // a new profile's bank
        // BACK returns one level at a time: from 8 to the options, then to the main menu.
        key(BACK);
        assertEquals(1, num("menuScreen"));
        key(BACK);
        assertEquals(0, num("menuScreen"));
    }

    @Test
    public void helpPagesTopicsAndGoesBackOneLevel() throws Exception {
        toMainMenu();
        keys(UP, UP, UP, FIRE);
        assertEquals(2, num("menuScreen"));
        key(FIRE); // all topics: paging runs on into the next topic
        // The first topic has six pages, 0 to 5. The sixth RIGHT therefore runs past its end onto
        // page 0 of topic 1.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(1, num("barIndex"));
        assertEquals(0, num("pageOffset"));
        key(BACK);
        assertEquals(2, num("menuScreen"));
        keys(DOWN, FIRE); // Basics alone: stops on its last page
        // Seven presses would pass page 5, but a single topic stops there instead of moving on.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(0, num("barIndex"));
        assertEquals(5, num("pageOffset"));
        key(LEFT);
        assertEquals(4, num("pageOffset"));
        keys(BACK, BACK);
        assertEquals(0, num("menuScreen"));
    }

    @Test
    public void helpTutorialRowStartsTheTutorial() throws Exception {
        toMainMenu();
        // Inside help, UP from the first row wraps to the tutorial row.
        keys(UP, UP, UP, FIRE, UP, FIRE);
        // Mode 3 comes first. The tutorial's first shown state can take up to 20 s to appear.
        waitFor("gameMode", 3, 5000);
        waitFor("shownState", 4, 20000);
    }

    @Test
    public void aboutShowsSixPagesAndGoesBack() throws Exception {
        toMainMenu();
        keys(UP, UP, FIRE);
        assertEquals(3, num("menuScreen"));
        assertEquals(false, get("needsRedraw")); // page 0, with line 565 and the version, drawn
        // Six RIGHT presses from page 0 would reach page 6, but paging stops on the last page, 5.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(5, num("pageOffset"));
        key(BACK);
        assertEquals(0, num("menuScreen"));
    }

    @Test
    public void exitAsksWithNoPreselectedAndYesSavesAndEnds() throws Exception {
        toMainMenu();
        keys(UP, FIRE);
        assertEquals(5, num("menuScreen"));
        // No is selected first, so FIRE on its own cancels and leaves the cursor on the exit row.
        assertEquals(false, get("yesSelected"));
        key(FIRE);
        assertEquals(0, num("menuScreen"));
        assertEquals(7, num("menuRow"));
        bankroll(4321);
        // FIRE reopens the prompt, and LEFT moves to yes before it is confirmed.
        keys(FIRE, LEFT, FIRE);
        assertEquals(6, num("gameMode"));
        assertEquals(4321, savedBankroll());
        // Polls every 50 ms, up to 100 times (about 5 s), until the emulator's current MIDlet is
        // no longer this game.
        for (int i = 0; org.microemu.MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            assertTrue("destroyApp not called", i < 100);
            Thread.sleep(50);
        }
    }

    @Test
    public void quickGameWithoutBuyInTakesNewBankAndStarts() throws Exception {
        toMainMenu();
        // 100 is below the 500 that a game takes from the bank, so starting asks first (screen
        // 11).
        bankroll(100);
        key(FIRE);
        assertEquals(11, num("menuScreen"));
        key(BACK);
        assertEquals(0, num("menuScreen"));
        // Accepting the prompt gives a fresh 500 bank, which is recorded in savedBalance.
        keys(FIRE, LEFT, FIRE);
        waitFor("gameMode", 3, 5000);
        assertEquals(500, num("savedBalance"));
    }

    @Test
    public void formatTemplateFillsPlaceholdersEscapesAndBlanksNull() throws Exception {
        Class<?>[] types = { String.class, String.class, String.class, String.class, String.class };
        // %1 and %2 take the first two arguments, and "|%" prints a literal %.
        assertEquals("3 of 5 = 50%", call("formatTemplate", types, "%1 of %2 = 50|%", "3", "5", "", ""));
        // A null argument fills its placeholder with a single space, so "[%1]" becomes "[ ]".
        assertEquals("[ ]", call("formatTemplate", types, "[%1]", null, "", "", ""));
    }

    @Test
    public void keyQueueHoldsThreeKeysInOrder() throws Exception {
        waitFor("gameMode", 8, 20000); // loading has unlocked input
        set("lastKeyTime", 0L); // idle: the frame loop stops polling
        // The pause lets the frame loop go idle, so the keys pushed below stay queued instead of
        // being consumed.
        Thread.sleep(300);
        Class<?>[] types = { int.class, boolean.class };
        for (int k = 1; k <= 3; k++) {
            // pushKey returns the key it stored. When the three slots are full it returns 0.
            assertEquals(k, call("pushKey", types, k, false));
        }
        assertEquals(0, call("pushKey", types, 4, false)); // a fourth is dropped
        for (int k = 1; k <= 3; k++) {
            assertEquals(k, call("pollKey", new Class<?>[0]));
        }
        // An empty queue polls as 0.
        assertEquals(0, call("pollKey", new Class<?>[0]));
        call("pushKey", types, 5, false);
        call("pushKey", types, 0x10000, true); // overwrite leaves this key alone
        // Pushing with the flag true replaced the pending 5, so only 0x10000 comes out and then
        // the queue is empty.
        assertEquals(0x10000, call("pollKey", new Class<?>[0]));
        assertEquals(0, call("pollKey", new Class<?>[0]));
    }
}

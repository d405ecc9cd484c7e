/*
 * Plays through in-game screens with key presses: the pause menu and its statistics, game over,
 * table won with unlocks, the tutorial, and career levels up to the finish and gallery. Helpers
 * read and write the current player's fields by reflection. quickGame and winTableAndBoss chain
 * the key sequences and state waits that several tests share. Fixed key sequences are sent to
 * force a table to be won or lost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreensTest extends GameTest {
    Object me() throws Exception {
        return get("currentPlayer");
    }

    int stat(String name) throws Exception {
        // Goes through Number, so any numeric field type can be read as an int.
        return ((Number) field(me().getClass(), name).get(me())).intValue();
    }

    /** From the main menu, the quick game (row 0) up to the first hand. */
    void quickGame() throws Exception {
        // FIRE on the first menu row starts a quick game.
        key(FIRE);
        waitFor("currentState", 2, 30000);
        waitFor("shownState", 2, 10000);
    }

    @Test
    public void pauseMenuShowsStatisticsAndChartAndLeavesWithTheChips() throws Exception {
        toMainMenu();
        int bank = stat("bankBalance");
        quickGame();
        // Starting the game takes the 500 buy-in from the bank.
        assertEquals(bank - 500, stat("bankBalance"));
        // fold the first hand: the statistics count it under folds and folds before the flop
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 s for seat 4's turn with an action menu showing, so the DOWN and FIRE
        // below fold.
        while (!(num("activeIndex") == 4 && num("currentSubState") == 4 && num("actionMenuType") != 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        keys(DOWN, FIRE);
        // A fold may ask for confirmation. If it does, LEFT and FIRE answer yes.
        if ((Boolean) get("awaitingConfirm")) {
            keys(LEFT, FIRE);
        }
        assertEquals(1, stat("handsDealt"));
        assertEquals(1, stat("foldCount"));
        // Index 1 of foldsByStreet counts folds before the flop.
        assertEquals(1, ((int[]) field(me().getClass(), "foldsByStreet").get(me()))[1]);
        int chips = stat("chips");
        key(SOFT_RIGHT);
        waitFor("shownState", 3, 5000);
        // Down to pause field 4, the statistics. RIGHT then turns to its second page.
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, num("fieldIndex"));
        assertEquals(true, get("inSubMenu"));
        key(RIGHT);
        assertEquals(1, num("statsPage"));
        keys(BACK, UP, UP, FIRE);
        assertEquals(5, num("fieldIndex"));
        assertEquals(true, get("inSubMenu"));
        // Leaves through the pause menu's main-menu row and answers yes. The table's chips return
        // to the bank.
        keys(BACK, DOWN, FIRE, LEFT, FIRE);
        waitFor("gameMode", 2, 10000);
        assertEquals(bank - 500 + chips, stat("bankBalance"));
        setStat("bankBalance", 0);
        // Reloading after zeroing the bank shows that the returned chips were also saved.
        call("loadRecords", new Class<?>[] { boolean.class }, false);
        assertEquals(bank - 500 + chips, stat("bankBalance"));
    }

    void setStat(String name, int value) throws Exception {
        field(me().getClass(), name).set(me(), value);
    }

    @Test
    public void gameOverPlaysAgainOnYesAndGoesToTheMenuOnNo() throws Exception {
        toMainMenu();
        setStat("bankBalance", 1500);
        quickGame();
        // This key sequence loses the table, and state 9 is game over.
        keys(51, 48, 48, 51);
        waitFor("currentState", 9, 20000);
        assertEquals(1, stat("tablesLost"));
        keys(LEFT, FIRE);
        waitFor("currentState", 2, 30000);
        // 1500 less 500 leaves 1000 for the first table. Playing again on yes takes another 500,
        // leaving 500.
        assertEquals(500, stat("bankBalance"));
        assertEquals(false, field(me().getClass(), "isBusted").get(me())); // you are dealt in again
        keys(51, 48, 48, 51);
        waitFor("currentState", 9, 20000);
        // No, on the right, returns to the main menu.
        keys(RIGHT, FIRE);
        waitFor("gameMode", 2, 10000);
    }

    boolean[] owned(String name) throws Exception {
        return (boolean[]) field(me().getClass(), name).get(me());
    }

    @Test
    public void tableWonOffersAnUnlockThenTheNextGameUnlocksWhatTheBankPassed() throws Exception {
        toMainMenu();
        setStat("bankBalance", 1500);
        quickGame();
        // This key sequence wins the table, and state 7 is its summary.
        keys(55, 55, 51, 49);
        waitFor("currentState", 7, 20000);
        Thread.sleep(500);
        // A depth of 0 shows the summary popped every clip it pushed.
        assertEquals(0, num("clipStackDepth")); // the summary's clip is pushed before it is popped
        assertTrue(stat("bankBalance") > 3000);
        assertEquals(1, stat("tablesWon"));
        key(FIRE);
        waitFor("currentState", 13, 5000);
        // The first offer is table 1, not a character. SOFT_RIGHT takes it at once.
        assertEquals(false, get("offerIsCharacter"));
        assertEquals(1, num("offerIndex"));
        key(SOFT_RIGHT);
        assertTrue(owned("unlockedTables")[1]);
        waitFor("currentState", 14, 30000);
        // Character 4 is not owned yet; it unlocks only once the next game starts, as the test
        // name describes.
        assertTrue(!owned("unlockedCharacters")[4]);
        key(FIRE);
        waitFor("shownState", 2, 5000);
        assertTrue(owned("unlockedCharacters")[4]);
        Thread.sleep(2000);
        assertEquals(2, num("currentState"));
    }

    @Test
    public void tutorialPlaysItsDemosAndEndsInTheMenu() throws Exception {
        toMainMenu();
        // Opens help and moves down to its tutorial row.
        keys(DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        waitFor("currentState", 4, 30000);
        while (num("tutorialStep") < 12) {
            key(FIRE);
        }
        // step 511 plays its demo (state 2, sub-state 6 for each move) after 6 s without a key
        long end = System.currentTimeMillis() + 40000;
        while (!(Boolean) get("keyPromptShown") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(true, get("keyPromptShown"));
        // The demo has run once the key prompt appears, and by then the pot has reached 80.
        assertEquals(80, num("tutorialPot"));
        // One FIRE press per step takes the tutorial from step 12 on to 25.
        for (int step = 12; step < 25; step++) {
            key(FIRE);
        }
        waitFor("tutorialStep", 25, 5000);
        key(FIRE);
        waitFor("gameMode", 2, 10000);
    }

    /** Wins the table (code #0), then from the summary meets the level's boss and beats it too. */
    void winTableAndBoss() throws Exception {
        waitFor("currentState", 2, 30000);
        keys(55, 55, 51, 49);
        waitFor("currentState", 7, 20000);
        key(FIRE);
        waitFor("currentState", 10, 30000);
        // The boss table is heads-up, with the level's opponent in seat 0, read from
        // LEVEL_OPPONENTS by careerLevel.
        assertEquals(true, get("headsUp"));
        Object boss = java.lang.reflect.Array.get(get("players"), 0);
        int[] opponents = (int[]) field(type("GameConstants"), "LEVEL_OPPONENTS").get(null);
        assertEquals(opponents[stat("careerLevel")], ((Number) field(boss.getClass(), "characterIndex").get(boss)).intValue());
        key(FIRE);
        waitFor("currentState", 2, 10000);
        keys(55, 55, 51, 49);
        waitFor("currentState", 7, 20000);
        key(FIRE);
    }

    @Test
    public void careerShowsTheLevelNoticeAndIntroAndTheBossLeadsToTheNextLevel() throws Exception {
        toMainMenu();
        // RIGHT and FIRE start the career without the tutorial. State 5 is the level notice and 6
        // the intro.
        keys(DOWN, DOWN, FIRE, RIGHT, FIRE);
        waitFor("currentState", 5, 30000);
        key(FIRE);
        waitFor("currentState", 6, 5000);
        key(FIRE);
        winTableAndBoss();
        waitFor("currentState", 6, 30000);
        // Beating the boss moves the career from level 0 to 1 and returns to a normal table.
        assertEquals(1, stat("careerLevel"));
        assertEquals(false, get("headsUp"));
    }

    @Test
    public void careerAfterTheLastLevelShowsTheFinishAndTheGallery() throws Exception {
        toMainMenu();
        // Putting the career on its last level, with the intro already seen, means beating the
        // boss leads to the finish (state 11).
        setStat("careerLevel", 6);
        setStat("bankBalance", 5000);
        field(me().getClass(), "careerIntroPending").set(me(), false);
        keys(DOWN, DOWN, FIRE);
        waitFor("currentState", 6, 30000);
        key(FIRE);
        winTableAndBoss();
        waitFor("currentState", 11, 10000);
        assertEquals(7, stat("careerLevel"));
        key(FIRE);
        // The gallery (state 12) shows seven cards, one per FIRE press, before returning to the
        // main menu.
        for (int card = 0; card < 7; card++) {
            waitFor("currentState", 12, 10000);
            waitFor("galleryIndex", card, 5000);
            key(FIRE);
        }
        waitFor("gameMode", 2, 10000);
    }
}

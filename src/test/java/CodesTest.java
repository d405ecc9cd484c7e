/*
 * Types two four-key codes: one in the main menu opens the string browser (gameMode 15), whose
 * index wraps over 646 strings, and one during a dealt hand turns showAllCards on.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The four-key codes of checkCheatCode, typed on the keypad. */
public class CodesTest extends GameTest {
    @Test
    public void code0137InMainMenuOpensStringBrowser() throws Exception {
        toMainMenu();
        keys(48, 49, 51, 55);
        assertEquals(15, num("gameMode"));
        int at = num("browsedStringId");
        // Indexes wrap modulo 646, so two LEFT presses from at give at - 2, written as at + 644 to
        // stay non-negative.
        keys(LEFT, LEFT);
        assertEquals((at + 644) % 646, num("browsedStringId"));
        // From at - 2, UP then RIGHT reach at + 49, written as + 695; DOWN then takes 50 off,
        // leaving + 645.
        keys(UP, RIGHT);
        assertEquals((at + 695) % 646, num("browsedStringId"));
        key(DOWN);
        assertEquals((at + 645) % 646, num("browsedStringId"));
        key(BACK);
        waitFor("gameMode", 2, 5000);
        assertEquals(0, num("menuScreen"));
    }

    @Test
    public void code9119InGameShowsAllHoleCards() throws Exception {
        toMainMenu();
        field(type("Player"), "bankBalance").set(get("currentPlayer"), 500);
        key(FIRE);
        waitFor("shownState", 2, 20000);
        waitFor("shownSubState", 4, 20000); // dealt, someone's turn
        assertEquals(false, get("showAllCards"));
        keys(57, 49, 49, 57);
        assertEquals(true, get("showAllCards"));
    }
}

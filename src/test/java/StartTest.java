/*
 * Follows a normal start from loading through the sound prompt and title to the main menu. At the
 * prompt, RIGHT toggles sound and each FIRE moves on one screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void startsThroughLoadingSoundPromptAndTitleToMainMenu() throws Exception {
        waitFor("gameMode", 8, 20000);
        boolean sound = (Boolean) get("soundEnabled");
        key(RIGHT);
        assertEquals(!sound, get("soundEnabled"));
        key(FIRE);
        waitFor("gameMode", 20, 5000);
        key(FIRE);
        waitFor("gameMode", 2, 5000);
        assertEquals(0, num("menuScreen"));
        assertTrue(num("menuCursor") >= 0);
    }
}

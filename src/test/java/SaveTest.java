import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SaveTest extends GameTest {
    int mine(String name) throws Exception {
        Object me = get("currentPlayer");
        return field(me.getClass(), name).getInt(me);
    }

    /** index and chips of the five seats; in a hand, with what each has put in it. */
    int[] seats(boolean inHand) throws Exception {
        Object[] players = (Object[]) get("players");
        int[] out = new int[10];
        for (int i = 0; i < 5; i++) {
            out[2 * i] = field(players[i].getClass(), "index").getInt(players[i]);
            out[2 * i + 1] = field(players[i].getClass(), "chips").getInt(players[i])
                    + (inHand ? field(players[i].getClass(), "totalCalled").getInt(players[i]) : 0);
        }
        return out;
    }

    @Test
    public void secondRunOnTheSameStoreKeepsBankrollOptionsAndTheCareerTable() throws Exception {
        toMainMenu();
        assertEquals(500, mine("stored11"));                    // empty store: defaults
        assertEquals(true, get("betting"));
        assertEquals(true, get("gameOver"));
        keys(DOWN, DOWN, DOWN, FIRE, DOWN, RIGHT, BACK);        // options: hints off
        assertEquals(false, get("betting"));
        Object me = get("currentPlayer");
        field(me.getClass(), "stored11").setInt(me, 1500);     // a bankroll of three buy-ins
        keys(DOWN, DOWN, FIRE, RIGHT, FIRE);                    // career, no tutorial
        for (int i = 0; i < 40 && num("currentState") != 2; i++) {
            key(FIRE);                                          // level notice and intro
        }
        waitFor("currentState", 2, 5000);
        keys(SOFT_RIGHT, DOWN, FIRE, LEFT, FIRE);               // pause, main menu, yes
        waitFor("gameMode", 2, 10000);
        int[] table = seats(false);
        keys(UP, FIRE, LEFT, FIRE);                             // exit, yes
        waitFor("gameMode", 6, 5000);

        restartOnSameStore();
        toMainMenu();
        assertEquals(1000, mine("stored11"));
        assertEquals(false, get("betting"));
        keys(DOWN, DOWN, FIRE);                                 // career row resumes
        waitFor("currentState", 2, 20000);
        assertArrayEquals(table, seats(true));
    }
}

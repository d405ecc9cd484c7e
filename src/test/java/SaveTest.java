/*
 * Checks that the saved profile and table survive a restart, and that the record encoders read
 * back exactly what they wrote. The first test plays into a career table and leaves it. It then
 * starts again on the same record store and compares bankroll, options and seats. The second test
 * fills a Player with distinct values and passes them through saveState/loadState and
 * saveSlot/loadSlot on plain byte arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SaveTest extends GameTest {
    /**
     * Reads one int field of the current player by reflection.
     */
    int mine(String name) throws Exception {
        Object me = get("currentPlayer");
        return field(me.getClass(), name).getInt(me);
    }

    /** index and chips of the five seats; in a hand, with what each has put in it. */
    int[] seats(boolean inHand) throws Exception {
        Object[] players = (Object[]) get("players");
        int[] out = new int[10];
        for (int i = 0; i < 5; i++) {
            out[2 * i] = field(players[i].getClass(), "characterIndex").getInt(players[i]);
            out[2 * i + 1] = field(players[i].getClass(), "chips").getInt(players[i])
                    + (inHand ? field(players[i].getClass(), "handBet").getInt(players[i]) : 0);
        }
        return out;
    }

    @Test
    public void secondRunOnTheSameStoreKeepsBankrollOptionsAndTheCareerTable() throws Exception {
        toMainMenu();
        assertEquals(500, mine("bankBalance"));                    // empty store: defaults
        assertEquals(true, get("tipsEnabled"));
        assertEquals(true, get("handMeterEnabled"));
        keys(DOWN, DOWN, DOWN, FIRE, DOWN, RIGHT, BACK);        // options: hints off
        assertEquals(false, get("tipsEnabled"));
        Object me = get("currentPlayer");
        field(me.getClass(), "bankBalance").setInt(me, 1500);     // a bankroll of three buy-ins
        keys(DOWN, DOWN, FIRE, RIGHT, FIRE);                    // career, no tutorial
        // FIRE is pressed up to 40 times to get past the career screens until play (state 2)
        // begins.
        for (int i = 0; i < 40 && num("currentState") != 2; i++) {
            key(FIRE);                                          // level notice and intro
        }
        waitFor("currentState", 2, 5000);
        keys(SOFT_RIGHT, DOWN, FIRE, LEFT, FIRE);               // pause, main menu, yes
        waitFor("gameMode", 2, 10000);
        // The seats are captured between hands, after leaving to the main menu.
        int[] table = seats(false);
        keys(UP, FIRE, LEFT, FIRE);                             // exit, yes
        waitFor("gameMode", 6, 5000);

        restartOnSameStore();
        toMainMenu();
        // 1500 less the 500 buy-in for the career table leaves 1000.
        assertEquals(1000, mine("bankBalance"));
        assertEquals(false, get("tipsEnabled"));
        keys(DOWN, DOWN, FIRE);                                 // career row resumes
        waitFor("currentState", 2, 20000);
        // Once the resumed table is in a hand, seats(true) adds the bets back so the chips compare
        // equal.
        assertArrayEquals(table, seats(true));
    }

    /** Record 1 (profile, 90 bytes) and record 2 (five seats, 51 bytes) read back what was written. */
    @Test
    public void recordLayoutRoundTrips() throws Exception {
        toMainMenu();
        Class<?> p = type("Player");
        java.lang.reflect.Constructor<?> make = p.getConstructor(String.class, int.class, boolean.class);
        Object a = make.newInstance("", 0, false), b = make.newInstance("", 0, false);
        String[] stats = { "careerLevel", "lastTableWinnings", "handsDealt", "tableHandCount", "foldCount",
            "tablesWon", "showdownCount", "handsWon", "tablesLost", "checkCount", "callCount", "bankBalance",
            "betCount", "raiseCount", "reRaiseCount", "showdownsWon" };
        for (int i = 0; i < 16; i++) {
            // The values run from -3 up to 1049997, so sign and all four bytes of each field are
            // exercised.
            field(p, stats[i]).setInt(a, 70000 * i - 3);
        }
        // Setting the flag to the opposite of b's value means that a round trip which failed to
        // write it would show up.
        field(p, "careerIntroPending").setBoolean(a, !field(p, "careerIntroPending").getBoolean(b));
        int[] counts = (int[]) field(p, "foldsByStreet").get(a);
        for (int i = 0; i < 5; i++) {
            counts[i] = 1000 + i;
        }
        byte[] record = new byte[90];
        p.getMethod("saveState", byte[].class).invoke(a, record);
        p.getMethod("loadState", byte[].class).invoke(b, record);
        for (int i = 0; i < 16; i++) {
            assertEquals(70000 * i - 3, field(p, stats[i]).getInt(b));
        }
        assertEquals(field(p, "careerIntroPending").get(a), field(p, "careerIntroPending").get(b));
        assertArrayEquals(counts, (int[]) field(p, "foldsByStreet").get(b));
        // The profile encoding leaves bytes 0 to 3 and 89 at zero.
        assertEquals(0, record[0] | record[1] | record[2] | record[3] | record[89]);   // the game's bytes

        byte[] table = new byte[51];
        for (int s = 0; s < 5; s++) {
            field(p, "characterIndex").setInt(a, s + 1);
            field(p, "chips").setInt(a, 300 * s + 7);
            // Across the five seats, the two patterns give every combination of busted and left.
            field(p, "isBusted").setBoolean(a, s % 2 == 1);
            field(p, "hasLeftTable").setBoolean(a, s % 3 == 0);
            p.getMethod("saveSlot", byte[].class, int.class).invoke(a, table, s);
        }
        for (int s = 0; s < 5; s++) {
            p.getMethod("loadSlot", byte[].class, int.class).invoke(b, table, s);
            assertEquals(s + 1, field(p, "characterIndex").getInt(b));
            assertEquals(300 * s + 7, field(p, "chips").getInt(b));
            assertEquals(s % 2 == 1, field(p, "isBusted").getBoolean(b));
            assertEquals(s % 3 == 0, field(p, "hasLeftTable").getBoolean(b));
        }
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

public class HandTest extends GameTest {
    static final int S = 16; // suit step in a card code: rank | suit << 4, rank 0 = '2' .. 12 = 'A'

    Object seat(int i) throws Exception {
        return Array.get(get("players"), i);
    }

    int seatNum(int i, String name) throws Exception {
        return ((Number) field(type("Player"), name).get(seat(i))).intValue();
    }

    void setSeat(Object p, String name, Object value) throws Exception {
        field(type("Player"), name).set(p, value);
    }

    /** Chips in front of the seats plus the pot. */
    int tableChips() throws Exception {
        int sum = num("cardOffsetX");
        for (int i = 0; i < num("playerCount"); i++) {
            sum += seatNum(i, "chips");
        }
        return sum;
    }

    /** Stack at the start of the hand: chips plus what the seat has put in this hand. */
    int stack(int i) throws Exception {
        return seatNum(i, "chips") + seatNum(i, "totalCalled");
    }

    void untilMyTurn() throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!(num("actionCode") == 4 && num("activeIndex") == num("currentPlayer2") && num("ammo") == 1
                && num("counter") != 0)) {
            assertTrue("your turn never comes", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    void toColumn(int column, int key) throws Exception {
        for (int i = 0; i < 4 && num("colCount") != column; i++) {
            key(key);
        }
        assertEquals(column, num("colCount"));
    }

    void fold() throws Exception {
        toColumn(2, DOWN);
        key(FIRE);
        if ((Boolean) get("awaitingConfirm")) {
            keys(LEFT, FIRE);
        }
        assertTrue((Boolean) field(type("Player"), "isAllIn").get(seat(num("currentPlayer2"))));
    }

    /** Continues past the results until the dealer button has moved: the next hand is dealt. */
    void untilNextDeal(int dealer) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (num("dealerSeat") == dealer || num("actionCode") != 4) {
            assertTrue("no new deal", System.currentTimeMillis() < end);
            if (num("actionCode") == 5 || num("actionCode") == 8) {
                key(FIRE);
            }
            Thread.sleep(100);
        }
    }

    String string(int id) throws Exception {
        return (String) call("getString", new Class<?>[] { int.class }, id);
    }

    @Test
    public void quickGameHandMovesTheBetsToTheWinnerAndKeepsTheChipTotal() throws Exception {
        toMainMenu();
        key(FIRE);
        waitFor("menuState", 2, 30000);
        untilMyTurn();
        assertEquals(5, num("playerCount"));
        assertEquals(2500, tableChips());
        int[] before = new int[5];
        for (int i = 0; i < 5; i++) {
            before[i] = stack(i);
        }
        int dealer = num("dealerSeat");
        fold();
        untilNextDeal(dealer);
        assertEquals(2500, tableChips());
        int winners = 0;
        for (int i = 0; i < 5; i++) {
            winners += stack(i) > before[i] ? 1 : 0;
        }
        assertTrue("nobody won the pot", winners > 0);
        if (num("stageNumber") == 1) { // a fresh deal: the board slots are empty again
            assertEquals(-1, Array.getInt(get("cardIndices"), 0));
        }
    }
}

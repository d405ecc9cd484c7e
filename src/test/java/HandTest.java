import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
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

    /** Calls a GameScreen method through a method handle: Method.invoke fails after 15 calls here. */
    Object invoke(String name, Class<?>[] types, Object... args) throws Throwable {
        java.lang.reflect.Method m = game.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
    }

    /** Evaluates seven cards: returns the lane (score = hand class, hand = the five ranks). */
    Object lane(int... cards) throws Throwable {
        short[] masks = new short[4];
        byte[] counts = new byte[4];
        for (int c : cards) {
            masks[c >> 4] |= 1 << (c & 15);
            counts[c >> 4]++;
        }
        int[] ranks = new int[5];
        Object lane = MethodHandles.lookup().unreflectConstructor(type("Lane").getConstructor()).invoke();
        field(type("Lane"), "score").set(lane, (int) (Short) invoke("evaluateHand",
                new Class<?>[] { short[].class, int[].class, short[].class, byte[].class }, masks, ranks,
                new short[5], counts));
        field(type("Lane"), "hand").set(lane, ranks);
        return lane;
    }

    Object better(Object a, Object b) throws Throwable {
        return invoke("betterHand", new Class<?>[] { type("Lane"), type("Lane") }, a, b);
    }

    int score(Object lane) throws Exception {
        return field(type("Lane"), "score").getInt(lane);
    }

    @Test
    public void handsRankInNineClassesWithKickersAndTies() throws Throwable {
        waitFor("gameMode", 8, 20000);
        int h = 0, d = S, c = 2 * S, sp = 3 * S; // suits
        Object[] byClass = {
            lane(12 + h, 9 + d, 7 + c, 5 + sp, 2 + h, 1 + d, 0 + c), // A J 9 7 4 3 2: high card
            lane(10 + h, 10 + d, 12 + c, 7 + sp, 5 + h, 2 + d, 0 + c), // pair of queens
            lane(11 + h, 11 + d, 7 + c, 7 + sp, 12 + h, 2 + d, 0 + c), // kings and nines
            lane(5 + h, 5 + d, 5 + c, 11 + sp, 7 + h, 2 + d, 0 + c), // three sevens
            lane(3 + c, 4 + d, 5 + h, 6 + sp, 7 + c, 11 + d, 0 + h), // five to nine
            lane(12 + h, 9 + h, 6 + h, 2 + h, 0 + h, 11 + c, 10 + d), // flush
            lane(11 + h, 11 + d, 11 + c, 0 + sp, 0 + h, 5 + d, 7 + c), // kings full of twos
            lane(12 + h, 12 + d, 12 + c, 12 + sp, 11 + h, 0 + d, 1 + c), // four aces
            lane(7 + h, 6 + h, 5 + h, 4 + h, 3 + h, 0 + c, 11 + d), // straight flush to the nine
        };
        for (int k = 0; k < 9; k++) {
            assertEquals("class " + (k + 1), k + 1, score(byClass[k]));
            if (k > 0) {
                assertSame(byClass[k], better(byClass[k - 1], byClass[k]));
            }
        }
        // the ace-low straight is a straight and loses to six-high
        Object wheel = lane(12 + h, 0 + d, 1 + c, 2 + sp, 3 + h, 9 + d, 10 + c);
        Object sixHigh = lane(0 + d, 1 + c, 2 + sp, 3 + h, 4 + h, 9 + d, 10 + c);
        assertEquals(5, score(wheel));
        assertSame(sixHigh, better(wheel, sixHigh));
        // kickers: same pair, the ace kicker wins; same two pairs, the fifth card decides
        Object queensAce = lane(10 + h, 10 + d, 12 + c, 7 + sp, 5 + h, 2 + d, 0 + c);
        Object queensKing = lane(10 + c, 10 + sp, 11 + c, 7 + h, 5 + d, 2 + h, 0 + d);
        assertSame(queensAce, better(queensKing, queensAce));
        Object twoPairAce = lane(11 + h, 11 + d, 7 + c, 7 + sp, 12 + h, 2 + d, 0 + c);
        Object twoPairTen = lane(11 + c, 11 + sp, 7 + h, 7 + d, 8 + h, 2 + c, 0 + d);
        assertSame(twoPairAce, better(twoPairTen, twoPairAce));
        // the same five ranks in other suits tie, in both comparers
        Object tie = lane(12 + d, 9 + c, 7 + sp, 5 + h, 2 + d, 1 + c, 0 + sp);
        assertNull(better(byClass[0], tie));
        assertEquals(0, (int) (Short) call("compareHands", new Class<?>[] { int[].class, int[].class, int.class },
                field(type("Lane"), "hand").get(byClass[0]), field(type("Lane"), "hand").get(tie), 1));
    }

    @Test
    public void showdownPaysTheBestHandOnlyWhatItMatchedAndSplitsTies() throws Throwable {
        waitFor("gameMode", 8, 20000);
        invoke("initSeats", new Class<?>[] { int.class }, 5);
        Object[] players = (Object[]) get("players");
        // seat 0: four fives, all in for 50; seats 1 and 2: the same flush, 200 each;
        // seat 3: folded after 20; seat 4: a pair, 200
        int[] bets = { 50, 200, 200, 20, 200 };
        int[] classes = { 8, 6, 6, -1, 2 };
        int[][] hands = { { 3, 3, 3, 3, 12 }, { 12, 10, 8, 6, 3 }, { 12, 10, 8, 6, 3 }, { 0, 0, 0, 0, 0 },
            { 9, 9, 12, 7, 4 } };
        for (int i = 0; i < 5; i++) {
            players[i] = MethodHandles.lookup().unreflectConstructor(type("Player").getConstructor()).invoke();
            setSeat(players[i], "chips", 1000 - bets[i]);
            setSeat(players[i], "totalCalled", bets[i]);
            setSeat(players[i], "roundState", (byte) classes[i]);
            setSeat(players[i], "rankTotals", hands[i]);
            setSeat(players[i], "isAllIn", i == 3);
        }
        set("cardOffsetX", 670);
        invoke("resolveShowdown", new Class<?>[0]);
        invoke("distributeTricks", new Class<?>[0]);
        int[] expected = { 950 + 220, 800 + 225, 800 + 225, 980, 800 };
        for (int i = 0; i < 5; i++) {
            assertEquals("seat " + i, expected[i], seatNum(i, "chips"));
        }
        assertEquals(0, num("cardOffsetX"));
        assertEquals(0, num("currentIndex"));
    }

    Object onSeat(Object p, String name, Class<?>[] types, Object... args) throws Throwable {
        java.lang.reflect.Method m = type("Player").getDeclaredMethod(name, types);
        return MethodHandles.lookup().unreflect(m).bindTo(p).invokeWithArguments(args);
    }

    /** Deals hole cards and board to a computer seat, rates it on the flop, then tallies its choices. */
    int[] choices(Object p, int toCall, int... cards) throws Throwable {
        for (int i = 0; i < cards.length; i++) {
            onSeat(p, "addCard", new Class<?>[] { int.class, int.class }, cards[i], i);
        }
        onSeat(p, "buildOutcomeTables", new Class<?>[0]); // as the game does for the board each street
        onSeat(p, "updateRating", new Class<?>[] { short.class }, (short) 2);
        int[] tally = new int[6];
        for (int i = 0; i < 60; i++) {
            tally[(Short) onSeat(p, "chooseAction", new Class<?>[] { int.class, int.class, int.class, boolean.class,
                boolean.class, short.class, short.class, boolean.class, int.class, boolean.class },
                400, 1000, toCall, false, false, (short) 0, (short) 2, false, 0, false)]++;
        }
        return tally;
    }

    @Test
    public void computerPlayerRaisesAStrongHandAndFoldsAWeakOne() throws Throwable {
        waitFor("gameMode", 8, 20000);
        Object p = MethodHandles.lookup().unreflectConstructor(
                type("Player").getConstructor(String.class, int.class, boolean.class)).invoke("", 0, true);
        setSeat(p, "level", 0);
        setSeat(p, "chips", 1000);
        int h = 0, d = S, c = 2 * S, sp = 3 * S;
        int[] strong = choices(p, 100, 12 + h, 12 + d, 12 + c, 11 + sp, 2 + h); // three aces on the flop
        assertEquals("folds three aces", 0, strong[1]);
        assertTrue("never raises three aces", strong[5] > 0);
        onSeat(p, "reset", new Class<?>[0]); // the next hand: last hand's cards must not count
        int[] weak = choices(p, 300, 5 + c, 0 + d, 11 + sp, 10 + h, 7 + d); // 7-2 on K Q 9
        assertEquals("raises 7-2 rating " + field(type("Player"), "rating").get(p) + " flags " + field(type("Player"), "actionFlags").get(p) + " tally " + java.util.Arrays.toString(weak), 0, weak[2] + weak[5]);
        assertTrue("calls 300 with 7-2 too often", weak[1] > 40);
    }

    @Test
    public void yourBetIsRefusedBelowTheMinimumAndAboveTheStackThenGoesAllIn() throws Exception {
        toMainMenu();
        key(FIRE);
        waitFor("menuState", 2, 30000);
        untilMyTurn();
        while (num("counter") == 4 || num("counter") == 16) { // call/fold only: call and wait
            toColumn(1, DOWN);
            key(FIRE);
            untilMyTurn();
        }
        int me = num("currentPlayer2");
        if (num("counter") != 1 && num("counter") != 2) {
            assertEquals(string(332).replace("%1", "" + (num("baseScore") - seatNum(me, "lastCall"))), get("bufferText"));
        }
        int chips = seatNum(me, "chips"), pot = num("cardOffsetX");
        toColumn(0, UP);
        key(FIRE); // bet or raise: the amount screen
        assertEquals(2, num("ammo"));
        toColumn(2, DOWN);
        key(FIRE); // '-' below the minimum
        String refused = (String) get("bufferText");
        assertTrue(refused, refused.equals(string(344)) || refused.startsWith(string(346).replace("%1", "")));
        keys(42, 57, 57, 57, 57); // '*' then 9999, more than the stack
        assertEquals(12, num("counter"));
        toColumn(1, 59);
        key(26);
        assertEquals(string(345), get("bufferText"));
        assertEquals(chips, seatNum(me, "chips"));
        Thread.sleep(300);
        keys(BACK, 35, FIRE); // leave typed entry, '#' puts in the whole stack, OK
        long end = System.currentTimeMillis() + 5000;
        while (seatNum(me, "chips") == chips && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, seatNum(me, "chips"));
        assertEquals(pot + chips, num("cardOffsetX"));
        assertEquals(2500, tableChips());
    }

    @Test
    public void hashPutsInTheWholeStackOnALaterStreet() throws Throwable {
        waitFor("gameMode", 8, 20000);
        Object p = MethodHandles.lookup().unreflectConstructor(type("Player").getConstructor()).invoke();
        setSeat(p, "chips", 500);
        onSeat(p, "takeChips", new Class<?>[] { int.class }, 10); // small blind
        setSeat(p, "lastCall", 0); // the street ends (updateSelection)
        onSeat(p, "beginBet", new Class<?>[0]); // '#'
        assertEquals(490, (int) (Integer) onSeat(p, "collectBet", new Class<?>[] { int.class }, 2));
        assertEquals(0, field(type("Player"), "chips").get(p));
    }

    @Test
    public void headsUpGameDealsHandsAgainstOneClubOpponent() throws Exception {
        toMainMenu();
        keys(DOWN, FIRE);
        waitFor("menuState", 2, 30000);
        untilMyTurn();
        assertEquals(true, get("compactLayout"));
        int seated = 0;
        for (int i = 0; i < num("playerCount"); i++) {
            seated += stack(i) > 0 ? 1 : 0;
        }
        assertEquals(2, seated);
        assertEquals(1000, tableChips());
        int dealer = num("dealerSeat");
        fold();
        untilNextDeal(dealer);
        assertEquals(1000, tableChips());
        assertEquals(num("dealerSeat"), num("smallBlindSeat")); // heads-up: the dealer posts the small blind
    }
}

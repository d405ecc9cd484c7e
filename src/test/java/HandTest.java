/*
 * Exercises the poker game through GameScreen and Player, which are loaded in the MIDlet's class
 * loader. Some tests play real hands from the main menu with keypresses and watch state fields.
 * Others only wait for start-up, set fields by reflection and call private methods directly, such
 * as evaluateHand, betterHand, resolveShowdown, payOutPot and chooseAction. Helpers read seats
 * from the players array, sum the chips on the table and step the action menu to a column. A card
 * is its rank plus a suit offset that is a multiple of 16, and lane turns cards into per-suit rank
 * bit masks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;

import org.junit.Test;

public class HandTest extends GameTest {
    static final int H = 0, D = 16, C = 32, P = 48; // card = rank (0 = '2' .. 12 = 'A') + suit

    /** Calls through a method handle (Method.invoke fails after 15 calls in the MIDlet's loader). */
    Object run(String cls, Object target, String name, Class<?>[] types, Object... args) throws Throwable {
        java.lang.reflect.Method m = type(cls).getDeclaredMethod(name, types);
        m.setAccessible(true);
        java.lang.invoke.MethodHandle h = MethodHandles.lookup().unreflect(m);
        // Static methods get a null target and run unbound; for an instance method the handle is
        // bound to target, so args carry only the declared parameters.
        return (target == null ? h : h.bindTo(target)).invokeWithArguments(args);
    }

    Object seat(int i) throws Exception {
        return Array.get(get("players"), i);
    }

    int seatNum(Object p, String name) throws Exception {
        // Casting through Number lets the same helper read byte, short or int fields of a Player.
        return ((Number) field(type("Player"), name).get(p)).intValue();
    }

    void setSeat(Object p, String name, Object value) throws Exception {
        field(type("Player"), name).set(p, value);
    }

    int tableChips() throws Exception {
        // The pot plus every seat's chips is the table total, since chips a seat puts in are
        // counted in potChips; the quick game's five seats of 500 give 2500.
        int sum = num("potChips");
        for (int i = 0; i < num("playerCount"); i++) {
            sum += seatNum(seat(i), "chips");
        }
        return sum;
    }

    int stack(int i) throws Exception { // chips at the start of the hand
        return seatNum(seat(i), "chips") + seatNum(seat(i), "handBet");
    }

    Object make(String cls) throws Throwable {
        return MethodHandles.lookup().unreflectConstructor(type(cls).getConstructor()).invoke();
    }

    boolean myTurn() throws Exception {
        // Your turn means sub-state 4, the active seat is yours, turnStep is 1 rather than 2 (the
        // amount entry), and an action menu type is set.
        return num("shownSubState") == 4 && num("activeIndex") == num("humanSeat") && num("turnStep") == 1
                && num("actionMenuType") != 0;
    }

    void untilMyTurn() throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!myTurn()) {
            assertTrue("your turn never comes", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    void toColumn(int column, int key) throws Exception {
        // At most four presses: if the column never comes up, the assertion fails instead of the
        // loop spinning.
        for (int i = 0; i < 4 && num("actionColumn") != column; i++) {
            key(key);
        }
        assertEquals(column, num("actionColumn"));
    }

    /** Folds (confirming when a check was possible), then plays on until the next hand is dealt. */
    void foldUntilNextDeal() throws Exception {
        // The dealer seat moving is the sign that a new hand began.
        int dealer = num("dealerSeat");
        toColumn(2, DOWN);
        key(FIRE);
        // Folding when a check was possible asks for confirmation; LEFT then FIRE gives it.
        if ((Boolean) get("awaitingConfirm")) {
            keys(LEFT, FIRE);
        }
        assertTrue((Boolean) field(type("Player"), "hasFolded").get(seat(num("humanSeat"))));
        long end = System.currentTimeMillis() + 120000;
        // Waits for both a new dealer seat and sub-state 4, so the test resumes on a fresh deal
        // where a seat is to act.
        while (num("dealerSeat") == dealer || num("shownSubState") != 4) {
            assertTrue("no new deal", System.currentTimeMillis() < end);
            if (num("shownSubState") == 5 || num("shownSubState") == 8) { // results; declines a heads-up offer
                key(RIGHT);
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
        waitFor("shownState", 2, 30000);
        untilMyTurn();
        assertEquals(5, num("playerCount"));
        assertEquals(2500, tableChips());
        int[] before = new int[5];
        for (int i = 0; i < 5; i++) {
            // These stacks include chips already put in, so comparing them after the next deal
            // finds who gained.
            before[i] = stack(i);
        }
        foldUntilNextDeal();
        assertEquals(2500, tableChips());
        int winners = 0;
        for (int i = 0; i < 5; i++) {
            winners += stack(i) > before[i] ? 1 : 0;
        }
        assertTrue("nobody won the pot", winners > 0);
        if (num("stageNumber") == 1) { // a fresh deal: the board slots are empty again
            assertEquals(-1, Array.getInt(get("boardRanks"), 0));
        }
    }

    @Test
    public void yourBetIsRefusedBelowTheMinimumAndAboveTheStackThenGoesAllIn() throws Throwable {
        toMainMenu();
        key(FIRE);
        waitFor("shownState", 2, 30000);
        untilMyTurn();
        while (num("actionMenuType") == 4 || num("actionMenuType") == 16) { // call/fold only: call and wait
            toColumn(1, DOWN);
            key(FIRE);
            untilMyTurn();
        }
        Object me = seat(num("humanSeat"));
        // With menu type 3 the strip shows string 332 with %1 as the amount still to call,
        // currentBet minus this street's bet; for example, 20 and 10 give 10.
        if (num("actionMenuType") == 3) {
            assertEquals(string(332).replace("%1", "" + (num("currentBet") - seatNum(me, "streetBet"))), get("stripText"));
        }
        int chips = seatNum(me, "chips"), pot = num("potChips");
        toColumn(0, UP);
        key(FIRE); // bet or raise: the amount
        // turnStep 2 is the amount entry that FIRE on column 0 opens.
        assertEquals(2, num("turnStep"));
        toColumn(2, DOWN);
        key(FIRE); // '-' below the minimum
        String refused = (String) get("stripText");
        // Either refusal text passes: string 344 as it stands, or string 346 with its %1 removed,
        // matched as a prefix so that an amount inserted there may follow.
        assertTrue(refused, refused.equals(string(344)) || refused.startsWith(string(346).replace("%1", "")));
        keys(42, 57, 57, 57, 57); // '*' 9999, more than the stack
        toColumn(1, 59);
        key(26);
        // An amount above the stack is refused with string 345, and no chips leave the seat.
        assertEquals(string(345), get("stripText"));
        assertEquals(chips, seatNum(me, "chips"));
        Thread.sleep(300);
        keys(BACK, 35, FIRE); // leave typed entry, '#' the whole stack, OK
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the seat's chips change.
        while (seatNum(me, "chips") == chips && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, seatNum(me, "chips"));
        // All-in moves the whole stack into the pot, and the table total stays 2500.
        assertEquals(pot + chips, num("potChips"));
        assertEquals(2500, tableChips());
    }

    @Test
    public void aRaiseOnTheTurnIsRefusedBelowTheLastBetPlusTheLastRaise() throws Throwable {
        waitFor("gameMode", 8, 20000);
        Object me = make("Player");
        setSeat(me, "chips", 1000);
        setSeat(me, "betAmount", 60); // twice the minimum bet, but the raise must reach 100 + 100
        set("actionType", 5);
        set("bettingRound", 3);
        set("bigBlind", 20);
        set("currentBet", 100);
        set("lastRaiseSize", 100);
        // Calls commitTurn with 60 when currentBet and lastRaiseSize are both 100. The raise must
        // reach 200, so it is refused: chips stay 1000 and string 347 names 200.
        run("GameScreen", null, "commitTurn", new Class<?>[] { type("Player"), int.class }, me, 60);
        assertEquals(1000, seatNum(me, "chips"));
        assertEquals(string(347).replace("%1", "200"), get("stripText"));
    }

    @Test
    public void fromTheFlopYourTurnNamesYourHandInWords() throws Exception {
        toMainMenu();
        key(FIRE);
        waitFor("shownState", 2, 30000);
        long end = System.currentTimeMillis() + 180000;
        String hint;
        while (true) { // the call prompt takes the hint's place when you face a bet: call on to a check
            assertTrue("no hint from the flop", System.currentTimeMillis() < end);
            if (num("shownSubState") == 5 || num("shownSubState") == 8) { // results; declines a heads-up offer
                key(RIGHT);
            } else if (myTurn()) {
                Thread.sleep(300);
                // The hint is recognised by its prefix, string 353.
                if ((hint = (String) get("stripText")).startsWith(string(353))) {
                    break;
                }
                toColumn(num("actionMenuType") == 4 ? 2 : 1, DOWN); // check or call; fold to an all-in call
                key(FIRE);
            }
            Thread.sleep(50);
        }
        assertTrue(hint, hint.matches("You have [a-z ,]+ [0-9AKQJ].*")); // "You have a pair of Aces"
    }

    @Test
    public void headsUpGameDealsHandsAgainstOneClubOpponent() throws Exception {
        toMainMenu();
        keys(DOWN, FIRE);
        waitFor("shownState", 2, 30000);
        untilMyTurn();
        assertEquals(true, get("headsUp"));
        assertEquals(1000, tableChips()); // you and the club opponent, 500 each
        foldUntilNextDeal();
        assertEquals(1000, tableChips());
        assertEquals(num("dealerSeat"), num("smallBlindSeat")); // heads-up: the dealer posts the small blind
    }

    /** Evaluates seven cards into a lane: score = hand class, hand = the five deciding ranks. */
    Object lane(int... cards) throws Throwable {
        // A card's suit is c >> 4 (H 0 to P 3) and its rank is c & 15; for example, 12 + D = 28
        // sets bit 12 in masks[1] and adds one to counts[1].
        short[] masks = new short[4];
        byte[] counts = new byte[4];
        for (int c : cards) {
            masks[c >> 4] |= 1 << (c & 15);
            counts[c >> 4]++;
        }
        Object lane = make("Lane");
        field(type("Lane"), "hand").set(lane, new int[5]);
        // evaluateHand returns the class as a Short, which is unboxed to the int score, and fills
        // lane.hand with the deciding ranks; the new short[5] is passed as its other array.
        field(type("Lane"), "score").set(lane, (int) (Short) run("GameScreen", null, "evaluateHand", new Class<?>[] {
            short[].class, int[].class, short[].class, byte[].class }, masks, field(type("Lane"), "hand").get(lane),
            new short[5], counts));
        return lane;
    }

    Object better(Object a, Object b) throws Throwable {
        // betterHand returns whichever lane wins, or null for a tie, as the last check shows.
        return run("GameScreen", null, "betterHand", new Class<?>[] { type("Lane"), type("Lane") }, a, b);
    }

    @Test
    public void handsRankInNineClassesWithKickersAndTies() throws Throwable {
        waitFor("gameMode", 8, 20000);
        Object[] byClass = {
            lane(12 + H, 9 + D, 7 + C, 5 + P, 2 + H, 1 + D, 0 + C), // ace high
            lane(10 + H, 10 + D, 12 + C, 7 + P, 5 + H, 2 + D, 0 + C), // queens, ace kicker
            lane(11 + H, 11 + D, 7 + C, 7 + P, 12 + H, 2 + D, 0 + C), // kings and nines, ace
            lane(5 + H, 5 + D, 5 + C, 11 + P, 7 + H, 2 + D, 0 + C), // three sevens
            lane(0 + D, 1 + C, 2 + P, 3 + H, 4 + H, 9 + D, 10 + C), // two to six
            lane(12 + H, 9 + H, 6 + H, 2 + H, 0 + H, 11 + C, 10 + D), // flush
            lane(11 + H, 11 + D, 11 + C, 0 + P, 0 + H, 5 + D, 7 + C), // kings full
            lane(12 + H, 12 + D, 12 + C, 12 + P, 11 + H, 0 + D, 1 + C), // four aces
            lane(7 + H, 6 + H, 5 + H, 4 + H, 3 + H, 0 + C, 11 + D), // straight flush
        };
        for (int k = 0; k < 9; k++) {
            // Classes run from 1 for high card to 9 for straight flush, in the order listed.
            assertEquals("class " + (k + 1), k + 1, field(type("Lane"), "score").get(byClass[k]));
            if (k > 0) {
                // Each class must beat the class just below it.
                assertSame(byClass[k], better(byClass[k - 1], byClass[k]));
            }
        }
        // Ranks 12, 0, 1, 2 and 3 are A, 2, 3, 4 and 5; the ace counts low, so two to six beats
        // this straight.
        Object wheel = lane(12 + H, 0 + H, 1 + C, 2 + P, 3 + H, 9 + D, 10 + C); // ace to five: the lowest straight
        assertSame(byClass[4], better(wheel, byClass[4]));
        // Both hands hold a pair of queens: the king kicker loses to the ace kicker.
        Object queensKing = lane(10 + C, 10 + P, 11 + C, 7 + H, 5 + D, 2 + H, 0 + D);
        assertSame(byClass[1], better(queensKing, byClass[1]));
        // Both hands hold the same two pair, so the fifth card decides: ten against ace.
        Object kingsNinesTen = lane(11 + C, 11 + P, 7 + H, 7 + D, 8 + H, 2 + C, 0 + D);
        assertSame(byClass[2], better(kingsNinesTen, byClass[2]));
        // The same ranks in other suits tie, so no lane is returned.
        assertNull(better(byClass[0], lane(12 + D, 9 + C, 7 + P, 5 + H, 2 + D, 1 + C, 0 + P)));
    }

    @Test
    public void showdownPaysTheBestHandOnlyWhatItMatchedAndSplitsTies() throws Throwable {
        waitFor("gameMode", 8, 20000);
        run("GameScreen", null, "initSeats", new Class<?>[] { int.class }, 5);
        // seat 0 four fives, all in for 50; seats 1 and 2 the same flush, 200 each; seat 3 folded
        // after 20; seat 4 a pair, 200
        int[] bets = { 50, 200, 200, 20, 200 }, classes = { 8, 6, 6, -1, 2 };
        // Rank 3 is a five, so seat 0 holds four fives with an ace; the folded seat's ranks are
        // all 0 and its class is -1.
        int[][] hands = { { 3, 3, 3, 3, 12 }, { 12, 10, 8, 6, 3 }, { 12, 10, 8, 6, 3 }, { 0, 0, 0, 0, 0 },
            { 9, 9, 12, 7, 4 } };
        for (int i = 0; i < 5; i++) {
            Object p = make("Player");
            Array.set(get("players"), i, p);
            setSeat(p, "chips", 1000 - bets[i]);
            setSeat(p, "handBet", bets[i]);
            setSeat(p, "handClass", (byte) classes[i]);
            setSeat(p, "bestRanks", hands[i]);
            setSeat(p, "hasFolded", i == 3);
        }
        set("potChips", 670);
        run("GameScreen", null, "resolveShowdown", new Class<?>[0]);
        run("GameScreen", null, "payOutPot", new Class<?>[0]);
        // Seat 0 wins only what it matched: 50 from each of four seats plus seat 3's 20 makes 220.
        // The other 450, 150 each from seats 1, 2 and 4, goes to the tied flushes at 225 each;
        // seats 3 and 4 keep only their remaining chips.
        int[] expected = { 950 + 220, 800 + 225, 800 + 225, 980, 800 };
        for (int i = 0; i < 5; i++) {
            assertEquals("seat " + i, expected[i], seatNum(seat(i), "chips"));
        }
        // Every chip is paid out, so the pot ends at 0.
        assertEquals(0, num("potChips"));
    }

    @Test
    public void hashPutsInTheWholeStackOnALaterStreet() throws Throwable {
        waitFor("gameMode", 8, 20000);
        Object p = make("Player");
        setSeat(p, "chips", 500);
        // The blind leaves 490. With streetBet reset as a new street would, goAllIn and collectBet
        // yield that remaining 490, not the 500 the seat began with.
        run("Player", p, "takeChips", new Class<?>[] { int.class }, 10); // small blind
        setSeat(p, "streetBet", 0); // the street ends
        run("Player", p, "goAllIn", new Class<?>[0]); // '#'
        assertEquals(490, run("Player", p, "collectBet", new Class<?>[] { int.class }, 2));
        assertEquals(0, seatNum(p, "chips"));
    }

    Object computerSeat() throws Throwable {
        return MethodHandles.lookup().unreflectConstructor(
                type("Player").getConstructor(String.class, int.class, boolean.class)).invoke("", 0, true);
    }

    /** Gives a seat its two cards, then the board, and ranks every pair of cards an opponent may hold. */
    void deal(Object p, int... cards) throws Throwable {
        for (int i = 0; i < cards.length; i++) {
            // addCard takes each card with its index, in the order given.
            run("Player", p, "addCard", new Class<?>[] { int.class, int.class }, cards[i], i);
        }
        run("Player", p, "buildOutcomeTables", new Class<?>[0]);
    }

    /** Deals a computer seat its cards and the flop, rates it as the game does, tallies 60 choices. */
    int[] choices(Object p, int toCall, int... cards) throws Throwable {
        deal(p, cards);
        // The rating is set once before the draws; only chooseAction runs in the loop.
        run("Player", p, "updateRating", new Class<?>[] { short.class }, (short) 2);
        int[] tally = new int[6];
        for (int i = 0; i < 60; i++) {
            // The returned Short action code, 0 to 5, indexes the tally, so the 60 calls count how
            // often each code comes back.
            tally[(Short) run("Player", p, "chooseAction", new Class<?>[] { int.class, int.class, int.class,
                boolean.class, boolean.class, short.class, short.class, boolean.class, int.class, boolean.class },
                400, 1000, toCall, false, false, (short) 0, (short) 2, false, 0, false)]++;
        }
        return tally;
    }

    @Test
    public void computerPlayerRaisesAStrongHandAndFoldsAWeakOne() throws Throwable {
        waitFor("gameMode", 8, 20000);
        Object p = computerSeat();
        setSeat(p, "level", 0);
        setSeat(p, "chips", 1000);
        int[] strong = choices(p, 100, 12 + H, 12 + D, 12 + C, 11 + P, 2 + H); // three aces
        assertEquals("folds three aces", 0, strong[1]);
        assertTrue("never raises three aces", strong[5] > 0);
        run("Player", p, "reset", new Class<?>[0]); // next hand: the last cards must not count
        int[] weak = choices(p, 300, 5 + C, 0 + D, 11 + P, 10 + H, 7 + D); // 7-2 on K Q 9
        assertEquals("raises 7-2", 0, weak[2] + weak[5]);
        assertTrue("calls 300 with 7-2 too often", weak[1] > 40);
        setSeat(p, "level", 1);
        setSeat(p, "rating", 900);
        assertEquals("a level-1 seat calls twice the pot", (short) 1, run("Player", p, "chooseByRating",
                new Class<?>[] { int.class, int.class, int.class, int.class, boolean.class }, 200, 2, 100, 0, false));
    }

    @Test
    public void riverRatingIsTheShareOfOpposingHandsBeatenWithinTheSameHandClassToo() throws Throwable {
        waitFor("gameMode", 8, 20000);
        Object p = computerSeat();
        deal(p, 12 + H, 10 + D, 5 + C, 7 + D, 9 + H, 2 + P, 0 + C); // ace-queen high on 7 9 J 4 2
        run("Player", p, "evaluateHands", new Class<?>[0]); // each opposing hand counts once
        int equity = seatNum(p, "equity");
        // With every pair weight equal at 1024, the weighted rating must come out equal to the
        // unweighted equity from evaluateHands.
        for (int[] row : (int[][]) field(type("Player"), "pairWeights").get(p)) {
            java.util.Arrays.fill(row, 1024);
        }
        run("Player", p, "updateRating", new Class<?>[] { short.class }, (short) 4);
        assertEquals(equity, seatNum(p, "rating"));
    }
}

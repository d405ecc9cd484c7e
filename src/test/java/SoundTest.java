import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SoundTest extends GameTest {
    int midi(String name) throws Exception {
        return field(type("MidiPlayer"), name).getInt(null);
    }

    /** The tracks MidiPlayer takes up, in order, until the track last or the time is up. */
    List<Integer> asked(int last, long millis) throws Exception {
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + millis;
        while (!seen.contains(last) && System.currentTimeMillis() < end) {
            int index = midi("requestedIndex");
            if (seen.isEmpty() || seen.get(seen.size() - 1) != index) {
                seen.add(index);
            }
            Thread.sleep(10);
        }
        return seen;
    }

    @Test
    public void withSoundOnTheMenuAndTheGameAskForTheirTracks() throws Exception {
        toMainMenu();
        assertTrue(((Thread) get("gameThread")).isAlive());
        assertEquals(3, midi("requestedIndex"));                // menu music
        key(FIRE);                                              // quick game
        assertEquals(Arrays.asList(6, 7), asked(7, 30000));     // game start, table ready
        // MicroEmulator without a sound device reports every track as playing for good, and
        // MidiPlayer ignores requests while track 7 plays: the game's asks show in activeSlot.
        waitFor("activeSlot", 14, 20000);                       // deal
        long end = System.currentTimeMillis() + 30000;
        while (num("activeSlot") != 11 && num("activeSlot") != 12 && num("activeSlot") != 15) {
            assertTrue("no bet, check or fold sound", System.currentTimeMillis() < end);
            key(FIRE);                                          // your action, on your turn
        }
    }

    @Test
    public void withSoundOffNothingIsAskedAndTheMusicStops() throws Exception {
        toMainMenu();
        assertEquals(3, midi("playingIndex"));
        keys(DOWN, DOWN, DOWN, FIRE, RIGHT);                    // options, sound off
        assertEquals(false, get("flipped"));
        assertEquals(-1, midi("playingIndex"));
        keys(BACK, FIRE);                                       // quick game
        waitFor("currentState", 2, 30000);
        assertEquals(3, midi("requestedIndex"));
        assertEquals(-1, num("activeSlot"));
    }
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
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
        assertTrue(((Thread) get("musicThread")).isAlive());
        assertEquals(3, midi("requestedIndex"));                // menu music
        key(FIRE);                                              // quick game
        assertEquals(Arrays.asList(6, 7), asked(7, 30000));     // game start, table ready
        // MicroEmulator without a sound device reports every track as playing for good, and
        // MidiPlayer ignores requests while track 7 plays: the game's asks show in playingTrack.
        waitFor("playingTrack", 14, 20000);                       // deal
        long end = System.currentTimeMillis() + 30000;
        while (num("playingTrack") != 11 && num("playingTrack") != 12 && num("playingTrack") != 15) {
            assertTrue("no bet, check or fold sound", System.currentTimeMillis() < end);
            key(FIRE);                                          // your action, on your turn
        }
    }

    @Test
    public void withSoundOffNothingIsAskedAndTheMusicStops() throws Exception {
        toMainMenu();
        assertEquals(3, midi("playingIndex"));
        keys(DOWN, DOWN, DOWN, FIRE, RIGHT);                    // options, sound off
        assertEquals(false, get("soundEnabled"));
        assertEquals(-1, midi("playingIndex"));
        keys(BACK, FIRE);                                       // quick game
        waitFor("currentState", 2, 30000);
        assertEquals(3, midi("requestedIndex"));
        assertEquals(-1, num("playingTrack"));
    }

    /** The pack reader gives each entry's bytes, null past the entries; the string table gives
     *  each line of tools/strings.txt, "" for an empty line and for an index out of range. */
    @Test
    public void packEntriesAndStringsReadAsStored() throws Exception {
        toMainMenu();
        Class<?>[] one = { int.class };
        assertEquals("You", call("getString", one, 0));
        assertEquals("", call("getString", one, 11));
        assertEquals(" and ", call("getString", one, 645));
        assertEquals("", call("getString", one, 646));
        assertEquals("", call("getString", one, -1));
        for (String pack : new String[] { "3", "4" }) {
            byte[] file = Files.readAllBytes(Paths.get("target/classes", pack));
            int n = file[0] & 255 | (file[1] & 255) << 8, at = 2 + 4 * n;
            assertEquals(true, call("loadResources", new Class<?>[] { String.class }, "/" + pack));
            for (byte[] entry : (byte[][]) get("resourceEntries")) {      // the entries as read
                if (entry != null) {
                    assertArrayEquals(Arrays.copyOfRange(file, at, at + entry.length), entry);
                    at += entry.length;
                }
            }
            assertEquals(file.length, at);
            assertNull(call("getResourceBytes", one, n - 1));   // the end offset
            assertNull(call("getResourceBytes", one, -1));
        }
        call("clearResources", new Class<?>[0]);
    }
}

/*
 * Plays one MIDI track at a time from byte arrays registered in order with addTrack. play records
 * a request and wakes the thread running run, which creates, realizes and starts a Player at
 * volume 70 for that track. A failed start leaves the request pending, so it is retried the next
 * time the thread is notified. All state is static and shared by every instance, and the
 * constructor must run before addTrack, play or stop.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class MidiPlayer implements Runnable {

    private static ByteArrayInputStream[] midiData;
    /**
     * Number of tracks added, which is also the next free slot in midiData.
     */
    private static int loadedCount;
    /**
     * -1 when no track is playing.
     */
    private static int playingIndex;      
    private static boolean playPending;
    private static int requestedIndex;
    private static Player[] players;

    /**
     * All state is static, so each construction clears every loaded track; trackCapacity fixes how
     * many tracks fit.
     */
    public MidiPlayer(int trackCapacity, MIDlet midlet, GameScreen gamescreen) {
        midiData = new ByteArrayInputStream[trackCapacity]; 
        loadedCount = 0;                       
        playingIndex = -1;                
        playPending = false;              
        requestedIndex = -1;                
        players = new Player[trackCapacity];        
    }

    public static final void addTrack(byte midiBytes[]) {
        if (loadedCount < midiData.length) { 
            midiData[loadedCount++] = new ByteArrayInputStream(midiBytes);
        }
    }

    public final synchronized void run() {
        do {
            if (playPending) {
            	if(players != null) playPending = startRequestedTrack();
            }
            try {
                wait();
            } catch (Exception exception) {
                System.out.println(exception);
            }
            Thread.yield();
        } while (true);
    }

    public final synchronized void play(int index) {
    	// Requests are ignored while the same track is already playing, or while track 7 is
    	// playing, so play cannot interrupt that track.
    	if (playingIndex == index && players[index] != null && players[index].getState() == Player.STARTED)
		return;

        if (playingIndex == 7 && players[playingIndex] != null && players[playingIndex].getState() == Player.STARTED)
            return;

        // Indexes outside 0 to loadedCount-1 are dropped; a valid one stops the current track
        // before the request is recorded.
        if (index >= 0 && index < loadedCount) {
            stop();
            playPending = true;
            requestedIndex = index;
            notify();
        }
    }

    private final static synchronized boolean startRequestedTrack() {
        // Returns false only after a successful start, which lets run clear playPending; true
        // keeps the request pending.
        if (requestedIndex < loadedCount && requestedIndex > -1) {
            try {
                synchronized (players) {
                    // Resetting the stream rewinds it to its mark, initially the start, so each
                    // play reads the whole track even if an earlier Player consumed it.
                    midiData[requestedIndex].reset();
                    players[requestedIndex] = Manager.createPlayer(midiData[requestedIndex], "audio/midi");
                    players[requestedIndex].realize();
                    VolumeControl control = (VolumeControl) players[requestedIndex].getControl("VolumeControl");
                    control.setLevel(70);
                    players[requestedIndex].start();
                    playingIndex = requestedIndex;
                    return false;
                }
            } catch (Throwable throwable) {
                // Any failure while creating or starting the player is treated as retryable; a
                // player created before the failure is closed first, so the retry leaks none.
                if (players[requestedIndex] != null) players[requestedIndex].close();
                System.gc();
                return true;
            }
        }
        return true;
    }

    public static final synchronized void stop() {
        if (playingIndex < 0)  return;
        if (players[playingIndex] == null)  return;
        try {
            // Closing releases the Player entirely, and the next start creates a new one; if close
            // throws, playingIndex keeps its value.
            players[playingIndex].close();
            playingIndex = -1;
        } catch (Throwable throwable) {
             // Player.close() failed, ignore
        }
    }

}

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;

/**
 * Starts CMIDlet in MicroEmulator's headless mode, as a phone starts it, presses keys through the
 * canvas's keyPressed and reads the game's state. The MIDlet runs in MicroEmulator's own MIDlet
 * class loader (so that its packs load), so the game's classes are reached by reflection.
 */
public abstract class GameTest {
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, BACK = 1, SOFT_RIGHT = 4;

    protected Object midlet;
    protected Class<?> game;

    @Before
    public void startMidlet() throws Exception {
        org.microemu.app.Headless.main(new String[] { "CMIDlet" });
        midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        game = type("GameScreen");
    }

    @After
    public void stopMidlet() throws Exception {
        org.microemu.MIDletBridge.getMIDletAccess().destroyApp(true);
    }

    protected Class<?> type(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    protected Object get(String name) throws Exception {
        return field(game, name).get(null);
    }

    protected int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    protected void set(String name, Object value) throws Exception {
        field(game, name).set(null, value);
    }

    protected static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = game.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /** Presses a key as the phone does, then lets the game run a few frames. */
    protected void key(int code) throws Exception {
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(250);
    }

    protected void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    /** Waits until a field holds the value; fails after the time. */
    protected void waitFor(String name, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (num(name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " stays " + num(name) + ", expected " + value);
            }
            Thread.sleep(20);
        }
    }

    /** Start-up as a player sees it: loading, the sound prompt, the title, the main menu. */
    protected void toMainMenu() throws Exception {
        waitFor("gameMode", 8, 20000);
        key(FIRE);
        waitFor("gameMode", 20, 5000);
        key(FIRE);
        waitFor("gameMode", 2, 5000);
    }

    /** Starts the MIDlet again on the record store of the run before, as a phone keeps it. */
    protected void restartOnSameStore() throws Exception {
        org.microemu.RecordStoreManager store = org.microemu.MIDletBridge.getRecordStoreManager();
        startMidlet();
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
    }
}

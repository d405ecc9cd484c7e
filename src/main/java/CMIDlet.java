/*
 * MIDlet entry point that keeps a static reference to itself, creates one shared GameScreen on the
 * first startApp, starts the game on every startApp and flags it paused on pauseApp.
 */
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

    public static CMIDlet instance;
	public static GameScreen gameScreen = null;

    public CMIDlet() {
        instance = this;
    }

    public final void startApp() {
        if (gameScreen == null)
            gameScreen = new GameScreen();
        gameScreen.startGame();
    }

    public final void pauseApp() {
        if (gameScreen != null) {
            GameScreen.paused = true;
        }
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

}

/*
 * Ties the MIDlet lifecycle to a single GameManager: the first start builds and starts it, a start
 * after a pause resumes it, and destruction hides it and drops the reference.
 */
import javax.microedition.midlet.MIDlet;

public class NBAMidlet extends MIDlet {
	    public static GameManager engine = null;
	    public static boolean paused = false;

	    public final void startApp() {
	        if (!paused && engine == null) {
	            engine = new GameManager(this);
	            engine.startGame();
	       } else if (paused && engine != null) {
	            paused = false;
	            engine.onShow();
	        } else if (paused && engine == null) {
	            // Paused with no engine, the MIDlet destroys itself instead of building a new one.
	            destroyApp(true);
	        }
	    }

	    public final void pauseApp() {
	        paused = true;
	        if (engine != null) {
	        	engine.updateScreen();
	        }
	        GameManager.collectGarbage();
	        notifyPaused();
	    }

	    public final void destroyApp(boolean unconditional) {
	        if (engine != null) {
	        	engine.onHide();
	        }
	        engine = null;
	        GameManager.collectGarbage();
	        notifyDestroyed();
	    }
}

import java.io.File;

import javax.imageio.ImageIO;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the real MIDlet in MicroEmulator without a window, as a user would run it, and sends it
 * keys through the canvas. The game is all static, so each test class runs in its own JVM.
 */
public final class MidletHarness {

    public interface Condition {
	boolean ok();
    }

    /**
     * The screens start passed through, in order, one character each ('A' + screen).
     */
    public static StringBuffer trail = new StringBuffer();

    /**
     * Everything the game printed since start.
     */
    public static java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();

    private MidletHarness() {
    }

    public static void start() {
	start(new String[0]);
    }

    /**
     * Starts NBAMidlet (the memory record store unless extraArgs choose another) and returns once
     * the main menu is shown, passing the intro text with FIRE.
     */
    public static void start(String[] extraArgs) {
	launch(extraArgs);
	long end = System.currentTimeMillis() + 60000L;
	while (System.currentTimeMillis() < end) {
	    if (inMenu() && (trail.length() == 0 || trail.charAt(trail.length() - 1) != 'A' + screen()))
		trail.append((char) ('A' + screen()));
	    if (inMenu() && screen() == 3)
		return;
	    if (inMenu() && screen() == 1)
		key(-5);
	    frames(5);
	}
	throw new AssertionError("the main menu did not show; screen " + screen());
    }

    /**
     * Starts NBAMidlet in MicroEmulator and returns at once.
     */
    public static void launch(String[] extraArgs) {
	final String[] args = new String[extraArgs.length + 5];
	args[0] = "--appclassloader";
	args[1] = "system";
	args[2] = "--propertiesjad";
	args[3] = "src/main/jad/game.jad";
	System.arraycopy(extraArgs, 0, args, 4, extraArgs.length);
	args[args.length - 1] = "NBAMidlet";
	final java.io.PrintStream out = System.out;
	System.setOut(new java.io.PrintStream(out) {
	    public void write(byte[] b, int off, int len) {
		super.write(b, off, len);
		printed.write(b, off, len);
	    }
	});
	Thread thread = new Thread(new Runnable() {
	    public void run() {
		Headless.main(args);
	    }
	});
	thread.setDaemon(true);
	thread.start();
    }

    public static boolean inMenu() {
	return GameManager.screen != null && NBAMidlet.engine != null
	    && NBAMidlet.engine.state == 2 && GameCanvas.currentScreen != null
	    && GameCanvas.currentScreen == GameCanvas.menuScreen;
    }

    /**
     * The match screen is shown and built, with no loading overlay.
     */
    public static boolean inMatch() {
	return NBAMidlet.engine.state == 3 && GameCanvas.currentScreen == GameCanvas.gameScreen
	    && !GameCanvas.loadingVisible && !GameCanvas.creatingGame;
    }

    /**
     * Moves the cursor down to the row with the given string code and selects it with the left
     * soft key.
     */
    public static void choose(int code) {
	for (int i = 0; i < 10 && GameView.currentRow[GameView.selectedIndex] != code; i++)
	    key(-2);
	if (GameView.currentRow[GameView.selectedIndex] != code)
	    throw new AssertionError("no row " + code + " on screen " + screen());
	key(-6);
    }

    public static int screen() {
	return GameView.screenState;
    }

    public static void press(int code) {
	GameCanvas.getInstance().keyPressed(code);
	frames(2);
    }

    public static void release(int code) {
	GameCanvas.getInstance().keyReleased(code);
	frames(2);
    }

    public static void key(int code) {
	press(code);
	release(code);
    }

    public static boolean waitFor(Condition condition, long ms) {
	long end = System.currentTimeMillis() + ms;
	while (!condition.ok()) {
	    if (System.currentTimeMillis() > end)
		return false;
	    frames(1);
	}
	return true;
    }

    public static void frames(int n) {
	try {
	    Thread.sleep(40L * n);
	} catch (InterruptedException ex) {
	}
    }

    private static MutableImage display() {
	return ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
    }

    /**
     * The screen as MicroEmulator shows it, as ARGB pixels row by row (width() wide).
     */
    public static int[] pixels() {
	return display().getData();
    }

    public static int width() {
	return display().getWidth();
    }

    /**
     * Writes the screen to a PNG file, for looking at a failed run.
     */
    public static void save(String path) throws Exception {
	ImageIO.write((java.awt.image.BufferedImage) ((J2SEMutableImage) display()).getImage(), "png",
		      new File(path));
    }
}

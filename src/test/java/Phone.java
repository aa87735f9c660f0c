import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: hosts VinnieJones in MicroEmulator's windowless host (Headless), once per JVM, and
 * presses the phone's keys through the canvas's own key handling.
 */
public class Phone {
    /**
     * Negative key codes for the soft keys and centre select, as the canvas receives them.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, CENTRE = -5;
    private static boolean started;

    /** Starts the MIDlet the way the phone does, with any further host arguments, and waits for the main menu. */
    static synchronized void start(String... hostArgs) {
        // Only the first call starts the host; later calls, and their arguments, change nothing.
        if (!started) {
            started = true;
            String[] args = new String[3 + hostArgs.length];
            args[0] = "--appclassloader";
            // The system class loader puts the MIDlet's classes in the tests' own loader, so the
            // statics the tests read are the game's.
            args[1] = "system";
            args[2] = "VinnieJones";
            System.arraycopy(hostArgs, 0, args, 3, hostArgs.length);
            Headless.main(args);
            waitForScreen(GreyhoundCanvas.SCREEN_MAINMENU, 30000);
        }
    }

    /** Waits until the loop has taken up screen state s: the frame after enqueueByte(s) ended. */
    static void waitForScreen(byte s, long millis) {
        // screenState is set when a screen is queued; currentByte confirms the loop has taken it
        // up.
        waitFor(() -> GreyhoundCanvas.screenState == s && GameLoop.currentByte == s, millis);
    }

    /** Test set-up: back to the main menu, its first choice active. */
    static void mainMenu() {
        start();
        // Clears what earlier tests leave behind: a stopped loop, a stake, and a preselected menu
        // choice.
        GameLoop.stopped = false;
        GreyhoundCanvas.cash2 = 0;
        GreyhoundCanvas.menuPreselect = 0;
        GameLoop.instance.enqueueByte(GreyhoundCanvas.SCREEN_MAINMENU);
        waitForScreen(GreyhoundCanvas.SCREEN_MAINMENU, 5000);
        // Keys wait while a win screen is still showing.
        waitFor(() -> GreyhoundCanvas.preTransition == 0, 10000);
    }

    /** Test set-up: the main menu, then START GAME by its key. */
    static void newGame() {
        mainMenu();
        press('5');
        waitForScreen(GreyhoundCanvas.SCREEN_RACING, 5000);
    }

    /** Presses each key of a string of key characters in turn. */
    static void keys(String keys) {
        for (char k : keys.toCharArray())
            press(k);
    }

    /** One press and release of a key code, as the phone delivers it. */
    static void press(int keyCode) {
        // Calls the current canvas's own key handlers, the way the phone delivers a key.
        BaseCanvas.current.keyPressed(keyCode);
        BaseCanvas.current.keyReleased(keyCode);
        // Gives the loop time to act on the key before the caller checks state or presses again.
        sleep(60);
    }

    static void press(char key) {
        // The characters '0' to '9', '*' and '#' are their own key codes.
        press((int) key);
    }

    /** The screen's colour at x, y, as the game last painted it. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        BaseCanvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        // Polls every 20 ms. A timeout throws AssertionError so it fails like an assertion;
        // otherwise this always returns true.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            sleep(20);
        }
        return true;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}

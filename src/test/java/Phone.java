import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: runs MidletGenerico in MicroEmulator headless, as the phone starts it, and sends
 * keys through the emulator's event queue, so that they take turns with paint.
 */
final class Phone {

    static final int SELECT = -6;
    static final int BACK = -7;

    /** What the MIDlet writes to standard output (the vibra stand-in's lines), kept for the tests. */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(console, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                synchronized (printed) {
                    printed.write(b, off, len);
                }
            }
        });
    }

    static PuzzleCanvas canvas;

    private Phone() {
    }

    /** A new phone: a fresh emulator with empty record stores. */
    static PuzzleCanvas start() throws Exception {
        newVirtualMachine();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MidletGenerico",
            "--propertiesjad", System.getProperty("midlet.attributes")});
        return started();
    }

    /** Ends the MIDlet and starts it again on the same phone, whose record stores stay. */
    static PuzzleCanvas restart() throws Exception {
        canvas.midlet.notifyDestroyed();
        newVirtualMachine();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started();
    }

    /** From a fresh start: any key opens the language screen, whose select saves and opens the menu. */
    static PuzzleCanvas toMenu() throws Exception {
        PuzzleCanvas c = start();
        press(SELECT);
        waitFor("language screen", () -> c.screenState == 5);
        press(SELECT);
        waitFor("menu", () -> c.screenState == 1 && !c.initPending);
        return c;
    }

    /** On the menu: moves down to an item, selects it, and waits until its screen has painted. */
    static void open(int downs, final int screen) throws Exception {
        press(Canvas.DOWN, downs);
        press(SELECT);
        waitFor("screen " + screen, () -> canvas.screenState == screen);
        frames(2);
    }

    /** On SET ALARM: opens the chosen time list, moves down through it, and closes it. */
    static void pick(int downs) throws Exception {
        press(SELECT);
        waitFor("a list", () -> canvas.editingHour || canvas.editingMinute);
        press(Canvas.DOWN, downs);
        press(SELECT);
        waitFor("the list closed", () -> !canvas.editingHour && !canvas.editingMinute);
    }

    /** The key code that the canvas gives for a game action, such as Canvas.UP or Canvas.FIRE. */
    static int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        frames(3);
    }

    static void pressDown(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        frames(3);
    }

    static void release(int keyCode) throws Exception {
        display().keyReleased(keyCode);
        frames(3);
    }

    static void press(int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key(gameAction));
        }
    }

    /** Waits until the canvas has painted n more frames, or its MIDlet has ended. */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            final short tick = canvas.tick;
            waitFor("a frame", () -> canvas.tick != tick || MIDletBridge.getCurrentMIDlet() != canvas.midlet);
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 10000L);
    }

    static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5L);
        }
    }

    /** Sets the saved alarm to now, shifted by the given hours and minutes, away from a minute's end. */
    static void alarmAt(int hours, int minutes) throws Exception {
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.SECOND) >= 55) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            now = Calendar.getInstance();
        }
        SaveStore.savedTexts[0] = twoDigits((now.get(Calendar.HOUR_OF_DAY) + hours) % 24);
        SaveStore.savedTexts[1] = twoDigits((now.get(Calendar.MINUTE) + minutes) % 60);
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : Integer.toString(n);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A phone starts each MIDlet in a new virtual machine, with the classes' static values as declared. */
    private static void newVirtualMachine() {
        synchronized (printed) {
            printed.reset();
        }
        Localization.languageIndex = 0;
        SaveStore.savedTexts = new String[] {"__", "__"};
        SaveStore.savedBytes = new byte[] {0, 0, 1};
    }

    private static PuzzleCanvas started() throws Exception {
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof MidletGenerico
            && ((MidletGenerico) MIDletBridge.getCurrentMIDlet()).miniJuego != canvas
            && ((MidletGenerico) MIDletBridge.getCurrentMIDlet()).miniJuego != null);
        canvas = ((MidletGenerico) MIDletBridge.getCurrentMIDlet()).miniJuego;
        waitFor("the intro's first paint", () -> !canvas.initPending);
        return canvas;
    }
}

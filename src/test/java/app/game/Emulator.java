/*
 * Boots MicroEmulator's headless device once per JVM and lets tests start a MIDlet as the phone
 * would. start must come before each new MIDlet so that the MIDlet gets a fresh thread context.
 * startApp then polls the display until the MIDlet's Displayable appears.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MIDP code inside the test JVM: MicroEmulator's headless device (240x320, no window),
 * record stores kept in memory, MMAPI players without a sound device.
 */
public final class Emulator {

    private static boolean started;

    private Emulator() {
    }

    /**
     * Starts the emulator once per JVM, then clears this thread's MIDlet context so that the
     * next MIDlet made on this thread gets its own context and Display. Call it before each
     * new MIDlet.
     */
    public static synchronized void start() {
        if (!started) {
            // Set before the emulator boots so that AWT never tries to open a window.
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--resizableDevice", "240", "320"});
            started = true;
        }
        MIDletBridge.setThreadMIDletContext(null);
    }

    /**
     * Calls the MIDlet's startApp as the phone would and waits up to two seconds for the
     * Displayable it sets, since Display.setCurrent is carried out on the event thread.
     */
    public static void startApp(MIDlet midlet) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Display display = Display.getDisplay(midlet);
        // 200 polls of 10 ms give the two-second limit. On timeout the loop returns without an
        // error, and getCurrent stays null for the caller to find.
        for (int i = 0; i < 200 && display.getCurrent() == null; i++) {
            Thread.sleep(10);
        }
    }
}

/*
 * Shows one UndergroundCanvas on the display and keeps the running MIDlet in a static field so
 * that quitApp can end it from anywhere. The constructor must have run before quitApp, since
 * quitApp goes through instance.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The application: it shows one UndergroundCanvas, which runs the game on its own thread.
 */
public class GameMIDlet extends MIDlet {

    /** The running MIDlet; the canvas reaches getAppProperty and platformRequest through it. */
    public static GameMIDlet instance;

    UndergroundCanvas canvas;

    public GameMIDlet() {
        instance = this;
    }

    /**
     * The canvas is made once; a resume after pauseApp shows the same one again.
     */
    protected void startApp() {
        if (canvas == null)
            canvas = new UndergroundCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the application; the game loop calls this when it stops. */
    public static void quitApp() {
        instance.destroyApp(true);
        // notifyDestroyed tells the platform the MIDlet has ended. destroyApp here holds no
        // cleanup.
        instance.notifyDestroyed();
    }
}

/*
 * Builds a GameMIDlet and UndergroundCanvas under the emulator and exposes the engine, so tests
 * can set its fields directly and press keys. In offline mode the canvas loop is stopped, and each
 * frame() calls engine.tick and then paints to a 240x320 off-screen image, so the test's own
 * thread drives every update. menu, newGame, atBase and use are layered setups, each starting from
 * the state the previous one leaves. settle ends most of them by stepping frames until
 * transitionPhase is back to 0. Record stores live in the emulator's memory across tests until
 * clearStores deletes them.
 */
package game;

import static org.junit.Assert.assertEquals;

import app.game.Emulator;
import app.game.GameState;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Starts the game as the phone does and lets a test press keys and step frames. start() shows
 * the real canvas with its own loop; offline() ends that loop so frame() alone drives the
 * engine as run() does: tick, then paint.
 */
public final class Phone {

    public final UndergroundCanvas canvas;
    public final GameState engine;
    /** The off-screen image every frame is painted on, as the canvas paints on one screen. */
    private final Graphics screen = Image.createImage(240, 320).getGraphics();

    private Phone(UndergroundCanvas canvas) {
        this.canvas = canvas;
        this.engine = canvas.engine;
    }

    public static Phone start() throws Exception {
        Emulator.start();
        GameMIDlet midlet = new GameMIDlet();
        Emulator.startApp(midlet);
        // The cast holds because startApp shows the UndergroundCanvas that GameMIDlet creates.
        return new Phone((UndergroundCanvas) Display.getDisplay(midlet).getCurrent());
    }

    /**
     * Makes the canvas without showing it and ends its loop at once, so frames run only when the
     * test calls frame(); the engine starts on its first screen.
     */
    public static Phone offline() throws Exception {
        Emulator.start();
        UndergroundCanvas canvas = new UndergroundCanvas(new GameMIDlet());
        // The 300 ms sleep gives the canvas thread time to see the stop before the test starts
        // calling frame itself. Otherwise both would tick the engine.
        canvas.stop();
        Thread.sleep(300);
        return new Phone(canvas);
    }

    /**
     * Runs the start-up offline with sound on (which opens the record store) and stops on the
     * main menu.
     */
    public static Phone menu() throws Exception {
        Phone p = offline();
        p.frames(40);
        // The left soft key answers the sound question with sound on.
        p.press(-6);
        // The start-up then jumps to screen 1 with its timer reset. 80 frames carry it to the
        // menu, where OK moves on.
        p.engine.audioConfigured = false;
        p.engine.levelId = 1;
        p.engine.stateTicks = 0;
        p.frames(80);
        p.press(-5);
        p.settle();
        return p;
    }

    /**
     * From the main menu, starts a new game (OK on "yes" when the restart question asks, as it
     * does once a save exists) and leaves its intro pages into play in the start room.
     */
    public void newGame() {
        open(0);
        // Screen 13 is the restart question, which appears only when a save exists. OK alone picks
        // yes there.
        if (engine.levelId == 13) {
            press(-5);
            settle();
        }
        assertEquals("the intro pages follow a new game", 3, engine.levelId);
        // The right soft key leaves the intro pages, and 30 frames bring play to screen 5.
        press(-7);
        frames(30);
        assertEquals(5, engine.levelId);
    }

    /** Pauses play and takes the pause menu's last entry, which saves and goes to the title. */
    public void toTitle() {
        press(-6);
        // Up from the pause menu's first entry wraps to its last.
        press(-1);
        press(-5);
        settle();
        assertEquals("the pause menu's last entry goes to the title", 15, engine.levelId);
    }

    /** Chooses main-menu entry i (an index into commandBytes) and waits for the screen it opens. */
    public void open(int i) {
        // Setting menuCursor directly skips the up and down presses, so i must be a valid entry.
        engine.menuCursor = (byte) i;
        press(-5);
        settle();
    }

    /**
     * Runs the start-up to the menu, starts a new game and leaves its intro pages, then changes room to the base (room 60)
     * the way the engine's room change does, and waits out the wipe.
     */
    public static Phone atBase() throws Exception {
        Phone p = menu();
        p.newGame();
        // nextState 5, levelId 19 and a reset stateTicks run the room-change screen and then
        // return to play. placeHeroAtBase has already put the hero in room 60.
        p.engine.nextState = 5;
        p.engine.placeHeroAtBase();
        p.engine.levelId = 19;
        p.engine.stateTicks = 0;
        p.frames(10);
        p.settle();
        return p;
    }

    /** Stands the hero on the base hotspot at x and presses OK there, then waits out the wipe. */
    public void use(int x) {
        engine.player.x = x;
        // y 250 is the lane of the base's hotspots. Two frames run before OK so that the engine's
        // update sees the new position first.
        engine.player.y = 250;
        frames(2);
        press(-5);
        settle();
    }

    /** Steps frames until the screen-change wipe is over. */
    public void settle() {
        // Stops after at most 100 frames, so a wipe that never ends cannot hang the test. Callers
        // check the screen afterwards.
        for (int i = 0; i < 100 && engine.transitionPhase != 0; i++) {
            frame();
        }
    }

    /** Deletes the game's record stores, which stay in memory for the whole test run. */
    public static void clearStores() {
        String[] names = {"UFO", "UFODX"};
        for (int i = 0; i < names.length; i++) {
            try {
                // deleteRecordStore throws when the store does not exist, so a missing store is
                // ignored here.
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
                // not there
            }
        }
    }

    /** One pass of the canvas loop without its sleeps: update, then paint on an off-screen image. */
    public void frame() {
        engine.tick();
        canvas.paint(screen);
    }

    /** Holds a phone key for some frames, then releases it. */
    public void hold(int keyCode, int frames) {
        canvas.keyPressed(keyCode);
        frames(frames);
        canvas.keyReleased(keyCode);
        // The extra frame after the release lets the engine handle the key-up before the next
        // input.
        frame();
    }

    /** Walks the hero with a direction key until the room changes, then lets the wipe end. */
    public void walkThroughDoor(int keyCode) {
        int room = engine.currentRoom;
        // Gives up after 40 holds of four frames each, 160 frames in all. The 20 frames after the
        // loop let the wipe finish.
        for (int i = 0; i < 40 && engine.currentRoom == room; i++) {
            hold(keyCode, 4);
        }
        frames(20);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Presses and releases a phone key code, as the canvas hands it on, with one frame between. */
    public void press(int keyCode) {
        canvas.keyPressed(keyCode);
        // The frame between press and release makes sure the engine's tick sees the key held at
        // least once.
        frame();
        canvas.keyReleased(keyCode);
        frame();
    }

    /** Waits while the canvas's own loop runs, until the engine shows screen state or time runs out. */
    public boolean waitForState(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Meant for start(), where the canvas loop runs; this thread only sleeps and reads
        // levelId.
        while (engine.levelId != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return engine.levelId == state;
    }
}

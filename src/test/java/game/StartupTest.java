/*
 * Runs the real start-up on the game's own timing, so it polls engine flags with Thread.sleep and
 * time limits instead of stepping frames. Each key is held for 200 ms between keyPressed and
 * keyReleased. It goes through logo, sound choice, loading and title to the menu, then checks
 * moving right and left on the menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up as a player sees it: logo, sound choice, intro, loading, title and the main menu. */
public class StartupTest {

    @Test
    public void logoSoundIntroLoadingTitleThenMenu() throws Exception {
        Phone phone = Phone.start();
        // Waits at most 10 seconds for the logo's question, shown by blockedTop.
        long end = System.currentTimeMillis() + 10000;
        while (!phone.engine.blockedTop && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("the logo asks for the sound choice", phone.engine.blockedTop);
        // -6, the left soft key, chooses sound on.
        phone.canvas.keyPressed(-6);
        Thread.sleep(200);
        phone.canvas.keyReleased(-6);
        assertTrue("sound on, the intro plays", phone.engine.audioConfigured && phone.engine.musicEnabled);
        assertTrue("loading follows the intro", phone.waitForState(1, 20000));
        assertTrue("the title follows loading", phone.waitForState(15, 20000));
        // Image slot 36 is taken as the last sheet of the loading list.
        assertTrue("every sheet of the loading list is loaded", phone.canvas.images[36] != null);

        // OK is pressed only once the wipe into the title has ended.
        while (phone.engine.transitionPhase != 0) {
            Thread.sleep(20);
        }
        phone.canvas.keyPressed(-5);
        Thread.sleep(200);
        phone.canvas.keyReleased(-5);
        assertTrue("OK on the title opens the menu", phone.waitForState(2, 5000));
        while (phone.engine.transitionPhase != 0) {
            Thread.sleep(20);
        }
        // The cursor is read rather than assumed, since it starts on continue (1) when a save
        // exists.
        int entry = phone.engine.menuCursor;
        phone.canvas.keyPressed(-4);
        Thread.sleep(200);
        phone.canvas.keyReleased(-4);
        assertEquals("right moves to the next entry", entry + 1, phone.engine.menuCursor);
        phone.canvas.keyPressed(-3);
        Thread.sleep(200);
        phone.canvas.keyReleased(-3);
        assertEquals("left moves back", entry, phone.engine.menuCursor);
    }
}

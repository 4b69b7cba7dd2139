/*
 * Tests the slot machine behind the door at x 315 of room 61, reached through ShopsTest's play and
 * enterDoor with a chosen amount of money. The engine's random is seeded with 7, so every run
 * gives the same spins. spin pulls the lever, runs frames until spinning clears and returns the
 * change in score, which must equal PAYS[slotResult] times the bet. The last test puts the engine
 * on the task board and ticks it directly to show that the reels and money stay still there.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The slot machine behind event door 24 of room 61 (screen 24), driven by keys. */
public class SlotMachineTest {

    /** Money change per outcome in units of the bet: wins 1 to 3, losses 4 and 5. */
    private static final int[] PAYS = {0, 2, 3, 5, -1, -2};

    private static Phone slot(int money) throws Exception {
        Phone p = ShopsTest.play();
        p.engine.score = money;
        // The fixed seed makes the outcomes repeat, and the 20-spin loop relies on it to give both
        // a win and a loss.
        p.engine.random = new Random(7);
        ShopsTest.enterDoor(p, 315);
        assertEquals(24, p.engine.levelId);
        return p;
    }

    /** Pulls the lever (option 0 of the lower row), runs until the reels stop; returns the money change. */
    private static int spin(Phone p) {
        int money = p.engine.score;
        p.press(-5);
        assertTrue("the reels spin", p.engine.spinning);
        // At most 400 frames, so a reel that never stops fails the assertion below instead of
        // hanging the test.
        for (int i = 0; i < 400 && p.engine.spinning; i++) {
            p.frame();
        }
        assertFalse("the reels stop", p.engine.spinning);
        // All three reels are expected to rest at 133 in reelState[3] once they stop.
        assertArrayEquals("on their rows", new int[] {133, 133, 133}, p.engine.reelState[3]);
        return p.engine.score - money;
    }

    @Test
    public void betSpinsAndPaysByTheRules() throws Exception {
        Phone p = slot(20000);
        p.press(-4);
        assertEquals("right picks the 1000 bet", 1, p.engine.betIndex);
        // OK confirms the chosen bet before any spin.
        p.press(-5);
        boolean won = false;
        boolean lost = false;
        for (int k = 0; k < 20 && !(won && lost); k++) {
            int change = spin(p);
            assertEquals(PAYS[p.engine.slotResult] * 1000, change);
            won |= change > 0;
            lost |= change < 0;
        }
        assertTrue("a win and a loss", won && lost);
    }

    @Test
    public void takesNoBetWithoutMoneyAndSpinsFromRestAfter() throws Exception {
        Phone p = slot(100);
        p.press(-5);
        p.press(-5);
        assertFalse(p.engine.spinning);
        ShopsTest.settle(p);
        assertEquals("the machine sends the hero away", 5, p.engine.levelId);
        assertEquals(100, p.engine.score);
        p.engine.score = 1000;
        ShopsTest.enterDoor(p, 315);
        p.press(-5);
        int change = spin(p);
        assertEquals(PAYS[p.engine.slotResult] * 200, change);
    }

    @Test
    public void showsItsRulesOnRequest() throws Exception {
        Phone p = slot(500);
        p.press(-5);
        // Left from option 0 reaches option 2, so the lower row wraps around.
        p.press(-3);
        p.press(-5);
        assertTrue("option 2 opens the rules", p.engine.rulesOpen);
        p.press(-2);
        // A single press of down moves rulesScroll by -35.
        assertEquals("down scrolls them", -35, p.engine.rulesScroll);
        p.press(-7);
        assertFalse(p.engine.rulesOpen);
        assertEquals(24, p.engine.levelId);
    }

    @Test
    public void taskBoardLeavesTheReelsAlone() throws Exception {
        Phone p = ShopsTest.play();
        // Sets the task board's level id directly and calls tick() directly, without frames or any
        // keys.
        p.engine.levelId = 20;
        for (int i = 0; i < 300; i++) {
            p.engine.tick();
        }
        assertArrayEquals(new int[] {0, 0, 0}, p.engine.reelState[5]);
        assertEquals(500, p.engine.score);
    }
}

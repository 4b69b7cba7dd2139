/*
 * Checks each main-menu entry by setting the cursor with Phone.open and reading levelId, then goes
 * back to screen 2 with the right soft key (-7). Record stores are cleared after every test, so a
 * save made in one test never reaches the next. The first test also clears them up front and
 * starts the menu twice, so that the second start finds the save the first one made.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The main menu's commands, chosen with OK as a player does: entries 0 new, 1 continue, 2 quit,
 * 3 volume, 4 help, 5 about, 6 more games. Continue is covered by SaveTest.
 */
public class MenuTest {

    @After
    public void tearDown() {
        Phone.clearStores();
    }

    @Test
    public void newGameWithASaveAsksFirstThenStartsOver() throws Exception {
        Phone.clearStores();
        Phone.menu();
        Phone p = Phone.menu();
        assertTrue("the second start finds the save", p.engine.hasSave);
        p.open(0);
        assertEquals("the restart confirmation", 13, p.engine.levelId);
        p.press(-4);
        p.press(-5);
        p.settle();
        assertEquals("OK on \"no\" goes back to the menu", 2, p.engine.levelId);
        // A high score set before the restart shows that a new game resets the money to 500.
        p.engine.score = 9999;
        p.open(0);
        p.press(-4);
        p.press(-5);
        p.settle();
        assertEquals("OK on \"yes\" opens the first pages", 3, p.engine.levelId);
        assertEquals("with the starting money", 500, p.engine.score);
    }

    @Test
    public void quitStopsTheGame() throws Exception {
        Phone p = Phone.menu();
        // stopped is cleared first so that only the quit entry can have set it.
        p.canvas.stopped = false;
        p.open(2);
        assertTrue(p.canvas.stopped);
    }

    @Test
    public void volumeScreenReturnsWithBack() throws Exception {
        Phone p = Phone.menu();
        p.open(3);
        assertEquals(17, p.engine.levelId);
        p.press(-4);
        assertEquals(5, p.engine.volume);
        p.press(-7);
        p.settle();
        assertEquals(2, p.engine.levelId);
    }

    @Test
    public void helpPagesTurnBothWaysAndWrap() throws Exception {
        Phone p = Phone.menu();
        p.open(4);
        assertEquals(23, p.engine.levelId);
        p.press(-4);
        assertEquals(1, p.engine.helpPage);
        p.press(-3);
        p.press(-3);
        // From page 1, two left presses go to page 0 and then wrap to page 3, the last.
        assertEquals("left from the first page shows the last", 3, p.engine.helpPage);
        p.press(-7);
        p.settle();
        assertEquals(2, p.engine.levelId);
    }

    @Test
    public void aboutReturnsWithBack() throws Exception {
        Phone p = Phone.menu();
        p.open(5);
        assertEquals(16, p.engine.levelId);
        p.press(-7);
        assertEquals(2, p.engine.levelId);
    }

    @Test
    public void moreGamesBackOrOpenThePageAndQuit() throws Exception {
        Phone p = Phone.menu();
        p.open(6);
        assertEquals(36, p.engine.levelId);
        p.press(-7);
        p.settle();
        assertEquals("back on the prompt returns to the menu", 2, p.engine.levelId);
        p.open(6);
        p.press(-5);
        assertFalse("OK on the prompt shows the page", p.engine.sharePrompt);
        // Cleared again so that the assertion sees only the stop caused by OK on the page.
        p.canvas.stopped = false;
        p.press(-5);
        assertTrue("OK on the page opens Spec_Url and ends the game", p.canvas.stopped);
    }
}

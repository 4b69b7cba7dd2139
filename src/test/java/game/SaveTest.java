/*
 * Tests the save kept in record store "UFO" by starting the game at its menu through the Phone
 * helper and pressing menu entries as a player does. Clearing every store before and after each
 * test makes each test's first start a first run. That first start writes the store, so a later
 * start finds a save and continue resumes it. Progress is compared as one joined string, and the
 * defeat test reads record 1 directly as raw ints.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.GameData;
import app.game.GameState;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The save in record store "UFO": the first run, saving, continuing, and defeat's save. */
public class SaveTest {

    /**
     * This runs both before and after each test, because a "UFO" store left over from another test
     * would make the first-run test find a save.
     */
    @Before
    @After
    public void clear() {
        Phone.clearStores();
    }

    /** A second start finds the store the first one made, so continue plays. */
    private static Phone play() throws Exception {
        // The first start is thrown away; it only has to create the store that the second start
        // then reads.
        Phone.menu();
        Phone p = Phone.menu();
        p.open(1);
        // Level 5 is play; without a save, continue stays on the menu at level 2, as the first
        // test checks.
        assertEquals("continue plays", 5, p.engine.levelId);
        return p;
    }

    /**
     * Joins the saved fields into one string so that a single assertEquals reports every wrong
     * field at once; the arrays print through Arrays.toString, for example "[0, 0, 2]".
     */
    private static String progress(GameState e) {
        return e.score + " " + e.charges0 + " " + e.charges1 + " " + e.charges2 + " " + e.distance + " "
                + e.player.hp + " " + e.player.x + " " + e.player.kind + " " + e.player.subWeapon + " "
                + e.currentRoom + " " + e.currentTask + " " + e.difficulty + " " + e.taskTier
                + Arrays.toString(e.statLevels) + Arrays.toString(e.counters) + Arrays.toString(e.equipment);
    }

    @Test
    public void firstRunHasNoSaveToContinue() throws Exception {
        Phone p = Phone.menu();
        assertFalse(p.engine.hasSave);
        assertEquals("the cursor starts on new game", 0, p.engine.menuCursor);
        p.open(1);
        assertEquals("continue starts nothing", 2, p.engine.levelId);
        // A first run already writes one record, which is why the second start in play() sees a
        // save.
        assertEquals("the store holds one record", 1, RecordStore.openRecordStore("UFO", false).getNumRecords());
    }

    @Test
    public void returnToTitleSavesAndContinueRestoresIt() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        // The values are distinct and away from their defaults, so a field that is saved or
        // restored into the wrong slot shows up in the string.
        e.score = 1234;
        e.charges0 = 3;
        e.charges1 = 5;
        e.charges2 = 7;
        e.distance = 9;
        e.player.hp = 77;
        e.player.x = 150;
        e.player.kind = 6;
        e.player.subWeapon = 1;
        e.taskTier = 2;
        e.statLevels[4] = 2;
        e.counters[3] = 2;
        e.equipment[2] = 1;
        String saved = progress(e);
        p.toTitle();

        Phone again = Phone.menu();
        assertEquals("the cursor starts on continue", 1, again.engine.menuCursor);
        again.open(1);
        assertEquals(saved, progress(again.engine));
    }

    /** A fresh start holds room 61 until the save is read, so continue must head for the saved base. */
    @Test
    public void continueAfterARestartDrawsTheBaseItSavedIn() throws Exception {
        // Leaves the game from the base, which is saved as room 60; a new Phone then starts from
        // the store alone.
        Phone.atBase().toTitle();
        Phone p = Phone.menu();
        p.open(1);
        // Twenty frames let the continue finish loading before the room and area are read.
        p.frames(20);
        assertEquals("continue plays", 5, p.engine.levelId);
        assertEquals(60, p.engine.currentRoom);
        // The test treats each roomRanges entry as a first and last room, both inclusive.
        int[] area = GameData.roomRanges[p.engine.currentResource];
        assertTrue("the loaded area holds room 60", area[0] <= 60 && 60 <= area[1]);
    }

    @Test
    public void defeatTakesATenthOfTheMoneyAndSavesTheRefill() throws Exception {
        Phone p = play();
        p.engine.score = 1000;
        p.engine.player.hp = 0;
        // The cap of 200 frames ends the wait if the defeat screen (10) never comes.
        for (int i = 0; i < 200 && p.engine.levelId != 10; i++) {
            p.frame();
        }
        p.settle();
        assertEquals("defeat", 10, p.engine.levelId);
        // Back (-7) on the defeat screen takes a tenth of the money, so 1000 becomes 900.
        p.press(-7);
        assertEquals(900, p.engine.score);
        assertEquals("back to play", 19, p.engine.backState);
        // The first int of record 1 must be the refilled hp, so the save is written after the
        // refill.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("UFO", false).getRecord(1)));
        assertEquals("the record holds the refilled hp", p.engine.player.maxHp, in.readInt());
    }
}

/*
 * Drives the shops and the upgrade screen with key codes (-5 OK, -2 down, -7 back) and checks
 * money, health, levels and messages against the GameData price and cost tables. play() continues
 * a first run's save to stand in room 61 with 500 money and beats the room's enemies so its doors
 * open. enterDoor walks to a door's x and presses up, and settle waits out the wipe.
 * SlotMachineTest reuses play, enterDoor and settle.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.GameData;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The shops behind the event doors of room 61 (food 21, weapons 25, helpers 26) and the upgrade
 * screen (27, key 1 in play), driven by keys as a player does.
 */
public class ShopsTest {

    /**
     * Continues the save a first run made: play in room 61 with 500 money, its enemies beaten
     * (rooms from 61 on shut their doors while enemies fight there).
     */
    static Phone play() throws Exception {
        // play() clears the stores itself because SlotMachineTest calls it and has no @Before of
        // its own.
        Phone.clearStores();
        Phone.menu();
        Phone p = Phone.menu();
        p.open(1);
        for (int i = 0; i < p.engine.enemies2.length; i++) {
            p.engine.enemies2[i].active = false;
        }
        // Thirty frames give the game time to see that no enemy is left before any door is tried.
        p.frames(30);
        return p;
    }

    /** Walks the hero along the lane to x, then up into the door there, and waits out the wipe. */
    static void enterDoor(Phone p, int x) {
        // The key is right (-4) when the door lies to the right and left (-3) otherwise.
        int key = p.engine.player.x < x ? -4 : -3;
        p.canvas.keyPressed(key);
        // Keeps walking while the hero is still on the starting side: going right it stops once x
        // reaches the target, and going left once x falls below it; in any case it stops after 200
        // frames.
        for (int i = 0; i < 200 && (key == -4) == (p.engine.player.x < x); i++) {
            p.frame();
        }
        p.canvas.keyReleased(key);
        // Presses up (-1) until the screen leaves play (5), at most five times.
        for (int i = 0; i < 5 && p.engine.levelId == 5; i++) {
            p.press(-1);
        }
        settle(p);
    }

    static void settle(Phone p) {
        // Waits at most 100 frames for transitionPhase to return to 0, then runs one more frame
        // after the wipe.
        for (int i = 0; i < 100 && p.engine.transitionPhase != 0; i++) {
            p.frame();
        }
        p.frame();
    }

    /** Moves a shop list one row down and lets its window slide. */
    static void down(Phone p) {
        p.press(-2);
        p.frames(5);
    }

    static Phone upgrades() throws Exception {
        Phone p = play();
        // 49 is the key code of key 1, which opens the upgrade screen (27) from play.
        p.press(49);
        settle(p);
        assertEquals(27, p.engine.levelId);
        return p;
    }

    @Test
    public void foodShopSellsHealthForMoney() throws Exception {
        Phone p = play();
        enterDoor(p, 255);
        assertEquals(21, p.engine.levelId);
        // Health starts at 20 so that the full 30 restored shows, 20 + 30 = 50, below any cap.
        p.engine.player.hp = 20;
        // The first OK picks row 0 and the second buys it, taking 30 of the 500: 500 - 30 = 470.
        p.press(-5);
        p.press(-5);
        assertEquals("row 0 costs 30", 470, p.engine.score);
        assertEquals("and restores 30", 50, p.engine.player.hp);
    }

    @Test
    public void weaponShopSellsWeaponsAndAmmunition() throws Exception {
        Phone p = play();
        // 1000 is enough money for two purchases in a row.
        p.engine.score = 1000;
        enterDoor(p, 375);
        assertEquals(25, p.engine.levelId);
        p.press(-5);
        p.press(-5);
        assertEquals("row 0, item 1, is weapon 3", 3, p.engine.player.kind);
        // Emptying the pistol first makes its refill to maxCharges0 visible.
        p.engine.charges0 = 0;
        for (int i = 0; i < 4; i++) {
            down(p);
        }
        p.press(-5);
        assertEquals("row 4, item 6, fills the pistol", p.engine.maxCharges0, p.engine.charges0);
        // Row 0 is item 1 and row 4 is item 6, so both prices are taken from table row 1 at those
        // item indexes.
        assertEquals(1000 - GameData.prices[1][1] - GameData.prices[1][6], p.engine.score);
    }

    @Test
    public void helperShopHiresOnceThenLeaves() throws Exception {
        Phone p = play();
        p.engine.score = 1000;
        enterDoor(p, 435);
        assertEquals(26, p.engine.levelId);
        p.press(-5);
        // Health is lowered between the two OK presses, so the full restore on hiring can be seen.
        p.engine.player.hp = 5;
        p.press(-5);
        assertEquals(1000 - GameData.prices[2][0], p.engine.score);
        assertTrue("helper 0 is with the hero", p.engine.activeItems[0] >= 0);
        assertEquals("and restores all health", p.engine.player.maxHp, p.engine.player.hp);
        p.press(-5);
        settle(p);
        assertEquals("the next OK leaves", 5, p.engine.levelId);
    }

    @Test
    public void shopRefusesWithoutMoney() throws Exception {
        Phone p = play();
        // 10 money is below row 0's price of 30.
        p.engine.score = 10;
        enterDoor(p, 255);
        p.press(-5);
        p.press(-5);
        // subState 2 is the message that the money is short, and subState 1 is the list.
        assertEquals("the shop says the money is short", 2, p.engine.subState);
        assertEquals(10, p.engine.score);
        p.press(-5);
        assertEquals("OK goes back to the list", 1, p.engine.subState);
    }

    @Test
    public void upgradeRaisesHealthForItsCost() throws Exception {
        Phone p = upgrades();
        int maxHp = p.engine.player.maxHp;
        // The first row is health: going from level 0 to level 1 costs upgradeCost[1], and health
        // is then refilled to the new maximum.
        p.press(-5);
        assertEquals(1, p.engine.statLevels[0]);
        assertEquals(500 - GameData.upgradeCost[1], p.engine.score);
        assertTrue(p.engine.player.maxHp > maxHp);
        assertEquals(p.engine.player.maxHp, p.engine.player.hp);
    }

    @Test
    public void weaponUpgradeSpendsItsPractice() throws Exception {
        Phone p = upgrades();
        down(p);
        // Practice (statLevels[3]) is set to exactly the threshold that the test reads from index
        // 21, the same index it uses for the cost.
        p.engine.statLevels[3] = GameData.upgradeThresholds[21];
        p.press(-5);
        assertEquals("fists reach level 1", 1, p.engine.statLevels[2]);
        assertEquals("practice starts again", 0, p.engine.statLevels[3]);
        assertEquals(500 - GameData.upgradeCost[21], p.engine.score);
    }

    @Test
    public void upgradeRefusals() throws Exception {
        Phone p = upgrades();
        p.engine.score = 0;
        p.press(-5);
        assertEquals("money short", 1, p.engine.shopMessage);
        p.press(-7);
        assertEquals("back closes the message only", -1, p.engine.shopMessage);
        assertEquals(27, p.engine.levelId);
        p.engine.score = 500;
        // Level 19 is treated as the highest health level, which gives message 3.
        p.engine.statLevels[0] = 19;
        p.press(-5);
        assertEquals("already the highest level", 3, p.engine.shopMessage);
        p.press(-7);
        // Under the highest level the screen shows no next level's cost and effect: its dark text
        // lines are gone from the band below y 250.
        Image shot = Image.createImage(240, 320);
        p.canvas.paint(shot.getGraphics());
        int[] below = new int[120 * 50];
        // Copies a 120 by 50 block of pixels at x 0, y 250 into below, using a scan length of 120.
        shot.getRGB(below, 0, 120, 0, 250, 120, 50);
        for (int i = 0; i < below.length; i++) {
            int c = below[i];
            // A pixel passes when its red, green and blue add up to more than 250, so black text
            // (sum 0) fails, while a light pixel such as 200, 200, 200 (sum 600) passes.
            assertTrue("no cost under the highest level", (c >> 16 & 255) + (c >> 8 & 255) + (c & 255) > 250);
        }
        // The second row is fists (statLevels[2]); with no practice the upgrade is refused with
        // message 2, and no money is spent.
        down(p);
        p.press(-5);
        assertEquals("fists need practice first", 2, p.engine.shopMessage);
        assertEquals(500, p.engine.score);
        assertEquals(0, p.engine.statLevels[2]);
    }
}

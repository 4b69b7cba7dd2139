/*
 * Plays from a new game in the start room, room 61, setting engine fields to set up each case and
 * then pressing keys and stepping frames. calm deactivates every enemy so that the doors open and
 * nothing attacks. foe leaves one still bystander twenty pixels to the hero's right. walkInto
 * walks the hero into the start room's objects on the lower lane. Assertions read the hero,
 * enemies, activeTasks objects, effects, charges, money popups and the event queue straight from
 * GameState. Keys: -3 and -4 walk, -1 is up, -5 attacks or confirms, -6 pauses, -7 goes back, and
 * 55 grabs or throws.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.Actor;
import app.game.Bullet;
import app.game.GameData;
import app.game.GameState;
import org.junit.Test;

/** Play on the city map (screen 5): walking, fighting, ammunition, money, doors and the pause. */
public class PlayTest {

    /** A new game from the main menu, through the intro pages into play in the start room 61. */
    private static Phone play() throws Exception {
        Phone p = Phone.menu();
        p.newGame();
        return p;
    }

    /** Sends the room's people and enemies away, so nothing fights back or locks the doors. */
    private static void calm(GameState e) {
        for (int i = 0; i < e.enemies2.length; i++) {
            e.enemies2[i].active = false;
        }
    }

    /** Enemy 0 stands still just in front of the hero, a bystander until hurt, the only one left. */
    private static Actor foe(GameState e) {
        calm(e);
        Actor foe = e.enemies2[0];
        foe.active = true;
        // mode 3 makes it a bystander that turns hostile only once hurt, and moveDir 0 keeps it in
        // place.
        foe.mode = 3;
        foe.moveDir = 0;
        foe.x = e.player.x + 20;
        foe.y = e.player.y;
        return foe;
    }

    @Test
    public void heroWalksWithinTheMapAndTheCameraFollows() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        int x = e.player.x;
        p.hold(-4, 10);
        assertTrue("right walks right", e.player.x > x);
        // While the hero is away from the map's ends, the camera offset is centerX minus his x.
        assertEquals("the camera keeps the hero at the anchor", e.centerX - e.player.x, e.mapCameraX);
        // the start room's enemies keep its doors shut, so the hero meets the map's edges
        p.hold(-4, 150);
        assertEquals("the right edge stops him", e.maxX, e.player.x);
        // At the right end the camera is clamped to minMapCameraX, and at the left end to 0.
        assertEquals("the camera stops at the map's end", e.minMapCameraX, e.mapCameraX);
        p.hold(-3, 150);
        assertEquals(e.minX, e.player.x);
        assertEquals(0, e.mapCameraX);
        p.hold(-1, 40);
        assertEquals("the lane's top stops him", e.minY, e.player.y);
    }

    @Test
    public void aHitTakesHealthSpawnsAnEffectAndHurtsTheEnemy() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        Actor foe = foe(e);
        p.press(-5);
        // Six frames let the punch land before the checks.
        p.frames(6);
        assertTrue("the fist takes health", foe.hp < foe.maxHp);
        assertEquals("the HUD shows the one hit", 0, e.activeIndex);
        assertEquals("a hurt bystander turns on the hero", 2, foe.mode);
        boolean spark = false;
        for (int i = 0; i < e.effects.length; i++) {
            // A used effect slot at the foe's x is the hit spark; free slots are skipped.
            spark |= !e.effects[i].free && e.effects[i].x == foe.x;
        }
        assertTrue("a hit effect shows on the enemy", spark);
    }

    @Test
    public void aScriptedPersonTakesNoBlows() throws Exception {
        Phone p = play();
        Actor person = foe(p.engine);
        // mode 4 is the scripted person, whose hp must still equal maxHp after the same punch.
        person.mode = 4;
        p.press(-5);
        p.frames(6);
        assertEquals(person.maxHp, person.hp);
    }

    @Test
    public void theThirdBlowOfACombinationKnocksTheEnemyDown() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        Actor foe = foe(e);
        // hp is raised to 1000 so that the blows cannot defeat the foe before the knock-down.
        foe.hp = foe.maxHp = 1000;
        // Holding OK chains the attacks into a combination. The loop ends after 30 frames or once
        // action 6 shows.
        p.canvas.keyPressed(-5);
        for (int i = 0; i < 30 && foe.action != 6; i++) {
            p.frame();
        }
        p.canvas.keyReleased(-5);
        assertEquals("the third attack knocks down", 6, foe.action);
        // out of reach of the blow still queued, so no hit cuts the state short
        e.player.x -= 100;
        int ticks = 0;
        // Counts frames spent in aiState 21. More than 20 and fewer than 100 shows that the state
        // lasts a while and then ends on its own.
        for (; foe.aiState == 21 && ticks < 100; ticks++) {
            p.frame();
        }
        assertTrue("type 9 holds state 21 for a while, then chooses again", ticks > 20 && ticks < 100);
    }

    @Test
    public void aDefeatedEnemyPaysMoneyOnce() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        Actor foe = foe(e);
        foe.hp = 1;
        int money = e.score;
        // enemyStats indexed by typeId gives the money a defeat pays.
        int reward = e.enemyStats[foe.typeId];
        p.press(-5);
        p.frames(6);
        assertEquals(money + reward, e.score);
        assertEquals("the amount rises over the hero", reward, e.moneyPopups[1]);
        p.press(-5);
        p.frames(6);
        assertEquals("a defeated enemy is not hit again", money + reward, e.score);
        e.clearMoneyPopups();
        // Popups are stored as pairs with the amount second, four pairs in all. The fifth push,
        // 50, goes into the last pair at index 7, and 40 shifts down to index 5.
        for (int i = 1; i <= 5; i++) {
            e.pushMoneyPopup(i * 10);
        }
        assertEquals("a fifth amount while four still rise takes the last pair", 50, e.moneyPopups[7]);
        assertEquals("and the one before it moves up", 40, e.moneyPopups[5]);
    }

    @Test
    public void doorsLeadToTheNextRoomAndBack() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        calm(e);
        p.walkThroughDoor(-3);
        assertEquals("the left door leads to room 60", 60, e.currentRoom);
        assertEquals(5, e.levelId);
        int x = e.player.x;
        p.hold(-3, 5);
        assertTrue("the hero answers the keys after arriving", e.player.x < x);
        // Calmed again in room 60 so that its doors open too.
        calm(e);
        p.walkThroughDoor(-4);
        assertEquals("the right door leads back", 61, e.currentRoom);
    }

    @Test
    public void hostileEnemiesKeepTheStartRoomShut() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        // Thirty holds of four frames, 120 frames in all, would reach the left door if it opened.
        // canUseDoors stays false while enemies are active.
        for (int i = 0; i < 30; i++) {
            p.hold(-3, 4);
        }
        assertEquals(61, p.engine.currentRoom);
        assertFalse(e.canUseDoors);
    }

    @Test
    public void eachShotSpendsOneCharge() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        calm(e);
        p.walkThroughDoor(-3);
        // kind picks the weapon: 1 spends charges0 and 7 spends charges2. The walk to room 60
        // comes first because the start room refills the ammunition.
        e.player.kind = 1;
        p.press(-5);
        p.frames(10);
        assertEquals("a pistol shot spends one charge", e.maxCharges0 - 1, e.charges0);
        e.player.kind = 7;
        p.press(-5);
        p.frames(10);
        assertEquals("a rifle shot too", e.maxCharges2 - 1, e.charges2);
    }

    @Test
    public void anEmptyGunGivesANoticeInsteadOfAShot() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        calm(e);
        p.walkThroughDoor(-3);
        // kind 6 spends charges1. With that at 0, OK queues event 0 instead of firing, so the
        // action stays below 8.
        e.player.kind = 6;
        e.charges1 = 0;
        // Clearing the queue first means index 0 can only hold the notice from this press.
        e.clearEventQueue();
        p.press(-5);
        assertTrue("no shot", e.player.action < 8);
        assertEquals("the empty-gun notice is queued", 0, e.eventQueue[0]);
    }

    @Test
    public void theStartRoomRefillsTheAmmunition() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        calm(e);
        e.player.kind = 1;
        p.press(-5);
        p.frames(10);
        // In the start room the spent charge is already back, so charges0 is at its maximum.
        assertEquals(e.maxCharges0, e.charges0);
    }

    @Test
    public void tutorialNoticesShowWhenTheirEventsFire() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        assertEquals("entering the start room fires notice 11", 11, e.noticeId);
        e.clearEventQueue();
        // Queueing event 43 directly and running six frames is enough to show its notice.
        e.queueEvent(43);
        p.frames(6);
        assertEquals("the last tutorial notice has a text", 43, e.noticeId);
    }

    @Test
    public void leftSoftKeyPausesAndOkResumes() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        calm(e);
        p.press(-6);
        assertEquals("the pause menu", 6, e.levelId);
        p.canvas.keyPressed(-4);
        p.frames(10);
        p.canvas.keyReleased(-4);
        p.press(-5);
        assertEquals("its first entry resumes", 5, e.levelId);
        int x = e.player.x;
        p.hold(-4, 5);
        assertTrue(e.player.x > x);
    }

    @Test
    public void aHiddenCanvasWaitsForAKeyAndReturns() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        p.canvas.hideNotify();
        p.frames(5);
        assertEquals(7, e.levelId);
        p.press(-5);
        assertEquals("any key returns to play", 5, e.levelId);
    }

    /** Puts the hero at x on the lane below the start room's objects, facing right, and walks him right. */
    private static void walkInto(Phone p, int x) {
        p.engine.player.x = x;
        // y 262 is the lane below the start room's objects, and facing 0 is right.
        p.engine.player.y = 262;
        p.engine.player.facing = 0;
        p.hold(-4, 6);
    }

    private static Bullet object(GameState e, int i) {
        // activeTasks lists the room's objects in order: index 0 and 1 are health pickups and 2 is
        // the crate.
        return (Bullet) e.activeTasks.elementAt(i);
    }

    @Test
    public void healthPickupsHealOnTheGrabKeyOrOnContact() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        calm(e);
        e.player.hp = 10;
        walkInto(p, 120);
        // A lying pickup is solid, so it stops him one pixel short of its left edge.
        assertEquals("the pickup lying there stops him", object(e, 0).left - 1, e.player.x);
        assertEquals(10, e.player.hp);
        p.press(55);
        p.frames(10);
        // Each pickup heals 40 of maxHp 100. The grab key takes him from 10 to 50, and walking
        // into the second pickup takes him from 50 to 90.
        assertEquals("the grab key lifts it: 40% of 100 back", 50, e.player.hp);
        assertFalse("it is used up", object(e, 0).active);
        p.hold(-4, 6);
        assertEquals("the next one heals as he walks into it", 90, e.player.hp);
        assertFalse(object(e, 1).active);
    }

    @Test
    public void theHeroThrowsTheCrateHeStandsAgainst() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        calm(e);
        walkInto(p, 205);
        Bullet crate = object(e, 2);
        // objectIndex 2 is the crate at activeTasks index 2, held because he stands against it.
        assertEquals("he holds the crate he stands against", 2, e.player.objectIndex);
        p.press(55);
        p.frames(12);
        assertTrue("it flies from his hand", crate.hostile && !crate.solid);
        // The crate starts at hand height, 32 pixels above his y, and more than 16 pixels ahead of
        // him because he faces right.
        assertEquals(e.player.y - 32, crate.y);
        assertTrue("the way he faces", crate.x > e.player.x + 16);
        p.frames(20);
        assertFalse("it is gone when it lands", crate.visible);
        // kind 2 with nothing at hand creates a new object, which activeTasks gains at index n.
        e.player.kind = 2;
        int n = e.activeTasks.size();
        p.press(55);
        p.frames(12);
        assertEquals("with nothing at hand kind 2 makes an object to throw", n + 1, e.activeTasks.size());
        assertTrue(object(e, n).hostile);
    }

    @Test
    public void anEnemyThrowsAtTheHeroAndABlowKnocksItAway() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        Actor thrower = foe(e);
        // kind 10 throws. Placed 100 pixels to the right with facing 1, it faces the hero.
        thrower.kind = 10;
        thrower.x = e.player.x + 100;
        thrower.facing = 1;
        int n = e.activeTasks.size();
        // nextAction 9 starts its second attack, the throw, which adds a hostile object within ten
        // frames.
        thrower.nextAction = 9;
        for (int i = 0; i < 10 && e.activeTasks.size() == n; i++) {
            p.frame();
        }
        assertEquals("its second attack throws", n + 1, e.activeTasks.size());
        Bullet shot = object(e, n);
        assertTrue(shot.hostile);
        assertEquals("toward the hero", 1, shot.direction);
        assertEquals("from the hand", thrower.y - 32, shot.y);
        p.hold(-5, 6);
        assertFalse("a blow knocks it away", shot.alive);
    }

    @Test
    public void npc10ThrowsWhatItHoldsOnceAndFightsOnAsItsNextKind() throws Exception {
        Phone p = play();
        GameState e = p.engine;
        calm(e);
        // enemies2[1] of the start room is kind 10. Activated alone after calm, it throws on its
        // own within 1000 frames.
        Actor thrower = e.enemies2[1];
        thrower.active = true;
        assertEquals(10, thrower.kind);
        int n = e.activeTasks.size();
        for (int i = 0; i < 1000 && e.activeTasks.size() == n; i++) {
            p.frame();
        }
        assertEquals("its own attack throws", n + 1, e.activeTasks.size());
        assertEquals("then it is the kind nextKind names", GameData.nextKind[10], thrower.kind);
        // 600 more frames that add no object show that the kind taken from nextKind does not
        // throw.
        p.frames(600);
        assertEquals("which throws nothing", n + 1, e.activeTasks.size());
    }
}

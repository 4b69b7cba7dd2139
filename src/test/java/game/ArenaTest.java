/*
 * Drives the arena from the base by keys alone: enter with money at the hotspot at x 300, move
 * through the arena pages with OK and up or down, and check arenaPage, score, levelId and
 * currentRoom along the way. enterRound reaches the fight for a chosen bracket row, and winRound
 * ends it by zeroing every entrant's hp; a lost round is forced the same way through the hero's
 * hp. Each test builds a new Phone, so no engine state passes between them.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.Actor;
import app.game.GameData;
import org.junit.Test;

/**
 * The underground boxing competition (screen 33), entered at the base's arena hotspot. The fights
 * themselves are play on screen 5; here a round's outcome is set on the entrants' or the hero's hp.
 */
public class ArenaTest {

    /** At the base with money, walks into the arena and picks the amateur level's round row. */
    private static Phone enterRound(int row) throws Exception {
        Phone p = Phone.atBase();
        // 1000 covers the entry fee. The fee shows as the drop to 900 once it is paid.
        p.engine.score = 1000;
        p.use(300);
        for (int i = 0; i < 4; i++) {
            p.press(-5); // intro, enter, amateur level, pay the fee
        }
        // Moves down row times, five frames apart, so row 0 stays on the first round.
        for (int i = 0; i < row; i++) {
            p.press(-2);
            p.frames(5);
        }
        p.press(-5);
        p.frames(40); // the bracket slides in
        p.press(-5);
        p.frames(10);
        p.settle();
        return p;
    }

    private static void winRound(Phone p) {
        // Zeroing every entrant's hp ends the round. The sixty frames and settle let the engine
        // leave the fight and finish the wipe back to screen 33.
        for (Actor a : p.engine.enemies2) {
            a.hp = 0;
        }
        p.frames(60);
        p.settle();
    }

    @Test
    public void enteringALevelShowsTheBracketThenTheFight() throws Exception {
        Phone p = Phone.atBase();
        p.engine.score = 1000;
        p.use(300);
        assertEquals(33, p.engine.levelId);
        p.press(-5);
        p.press(-5);
        p.press(-2);
        p.press(-5);
        // Down then OK on the locked professional entry leaves page 2. Up returns to the amateur
        // entry, and two OKs pay and open page 8.
        assertEquals("the professional level is closed at first", 2, p.engine.arenaPage);
        p.press(-1);
        p.press(-5);
        p.press(-5);
        assertEquals("the fee is paid", 900, p.engine.score);
        assertEquals(8, p.engine.arenaPage);
        p.press(-5);
        p.frames(40);
        assertEquals(11, p.engine.arenaPage);
        assertTrue("every entrant of the round has slid in", p.engine.entrantsShown);
        assertEquals(GameData.brackets[0][0], p.engine.entrantIndex);
        p.press(-5);
        p.frames(10);
        p.settle();
        assertEquals(5, p.engine.levelId);
        assertEquals(44, p.engine.currentRoom);
        assertTrue(p.engine.inArena);
        assertEquals(GameData.brackets[0][0], p.engine.enemies2.length);
        assertEquals("the arena level's stats", 5, p.engine.currentLevel);
    }

    @Test
    public void aWonRoundMovesUpTheBracket() throws Exception {
        Phone p = enterRound(0);
        winRound(p);
        assertEquals(33, p.engine.levelId);
        assertEquals(30, p.engine.arenaPage);
        // Winning row 0 raises unlockedRounds[0] from 0 to 1. finished stays false because row 0
        // is not the final.
        assertEquals("the next round is open", 1, p.engine.unlockedRounds[0]);
        assertFalse(p.engine.finished);
        p.press(-5);
        p.frames(20);
        p.settle();
        assertEquals(60, p.engine.currentRoom);
        assertFalse(p.engine.inArena);
        assertEquals("no reward before the final", 900, p.engine.score);
    }

    @Test
    public void aLostRoundEndsTheRun() throws Exception {
        Phone p = enterRound(0);
        p.engine.player.hp = 0;
        p.frames(60);
        p.settle();
        assertEquals(10, p.engine.levelId);
        p.press(-7);
        p.frames(20);
        p.settle();
        p.frames(60);
        assertEquals("back at the base, and not dying again", 5, p.engine.levelId);
        assertEquals(60, p.engine.currentRoom);
        assertFalse(p.engine.inArena);
        assertEquals("the level in play before the arena", 0, p.engine.currentLevel);
        // Losing takes a tenth of the 900 left after the fee, 900 - 90 = 810, and the round count
        // stays at 0.
        assertEquals("a tenth of the money is lost", 810, p.engine.score);
        assertEquals(0, p.engine.unlockedRounds[0]);
    }

    @Test
    public void theFinalPaysTheRewardAndOpensTheNextLevel() throws Exception {
        Phone p = Phone.atBase();
        // Opening eight rounds in advance lets eight down presses reach row 8, which this test
        // plays as the final.
        p.engine.unlockedRounds[0] = 8;
        p.engine.score = 1000;
        p.use(300);
        for (int i = 0; i < 4; i++) {
            p.press(-5);
        }
        for (int i = 0; i < 8; i++) {
            p.press(-2);
            p.frames(5);
        }
        p.press(-5);
        p.frames(40);
        p.press(-5);
        p.frames(10);
        p.settle();
        winRound(p);
        assertTrue(p.engine.finished);
        p.press(-5);
        p.settle();
        // The 50000 reward adds to the 900 left after the fee.
        assertEquals(900 + 50000, p.engine.score);
        assertEquals("the professional level opens", 1, p.engine.unlockedBox);
        p.frames(20);
        p.use(300);
        p.press(-5);
        p.press(-5);
        p.press(-2);
        p.press(-5);
        // With unlockedBox at 1, the same down-then-OK path that gave page 2 before now gives page
        // 6.
        assertEquals(6, p.engine.arenaPage);
    }

    @Test
    public void noFeeNoEntry() throws Exception {
        Phone p = Phone.atBase();
        p.engine.score = 50;
        p.use(300);
        for (int i = 0; i < 4; i++) {
            p.press(-5);
        }
        // With only 50, the fourth OK cannot pay and shows page 5 with the score untouched.
        assertEquals(5, p.engine.arenaPage);
        assertEquals(50, p.engine.score);
    }

    @Test
    public void aRoundNotYetReachedIsRefused() throws Exception {
        Phone p = Phone.atBase();
        p.engine.score = 1000;
        p.use(300);
        for (int i = 0; i < 4; i++) {
            p.press(-5);
        }
        p.press(-2);
        p.press(-5);
        // Row 1 is not unlocked yet, so OK there stays on page 8 instead of opening the bracket.
        assertEquals(8, p.engine.arenaPage);
    }
}

/*
 * Reads the engine's private midiPlayer and volumeControl fields by reflection to check which
 * track plays on each screen. Tests go through the same menu steps a player would and compare the
 * player object and its state. Null means no music, STARTED means a track is playing, and the same
 * instance across two screens means the track did not change. Record stores are cleared after each
 * test because menu() opens them.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.game.GameState;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Test;

/** Music per screen through the engine's one MIDI player, the volume screen and the sound choice. */
public class MusicTest {

    /** Stands in for the player's VolumeControl and keeps the last level set. */
    static class Levels implements VolumeControl {
        /**
         * Stays -1 until setLevel is called, so an unchanged value shows that the engine set no
         * level.
         */
        int level = -1;

        public int setLevel(int level) {
            this.level = level;
            return level;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
        }

        public boolean isMuted() {
            return false;
        }
    }

    private static Field field(String name) throws Exception {
        Field f = GameState.class.getDeclaredField(name);
        // setAccessible is needed because the fields read and written here are private to
        // GameState.
        f.setAccessible(true);
        return f;
    }

    private static Player player(Phone p) throws Exception {
        return (Player) field("midiPlayer").get(p.engine);
    }

    @After
    public void tearDown() {
        Phone.clearStores();
    }

    @Test
    public void eachScreenPlaysItsTrack() throws Exception {
        Phone p = Phone.menu();
        assertEquals(p.engine.musicByScreen[2], p.engine.currentMusic);
        assertEquals(Player.STARTED, player(p).getState());
        p.open(6);
        assertNull("more games has no track", player(p));
        p.press(-7);
        p.settle();
        assertEquals("the menu's track again", 0, p.engine.currentMusic);
        assertEquals(Player.STARTED, player(p).getState());
    }

    @Test
    public void anEqualTrackKeepsThePlayer() throws Exception {
        Phone p = Phone.menu();
        Player menu = player(p);
        p.open(3);
        assertSame("menu and volume share track 0", menu, player(p));
    }

    @Test
    public void volumeSetsTheLevelAndSwitchesMusic() throws Exception {
        Phone p = Phone.menu();
        p.open(3);
        Levels levels = new Levels();
        // Levels replaces the engine's control so that the level the engine sets can be read back.
        field("volumeControl").set(p.engine, levels);
        p.press(-4);
        // Volume is scaled by ten, so step 5 sets level 50.
        assertEquals("volume 5 is level 50", 50, levels.level);
        // Five left presses bring the volume from 5 to 0, which turns music off and drops the
        // player.
        for (int i = 0; i < 5; i++) {
            p.press(-3);
        }
        assertFalse("volume 0 turns music off", p.engine.musicEnabled);
        assertNull(player(p));
        p.press(-4);
        assertEquals("raising it plays the screen's track", Player.STARTED, player(p).getState());
    }

    @Test
    public void pauseStopsTheMusicAndResumeRestartsIt() throws Exception {
        // The first menu run makes the save, so that entry 1, continue, has a game to load on the
        // second run.
        Phone.menu();
        Phone p = Phone.menu();
        p.open(1);
        assertEquals("play without a task uses track 3", 3, p.engine.currentMusic);
        // hideNotify stops the music by the next frame. OK then returns to play and starts it
        // again.
        p.canvas.hideNotify();
        p.frame();
        assertNull(player(p));
        p.press(-5);
        p.settle();
        assertEquals(5, p.engine.levelId);
        assertEquals(Player.STARTED, player(p).getState());
    }

    @Test
    public void soundOnStartsTheJingleAtTheIntro() throws Exception {
        Phone p = Phone.start();
        // Polls for blockedTop at most 500 times, 20 ms apart, while the canvas's own loop runs.
        // This test drives the real thread, so keys go straight to the canvas with real sleeps.
        for (int i = 0; i < 500 && !p.engine.blockedTop; i++) {
            Thread.sleep(20);
        }
        p.canvas.keyPressed(-6);
        Thread.sleep(300);
        p.canvas.keyReleased(-6);
        try {
            assertNotNull(player(p));
            assertEquals(Player.STARTED, player(p).getState());
        } finally {
            // Stops the canvas thread, which would otherwise keep running into later tests.
            p.canvas.stop();
        }
    }

    @Test
    public void soundOffKeepsTheMenuQuiet() throws Exception {
        Phone p = Phone.offline();
        p.frames(40);
        // The right soft key answers the sound question with sound off, which leaves the volume at
        // 0.
        p.press(-7);
        assertEquals(0, p.engine.volume);
        // As in Phone.menu, the start-up jumps to screen 1 with audio marked unconfigured before
        // the frames that reach the menu.
        p.engine.audioConfigured = false;
        p.engine.levelId = 1;
        p.frames(80);
        p.press(-5);
        assertEquals(2, p.engine.levelId);
        assertNull(player(p));
    }
}

/*
 * Runs a frame-stepped animation in a reusable slot. start claims the slot and sets position, play
 * count and frame delay; each update then steps tick, frame and play count in that order. The
 * frame count comes from GameData.effectAnims, so the animation length follows effect.data. Bullet
 * reuses these fields and update for objects on the map.
 */
package app.game;

/**
 * A short animation from effect.data (GameData.effectAnims), held in one of GameState's pooled
 * slots. A slot is free until start() takes it; a finished or released effect is hidden and its
 * slot freed again by the next update().
 */
public class Effect {

    public int kind;
    public int frame;
    public int x;
    public int y;
    public int facing;
    /** The slot may be taken by start(). */
    public boolean free = true;
    /** The animation has finished or was released. */
    public boolean done = true;
    public boolean visible;
    public boolean active;
    /** The canvas draws it behind the actors, or over everything; neither means among them. */
    public boolean behind;
    public boolean overlay;

    /** Plays left: -1 loops until released. */
    private int loops;
    /** Ticks each frame is shown. */
    private int delay;
    /**
     * Ticks spent on the current frame, compared against delay.
     */
    private int tick;

    /**
     * Starts the animation kind at a frame and position. loops is -1 to repeat until released or
     * the number of plays; delay is the ticks each frame is shown.
     */
    public void start(int kind, int frame, int x, int y, int loops, int facing, int delay) {
        this.kind = kind;
        this.frame = frame;
        this.x = x;
        this.y = y;
        this.loops = loops;
        this.facing = facing;
        // A delay of 0 or below becomes 1, so each frame shows for at least one tick.
        this.delay = delay > 0 ? delay : 1;
        tick = 0;
        free = false;
        done = false;
        visible = true;
        active = true;
    }

    /** Advances one tick. After the last play the effect is done, hidden and its slot free. */
    public void update() {
        // done, whether set at the end of the last play or by a release, hides the effect on the
        // following update and frees its slot.
        if (done) {
            visible = false;
            free = true;
            return;
        }
        // An inactive effect holds its frame. Example: with delay 3, the frame advances on every
        // third update.
        if (!active || ++tick < delay) {
            return;
        }
        tick = 0;
        if (++frame < frameCount()) {
            return;
        }
        // Only a positive count can end the animation; -1 and also 0 wrap to frame 0 forever.
        // Example: with loops 2, the second play stops on its last frame, because frame is stepped
        // back from frameCount.
        if (loops > 0 && --loops == 0) {
            frame--;
            done = true;
            return;
        }
        frame = 0;
    }

    /** Frames in this kind's animation; 1 while effect.data is not loaded. */
    int frameCount() {
        // With kind out of range or the table missing or empty, the count is 1, so every update
        // ends a play.
        short[][][] anims = GameData.effectAnims;
        if (anims == null || kind < 0 || kind >= anims.length || anims[kind] == null
                || anims[kind].length == 0) {
            return 1;
        }
        return anims[kind].length;
    }
}

/*
 * Moves one cutscene actor through its script four values at a time. init sets stepIndex one step
 * before the start and calls nextStep, which loads action and facing and resets the animation.
 * Each step call then advances the frame through Actor's tables and moves x and y toward the
 * target. Once both are reached and the action has played through, step loads the next step. The
 * item is done when no full step is left or the script is null, and step then does nothing.
 */
package app.game;

/**
 * One actor of a scripted cutscene. It walks through its script, a list of steps of four
 * values {action, facing, targetX, targetY}: it plays the action (from GameData.animFrames)
 * while walking to the target, and a step ends once the target is reached and the action has
 * played through. done turns true after the last step.
 */
public class Item {

    /** Pixels per step given to a new item. */
    static final int DEFAULT_SPEED = 2;

    public int kind;
    public int action;
    public int frame;
    public int facing;
    public int x;
    public int y;
    public int speed;
    public boolean done;

    private short[] script;
    private int stepIndex;
    private int frameTime;
    private boolean played;

    /** Sets the sprite set and start position and begins the script at its first step. */
    public void init(short kind, short x, short y, short[] script) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.script = script;
        speed = DEFAULT_SPEED;
        // -4 so that the += 4 in nextStep lands on index 0. A null script, or one shorter than
        // four values, makes the item done at once.
        stepIndex = -4;
        done = false;
        nextStep();
    }

    /** Advances the animation one tick and moves up to speed pixels toward the step's target. */
    public void step(int speed) {
        if (done) {
            return;
        }
        // frameTime counts ticks on the current frame. When it reaches that frame's tick count,
        // the frame advances, and wrapping past the last frame marks the action as played.
        if (++frameTime >= Actor.frameTicks(kind, action, frame)) {
            frameTime = 0;
            if (++frame >= Actor.frameCount(kind, action)) {
                frame = 0;
                played = true;
            }
        }
        int tx = script[stepIndex + 2];
        int ty = script[stepIndex + 3];
        x = Actor.approach(x, tx, speed);
        y = Actor.approach(y, ty, speed);
        // Both conditions must hold. An actor that reaches the target early waits for the
        // animation to finish, and a finished animation keeps looping until the target is reached.
        if (x == tx && y == ty && played) {
            nextStep();
        }
    }

    private void nextStep() {
        stepIndex += 4;
        // stepIndex + 3 must lie inside the array, so a trailing partial step is ignored. With
        // length 10, steps start at 0 and 4, and index 8 ends the script.
        if (script == null || stepIndex + 3 >= script.length) {
            done = true;
            return;
        }
        action = script[stepIndex];
        facing = script[stepIndex + 1];
        frame = 0;
        frameTime = 0;
        played = false;
    }
}

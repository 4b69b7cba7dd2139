/*
 * Holds one map character's state as public fields and advances it one tick per setAction call.
 * That call filters the requested action, then either restarts or advances the animation, then
 * runs the timers and the movement. Frame counts and frame ticks come from GameData.animFrames
 * through frames(), which yields null for a missing or out-of-range set, so frameCount and
 * frameTicks fall back to 1. Ending an animation copies its animInfo event into event for that
 * tick only. moveTo sets a target that replaces moveDir walking until it is reached.
 */
package app.game;

/**
 * A character on the map: the player, an enemy or an arena entrant. GameState reads and writes
 * the fields directly and calls setAction(nextAction) once per tick; that call is the actor's
 * own step: it plays the action's animation from GameData.animFrames, walks, counts the timers
 * down and starts the death countdown once hp runs out.
 */
public class Actor {

    /** Ticks from the start of dying to the end; GameState counts deathTimer down to 0. */
    static final int DEATH_TICKS = 30;
    /** Ticks before a pending kind replaces the current one. */
    static final int KIND_DELAY = 10;
    /** Walking speed in pixels per tick, across and up or down. */
    static final int WALK_X = 4;
    static final int WALK_Y = 2;

    /** Actions: 0 idle, 1 walk, 2 dying (holds its last frame), 15 idle in stance 6. */
    static final int IDLE = 0;
    static final int WALK = 1;
    static final int DYING = 2;
    static final int IDLE_ALT = 15;

    // position; facing 0 is right, 1 is left
    public int x;
    public int y;
    public int facing;
    public int direction;
    public int effectDir;
    /** Where the last event's object leaves the hand, and the way it flies (0 right, 1 left). */
    public int handX;
    public int handY;
    public int throwDir;
    /** Walking direction bits: 1 left, 2 right, 4 up, 8 down. */
    public int moveDir;

    // boxes, filled by GameState.updateBounds from the current frame
    public int bodyLeft;
    public int bodyTop;
    public int bodyRight;
    public int bodyBottom;
    public int attackLeft;
    public int attackTop;
    public int attackRight;
    public int attackBottom;
    public boolean hasBodyBox;
    public boolean hasAttackBox;

    // animation and action state
    public int action;
    public int nextAction;
    public int prevAction;
    public int frame;
    public boolean animDone;
    public int mode;
    public int aiState;
    /** Counts down every tick and on below 0: the AI leaves its states 7 and 21 only then. */
    public int aiTimer;
    public int actionTimer;
    public int actionState;
    /** The event (GameData.animInfo column 3) of an animation that ended this tick, else 0. */
    public int event;
    public int reaction;
    public int pose;
    public int motion;
    public int momentum;
    public int overlayAnim;
    public int overlayFrame;
    public int overlayMode;
    public int delay;
    public int delayMax;

    // identity: kind is the sprite set (it changes with the weapon held), typeId the species
    public int kind;
    /**
     * setup starts typeId, defaultKind and kind equal; a pendingKind swap later changes kind only,
     * so typeId keeps the species while the sprite set follows the weapon.
     */
    public int typeId;
    public int subType;
    public int defaultKind;
    /**
     * -1 means no change is waiting; a value from 0 up is copied into kind by tickTimers once
     * kindTimer reaches KIND_DELAY.
     */
    public int pendingKind = -1;
    public int kindTimer;
    public byte groupId;
    public int triggerId;
    public int level;
    public int portrait;
    public int subWeapon;
    public int savedWeapon;
    public int lastWeapon;
    /** Index of the carried object in GameState's object Vector, -1 none, -2 one to create. */
    public int objectIndex = -1;

    // combat
    public int hp;
    public int maxHp;
    public int power;
    public int powerIndex = -1;
    public int hitPower;
    public int hitKind;
    public int flashTimer;
    /**
     * Equal to deathTimerMax means the countdown has not begun; setAction tests exactly that
     * equality, so the countdown starts only once per death.
     */
    public int deathTimer = DEATH_TICKS;
    public int deathTimerMax = DEATH_TICKS;
    public int distance;
    public int coinCount;
    public boolean weakened;
    public boolean noRetreat;
    public boolean guarding;
    public boolean inAttackRange;
    public boolean onScreen;
    public boolean inArea;
    public boolean needsHelp;
    public boolean reached;

    // flags
    public boolean active;
    public boolean visible;
    public boolean collidable;
    public boolean grabbable;

    // moveTo target
    private boolean moving;
    private int targetX;
    private int targetY;
    /** Ticks spent on the current frame. */
    private int frameTime;
    /** The action whose animation is playing; action may be set directly before setAction. */
    private int playing;

    /**
     * Places a new actor, in the order the spawn tables hold the values. The actor starts idle,
     * alive (hp is set by the caller) and with its death countdown full.
     */
    public void setup(int kind, int facing, int active, int groupId, int mode, int x, int y) {
        this.kind = kind;
        this.defaultKind = kind;
        this.typeId = kind;
        this.facing = facing;
        this.active = active != 0;
        this.visible = this.active;
        this.collidable = this.active;
        // The cast keeps the low eight bits, so a value outside -128..127 wraps.
        this.groupId = (byte) groupId;
        this.mode = mode;
        this.x = x;
        this.y = y;
        reset(kind, facing, 0);
    }

    /**
     * Clears the action, carried object, timers and death countdown, refills hp to maxHp, and
     * sets kind, facing and pose. The sub weapon is cleared too; callers save and restore what
     * they keep.
     */
    public void reset(int kind, int facing, int pose) {
        this.kind = kind;
        this.facing = facing;
        this.pose = pose;
        subWeapon = 0;
        nextAction = IDLE;
        prevAction = IDLE;
        restart(IDLE);
        moving = false;
        objectIndex = -1;
        pendingKind = -1;
        powerIndex = -1;
        aiState = 0;
        aiTimer = 0;
        actionTimer = 0;
        flashTimer = 0;
        // Both return to DEATH_TICKS, so setAction treats the countdown as not started again.
        deathTimer = deathTimerMax = DEATH_TICKS;
        // A revived hero must not restart the countdown on his next action.
        hp = maxHp;
    }

    /** Enters a mode (a stage start or entry) and stands idle. */
    public void begin(int mode) {
        // Unlike reset, begin leaves kind, hp, the timers and the carried object as they are.
        this.mode = mode;
        moving = false;
        nextAction = IDLE;
        restart(IDLE);
    }

    /**
     * The per-tick step. A new action restarts its animation; the current one advances a tick.
     * Walking moves the actor along moveDir, and a moveTo target pulls it along.
     */
    public void setAction(int a) {
        // Cleared first, so a nonzero event lasts only for the tick on which raiseEvent set it.
        event = 0;
        if (hp <= 0 && deathTimer == deathTimerMax) {
            // out of hp: start the countdown that GameState runs to the end
            deathTimer--;
            // After the decrement, deathTimer is below deathTimerMax, so this block does not run
            // again for the same death.
            collidable = false;
        }
        // a hit taken (GameState sets reaction 9, 10 or 18) becomes the AI state that plays it
        if (reaction > 0) {
            // reaction is consumed here, so one hit changes aiState once.
            aiState = reaction;
            reaction = 0;
        }
        // An attack (8 to 11) or a lift (12) plays to its last frame, and a timed action until its
        // time is up: idle, walk or an attack asked for meanwhile waits, while a hit reaction cuts
        // in.
        if ((action >= 8 && action <= 12 || actionTimer > 0)
                && (a <= WALK || a == IDLE_ALT || a >= 8 && a <= 11)) {
            // Example: action 8 is playing and a is 1 (walk), so a becomes 8 and the attack keeps
            // advancing. With a set to 12, 2 or anything outside 0, 1, 15 and 8..11, the test
            // fails and that action restarts at once.
            a = action;
        }
        // A restart also happens when action was written directly and no longer equals playing;
        // otherwise the same animation moves on one tick.
        if (a != action || a != playing) {
            restart(a);
        } else {
            advance();
        }
        tickTimers();
        // A moveTo target takes priority, so moveDir is ignored while moving, even when the action
        // is walk.
        if (moving) {
            walkToTarget();
        } else if (action == WALK) {
            walk();
        }
    }

    /** Walks to (tx, ty); reached turns true on arrival. The first value is not used. */
    public void moveTo(int unused, int tx, int ty) {
        targetX = tx;
        targetY = ty;
        moving = true;
        reached = false;
        nextAction = WALK;
    }

    /** Stops a moveTo walk, e.g. after running into a solid object. */
    public void stopMoving() {
        moving = false;
    }

    /**
     * Every action starts from frame 0 with a fresh frameTime. prevAction records the animation
     * that was playing, not the last requested action.
     */
    private void restart(int a) {
        prevAction = playing;
        playing = a;
        action = a;
        frame = 0;
        frameTime = 0;
        animDone = false;
        // attacks 8, 9 and 10 hit with the power of weaponStats slots 0, 1 and 2
        powerIndex = a >= 8 && a <= 10 ? a - 8 : -1;
    }

    // Frames advance after their duration (column 1). At the end, dying holds its last frame,
    // idle and walk loop, and a timed action (actionTimer) loops until its time is up; any other
    // action ends and the actor goes back to idle.
    private void advance() {
        // Example: a frame with ticks 3 stays for three calls, and the third call resets frameTime
        // and moves on. An unloaded set counts as one frame of one tick, so each call ends the
        // animation.
        if (++frameTime < frameTicks(kind, action, frame)) {
            return;
        }
        frameTime = 0;
        if (frame + 1 < frameCount(kind, action)) {
            frame++;
            return;
        }
        // animDone stays true until the next restart, even after idle or walk loops back to frame
        // 0.
        animDone = true;
        raiseEvent();
        if (action == DYING) {
            return;
        }
        if (action == IDLE || action == WALK || action == IDLE_ALT || actionTimer > 0) {
            frame = 0;
            return;
        }
        // A combo follows only when a different attack was asked for; asking for the same attack
        // again ends in idle.
        if (nextAction >= 8 && nextAction <= 11 && nextAction != action) {
            // the next attack of a combo, asked for while this one played
            restart(nextAction);
            return;
        }
        nextAction = IDLE;
        restart(IDLE);
    }

    /**
     * An animation with a GameData.animInfo row raises its event as it ends; the hand is the last
     * part of its last frame, mirrored with the facing, and a mirrored part throws the other way.
     */
    private void raiseEvent() {
        // frames() returning null keeps kind and action inside the table bounds before
        // animInfoIndex is read; a negative index marks an animation with no row.
        if (frames(kind, action) == null || GameData.animInfoIndex[kind][action] < 0) {
            return;
        }
        byte[] info = GameData.animInfo[GameData.animInfoIndex[kind][action]];
        event = info[3];
        // Example: facing 1 at x 100 with hand dx 12 puts handX at 88. Bit 2 of the hand transform
        // flips throwDir, so facing 0 then throws left.
        handX = facing == 0 ? x + info[4] : x - info[4];
        handY = y + info[5];
        throwDir = (info[6] & 2) == 0 ? facing : 1 - facing;
    }

    private void tickTimers() {
        aiTimer--;
        if (flashTimer > 0) {
            flashTimer--;
        }
        // When a timed action runs out while it is still the requested one, the request drops to
        // idle, so the next setAction(nextAction) does not start it again.
        if (actionTimer > 0 && --actionTimer == 0 && nextAction == action) {
            nextAction = IDLE;
        }
        // kindTimer counts up from wherever the caller left it, and the swap happens on the tick
        // it reaches KIND_DELAY.
        if (pendingKind >= 0 && ++kindTimer >= KIND_DELAY) {
            kind = pendingKind;
            pendingKind = -1;
        }
    }

    private void walk() {
        // Opposite bits cancel: moveDir 3 moves 4 left and 4 right, leaving x unchanged, while 5
        // moves 4 left and 2 up.
        if ((moveDir & 1) != 0) {
            x -= WALK_X;
        }
        if ((moveDir & 2) != 0) {
            x += WALK_X;
        }
        if ((moveDir & 4) != 0) {
            y -= WALK_Y;
        }
        if ((moveDir & 8) != 0) {
            y += WALK_Y;
        }
    }

    private void walkToTarget() {
        // Each axis steps and clamps on its own, so on a diagonal path one axis can arrive before
        // the other.
        x = approach(x, targetX, WALK_X);
        y = approach(y, targetY, WALK_Y);
        if (x == targetX && y == targetY) {
            moving = false;
            reached = true;
            nextAction = IDLE;
        } else if (x != targetX) {
            // Facing follows the remaining horizontal gap; once x matches, a purely vertical walk
            // keeps the last facing.
            facing = targetX < x ? 1 : 0;
        }
    }

    static int approach(int from, int to, int step) {
        if (from < to) {
            // Example: from 10 to 3 with step 4 gives 6, then 3, because 2 would pass the target.
            // from equal to to returns to.
            return from + step < to ? from + step : to;
        }
        return from - step > to ? from - step : to;
    }

    /** Frames in an action of a sprite set; 1 while the set is not loaded. */
    static int frameCount(int kind, int action) {
        short[][] frames = frames(kind, action);
        // A missing or empty set counts as one frame, so advance ends the animation after that
        // frame.
        return frames == null || frames.length == 0 ? 1 : frames.length;
    }

    /** Ticks a frame is shown (column 1 of GameData.animFrames), at least 1. */
    static int frameTicks(int kind, int action, int frame) {
        short[][] frames = frames(kind, action);
        // A row shorter than two entries has no tick column. Zero or negative ticks also become 1,
        // so every frame lasts at least one tick.
        if (frames == null || frame >= frames.length || frames[frame].length < 2) {
            return 1;
        }
        return frames[frame][1] > 0 ? frames[frame][1] : 1;
    }

    private static short[][] frames(int kind, int action) {
        short[][][][] all = GameData.animFrames;
        // A missing table or an out-of-range kind or action yields null. all[kind][action] itself
        // may also be null, which callers treat the same way.
        if (all == null || kind < 0 || kind >= all.length || all[kind] == null
                || action < 0 || action >= all[kind].length) {
            return null;
        }
        return all[kind][action];
    }
}

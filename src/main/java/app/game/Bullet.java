/*
 * Builds on Effect's animation: start sets the animation to loop and derives the behaviour flags
 * from a single flag value. Each update moves an object in flight, recomputes its box and steps
 * the animation. The box fields follow x and y only through updateBox, so after x changes they
 * keep the old position until the next start or update.
 */
package app.game;

/**
 * An object on the map kept in one of GameState's Vectors: a shot or thrown object, a pickup
 * or a trigger. It is drawn like an effect (its type is its animation in effect.data), which is
 * why it extends Effect: the canvas reads its kind, frame, facing, x, y and visible.
 */
public class Bullet extends Effect {

    /** Speed in pixels per tick of an object in flight, and the ticks it flies. */
    static final int SPEED = 8;
    static final int FLIGHT_TICKS = 20;
    /** The box is 2 * HALF_WIDTH wide and HEIGHT tall, standing on y. */
    static final int HALF_WIDTH = 10;
    static final int HEIGHT = 20;

    /** Object type; 4 is a health pickup. */
    public int type;
    /** 0 moves right, 1 left. */
    public int direction;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int power;
    public boolean alive;
    public boolean solid;
    public boolean hostile;
    public boolean splits;
    public boolean grabbable;
    public boolean touched;
    public boolean collides;
    public boolean drawable;
    public boolean movable;
    public boolean removable;

    /**
     * Ticks of flight left; 0 for objects that lie still.
     */
    private int flight;

    /**
     * Places an object of a type at x, y. With flag 0 it flies along direction for a while, a
     * threat that a blow knocks away, and is gone when it lands. Otherwise it lies still and
     * stops walkers: with flag 1 the grab key takes it, with 2 the hero also holds it while he
     * stands against it, and with 3 it is only in the way.
     */
    public void start(int type, int frame, int x, int y, int direction, int flag) {
        // Effect.start runs first with loops -1 and delay 1, so the animation repeats one frame
        // per tick; facing takes the direction.
        start(type, frame, x, y, -1, direction, 1);
        this.type = type;
        this.direction = direction;
        hostile = flag == 0;
        solid = flag != 0;
        grabbable = flag == 1 || flag == 2;
        touched = flag == 2;
        // Example: a flying object moves 8 pixels on each of 20 updates, 160 pixels in all.
        flight = flag == 0 ? FLIGHT_TICKS : 0;
        alive = true;
        drawable = true;
        updateBox();
    }

    /** Moves an object in flight, keeps its box and animation, and retires it once not alive. */
    public void update() {
        if (!alive) {
            active = false;
            visible = false;
            drawable = false;
            return;
        }
        if (flight > 0) {
            x += direction == 0 ? SPEED : -SPEED;
            // alive turns false on the update that spends the last flight tick, and the next
            // update hides the object.
            alive = --flight > 0;
        }
        updateBox();
        super.update();
    }

    private void updateBox() {
        // Example: x 100 and y 200 give a box from 90 to 110 across and from 180 to 200 down.
        left = x - HALF_WIDTH;
        right = x + HALF_WIDTH;
        top = y - HEIGHT;
        bottom = y;
    }
}

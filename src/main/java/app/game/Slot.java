package app.game;

/**
 * The element type of GameState.slots. Nothing reads or creates one yet.
 */
public class Slot {
}

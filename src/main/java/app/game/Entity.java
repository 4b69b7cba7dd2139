package app.game;

/**
 * The element type of GameState.entities. Nothing reads or creates one yet.
 */
public class Entity {
}

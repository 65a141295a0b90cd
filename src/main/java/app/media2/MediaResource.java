package app.media2;

/**
 * Media data a player can be made from.
 */
public interface MediaResource {
}

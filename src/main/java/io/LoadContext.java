package io;

/**
 * The loading context a tile map keeps for its own tile loads, one per map.
 */
public class LoadContext {
}

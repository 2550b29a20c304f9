package app.coroutines;

import kotlinx.coroutines.internal.Symbol;

/**
 * Each marker is one static instance, created when this class loads.
 */
public abstract class Markers {

    /**
     * NULL marker instance
     */
    public static final Symbol nullMarker = new Symbol("NULL");

    /**
     * UNINITIALIZED marker instance
     */
    public static final Symbol uninitializedMarker = new Symbol("UNINITIALIZED");

    /**
     * DONE marker instance
     */
    public static final Symbol doneMarker = new Symbol("DONE");

}

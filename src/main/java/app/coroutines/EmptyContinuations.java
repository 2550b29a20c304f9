package app.coroutines;

/**
 * Holder of a shared empty continuation array
 */
public abstract class EmptyContinuations {
    /**
     * Empty continuations array
     */
    public static final kotlin.coroutines.Continuation[] EMPTY = new kotlin.coroutines.Continuation[0];
}

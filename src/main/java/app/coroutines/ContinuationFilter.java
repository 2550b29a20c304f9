package app.coroutines;

/**
 * Base class that tests values and reports the continuations that belong to them
 *
 * @param <T> type of values that will be used as an input
 */
public abstract class ContinuationFilter<T> {

    /**
     * Tests the given value against this filter.
     *
     * @param value value to test the filter with
     * @return result of the test
     */
    public abstract boolean matches(T value);

    /**
     * Reads the continuations that correspond to the given value
     *
     * @param value value to read matching continuations
     * @return array of continuations that correspond to the given value
     */
    public abstract kotlin.coroutines.Continuation[] continuationsFor(T value);
}

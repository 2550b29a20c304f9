/*
 * Lets Java code hand over a value that is produced only when get is called.
 */
package app.util;

/**
 * Gives a value when asked.
 */
public interface Supplier<T> {
    T get();
}

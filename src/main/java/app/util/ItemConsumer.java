/*
 * Callers pass any object and cast it themselves inside accept.
 */
package app.util;

/**
 * An untyped action on one value.
 */
public interface ItemConsumer {
    void accept(Object obj);
}

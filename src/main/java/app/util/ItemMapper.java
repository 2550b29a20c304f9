/*
 * Input and result are both Object, so callers cast on each side.
 */
package app.util;

/**
 * An untyped function of one value.
 */
public interface ItemMapper {
    Object apply(Object obj);
}

/*
 * Holds a fixed integer set of 7 and 20, handed out through the single Companion instance; getIds
 * returns that same set object on every call.
 */
package app.constants;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class ConstantSets {

    private static final Set<Integer> INT_SET = SetsKt.setOf(new Integer[]{7, 20});
    private static final int INIT_VALUE = 1;

    public static final Companion INSTANCE = new Companion();

    public static final class Companion {
        private Companion() { }

        public Set<Integer> getIds() {
            return INT_SET;
        }
    }
}

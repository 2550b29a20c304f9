package R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Returns the name reported by the given class reference.
 */
public abstract class DebugStringsKt {
    public static final String describe(kotlin.reflect.KClass type) {
        // A null receiver is rejected before anything is called on it.
        Intrinsics.checkNotNullParameter(type, "<this>");
        return type.getQualifiedName();
    }
}

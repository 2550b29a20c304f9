package app.coroutines;

import kotlinx.coroutines.flow.FlowCollector;

public abstract class ExceptionsKt {

    /**
     * Rethrows the given exception unless it belongs to the given owner
     */
    public static final void checkOwnership(ContextException $this$checkOwnership, FlowCollector job) {
        // Compared by reference; any other owner gets the exception rethrown.
        if ($this$checkOwnership.owner != job)
            throw $this$checkOwnership;
    }

}

package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.ScopeCoroutine;

/**
 * Only childCancelled is overridden; both constructor arguments pass unchanged to the superclass.
 */
final class ExceptionCatchingContinuation extends ScopeCoroutine {

    public ExceptionCatchingContinuation(CoroutineContext parentContext, Continuation exceptor) {
        super(parentContext, exceptor);
    }

    // Routes the throwable to cancelImpl
    @Override
    public boolean childCancelled(Throwable exception) {
        return cancelImpl(exception);
    }

}

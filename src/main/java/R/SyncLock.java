package R;

/**
 * The monitor that CloseableRegistry locks on.
 */
final class SyncLock {
}

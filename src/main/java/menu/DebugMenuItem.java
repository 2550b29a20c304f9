package menu;

/**
 * A debug dialog entry: its title and the action it runs.
 */
public final class DebugMenuItem {
    public final Object title;
    public final Object action;

    private DebugMenuItem(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }

    public static DebugMenuItem create(String title, Runnable action) {
        return new DebugMenuItem(title, action);
    }
}

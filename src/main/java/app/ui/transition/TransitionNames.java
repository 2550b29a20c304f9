/*
 * Maps a group id to a transition name and back by adding or stripping one fixed prefix.
 */
package app.ui.transition;

/**
 * Shared-element transition names of the sound groups' icons.
 */
public final class TransitionNames {
    private static final String GROUP_PREFIX = "group_";

    private TransitionNames() {
    }

    public static String transitionNameFor(String groupId) {
        // For example, "abc" gives "group_abc".
        return GROUP_PREFIX + groupId;
    }

    public static String toGroupId(String transitionName) {
        // Names without the prefix come back unchanged.
        return transitionName.startsWith(GROUP_PREFIX) ? transitionName.substring(GROUP_PREFIX.length()) : transitionName;
    }
}

/*
 * Supplies do-nothing handlers for the about-libraries click and long-click callbacks on a
 * library's content, author and bottom areas and on the header icon. A subclass overrides only the
 * gestures it reacts to and inherits the rest.
 */
package app.visual;

import android.view.View;

import com.mikepenz.aboutlibraries.LibsConfiguration;
import com.mikepenz.aboutlibraries.entity.Library;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every callback checks its arguments with Intrinsics.checkNotNullParameter and returns false, so subclasses override only
 * the ones they need.
 */
public abstract class DefaultViewListener implements LibsConfiguration.LibsListener {
    @Override
    public boolean onLibraryContentClicked(View view, Library listItem) {
        // checkNotNullParameter throws when its argument is null, with a message naming "v" or
        // "library", so even these defaults reject null input instead of silently returning.
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(listItem, "library");
        return false;
    }

    @Override
    public boolean onLibraryBottomLongClicked(View view, Library listItem) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(listItem, "library");
        return false;
    }

    @Override
    public boolean onLibraryContentLongClicked(View view, Library listItem) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(listItem, "library");
        return false;
    }

    @Override
    public boolean onLibraryAuthorClicked(View view, Library listItem) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(listItem, "library");
        return false;
    }

    @Override
    public boolean onIconLongClicked(View view) {
        // Icon callbacks carry no library, so only the view is checked.
        Intrinsics.checkNotNullParameter(view, "v");
        return false;
    }

    @Override
    public void onIconClicked(View view) {
        // With no return value, the null check is the only effect of this default.
        Intrinsics.checkNotNullParameter(view, "v");
    }

    @Override
    public boolean onLibraryAuthorLongClicked(View view, Library listItem) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(listItem, "library");
        return false;
    }

    @Override
    public boolean onLibraryBottomClicked(View view, Library listItem) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(listItem, "library");
        return false;
    }
}

/*
 * Wraps the platform Notification.MediaStyle in a NotificationCompat.Style. Callers set the
 * compact-view action indices and a session token through the chained setters. apply then copies
 * them onto a fresh MediaStyle and installs it on the platform builder.
 */
package app.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

public class MediaNotificationStyle extends NotificationCompat.Style {

    PendingIntent contentIntent;
    MediaSessionCompat.Token sessionToken;
    /**
     * Indices of the actions to show in the collapsed notification; while null, apply leaves the
     * platform default untouched.
     */
    int[] compactActions = null;

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        builder.getBuilder().setStyle(applyToStyle(new Notification.MediaStyle()));
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder) {
        // Returning null supplies no custom layout, so the MediaStyle installed by apply lays out
        // the notification.
        return null;
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder) {
        return null;
    }

    Notification.MediaStyle applyToStyle(Notification.MediaStyle style) {

        if (compactActions != null) {
            style.setShowActionsInCompactView(compactActions);
        }
        
        if (sessionToken != null) {
            // getToken hands back the wrapped framework token as an Object, hence the cast to
            // MediaSession.Token.
            style.setMediaSession((MediaSession.Token) sessionToken.getToken());
        }
        return  style;
    }

    public MediaNotificationStyle setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public MediaNotificationStyle setCompactActions(int... actions) {
        compactActions = actions;
        return this;
    }

    public MediaNotificationStyle setShowCancelButton(boolean show) {
        return this;
    }


}

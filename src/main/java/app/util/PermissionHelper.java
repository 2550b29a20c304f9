/*
 * Handles two unrelated permissions. Notifications are asked through the system's runtime dialog.
 * Exact alarms cannot be asked that way, so requestPermission explains the need in a dialog and
 * opens the system settings page. hasPermission checks the alarm permission. It is a Java
 * singleton reached through INSTANCE, since the constructor is private.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.quavivel.relaxsounds.R;

/**
 * The runtime permissions of the app: notifications for the playback service (Android 13 and
 * later) and exact alarms for the sleep timer (Android 12 and later).
 */
public final class PermissionHelper {

    public static final PermissionHelper INSTANCE = new PermissionHelper();

    private PermissionHelper() {
    }

    /**
     * Asks for the notification permission where it is needed and not yet granted.
     */
    public void requestIfNeeded(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; earlier versions need no
        // request.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in the activity's onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    /**
     * Whether the sleep timer may set exact alarms.
     */
    public boolean hasPermission(Context context) {
        // Below API 31 no permission is needed, and the short-circuit keeps canScheduleExactAlarms
        // from being called where it does not exist.
        return Build.VERSION.SDK_INT < 31
                || ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    /**
     * Explains the exact-alarm permission and opens its settings page when the user agrees.
     */
    public void requestPermission(Context context) {
        // The package URI points the settings screen at this app. No result comes back, so
        // hasPermission has to be asked again afterwards to learn the user's choice.
        new AlertDialog.Builder(context)
                .setTitle(R.string.permission_request_title)
                .setMessage(R.string.permission_request_description_alarms)
                .setPositiveButton(R.string.permission_request_confirm, (dialog, which) -> context.startActivity(
                        new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                Uri.parse("package:" + context.getPackageName()))))
                .setNegativeButton(R.string.permission_request_cancel, null)
                .show();
    }
}

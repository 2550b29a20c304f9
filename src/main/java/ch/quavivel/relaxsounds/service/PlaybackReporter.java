/*
 * Reports playback of the service's current sounds to a stats endpoint and to PremiumManager
 * tracking. onForegroundStarted and onPlaybackChanged each snapshot the playing sounds and restart
 * a five-minute Handler timer; when it fires while the service still plays, a "playing" report is
 * posted. onForegroundStopped cancels the timer and, when more than 300000 ms passed since the
 * last start or change, posts a "played" report with the duration in seconds. Each post runs on a
 * new thread, serializes the sound list with Gson, and only logs failures.
 */
package ch.quavivel.relaxsounds.service;

import app.util.GsonProvider;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.network.RetrofitFactory;

import android.os.Handler;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import app.preferences.AppPreferences;

import app.premium.PremiumManager;

public final class PlaybackReporter {

    private final SoundsService service;
    private final Handler handler;
    private final PremiumManager analytics;

    /**
     * One shared instance so removeCallbacks can cancel the pending post in scheduleReport and
     * onForegroundStopped.
     */
    private final Runnable reportRunnable = () -> runScheduledReport(PlaybackReporter.this);

    private final AppPreferences preferences;


    /**
     * -1 means no period is being measured; set by scheduleReport and reset when the foreground
     * stops.
     */
    private long startTime;
    /**
     * Snapshot from the service at the last start or change, sent as the JSON body of both
     * reports.
     */
    private List playingSounds;

    public PlaybackReporter(
            SoundsService soundsService,
            Handler handler,
            PremiumManager analyticsHelper,
            AppPreferences preferences
    ) {
        this.startTime = -1;
        this.playingSounds = CollectionsKt.emptyList();

        this.service = soundsService;
        this.handler = handler;
        this.analytics = analyticsHelper;
        this.preferences = preferences;
    }

    /**
     * Falls back to "UNKNOWN" when no Firebase user is signed in, so the path becomes e.g.
     * "played/UNKNOWN.json".
     */
    private String getUserId() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            String ret = firebaseUser.getUid();
            if (ret != null) {
                return ret;
            }
        }
        return "UNKNOWN";
    }

    private static final void runScheduledReport(PlaybackReporter reporter) {
        reporter.reportPlaying();
    }

    /**
     * Restarting also resets startTime: start at 0, change at 4 min and stop at 8 min measure 4
     * min, which is under 300000 ms, so no played report is sent.
     */
    private void scheduleReport() {
        startTime = System.currentTimeMillis();
        handler.removeCallbacks(reportRunnable);
        handler.postDelayed(reportRunnable, 300000L);
    }

    /**
     * The header carries whole seconds, e.g. 361500 ms gives "361".
     */
    private void reportStopped(long duration) {
        this.analytics.trackPlayed(duration);
        String userId = getUserId();
        postAsync(
                "played/" + userId + ".json",
                playingSounds,
                CollectionsKt.listOf(
                        TuplesKt.to("X-Playing-Scene", preferences.getLastSceneId()),
                        TuplesKt.to("X-Playing-Duration", String.valueOf(duration / 1000))
                )
        );
    }

    /**
     * The runnable is not posted again, so at most one playing report follows each start or
     * change.
     */
    private void reportPlaying() {
        if (!this.service.isPlaying()) {
            return;
        }
        this.analytics.trackPlaying();
        String userId = getUserId();
        postAsync(
                "playing/" + userId + ".json",
                playingSounds,
                CollectionsKt.listOf(
                        TuplesKt.to("X-Playing-Scene", preferences.getLastSceneId())
                )
        );
    }

    /**
     * Runs the blocking network call off the Handler's thread.
     */
    private void postAsync(String path, Object content, List<Pair<String, String>> headers) {
        new Thread(()->postJson(content, path, headers)).start();
    }

    /**
     * Any failure, serialization included, is caught and logged without retry.
     */
    private static final void postJson(Object content, String path, List<Pair<String, String>> headers) {
        try {
            String jsonString = GsonProvider.getGson().toJson(content);
            MediaType mediaType = MediaType.get("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, jsonString);

            Request.Builder requestBuilder = new Request.Builder()
                    .url("https://stats.example/apps/relaxsounds/" + path)
                    .post(body);

            // only headers with a value are sent
            List<Pair<String, String>> presentHeaders = new ArrayList<>();
            for (Pair<String, String> header : headers) {
                // Drops headers without a value, e.g. X-Playing-Scene when getLastSceneId returns
                // null.
                if (header.getSecond() != null) {
                    presentHeaders.add(header);
                }
            }
            for (Pair<String, String> header : presentHeaders) {
                requestBuilder.addHeader(
                        header.getFirst(),
                        header.getSecond()
                );
            }
            Request request = requestBuilder.build();
            RetrofitFactory.clientBuilder().build().newCall(request).execute();
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    // Lifecycle-Events
    public final void onForegroundStarted() {
        this.scheduleReport();
        this.playingSounds = service.getSoundItems();
    }

    public final void onPlaybackChanged() {
        this.scheduleReport();
        this.playingSounds = service.getSoundItems();
    }

    /**
     * Stopping the timer first keeps a playing report from firing after the foreground ends.
     */
    public final void onForegroundStopped() {
        this.handler.removeCallbacks(reportRunnable);
        if (this.startTime != -1L) {
            long duration = System.currentTimeMillis() - this.startTime;
            if (duration > 300000L) {
                reportStopped(duration);
            }
        }
        this.startTime = -1L;
    }
}

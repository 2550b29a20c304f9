package app.data;

import io.reactivex.Completable;
import io.reactivex.Single;

import android.content.Context;

import app.preferences.AppPreferences;

import ch.quavivel.relaxsounds.model.Scene;
import ch.quavivel.relaxsounds.model.Sound;
import ch.quavivel.relaxsounds.model.SoundCustom;
import ch.quavivel.relaxsounds.model.SoundItem;
import ch.quavivel.relaxsounds.model.SoundSetting;

import java.util.List;
import java.util.Map;

public interface SoundRepository {

    Single<SoundGroups> getGroups();

  Single<List<Scene>> getScenes();

  Single<List<Scene>> searchScenes(List<String> query);

  Single<List<Sound>> getSounds();

  Single<List<Sound>> searchSounds(List<String> query);

    Single<List<SoundItem>> getPlayingSounds();

    Single<Sound> getSound(String soundId);

    Single<List<Sound>> getSoundsInGroup(String groupId);

    Single<Boolean> hasSounds();

  Completable initDatabase(Context context);

  void clearData();

  void resetDatabase(Context applicationContext);

  Completable saveCustomSound(SoundCustom soundCustom);

  void deleteSoundById(String soundId);

  Completable saveScene(String name, Map<Sound, SoundSetting> sounds);
    Completable saveScene(Scene scene);

    Completable deleteScene(Scene scene);
    Completable deleteCustomSound(String soundId);

  Completable savePlayingSounds(List<SoundItem> sounds);

  /**
   * Stores the current time as the last refresh time.
   */
  private static void saveRefreshTime(Context context) {
      new AppPreferences(context).setLastRefreshTime(System.currentTimeMillis());
  }

  /**
   * Chains a callback after initDatabase that records the refresh time. The time is read when that
   * callback runs, not when refresh is called.
   */
  default Completable refresh(Context context) {
      return this.initDatabase(context).doOnComplete(() -> saveRefreshTime(context));
  }

  /**
   * Completes when the catalogue is there: it is synced from the data server first when nothing is
   * stored yet, so a server that can't be reached then ends in an error.
   */
  Completable checkAccess(Context context);

  /**
   * Refreshes the catalogue in the background when a refresh is due.
   */
  void startSync();

  Single<Boolean> hasSubscription();

  void saveMessagingToken(String token);

  void onPlaybackStarted();
}

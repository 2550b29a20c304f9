package app.data;

import K5.b_2;
import K5.p_2;
import K5.s_2;

import app.util.Supplier;

import ch.quavivel.relaxsounds.model.Sound;
import ch.quavivel.relaxsounds.model.SoundCustom;
import ch.quavivel.relaxsounds.model.SoundGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Caches loaded data in memory.
 * <p>
 * Default cache time: 1 day
 */
public abstract class CachingSoundRepository implements SoundRepository {

  /**
   * This map is static, so entries are shared by every instance and last for the process. Keys are
   * plain strings such as "i18n" and "sounds".
   */
  private static final Map<String, CacheEntry> cache = new HashMap<>();

  private static p_2 asSingle(s_2 source) {
    return p_2.e(source);
  }

  protected p_2 cachedSingle(String key, final s_2 single) {
    return cached(key, () -> asSingle(single));
  }

  /**
   * Returns the stored value until it expires. Otherwise it builds a new one with creator and
   * keeps it for 24 hours (1000 * 60 * 60 * 24 = 86,400,000 ms). Two callers that miss at the same
   * time each run creator, and the later put replaces the earlier entry.
   */
  protected p_2 cached(String key, Supplier creator) {
    CacheEntry entry = cache.get(key);
    // An entry counts as expired only once its deadline is strictly in the past.
    if (entry == null || entry.isExpired()) {
      p_2 entry1 = ((p_2) creator.get()).d();
      cache.put(key, new CacheEntry(entry1, System.currentTimeMillis() + 1_000 * 60 * 60 * 24));
      return entry1;
    } else {
      return entry.getValue();
    }
  }

  protected b_2 applyCompletableSchedulers(b_2 completable) {
    return completable.l(d6.a_2.a()).g(M5.a_2.a());
  }

  protected p_2 applySingleSchedulers(p_2 single) {
    return single.q(d6.a_2.a()).k(M5.a_2.a());
  }

  private static TranslationSource nullOnError(Throwable throwable) {
    return null;
  }

  private static TranslationSource nullOnErrorAlt(Throwable throwable) {
    return null;
  }

  /**
   * Combines the default, language (e.g. "de") and full locale (e.g. "de_CH") translations. Errors
   * from the two locale-specific loads go to handlers that return null, and null sources are
   * skipped by CompositeTranslationSource.
   */
  private p_2 buildI18n(final Locale locale) {
    return applySingleSchedulers(p_2.u(
        loadTranslations("default"),
        this.loadTranslations(locale.getLanguage()).l(throwable -> nullOnError((Throwable) throwable)),
        this.loadTranslations(locale.toString()).l(throwable -> nullOnErrorAlt((Throwable) throwable)),
        (defaults, language, fullLocale) -> buildTranslation(
            (TranslationSource) defaults, (TranslationSource) language, (TranslationSource) fullLocale)));
  }

  public p_2 getI18n() {
    // The locale is read per call, but the result is cached under one key. A locale change
    // therefore shows only after the entry expires or is invalidated.
    final Locale locale = Locale.getDefault();
    return this.cached("i18n", () -> {
      return this.buildI18n(locale);
    });
  }

  /**
   * Combines the translations into one source, most specific locale first, falling back to the id.
   */
  private static TranslationSource buildTranslation(
      TranslationSource defaultTranslations,
      TranslationSource localeTranslations,
      TranslationSource secondaryLocaleTranslations) {

    // Order sets priority: full locale, then language, then defaults.
    CompositeTranslationSource compositeTranslationSource = new CompositeTranslationSource(secondaryLocaleTranslations, localeTranslations, defaultTranslations);
    // A name found in no source comes back as its id, so a non-null id never yields a null name.
    return compositeTranslationSource.withFallback(id -> identity((String) id));
  }

  private static String identity(String id) {
    return id;
  }

  /**
   * Custom sounds are appended after the regular ones, and a null list adds nothing. The copy
   * leaves the input list unchanged.
   */
  private SoundList buildSoundList(TranslationSource translations, SoundGroups groups, List sounds, List customSounds) {
    ArrayList<Sound> allSounds = new ArrayList<>(sounds);
    if (customSounds != null) {
        allSounds.addAll(customSounds);
    }
    return resolveSounds(allSounds, groups, translations);
  }

  /**
   * The third source fills sounds and the fourth fills customSounds. Reordering these arguments
   * changes which list each parameter receives.
   */
  private p_2 loadSounds() {
    return applySingleSchedulers(p_2.t(
        this.getI18n(),
        this.getGroups(),
        this.loadScenes(),
        this.loadGroups(),
        (translations, groups, sounds, customSounds) -> buildSoundList(
            (TranslationSource) translations, (SoundGroups) groups, (List) sounds, (List) customSounds)));
  }

  /**
   * Assigns the actual groups to the sounds, translates their name, ...
   */
  private SoundList resolveSounds(List sounds, SoundGroups groups, TranslationSource translations) {
    // Mutates the Sound objects in place. Regular sounds get their translated name, and custom
    // sounds keep their own.
    Iterator<Sound> soundIterator = sounds.iterator();

    while (soundIterator.hasNext()) {
        Sound sound = soundIterator.next();
        if (!(sound instanceof SoundCustom)) {
            String nameI18n = translations.getSoundName(sound.getId());
            sound.setName(nameI18n);
        }
        SoundGroup soundGroup = groups.getGroup(sound.getGroupId());
        // A missing group is reported with every known group id. The exception is passed on, not
        // thrown, so the loop continues and setGroup receives null.
        if (soundGroup == null) {
            t8.a_2.e("Groups: %s", groups.getGroupCount());
            Iterator<SoundGroup> groupIterator = groups.getAllGroups().iterator();

            while (groupIterator.hasNext()) {
                SoundGroup group = groupIterator.next();
                t8.a_2.e("Group: %s", group.getId());
            }
            t8.a_2.f(new IllegalStateException("Group not found: " + sound.getGroupId() + " ||| Sound: " + sound.getId()));
        }

        sound.setGroup(soundGroup);
    }
    return new SoundList(sounds);
  }

  protected p_2 getCachedSounds() {
      return this.cached("sounds",() -> this.loadSounds());
  }

  /**
   * Dropping the entry makes the next cached call for key rebuild it, for all instances.
   */
  protected void invalidate(String key) {
    cache.remove(key);
  }

  @Override
  public p_2 getSound(final String id) {
    // The mapped value is null when the id is unknown.
    return this.getCachedSounds().j((sounds) -> {
      Sound sound = CachingSoundRepository.findSound(id, (SoundList) sounds);
      return sound;
    });
  }

  private static Sound findSound(String id, SoundList sounds) {
    return sounds.getSound(id);
  }

  @Override
  public p_2 getSoundsInGroup(final String groupId) {
    // An unknown group yields an empty list, not null.
    return this.getCachedSounds().j((sounds) -> {
      List list = CachingSoundRepository.findSoundsInGroup(groupId, (SoundList) sounds);
      return list;
    });
  }

  private static List findSoundsInGroup(String groupId, SoundList sounds) {
    return sounds.getSoundsInGroup(groupId);
  }

  @Override
  public p_2 getSounds() {
    return this.getCachedSounds().j((sounds) -> {
      List sounds1 = ((SoundList) sounds).getSounds();
      return sounds1;
    });
  }

  protected abstract p_2 loadTranslations(String locale);

  protected abstract p_2 loadScenes();

  protected abstract p_2 loadGroups();

  /**
   * Holds a value and its absolute expiry time in epoch milliseconds.
   */
  private static class CacheEntry {

    private p_2 value;
    private long expiresAt;

    CacheEntry(p_2 single, long expiresAt) {
      this.value = single;
      this.expiresAt = expiresAt;
    }

    p_2 getValue() {
      return value;
    }

    boolean isExpired() {
      return expiresAt < System.currentTimeMillis();
    }
  }
}

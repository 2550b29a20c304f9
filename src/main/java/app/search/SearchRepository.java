package app.search;

import io.reactivex.Observable;

import app.network.RetrofitFactory;

import app.data.SoundGroups;
import app.data.SoundRepository;
import app.data.SoundRepositoryProvider;

import app.util.NullSafeOps;

import android.content.Context;

import ch.quavivel.relaxsounds.model.Scene;
import ch.quavivel.relaxsounds.model.Sound;
import ch.quavivel.relaxsounds.model.SoundSetting;
import ch.quavivel.relaxsounds.model.SoundSource;
import ch.quavivel.relaxsounds.network.RelaxSoundsApiService;
import ch.quavivel.relaxsounds.network.model.ApiScene;
import ch.quavivel.relaxsounds.network.model.ApiSound;
import ch.quavivel.relaxsounds.network.model.ApiSoundSetting;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class SearchRepository implements SearchApi {

    private final RelaxSoundsApiService apiService;

    private final SoundRepository soundRepository;

    public SearchRepository(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        // Every request goes to this fixed base URL; the service instance is built once per
        // repository.
        RelaxSoundsApiService api = RetrofitFactory.createService(RelaxSoundsApiService.class, "https://api.service.example/v1/");

        Intrinsics.checkNotNullExpressionValue(api, "createService(...)");
        apiService = api;

        // The repository is taken from the provider once, at construction, and serves both the
        // cached lookups and the sound groups.
        soundRepository = SoundRepositoryProvider.getRepository();
    }

    /**
     * A comparator that compares two objects based
     * on their source (local - remote) and then their names
     */
    private <T> Comparator<T> sourceNameComparator(final kotlin.jvm.functions.Function1 source, final kotlin.jvm.functions.Function1 name) {
        // Source order decides first through compareSearch; names only break ties and may be null.
        // Callers pass lowercased names, so the name order ignores case.
        return (a, b) -> {
            SoundSource soundSourceA = (SoundSource) source.invoke(a);
            SoundSource soundSourceB = (SoundSource) source.invoke(b);
            int compared = SoundSource.Companion.compareSearch(soundSourceA, soundSourceB);

            return compared == 0 ? NullSafeOps.INSTANCE.compareNullable((String) name.invoke(a), (String) name.invoke(b)) : compared;
        };
    }

    private SoundSetting toSoundSetting(ApiSound apiSound) {
        ApiSoundSetting setting = apiSound.getSetting();
        SoundSetting converted;
        // A missing setting, or one whose conversion yields null, falls back to a new default
        // SoundSetting, so this never returns null.
        if (setting != null) {
            converted = setting.convert("single");
            if (converted != null)
                return converted;
        }

        converted = new SoundSetting();
        return converted;
    }

    private static List accumulateScenes(Ref.ObjectRef scenesAccumulated, SearchRepository repository, List it) {
        Intrinsics.checkNotNullParameter(scenesAccumulated, "scenesAccumulated");
        Intrinsics.checkNotNullParameter(repository, "repository");
        Intrinsics.checkNotNullParameter(it, "it");

        // Combine and unique the list of scenes by id
        List previousScenes = (List) scenesAccumulated.element;
        // Previous items come first, so the first occurrence of an id wins: previous [a1, b] plus
        // new [a2, c], where a1 and a2 share an id, gives [a1, b, c] before sorting.
        List all = CollectionsKt.plus(previousScenes, it);
        HashSet seen = new HashSet();
        ArrayList distinct = new ArrayList();
        for (Object item : all) {
            Scene scene = (Scene) item;
            if (seen.add(scene.getId())) {
                distinct.add(item);
            }
        }

        // Sort the scenes by sourceNameComparator:
        List sorted = CollectionsKt.sortedWith(distinct, repository.sourceNameComparator(
                (kotlin.jvm.functions.Function1) scene -> SearchRepository.sceneSource((Scene) scene),
                (kotlin.jvm.functions.Function1) scene -> ((Scene) scene).getName() != null ? ((Scene) scene).getName().toLowerCase() : null
        ));

        // Keep the result for the next emission
        scenesAccumulated.element = sorted;

        // The holder is created once per searchScenes call and captured here, so the merge grows
        // across every emission of the returned Observable, including repeated subscriptions.
        return sorted;
    }

    private static SoundSource sceneSource(Scene it) {
        return it.getSource();
    }

    /**
     * Adapts the merge function to the map call by invoking it and casting the result.
     */
    private static List mergeScenes(kotlin.jvm.functions.Function1 merge, Object value) {
        Intrinsics.checkNotNullParameter(merge, "merge");
        Intrinsics.checkNotNullParameter(value, "value");
        return (List) merge.invoke(value);
    }

    /**
     * Converts the API scenes to model scenes, pairing each converted sound with its setting
     */
    private static List convertScenes(SearchRepository repository, List scenes, SoundGroups groups) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        Intrinsics.checkNotNullParameter(scenes, "scenes");
        Intrinsics.checkNotNullParameter(groups, "groups");

        List<ApiScene> source = scenes;
        ArrayList<Scene> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(source, 10));
        for (ApiScene it : source) {
            List<ApiSound> apiSounds = it.getSounds();
            int mapCapacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(apiSounds, 10)), 16);
            LinkedHashMap entries = new LinkedHashMap(mapCapacity);

            for (ApiSound apiSound : apiSounds) {
                Sound sound = apiSound.convert().convert(groups);
                SoundSetting soundSetting = repository.toSoundSetting(apiSound);

                Pair tuple = new Pair(sound, soundSetting);
                // Keyed by sound: a repeated equal sound keeps its first position but takes the
                // later setting.
                entries.put(tuple.getFirst(), tuple.getSecond());
            }

            Scene scene = it.convert().convert(entries);
            destination.add(scene);
        }

        return destination;
    }

    /**
     * Converts the sounds for the UI level by linking in the sound groups from the repository
     */
    private static List convertSounds(List sounds, SoundGroups groups) {
        Intrinsics.checkNotNullParameter(sounds, "sounds");
        Intrinsics.checkNotNullParameter(groups, "groups");

        // Convert the sounds for UI level
        List<ApiSound> source = sounds;
        ArrayList<Sound> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(source, 10));
        for (ApiSound it : source) {
            Sound sound = it.convert().convert(groups);
            destination.add(sound);
        }

        return destination;
    }

    private static List accumulateSounds(Ref.ObjectRef soundsAccumulated, SearchRepository repository, List it) {
        Intrinsics.checkNotNullParameter(soundsAccumulated, "soundsAccumulated");
        Intrinsics.checkNotNullParameter(repository, "repository");
        Intrinsics.checkNotNullParameter(it, "it");

        // Combine and unique the list of sounds by id
        List previousSounds = (List) soundsAccumulated.element;
        List all = CollectionsKt.plus(previousSounds, it);
        HashSet seen = new HashSet();
        ArrayList distinct = new ArrayList();
        for (Object item : all) {
            Sound sound = (Sound) item;
            // Same rule as for scenes: the earliest sound with an id is kept, so an id already
            // accumulated is never replaced by a later emission.
            if (seen.add(sound.getId())) {
                distinct.add(item);
            }
        }

        // Sort the sounds by sourceNameComparator:
        List sorted = CollectionsKt.sortedWith(distinct, repository.sourceNameComparator(
                (kotlin.jvm.functions.Function1) sound -> SearchRepository.soundSource((Sound) sound),
                (kotlin.jvm.functions.Function1) sound -> ((Sound) sound).getName() != null ? ((Sound) sound).getName().toLowerCase() : null
        ));

        // Keep the result for the next emission
        soundsAccumulated.element = sorted;

        // Stored in the per-call holder, so the next emission merges with this sorted list.
        return sorted;
    }

    private static SoundSource soundSource(Sound it) {
        return it.getSource();
    }

    private static List mergeSounds(kotlin.jvm.functions.Function1 merge, Object value) {
        Intrinsics.checkNotNullParameter(merge, "merge");
        Intrinsics.checkNotNullParameter(value, "value");
        return (List) merge.invoke(value);
    }

    /**
     * Search scenes by the query words & convert them for UI level
     */
    @Override
    public Observable<List<Scene>> searchScenes(List query) {
        Intrinsics.checkNotNullParameter(query, "query");

        Ref.ObjectRef scenesAccumulated = new Ref.ObjectRef();
        scenesAccumulated.element = CollectionsKt.emptyList();

        // The flow:
        // Fetch the cached scenes
        // fetch the remote scenes and the sound groups
        // map the remote scenes to the local model
        // merge every emission into the accumulated list
        Observable cachedScenes = this.soundRepository.searchScenes(query).toObservable();

        // Build the comma separated word list for the API
        String joinedQuery = CollectionsKt.joinToString(query, ",", "", "", -1, "...", null);
        // All words go in one request as a single comma separated string, e.g. ["a", "b"] becomes
        // "a,b".
        Observable remoteScenes = apiService.scenes(joinedQuery);

        // Get the sound groups
        Observable soundGroups = soundRepository.getGroups().toObservable();

        // Emit the cached scenes together with the remote scenes converted with the sound groups
        Observable combined = Observable.concat(cachedScenes, Observable.zip(remoteScenes, soundGroups, (a, b) -> SearchRepository.convertScenes(this, (List) a, (SoundGroups) b)));

        // Merge each emission into the accumulated scenes, keeping the first entry per id
        kotlin.jvm.functions.Function1 scenes = (kotlin.jvm.functions.Function1) value -> SearchRepository.accumulateScenes(scenesAccumulated, this, (List) value);
        // Every combined emission, cached or remote, passes through the accumulating merge, so
        // later emissions return the growing, re-sorted union.
        Observable result = combined.map(value -> mergeScenes(scenes, value));

        Intrinsics.checkNotNullExpressionValue(result, "map(...)");
        return result;
    }

    /**
     * Search sounds by the query words & convert them for UI level
     */
    @Override
    public Observable<List<Sound>> searchSounds(List query) {
        Intrinsics.checkNotNullParameter(query, "query");

        Ref.ObjectRef soundsAccumulated = new Ref.ObjectRef();
        soundsAccumulated.element = CollectionsKt.emptyList();

        // The flow:
        // Fetch the cached sounds
        // fetch the remote sounds and the sound groups
        // map the remote sounds to the local model
        // merge every emission into the accumulated list
        Observable cachedSounds = this.soundRepository.searchSounds(query).toObservable();

        // Build the comma separated word list for the API
        String joinedQuery = CollectionsKt.joinToString(query, ",", "", "", -1, "...", null);
        // Same single request as for scenes: words ["a", "b"] are sent as "a,b".
        Observable remoteSounds = apiService.sounds(joinedQuery);

        // Get the sound groups
        Observable soundGroups = soundRepository.getGroups().toObservable();

        // Emit the cached sounds together with the remote sounds converted with the sound groups
        Observable combined = Observable.concat(cachedSounds, Observable.zip(remoteSounds, soundGroups, (a, b) -> SearchRepository.convertSounds((List) a, (SoundGroups) b)));

        // Merge each emission into the accumulated sounds, keeping the first entry per id
        kotlin.jvm.functions.Function1 sounds = (kotlin.jvm.functions.Function1) value -> SearchRepository.accumulateSounds(soundsAccumulated, this, (List) value);
        // As with scenes, each emission returns the union so far, deduplicated by id and
        // re-sorted.
        Observable result = combined.map(value -> mergeSounds(sounds, value));

        Intrinsics.checkNotNullExpressionValue(result, "map(...)");
        return result;
    }
}

package app.search;

import io.reactivex.Observable;

import ch.quavivel.relaxsounds.model.Scene;
import ch.quavivel.relaxsounds.model.Sound;

import java.util.List;

/**
 * Each method takes a list of ids and returns an Observable of model objects.
 */
public interface SearchApi {

    /**
     * Batch scene fetch
     */
    Observable<List<Scene>> searchScenes(List<String> ids);

    /**
     * Batch sound fetch
     */
    Observable<List<Sound>> searchSounds(List<String> ids);

}

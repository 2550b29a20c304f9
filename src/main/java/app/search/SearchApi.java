package app.search;

import io.reactivex.Observable;

import ch.quavivel.relaxsounds.model.Scene;
import ch.quavivel.relaxsounds.model.Sound;

import java.util.List;

/**
 * Each method takes the words of a search query and returns an Observable of model objects.
 */
public interface SearchApi {

    /**
     * Searches scenes by the query words
     */
    Observable<List<Scene>> searchScenes(List<String> query);

    /**
     * Searches sounds by the query words
     */
    Observable<List<Sound>> searchSounds(List<String> query);

}

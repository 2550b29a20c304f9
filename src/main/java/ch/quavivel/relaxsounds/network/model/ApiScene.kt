/*
 * Maps a scene received from the API to a RoomScene. It keeps only id, name and license and marks
 * the source as API, so description, tags, view and vote counts and nested sounds are not stored.
 */
package ch.quavivel.relaxsounds.network.model

import ch.quavivel.relaxsounds.model.License
import ch.quavivel.relaxsounds.model.SoundSource
import ch.quavivel.relaxsounds.persistence.room.model.RoomScene

data class ApiScene(
    val id: String,
    val name: String,
    val description: String?,
    val tags: List<String>,
    val views: Int,
    val votes: Int,
    val license: License?,
    val sounds: List<ApiSound>
) {
    fun convert() = RoomScene(
        id = id,
        name = name,
        source = SoundSource.API,
        license = license
    )
}

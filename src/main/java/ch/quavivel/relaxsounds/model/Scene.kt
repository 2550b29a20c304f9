/*
 * A scene has no behaviour of its own. imageUrl is the only derived value and is built from id.
 */
package ch.quavivel.relaxsounds.model

/**
 * A mix of sounds with their settings. Scenes from the download have source JSON, the user's own
 * have CUSTOM, and the playing mix is kept as a SETTING scene.
 */
class Scene(
    var id: String? = null,
    var source: SoundSource = SoundSource.JSON,
    var name: String? = null,
    var sounds: Map<Sound, SoundSetting>? = null,
) {
    /**
     * Set apart from the constructor, so these fields keep their defaults until assigned.
     */
    var order: Int = 0
    var hidden: Boolean = false
    var isDeleted: Boolean = false
    var version: Int = 0
    var isOwn: Boolean = false
    var license: License? = null
    var imageLicense: License? = null

    /**
     * Built from the base and the id: id "forest" gives the base followed by "forest.jpg".
     */
    val imageUrl: String?
        get() = "$BASE_IMAGES_URL$id.jpg"

    companion object {
        const val BASE_IMAGES_URL = "https://storage.example/public/images/scenes/"
    }
}

package ch.quavivel.relaxsounds.network.model

import ch.quavivel.relaxsounds.model.License
import ch.quavivel.relaxsounds.model.SoundSetting
import ch.quavivel.relaxsounds.model.SoundSource
import ch.quavivel.relaxsounds.persistence.room.model.RoomSound

/**
 * Default icon to put if no icon is available
 */
private const val DEFAULT_ICON = "default"

/**
 * An icon missing from the payload falls back to the "default" placeholder name.
 */
data class ApiSound(
    val id: String,
    val group: String? = null,
    val icon: String = DEFAULT_ICON,
    val name: String? = null,
    val setting: ApiSoundSetting? = null,
    val duration: Float? = null,
    val license: License? = null
) {
    /**
     * Stored API sounds are always single mode, looping, with the default setting; the setting field here
     * is not carried over.
     */
    fun convert() = RoomSound(
        id = id,
        group = group,
        type = "single",
        source = SoundSource.API,
        icon = icon,
        name = name,
        duration = duration,
        repeatBehavior = SoundSetting.RepeatBehavior.LOOP,
        defaultSetting = SoundSetting(),
        license = license
    )
}

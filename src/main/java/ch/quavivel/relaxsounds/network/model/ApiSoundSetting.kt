/*
 * Turns a sound setting from the API, whose repeat behavior and nested types arrive as strings,
 * into the app's SoundSetting model. convert picks the package or plain setting class from the
 * sound type, copies each field, and hands nested oscillation, repeat and volumes to their own
 * convert methods. Nested values the API leaves null stay null. Null fade durations keep the
 * defaults of the new setting object.
 */
package ch.quavivel.relaxsounds.network.model

import ch.quavivel.relaxsounds.model.SoundPackageSetting
import ch.quavivel.relaxsounds.model.SoundSetting

data class ApiSoundSetting(
    val volume: Float,
    val muted: Boolean,
    val repeatBehavior: String,
    val direction: Float,
    var oscillation: Oscillation? = null,
    var repeat: Repeat? = null,
    val directionRandom: Boolean,
    var volumes: Volumes? = null,
    var fadeInOutDuration: Int? = null,
    var crossFadeDuration: Int? = null
) {
    fun convert(soundType: String): SoundSetting {
        // Only the exact string "package" yields a SoundPackageSetting; any other type, including
        // a differently cased "Package", gets a plain SoundSetting.
        val setting: SoundSetting = if (soundType == "package") {
            SoundPackageSetting()
        } else {
            SoundSetting()
        }
        setting.volume = volume
        setting.muted = muted
        // The string is uppercased before the enum lookup, so "loop" maps to LOOP; a value
        // matching no constant makes valueOf throw IllegalArgumentException.
        setting.repeatBehavior = SoundSetting.RepeatBehavior.valueOf(repeatBehavior.uppercase())
        setting.direction = direction
        setting.oscillation = oscillation?.convert()
        setting.repeat = repeat?.convert()
        setting.directionRandom = directionRandom
        setting.volumes = volumes?.convert()
        setting.fadeInOutDuration = fadeInOutDuration ?: setting.fadeInOutDuration
        setting.crossFadeDuration = crossFadeDuration ?: setting.crossFadeDuration

        return setting
    }

    class Oscillation(val lengthMillis: Int = 10000, val reduceBy: Float = 0f) {
        fun convert(): SoundSetting.Oscillation? {
            val oscillation = SoundSetting.Oscillation()
            oscillation.lengthMillis = lengthMillis
            oscillation.reduceBy = reduceBy

            return oscillation
        }
    }

    class Repeat(
        val type: String = "normal",
        val min: Int = MIN_DEFAULT,
        val max: Int = MAX_DEFAULT,
        val overlap: Boolean = true
    ) {
        fun convert(): SoundSetting.Repeat? {
            val repeat = SoundSetting.Repeat()
            repeat.type = type
            repeat.min = min
            repeat.max = max
            repeat.overlap = overlap

            return repeat
        }

        companion object {
            /** The default min time until the sound repeats. */
            const val MIN_DEFAULT = 10000

            /** The default max time until the sound repeats. */
            const val MAX_DEFAULT = 30000
        }
    }

    /**
     * With the default min and max both 1, a vary type produces no actual variation in volume.
     */
    class Volumes(var type: String = TYPE_VARY, var min: Float = 1f, var max: Float = 1f) {
        companion object {
            /** A sound will have different volumes between min and max. */
            const val TYPE_VARY = "vary"
        }

        fun convert(): SoundSetting.Volumes? {
            val volumes = SoundSetting.Volumes()
            volumes.type = type
            volumes.min = min
            volumes.max = max

            return volumes
        }
    }
}

/*
 * Converts values Room cannot store directly to and from strings, with one method per direction
 * for each type. Uris and enums use their text form, while sound settings and licenses become JSON
 * through one shared Gson instance. Nullable converters pass null through unchanged; the others
 * expect non-null input.
 */
package app.converters

import android.net.Uri
import androidx.room.TypeConverter
import ch.quavivel.relaxsounds.model.License
import ch.quavivel.relaxsounds.model.SoundSetting
import ch.quavivel.relaxsounds.model.SoundSource
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class TypeConverters {

    /** Gson instance with the custom [SoundSettingAdapter] registered for [SoundSetting]. */
    private val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(SoundSetting::class.java, SoundSettingAdapter())
        .create()

    @TypeConverter fun stringToUri(v: String?): Uri? = v?.let { Uri.parse(it) }
    @TypeConverter fun uriToString(u: Uri?): String? = u?.toString()

    /**
     * valueOf throws IllegalArgumentException when the stored name matches no constant of the
     * current enum.
     */
    @TypeConverter fun stringToSoundSource(v: String): SoundSource = SoundSource.valueOf(v)
    @TypeConverter fun soundSourceToString(v: SoundSource): String = v.name

    /**
     * The subclass captures List<License> as a generic type, so Gson builds License elements
     * instead of untyped maps.
     */
    private class LicenseListType : TypeToken<List<License>>()

    // Whole objects are stored as JSON strings.
    @TypeConverter
    fun soundSettingToJson(v: SoundSetting): String = gson.toJson(v)

    @TypeConverter
    fun stringToSoundSetting(v: String): SoundSetting = gson.fromJson(v, SoundSetting::class.java)

    @TypeConverter
    fun licenseToString(v: License?): String? = v?.let { gson.toJson(it) }

    @TypeConverter
    fun stringToLicense(v: String?): License? = v?.let { gson.fromJson(it, License::class.java) }

    @TypeConverter
    fun licensesToString(v: List<License>?): String? = v?.let { gson.toJson(it) }

    @TypeConverter
    fun stringToLicenses(v: String?): List<License>? =
        v?.let { gson.fromJson(it, LicenseListType().type) }

    // Stored as a comma-separated list of enum names; empty entries are skipped when reading.
    @TypeConverter
    fun repeatBehaviorsToString(v: List<SoundSetting.RepeatBehavior>): String =
        v.joinToString(",") { it.name }

    /**
     * Writing an empty list gives "", and "".split(",") yields one empty entry, which the filter
     * drops, so the list comes back empty.
     */
    @TypeConverter
    fun stringToRepeatBehaviors(v: String): List<SoundSetting.RepeatBehavior> =
        v.split(",").filter { it.isNotEmpty() }.map { SoundSetting.RepeatBehavior.valueOf(it) }.toList()

    @TypeConverter
    fun repeatBehaviorToString(v: SoundSetting.RepeatBehavior): String = v.name

    @TypeConverter
    fun stringToRepeatBehavior(v: String): SoundSetting.RepeatBehavior =
        SoundSetting.RepeatBehavior.valueOf(v)
}

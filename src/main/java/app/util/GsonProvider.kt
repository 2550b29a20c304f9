/*
 * The Sound deserializer works through baseGson, which carries the Uri adapter but not the Sound
 * one. It first reads "type" to choose the concrete class. It then decodes the whole object as
 * that class and replaces defaultSetting with one decoded as the setting class that SoundTypes
 * gives for the type.
 */
package app.util

import android.net.Uri
import app.sound.SoundTypes
import ch.quavivel.relaxsounds.model.Sound
import ch.quavivel.relaxsounds.model.SoundCustom
import ch.quavivel.relaxsounds.model.SoundDownloadable
import ch.quavivel.relaxsounds.model.SoundPackage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * The app's Gson. It writes a Uri as its string and builds a sound as the subclass its "type"
 * names, with the default setting of that type's setting class.
 */
object GsonProvider {

    private val baseGson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(Uri::class.java, UriAdapter())
        .create()

    /**
     * newBuilder starts from baseGson's settings, so this Gson has both adapters.
     */
    @JvmStatic
    val gson: Gson = baseGson.newBuilder()
        .registerTypeAdapter(Sound::class.java, SoundDeserializer())
        .create()

    /**
     * Registered for the hierarchy because Uri.parse returns Uri subclasses, which an exact-type
     * adapter would not match.
     */
    private class UriAdapter : JsonSerializer<Uri>, JsonDeserializer<Uri> {
        override fun serialize(src: Uri, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
            JsonPrimitive(src.toString())

        override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Uri =
            Uri.parse(json.asString)
    }

    private class SoundDeserializer : JsonDeserializer<Sound> {
        override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Sound {
            // A missing "type" gives null and falls through to SoundDownloadable.
            val type = json.asJsonObject.get("type")?.asString
            val soundClass = when (type) {
                SoundCustom.TYPE -> SoundCustom::class.java
                SoundPackage.TYPE -> SoundPackage::class.java
                else -> SoundDownloadable::class.java
            }
            // At this step defaultSetting is decoded as its declared class.
            val sound = baseGson.fromJson(json, soundClass)
            val setting = json.asJsonObject.get("defaultSetting")
            val settingClass = SoundTypes.getSettingClass(type)
            // When the JSON has no defaultSetting or the type has no setting class, the value from
            // the step above stays.
            if (setting != null && settingClass != null) {
                sound.defaultSetting = baseGson.fromJson(setting, settingClass)
            }
            return sound
        }
    }
}

/*
 * Holds the shared fields of every sound kind, while file access, readiness and images differ per
 * subclass. Identity rests on id alone: equals and hashCode both use it, so copies of a sound
 * loaded at different times match in sets and maps. BaseBuilder fills the shared fields and hands
 * back the same instance.
 */
package ch.quavivel.relaxsounds.model

import android.content.Context
import android.net.Uri

/**
 * A sound of the catalogue. The subclass follows [type]: single, package, package item or custom.
 * Two sounds are equal when their ids are, so a sound works as a map key wherever it was loaded.
 */
abstract class Sound {

    var id: String? = null
    var type: String? = null
    var groupId: String? = null
    /**
     * Transient, so Gson neither writes nor reads it. Only groupId is stored, and group has to be
     * set after loading.
     */
    @Transient
    var group: SoundGroup? = null
    var name: String? = null
    var icon: String? = null
    var hidden: Boolean = false
    var source: SoundSource? = null
    var order: Int = 0
    var duration: Float? = null
    open var premium: Boolean = false
    var license: License? = null
    var licenses: List<License>? = null
    /**
     * Replaced by GsonProvider with a setting of the type's own class when one is known.
     */
    var defaultSetting: SoundSetting = SoundSetting()
    abstract var repeatBehavior: SoundSetting.RepeatBehavior
    abstract var supportedRepeatBehavior: List<SoundSetting.RepeatBehavior>

    /**
     * True for the package subclass and its subclasses.
     */
    val isSoundPackage: Boolean
        get() = this is SoundPackage

    abstract fun getFileUri(context: Context): Uri?

    abstract fun deleteLocal(context: Context)

    abstract fun isReady(context: Context): Boolean

    abstract fun getImageUri(context: Context): Uri?

    open fun getDefaultSettingCopy(): SoundSetting = SoundSetting(defaultSetting)

    /**
     * Sounds whose ids are both null also count as equal.
     */
    override fun equals(other: Any?): Boolean = other is Sound && other.id == id

    /**
     * Hashes only id, to agree with equals; a null id hashes to 0.
     */
    override fun hashCode(): Int = id?.hashCode() ?: 0

    /**
     * build returns the instance passed in, not a copy.
     */
    open class BaseBuilder<T : Sound>(val sound: T) {

        /**
         * Returns the builder so calls can be chained.
         */
        fun id(id: String, type: String, name: String?): BaseBuilder<T> {
            sound.id = id
            sound.type = type
            sound.name = name
            return this
        }

        fun build(): T = sound
    }
}

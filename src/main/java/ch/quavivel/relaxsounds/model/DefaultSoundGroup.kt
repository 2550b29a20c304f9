package ch.quavivel.relaxsounds.model

/**
 * The group shown for a sound that belongs to no group.
 */
object DefaultSoundGroup : SoundGroup("default", SoundGroup.DEFAULT_COLOR)

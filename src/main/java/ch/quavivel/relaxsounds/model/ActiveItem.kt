package ch.quavivel.relaxsounds.model

/**
 * An item of a list together with whether it is the active (selected or playing) one.
 */
data class ActiveItem<T>(val item: T, val active: Boolean)

package de.pellato.crystalball

/** Whether a chord's sounding name or its shape name comes first. */
enum class NameStyle {
    /**
     * The sounding name is shown first and the shape name second.
     */
    SOUNDING_FIRST,

    /**
     * The shape name is shown first and the sounding name second.
     */
    SHAPE_FIRST,
}

package tv.weltavia.app.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Polymorphic marker for anything that can appear in a catalogue grid.
 * Concrete impls are picked off the JSON `kind` discriminator (see
 * [CatalogItemSerializer]). Anything without a `kind` is treated as a
 * [MediaCard], `"ad"` as an [AdItem], and any other `kind` as an
 * [UnknownCatalogItem].
 */
@Serializable(with = CatalogItemSerializer::class)
sealed interface CatalogItem

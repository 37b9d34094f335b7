/*
 * A doubly linked list node holding one timeline item.
 */
package app.audio

import app.timeline.OverlayItem

data class ElementNode(
    var element: OverlayItem,

    var prior: ElementNode? = null,

    var next: ElementNode? = null,
)

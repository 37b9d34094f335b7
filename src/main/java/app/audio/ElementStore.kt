/*
 * Keeps the timeline's items in per-row doubly linked lists of ElementNode, each ordered by start
 * time, in a map shared through the companion object. Reads walk these lists from the head, by
 * position or by id, and the audio and filter views gather matching items across every row.
 * Updates and removals relink nodes in place and then call dispatch on every registered
 * ActionRunner, while inserts relink without dispatching. The instance turns maps received from
 * Dart into OverlayItem values.
 */
package app.audio

import app.editortimeline.TimelineView
import android.graphics.Point
import android.util.Size
import app.timeline.AnimationType
import app.timeline.ElementType
import app.timeline.FilterType
import app.timeline.OverlayItem
import app.timeline.duration
import app.timeline.start

class ElementStore {
    companion object {
        // 键为行号，值为该行按开始时间排序的双向链表头
        val buckets: MutableMap<Int, ElementNode> = mutableMapOf()
        /**
         * Each ActionRunner here gets dispatch after every updateElement and removeElement call,
         * whether or not an item was found.
         */
        val listeners: MutableMap<String, ActionRunner> = mutableMapOf()

        /** The length of the clips one after another at their speeds: the video on the timeline. */
        val maxDuration: Long
            get() = PlaybackController.instance.tracks.sumOf { it.playbackDuration }
        /**
         * Created on first access under a lock, so every caller shares one store object, though
         * the lists themselves live in the companion.
         */
        val instance: ElementStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ElementStore() }

        val audioElements: ArrayList<OverlayItem>
            get() {
                val arrayList = arrayListOf<OverlayItem>()
                // Walks every row's list from head to tail, so items come grouped by row in the
                // map's key order and by start time within a row. A new list is built on each
                // access.
                buckets.keys.forEach {
                    var temp = buckets[it]
                    while (temp != null) {
                        val element = temp!!.element
                        if (element!!.isAudio()) arrayList.add(element)
                        temp = temp!!.next
                    }
                }
                return arrayList
            }

        val filterElements: ArrayList<OverlayItem>
            get() {
                val arrayList = arrayListOf<OverlayItem>()
                // Same walk as audioElements, keeping only items whose type is Filter.
                buckets.keys.forEach {
                    var temp = buckets[it]
                    while (temp != null) {
                        val element = temp!!.element
                        if (element!!.type == ElementType.Filter) arrayList.add(element)
                        temp = temp!!.next
                    }
                }
                return arrayList
            }

        /**
         * Counts nodes from the head, and a row with no entry has size 0.
         */
        fun getBucketSize(bucket: Int): Int {
            if (!buckets.containsKey(bucket)) return 0
            var temp = buckets[bucket]
            var index = 0
            while (temp != null) {
                index += 1
                temp = temp!!.next
            }
            return index
        }

        /**
         * Matches by id, not by equality, and returns the zero-based position. It returns -1 when
         * the row is missing or holds no item with that id.
         */
        fun indexOfElement(bucket: Int, element: OverlayItem): Int {
            if (!buckets.containsKey(bucket)) return -1
            var temp = buckets[bucket]
            var index = 0
            while (temp != null) {
                if (element.id == temp!!.element?.id) return index
                index += 1
                temp = temp!!.next
            }
            return -1
        }

        /**
         * A negative or too large position, or a missing row, gives null.
         */
        fun getElementAt(bucket: Int, position: Int): OverlayItem? {
            if (!buckets.containsKey(bucket)) return null
            var temp = buckets[bucket]
            var index = 0
            while (temp != null) {
                if (index == position)
                    return temp!!.element
                index += 1
                temp = temp!!.next
            }
            return null
        }

        /**
         * Searches only the row named by the new item's row, and the node keeps its place, so a
         * changed start is not resorted. If that row doesn't hold the id, nothing is replaced, but
         * listeners are still dispatched.
         */
        fun updateElement(element: OverlayItem) {
            var temp = buckets[element.row]
            while (temp != null) {
                if (temp!!.element?.id == element.id) {
                    temp!!.element = element
                    break
                }
                temp = temp!!.next
            }
            listeners.forEach {
                it.value.dispatch()
            }
        }

        /**
         * Places the new node before the first node that starts at or after the new item's end, or
         * at the tail if there is none. Audio items measure their end with cutDuration, others
         * with duration. For example, an item at 1000 lasting 500 ends at 1500, so in a row
         * starting at 800 and 2000 it passes 800 and goes before 2000.
         */
        fun insertElement(element: OverlayItem) {
            val current = ElementNode(element)
            current.element = element
            current.prior = null
            current.next = null
            if (buckets[element.row] != null) {
                var temp = buckets[element.row]
                while (true) {
                    val isSmaller = if (element.isAudio())
                        (element.start + element.cutDuration) <= temp!!.element!!.start
                    else
                        (element.start + element.duration) <= temp!!.element!!.start
                    if (isSmaller) {
                        val prior = temp!!.prior
                        if (prior != null) prior!!.next = current
                        current.prior = prior
                        current.next = temp
                        temp!!.prior = current
                        // With no prior node the new node went before the old head, so it takes
                        // the head slot.
                        if (prior == null) buckets[element.row] = current
                        break
                    } else {
                        if (temp!!.next == null) {
                            current.prior = temp
                            temp!!.next = current
                            break
                        } else temp = temp!!.next
                    }
                }
            } else buckets[element.row] = current
        }

        /**
         * Searches each row in turn, unlinks the first node with that id and returns a copy of its
         * item, or null when no row holds the id.
         */
        fun removeElement(elementId: String): OverlayItem? {
            var result: OverlayItem? = null
            for (i in buckets.keys) {
                var temp = buckets[i]
                var isBreak = false
                // Stops on the matching node or at the tail, and the check after the loop tells
                // the two apart.
                while (temp?.element?.id != elementId) {
                    if (temp?.next != null) temp = temp!!.next else break
                }
                if (temp?.element?.id == elementId)
                    temp.let {
                        result = temp!!.element!!.copy()
                        val prior = temp!!.prior
                        val next = temp!!.next
                        if (prior != null) prior!!.next = next
                        if (next != null) next!!.prior = prior
                        // A lone node empties the row, so its key is dropped, and a removed head
                        // hands the head slot to its successor.
                        if (prior == null && next == null) buckets.remove(i)
                        if (prior == null && next != null) buckets[i] = next
                        isBreak = true
                    }
                // Leaving the key loop right after a match means it doesn't keep iterating once
                // buckets may have changed.
                if (isBreak) break
            }
            listeners.forEach { (_, actionRunner) ->
                actionRunner.dispatch()
            }
            return result
        }
    }

    var timelineView: TimelineView? = null

    /**
     * An element as Dart sends it, the same keys as OverlayItem.toMap: rotation comes in radians,
     * numbers as any Number, and a missing key takes the item's default.
     */
    fun mapToClip(map: Map<String, Any>): OverlayItem {
        // A missing or non-numeric key reads as 0.
        fun long(key: String) = (map[key] as? Number)?.toLong() ?: 0L
        fun double(key: String, default: Double) = (map[key] as? Number)?.toDouble() ?: default
        val position = map["position"] as? Map<*, *> ?: mapOf<String, Any>()
        val size = map["size"] as? Map<*, *> ?: mapOf<String, Any>()
        // id and type are cast without a fallback, so a map lacking either, or holding another
        // type there, throws. Every other field has a default. Rotation is turned from radians to
        // degrees, so π/2 gives 90, and a missing row becomes -1.
        return OverlayItem(
            id = map["id"] as String,
            type = ElementType.fromCode((map["type"] as Number).toInt()),
            text = map["text"] as? String ?: "",
            textStyle = map["textStyle"] as? Map<String, Any?> ?: mapOf(),
            imagePath = map["imagePath"] as? String ?: "",
            start = long("start"),
            duration = long("duration"),
            position = Point((position["x"] as? Number)?.toInt() ?: 0, (position["y"] as? Number)?.toInt() ?: 0),
            size = Size((size["width"] as? Number)?.toInt() ?: 0, (size["height"] as? Number)?.toInt() ?: 0),
            rotation = double("rotation", 0.0) * 180 / Math.PI,
            audioPath = map["audioPath"] as? String ?: "",
            audioName = map["audioName"] as? String ?: "",
            audioTime = long("audioTime"),
            cutStart = long("cutStart"),
            cutDuration = long("cutDuration"),
            filterType = FilterType.fromCode((map["filterType"] as? Number)?.toInt() ?: 0),
            animationType = AnimationType.fromCode((map["animationType"] as? Number)?.toInt() ?: 0),
            volume = double("volume", 1.0),
            speed = double("speed", 1.0),
            row = (map["row"] as? Number)?.toInt() ?: -1,
            data = map["data"] as? ByteArray,
            pcmPath = map["pcmPath"] as? String ?: "",
            isAutoFit = map["isAutoFit"] as? Boolean ?: false,
        )
    }

}

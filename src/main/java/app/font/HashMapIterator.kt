/*
 * Iterates an h_2 map by slot index. It returns HashMapEntry views when kind is 0, keys when kind
 * is 1, and values otherwise. Every next call follows the same order: b(), a bounds check against
 * map.j, advance, read, then c().
 */
package app.font

import B2.g_2
import B2.h_2
import java.util.NoSuchElementException

class HashMapIterator(map: h_2<Any?, Any?>, val kind: Int) : g_2(0), MutableIterator<Any?> {
    override fun next(): Any? {
        if (kind == 0) {
            b()
            val map = this.h as h_2<Any?, Any?>
            if (this.e >= map.j) {
                throw NoSuchElementException()
            }
            // e is the next slot to visit, and f becomes the slot just returned.
            this.e++
            this.f = this.e - 1
            val result = HashMapEntry(map, this.f)
            c()
            return result
        } else if (kind == 1) {
            b()
            val map = this.h as h_2<Any?, Any?>
            if (this.e >= map.j) {
                throw NoSuchElementException()
            }
            this.e++
            this.f = this.e - 1
            val keys = map.e
            val result = keys[this.f]
            c()
            return result
        } else {
            b()
            val map = this.h as h_2<Any?, Any?>
            if (this.e >= map.j) {
                throw NoSuchElementException()
            }
            this.e++
            this.f = this.e - 1
            val values = map.f
            val result = values!![this.f]
            c()
            return result
        }
    }

    init {
        this.h = map
        // f stays -1 until the first next call returns a slot.
        f = -1
        g = map.l
        c()
    }
}

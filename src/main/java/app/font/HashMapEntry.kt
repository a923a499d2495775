/*
 * Exposes one slot of an h_2 map as a mutable entry. The key is read from map.e and the value from
 * map.f at index, and setValue writes back into map.f.
 */
package app.font

import B2.h_2

class HashMapEntry(val map: h_2<Any?, Any?>, val index: Int) : MutableMap.MutableEntry<Any?, Any?> {
    override fun setValue(newValue: Any?): Any? {
        map.c()
        var values = map.f
        // The value array is created on first write and sized to match the key array.
        if (values == null) {
            val length = map.e.size
            if (length < 0) {
                throw IllegalArgumentException("capacity must be non-negative.")
            }
            values = arrayOfNulls<Any?>(length)
            map.f = values
        }
        val oldValue = values[index]
        values[index] = newValue
        return oldValue
    }

    /**
     * Throws NullPointerException while map.f is unallocated, and so do hashCode and toString.
     */
    override val value: Any?
        get() = map.f!![index]
    override val key: Any?
        get() = map.e[index]

    override fun hashCode(): Int {
        return (key?.hashCode() ?: 0) xor (value?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Map.Entry<*,*>) return false
        return (other.key == key && other.value == value)
    }

    override fun toString(): String {
        return "${key}=${value}"
    }
}

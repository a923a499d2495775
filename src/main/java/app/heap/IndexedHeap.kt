/*
 * Keeps a binary min-heap in a growable array and records in each item its owner and current slot,
 * so an item can be removed from any position. add appends and sifts up; removeAt moves the last
 * item into the freed slot, restores order upward or downward, then detaches the removed item.
 * swap updates both indexes on every exchange, keeping each index equal to its slot.
 */
package app.heap

import kotlinx.atomicfu.atomic
import app.vpn.config.HeapItem
import app.vpn.config.HeapOwner

public open class IndexedHeap<T : HeapItem> where T : Comparable<T> {
    private var items: Array<T?>? = null
    private val _size = atomic(0)

    fun add(item: T) {
        item.owner = this as HeapOwner

        var arr = items
        if (arr == null) {
            arr = arrayOfNulls<HeapItem>(4) as Array<T?>
            items = arr
        } else if (_size.value >= arr.size) {
            // A full array doubles: with 4 items, copyOf(8) keeps them and pads with nulls.
            arr = arr.copyOf(_size.value * 2)
            items = arr
        }

        val idx = _size.value++
        arr[idx] = item
        item.index = idx
        siftUp(idx)
    }

    fun removeAt(index: Int): T {
        val arr = items!!
        // lastIdx is both the final item's slot and the new size, so sifting below stops before
        // it.
        val lastIdx = --_size.value

        val removed: T
        if (index < lastIdx) {
            swap(index, lastIdx)
            var i = index

            var parent = (i - 1) / 2
            // The item moved in from the end rises if smaller than its parent, else sinks toward
            // its smaller child.
            if (i > 0 && arr[i]!! < arr[parent]!!) {
                swap(i, parent)
                siftUp(parent)
            } else {
                while (true) {
                    var child = 2 * i + 1
                    if (child >= lastIdx) break
                    if (child + 1 < lastIdx && arr[child + 1]!! < arr[child]!!) {
                        child = child + 1
                    }
                    if (arr[i]!! <= arr[child]!!) break
                    swap(i, child)
                    i = child
                }
            }
        }

        // The target now sits at lastIdx; clearing owner and index leaves it pointing nowhere into
        // this heap.
        removed = arr[lastIdx]!!
        removed.owner = null
        removed.index = -1
        arr[lastIdx] = null

        return removed
    }

    fun siftUp(index: Int) {
        var i = index
        val arr = items!!

        while (i > 0) {
            val parent = (i - 1) / 2
            if (arr[parent]!! <= arr[i]!!) break
            swap(i, parent)
            i = parent
        }
    }

    fun swap(i: Int, j: Int) {
        val arr = items!!
        val temp = arr[i]!!
        arr[i] = arr[j]
        arr[j] = temp

        arr[i]!!.index = i
        arr[j]!!.index = j
    }
}

/*
 * Converts any collection into an object array, in two forms: one builds a new array, and one
 * fills a caller-supplied array when it is large enough. Both trust the reported size only as a
 * first guess. They then follow the iterator, growing the buffer when more elements appear and
 * trimming it when fewer do.
 */
package app.util

import java.util.Arrays

/**
 * Shared zero-length result returned for every empty input, so callers must not expect a distinct
 * instance per call.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

// Largest array size the growth step may reach
private const val MAX_SIZE = Int.MAX_VALUE - 2

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val iterator = collection.iterator()
    // The size can be non-zero while the iterator yields nothing, for example if the collection
    // shrank after size was read.
    if (!iterator.hasNext()) {
        return EMPTY_ARRAY
    }
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        // The buffer is full, so only a further element decides between returning it exactly as is
        // and growing it.
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // Grow by half when the collection yields more elements than its size reported
            var newSize = i * 3 + 1 ushr 1
            // If 3 * i + 1 wraps beyond 32 bits the halved value can fall to i or below; the
            // length then jumps straight to MAX_SIZE, or an OutOfMemoryError is thrown once i
            // already reaches it.
            if (newSize <= i) {
                if (i >= MAX_SIZE) {
                    throw OutOfMemoryError()
                }
                newSize = MAX_SIZE
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // Fewer elements arrived than size promised, so the copy cuts the trailing nulls; a
            // size of 5 with 3 elements gives length 3.
            return result.copyOf(i)
        }
    }
}

/**
 * Returns the caller's array itself only when the reported size fits in it; otherwise the result
 * is a new array with the same component type.
 */
fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // An empty collection still writes a null at index 0 when there is room, so callers
        // reading up to the first null see nothing.
        if (array.size > 0) {
            array[0] = null // null-terminate
        }
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) {
            array[0] = null // null-terminate
        }
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var unsafeArray: Array<Any?> = if (size <= array.size) {
        array
    } else {
        // Built by reflection so the result keeps the runtime element type of the supplied array,
        // not plain Any.
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        unsafeArray[i++] = iterator.next()
        if (i >= unsafeArray.size) {
            if (!iterator.hasNext()) {
                // When the caller's array is filled exactly, it is returned without any
                // terminating null.
                return unsafeArray
            }
            // Grow by half when the collection yields more elements than its size reported
            var newSize = i * 3 + 1 ushr 1
            if (newSize <= i) {
                if (i >= MAX_SIZE) {
                    throw OutOfMemoryError()
                }
                newSize = MAX_SIZE
            }
            // copyOf keeps the array's runtime component type, and from here on the result is no
            // longer the caller's array.
            unsafeArray = unsafeArray.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // Leftover room in the caller's own array gets one null after the last element, while
            // a freshly allocated buffer is trimmed to length i instead.
            if (unsafeArray === array) {
                array[i] = null // null-terminate
                return array
            }
            return unsafeArray.copyOf(i)
        }
    }
}

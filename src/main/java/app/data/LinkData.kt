/*
 * Holds one link's tag names and its save time in milliseconds.
 */
package app.data

import java.util.Calendar

data class LinkData(val tags: List<String>, val savedDate: Long) {
    /**
     * Starts with no tags, stamped with the current time.
     */
    constructor() : this(emptyList(), Calendar.getInstance().timeInMillis)
}

/*
 * Holds app-wide constants; here only the untagged-links filter id.
 */
package app.utils

object Constants {
    /**
     * Tag id that stands for "links without any tag" in the tag filter.
     */
    const val UNTAGGED_LINKS = -1L
}

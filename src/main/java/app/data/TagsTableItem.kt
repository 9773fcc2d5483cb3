/*
 * Holds a tag's text with its numeric id.
 */
package app.data

data class TagsTableItem(var tag_id: Long, var tag: String) {
    /**
     * Takes only the text, so the id starts at 0.
     */
    constructor(tag: String) : this(0, tag)
}

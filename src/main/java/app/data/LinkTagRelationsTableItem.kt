/*
 * Joins one link id to one tag id in a single record.
 */
package app.data

data class LinkTagRelationsTableItem(var link_id: Long, var tag_id: Long)

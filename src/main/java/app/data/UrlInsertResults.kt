/*
 * Counts new and already present URLs, and the inserted key is -1 unless it is given.
 */
package app.data

data class UrlInsertResults(
    val insertedUrlCount: Int,
    val existingUrlCount: Int,
    val insertedUrlPrimaryKey: Long = -1L
)

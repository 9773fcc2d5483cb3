/*
 * Holds one saved link's id, title, description, page and image URLs, save date and integer flags.
 */
package app.data

import java.util.Calendar

data class LinksTableItem(
    var link_id: Long,
    var title: String,
    var description: String,
    var web_url: String,
    var image_url: String,
    var date_saved: Calendar,
    var flags: Int
) {
    /**
     * Takes only the URL and date, so the id and flags start at 0 and the other text fields are
     * empty.
     */
    constructor(web_url: String, savedDateCal: Calendar) : this(
        0,
        "",
        "",
        web_url,
        "",
        savedDateCal, 0
    )
}

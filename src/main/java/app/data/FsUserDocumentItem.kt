package app.data

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date
import java.util.HashMap

class UserDocumentItem(
    webUrlsMap: HashMap<String, List<String>>?,
    var webUrlsDataMap: HashMap<String, LinkData>,
    var userInfoMap: HashMap<String, String>,
    @ServerTimestamp var serverDateTimeStamp: Date? = null
) {

    /** Links with their tags in the older form; a null given here is kept as an empty map. */
    var webUrlsMap: HashMap<String, List<String>> = webUrlsMap ?: HashMap()

    /**
     * No-arg constructor for Firestore deserialization; serverDateTimeStamp starts null so the
     * server fills it on write.
     */
    constructor() : this(
        null,
        HashMap<String, LinkData>(),
        HashMap<String, String>(),
        null
    )
}

package app.data

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date
import java.util.HashMap

data class FsUserDocumentItem(
    val webUrlsMap: HashMap<String, MutableList<String>>?,
    val webUrlsDataMap: HashMap<String, LinkData>,
    val userInfoMap: HashMap<String, String>,
    @ServerTimestamp val serverDateTimeStamp: Date? = null
) {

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

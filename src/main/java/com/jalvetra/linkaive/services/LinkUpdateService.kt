package com.jalvetra.linkaive.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.IBinder
import android.view.Gravity
import android.widget.Toast
import app.data.LinkFlags
import app.html.HtmlExtractor
import app.html.SourceContent
import app.sync.TextCrawlerResult
import app.sync.AppUtils.broadcastServiceResult
import app.sync.AppUtils.getLogTag
import app.sync.AppUtils.getRepository
import app.sync.AppUtils.isNotCollectionEmpty
import app.sync.AppUtils.isNotEmptyString
import app.sync.AppUtils.startForegroundServiceWithNotification
import app.sync.AppUtils.stopForegroundService
import app.sync.AppUtils.toastHere
import com.leocardz.link.preview.library.Regex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A foreground service responsible for refreshing the metadata of previously saved web links.
 *
 * This service crawls the list of links stored in the local database that are not fetched yet
 * and attempts to fetch the title, description, and preview image from the web again.
 *
 * Key Features:
 * - **Resilience**: Handles failed fetches gracefully, allowing the service to proceed despite individual link failures.
 */
class LinkUpdateService : Service(), CoroutineScope {

    /**
     * Set by any failed link and never cleared within this service instance, so a later run in the
     * same instance still shows the failure toast.
     */
    private var hasFailedLoad: Boolean = false
    override fun onBind(intent: Intent?): IBinder? = null

    private val prefs: SharedPreferences by lazy {
        getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    private val repository by lazy {
        getRepository(this)
    }

    private val htmlExtractor = HtmlExtractor()

    /**
     * A SupervisorJob keeps one failing crawl coroutine from cancelling the scope or other runs
     * started by later onStartCommand calls.
     */
    private var job: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun onCreate() {
        super.onCreate()
        Timber.d(" _________onCreate_________")
        startForegroundServiceWithNotification()

    }

    override fun onDestroy() {
        Timber.d("broadCastServiceResult _________onDestroy_________")
        broadcastServiceResult(111155, true)
         // Cancelling makes the isActive checks in running crawls false, so they skip remaining
         // links and the final toast.
         job.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d(" _________onStartCommand_________")
        if (intent?.action == "ACTION_STOP_FOREGROUND_SERVICE") {
           stopForegroundService()
           return START_NOT_STICKY
        }
        launch(Dispatchers.IO) {

            // A flags value with only fetched cleared is used as the query key for links still
            // waiting to be refreshed.
            val linkFlags = LinkFlags()
            linkFlags.fetched = false
            val linkFlagUnFetched: Int = linkFlags.flags
            Timber.d("${getLogTag()}=>  linkFlagUnFetched: $linkFlagUnFetched")

            // Retrieve the list of incomplete (unfetched) links.
            // Sort order is based on user preference (Oldest First vs. Newest First).
            val arrInCompleteLinks = when(prefs.getInt("defaultLinksSortOrder",1))
            {
                // Only 2 means oldest first; the default 1 and any other value fall through to
                // newest first.
                2->{
                    //Old first
                    repository.getAllInCompleteLinksOldestFirst(linkFlagUnFetched)
                }
                else->{
                    //New First
                    repository.getAllInCompleteLinksNewestFirst(linkFlagUnFetched)
                }
            }

            Timber.d("${getLogTag()}=>  arrInCompleteLinks: $arrInCompleteLinks")

            for (inCompleteLink in arrInCompleteLinks) {
               // After cancellation the loop keeps iterating but skips every remaining link
               // without crawling it.
               if(!isActive) continue
                // Note: 'executeCrawlPage' is a blocking/long-running network call.
                val crawlResult: TextCrawlerResult = suspendCoroutine { continuation ->
                    executeCrawlPage(inCompleteLink.web_url) { continuation.resume(it) }
                }
                // A failed link is not written back, so it keeps its unfetched flags and is
                // queried again on the next run.
                if (crawlResult.isNull) {
                    hasFailedLoad = true
                    Timber.e(crawlResult.exception, "${getLogTag()}: Failed to load URL: ${inCompleteLink.web_url}")
                } else {
                    // A result without content is skipped without counting as a failure.
                    val sourceContent: SourceContent = crawlResult.sourceContent ?: continue

                    // Extract the first image found or default to empty
                    var image = ""
                    if (sourceContent.images.isNotCollectionEmpty() && sourceContent.images[0].isNotEmptyString()) {
                        image = sourceContent.images[0]
                    }

                    val fetchedLinkFlags = LinkFlags()
                    fetchedLinkFlags.fetched = true

                    // Update the database entry with the newly fetched data.
                    // This call modifies the existing record using its ID.
                    repository.updateLink(inCompleteLink.link_id, sourceContent.title ?: "", sourceContent.description ?: "", sourceContent.url, image, inCompleteLink.date_saved, fetchedLinkFlags.flags)
                }
            }

            withContext(Dispatchers.Main) {
               // The failure toast takes precedence over "Nothing to refresh"; when links existed
               // and none failed, no toast is shown.
               if (isActive)
                when {
                    hasFailedLoad -> {
                        val toastHere = Toast.makeText(
                            this@LinkUpdateService,
                            "Network connection is not active.\nor\nBroken link/s available in the list.",
                            Toast.LENGTH_LONG
                        )
                        toastHere.setGravity(Gravity.CENTER, 0, 0)
                        toastHere.show()
                    }
                    arrInCompleteLinks.isEmpty() -> {
                        this@LinkUpdateService.toastHere("Nothing to refresh")
                    }
                }

            }
            // Runs after every crawl pass, whether or not any link failed.
            stopForegroundService()

        }

        // Not restarted after the process is killed; unfetched links are picked up at the next
        // explicit start.
        return START_NOT_STICKY
    }

    private fun executeCrawlPage(webUrl: String, onResult: (TextCrawlerResult) -> Unit) {
        // Start the extractor with fresh content for the current URL
        val holder = SourceContent()
        // Replaced on every call, so the shared extractor's content refers only to the current
        // URL.
        htmlExtractor.sourceContent = holder
        holder.originalUrl = webUrl

        val imageUrlPattern = "(.+?)\\.(jpg|png|gif|bmp)$"

        // 1. Check if the URL points directly to an image file
        if (holder.originalUrl.matches(imageUrlPattern.toRegex()) && !holder.originalUrl.contains("dropbox")) {
            holder.images.add(holder.originalUrl)
            holder.title = ""
            holder.description = ""
        } else {
            // 2. It is likely a webpage, so we fetch it using Jsoup
            val doc: Document? = try {
                // Each page may take up to 120 seconds (120 * 1000 ms) before an IOException
                // reports it as failed.
                Jsoup.connect(holder.originalUrl).timeout(120 * 1000).header("User-Agent", "Mozilla")
                    .get()
            } catch (e: IllegalArgumentException) {
                onResult(TextCrawlerResult(null, true, e))
                null
            } catch (e: IOException) {
                onResult(TextCrawlerResult(null, true, e))
                null
            }
            // The failure has already been reported
            if (doc == null) return

            // Clean up the extracted text (remove excessive whitespace/newlines)
            holder.text = try {
                // Runs of whitespace collapse to one space, e.g. "a\n\n  b" becomes "a b".
                doc.text().replace("\\s+".toRegex(), " ").replace("\n", " ").replace("\r", " ")
                    .trim { it <= ' ' }
            } catch (e: Exception) {
                onResult(TextCrawlerResult(null, true, e))
                return
            }
            val data = HtmlExtractor.trimText(doc.html())

            // Meta tag values found on the page, empty by default
            val ogTagsContainer = HashMap<String, String>()

            // Pre-filled so the getValue calls below never throw for a missing key.
            ogTagsContainer["url"] = ""
            ogTagsContainer["title"] = ""
            ogTagsContainer["description"] = ""
            ogTagsContainer["image"] = ""

            // 3. Extract Metadata from Meta Tags
            val metaTags = Regex.pregMatchAll(data, "<meta(.*?)>", 1)
            for (metaTag in metaTags) {
                val loweredMetaTag = metaTag.lowercase(Locale.getDefault())

                // Lowercasing is only for matching; content is read from the original tag. A tag
                // matching several checks goes to the first branch: url, title, description,
                // image.
                if (loweredMetaTag.contains("property=\"og:url\"") || loweredMetaTag.contains("property='og:url'") || loweredMetaTag.contains(
                        "name=\"url\""
                    ) || loweredMetaTag.contains("name='url'")
                ) {
                    htmlExtractor.putMetaTag(ogTagsContainer, "url", htmlExtractor.getMetaContent(metaTag))
                } else if (loweredMetaTag.contains("property=\"og:title\"") || loweredMetaTag.contains(
                        "property='og:title'"
                    ) || loweredMetaTag.contains("name=\"title\"") || loweredMetaTag.contains("name='title'")
                ) {
                    htmlExtractor.putMetaTag(ogTagsContainer, "title", htmlExtractor.getMetaContent(metaTag))
                } else if (loweredMetaTag.contains("property=\"og:description\"") || loweredMetaTag.contains(
                        "property='og:description'"
                    ) || loweredMetaTag.contains("name=\"description\"") || loweredMetaTag.contains(
                        "name='description'"
                    )
                ) {
                    htmlExtractor.putMetaTag(ogTagsContainer, "description", htmlExtractor.getMetaContent(metaTag))
                } else if (loweredMetaTag.contains("property=\"og:image\"") || loweredMetaTag.contains(
                        "property='og:image'"
                    ) || loweredMetaTag.contains("name=\"image\"") || loweredMetaTag.contains("name='image'")
                ) {
                    htmlExtractor.putMetaTag(ogTagsContainer, "image", htmlExtractor.getMetaContent(metaTag))
                }
            }

            // Apply extracted meta data
            holder.title = ogTagsContainer.getValue("title")
            holder.description = ogTagsContainer.getValue("description")

            // Fallback: If no meta title, extract from <title> tag in HTML
            if (holder.title == "") {
                val titleRegex = "<title(.*?)>(.*?)</title>"
                val docTitle = Regex.pregMatch(data, titleRegex, 2)
                if (docTitle != "") holder.title = htmlExtractor.cleanText(docTitle)
            }

            // Fallback: If no meta description, take the text of the p or div tags
            if (holder.description == "") {
                val spanText: String = htmlExtractor.getTagText("span", data)
                val pText: String = htmlExtractor.getTagText("p", data)
                val divText: String = htmlExtractor.getTagText("div", data)
                var bestParagraph = ""

                // The div text is used when it is longer than the p text and the p text is longer than the span text
                bestParagraph = if (pText.length > spanText.length && pText.length < divText.length) {
                        divText
                    } else {
                        pText
                    }
                holder.description = htmlExtractor.cleanText(bestParagraph)
            }

            // Clean up: Remove JavaScript code if accidentally captured in description
            holder.description =
                holder.description.replace("<script(.*?)>(.*?)</script>".toRegex(), "")

            // 4. Extract Images

            val imageLinksList = ArrayList<String>()

            // First choice: Image found in meta tags
            val previewImage = ogTagsContainer.getValue("image")
            if (previewImage != "") imageLinksList.add(previewImage)

            // Second choice: If no meta image, find the first <img> tag in the DOM
            if (imageLinksList.isEmpty()) {
                val arrImageLinks = ArrayList<String>()
                for (imageElement in doc.select("[src]")) {
                    if (imageElement.tagName() != "img") continue
                    arrImageLinks.add(imageElement.attr("abs:src"))
                    if (arrImageLinks.size == 1) break // Only the first image is kept
                }
                imageLinksList.addAll(arrImageLinks)
            }
            holder.images = imageLinksList
        }

        // 5. Post-Process Data
        holder.fetched = true

        // Keep the part of the URL before the first '&'
        val longToShort = holder.originalUrl.split("&")
        holder.url = longToShort[0]

        // Extract the host part of the URL (everything before the first '/')
        val url = holder.originalUrl.replace("(^https?://)".toRegex(), "")
        var webDomain = ""
        for (i in 0..<url.length) {
            if (url[i] == '/') break
            webDomain += url[i]
        }

        holder.description = htmlExtractor.formatDescription(holder.description)

        val isNull = (!holder.fetched && HtmlExtractor.trimText(holder.text) == "" && !holder.originalUrl.matches(imageUrlPattern.toRegex()))

        // Return the fully populated holder
        onResult(TextCrawlerResult(holder, isNull, null))
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, LinkUpdateService::class.java)
        }
    }
}

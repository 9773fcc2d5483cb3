/*
 * Exercises link preview fetching end to end against a local HTTP server started for each test.
 * Links are saved through the repository, and LinkUpdateService is started by the main screen, a
 * pull on the list, an import, or a direct start. Each test then checks which paths were
 * requested, what was stored, and what the list rows show. The server answers known paths with
 * fixed HTML and other paths with a 404 page, recording every non-PNG path. Robolectric only
 * records service starts, so runRecordedUpdateService takes the recorded intent and runs the
 * service until it stops itself.
 */
package com.jalvetra.linkaive.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.data.LinksTableItem
import app.sync.AppUtils
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.views.home.MainActivity
import com.jalvetra.linkaive.views.standalone.IntentHandlerStandaloneActivity
import com.jalvetra.saveme.R
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.Calendar
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class LinkPreviewsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val repository get() = AppUtils.getRepository(app)
    private lateinit var server: HttpServer
    /**
     * Synchronized because the server's handler threads append to it while the test thread reads
     * it.
     */
    private val requested: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Used both in the /plain page and in the expected description, so the two always match.
     */
    private val longText = "This plain page paragraph is long enough to be taken as the description, " +
        "since it has well over one hundred and twenty characters."

    /**
     * Lazy because the pages embed url(), which needs the port known only after setUp starts the
     * server. The pages cover og: meta tags, a page with no meta tags, name= meta tags in mixed
     * case, and text split across span, p and div.
     */
    private val pages by lazy { mapOf(
        "/og" to """<html><head><title>Ignored Title</title>
            <meta property="og:title" content="Og Title &amp; More">
            <meta property='og:description' content='Og description text'>
            <meta property="og:image" content="${url("/og.png")}">
            </head><body><p>Body text that is not used</p><img src="/body.png"></body></html>""",
        "/plain" to """<html><head><title>
            Plain   Page</title></head><body>
            <p>Short one</p>
            <p>$longText</p>
            <img src="/first.png"><img src="/second.png"></body></html>""",
        "/named" to """<html><head><title>Other</title><meta name="title" content="Named Title">
            <meta NAME='Description' content='Named description'><meta name="image" content="${url("/named.png")}">
            </head><body><img src="/body.png"></body></html>""",
        "/div" to """<html><head><title>Div Page</title></head><body><span>s</span>
            <div class="c"><p>Para text</p> and more words in the div</div></body></html>""",
    ) }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @Before
    fun setUp() {
        TestState.reset()
        // commit writes synchronously, so the value is stored before any activity reads it.
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putBoolean("showSignInDialog", false).commit()
        // Port 0 lets the system choose a free port, which url() later reads back from the bound
        // address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            if (!ex.requestURI.path.endsWith(".png")) requested += ex.requestURI.path // images come from the list
            val page = pages[ex.requestURI.path]
            // Unknown paths get a short HTML body with status 404, so /missing is a real failed
            // fetch.
            val bytes = (page ?: "<html><title>Not here</title></html>").toByteArray()
            ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            ex.sendResponseHeaders(if (page == null) 404 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        TestState.reset()
    }

    /**
     * Moving the saved date back sets the order: in the first test /missing, at 1 minute, is the
     * newest and /og, at 3, the oldest.
     */
    private fun saveLink(path: String, minutesAgo: Int) = runBlocking {
        repository.insertLinkUrl(url(path), Calendar.getInstance().apply { add(Calendar.MINUTE, -minutesAgo) })
    }

    private fun links(): Map<String, LinksTableItem> = runBlocking {
        repository.getAllLinkTagPairsNewestFirst().associate { it.link.web_url to it.link }
    }

    /** Waits for the recorded start of LinkUpdateService and runs it as the host would, until it stops itself. */
    private fun runRecordedUpdateService(): ServiceController<LinkUpdateService> {
        var started: Intent? = null
        assertTrue(TestState.waitFor {
            // nextStartedService removes one recorded intent per call, so any other service start
            // seen earlier is consumed and skipped.
            started = shadowOf(app).nextStartedService
            started?.component?.className == LinkUpdateService::class.java.name
        })
        val controller = Robolectric.buildService(LinkUpdateService::class.java, started).create().startCommand(0, 1)
        // The longer limit covers the page fetches for every waiting link.
        assertTrue(TestState.waitFor(20000) { shadowOf(controller.get()).isStoppedBySelf })
        return controller
    }

    private fun rowTexts(activity: MainActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewMyList)
        // The list is measured and laid out by hand at a tall fixed size, so every row of these
        // short lists is bound before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            val title = row.findViewById<TextView>(R.id.textTitle)
            val image = row.findViewById<View>(R.id.webImageContainer).visibility == View.VISIBLE
            (if (title.visibility == View.VISIBLE) title.text else row.findViewById<TextView>(R.id.textWebUrl).text)
                .toString() + if (image) " +image" else ""
        }
    }

    @Test
    fun mainScreenStartFetchesPreviewsIntoTheRowsAndLeavesTheBrokenLinkUnfetched() {
        saveLink("/og", 3)
        saveLink("/plain", 2)
        saveLink("/missing", 1)
        val results = mutableListOf<Pair<Int, Boolean>>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                results += intent.getIntExtra("EXTRAS_SERVICE_RESULT", -1) to
                    intent.getBooleanExtra("EXTRAS_SERVICE_RESULT_STATE", false)
            }
        }, IntentFilter("ACTION_SERVICE_BROADCAST"))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val service = runRecordedUpdateService()

        assertEquals("Network connection is not active.\nor\nBroken link/s available in the list.", ShadowToast.getTextOfLatestToast())
        assertTrue(rowTexts(activity).toString(), TestState.waitFor { rowTexts(activity).size == 3 && "Plain Page +image" in rowTexts(activity) })
        // /missing stays first as the newest link and shows its URL, because its fetch left the
        // title empty.
        assertEquals(listOf(url("/missing"), "Plain Page +image", "Og Title & More +image"), rowTexts(activity))

        val stored = links()
        assertEquals(listOf("Og Title & More", "Og description text", url("/og.png"), "1"),
            stored.getValue(url("/og")).run { listOf(title, description, image_url, flags.toString()) })
        assertEquals(listOf("Plain Page", longText, url("/first.png"), "1"),
            stored.getValue(url("/plain")).run { listOf(title, description, image_url, flags.toString()) })
        // The failed fetch leaves every field empty and flags at 0, while the fetched links have
        // flags 1.
        assertEquals(listOf("", "", "", "0"),
            stored.getValue(url("/missing")).run { listOf(title, description, image_url, flags.toString()) })
        // newest first by default
        assertEquals(listOf("/missing", "/plain", "/og"), requested.toList())

        service.destroy()
        // Exactly one result broadcast is expected, checked once the service is destroyed.
        assertEquals(listOf(111155 to true), results)
    }

    @Test
    fun pullToRefreshStartsTheUpdateOnlyWhenALinkWaits() {
        saveLink("/plain", 1)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This first run fetches the only waiting link, so the next pull finds nothing left to
        // fetch.
        runRecordedUpdateService().destroy()
        assertEquals("Plain Page", links().getValue(url("/plain")).title)

        // every link fetched: the pull only stops the indicator
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshRVMyList)
        pull(swipe)
        assertTrue(TestState.waitFor { !swipe.isRefreshing })
        // A condition that is never met just runs the looper and background threads for half a
        // second, so a late service start would be recorded.
        TestState.waitFor(500) { false }
        assertNull(shadowOf(app).nextStartedService)

        // a new unfetched link: the pull starts the service again
        saveLink("/og", 0)
        pull(swipe)
        runRecordedUpdateService()
        assertTrue(TestState.waitFor { "Og Title & More +image" in rowTexts(activity) })
        assertTrue(!swipe.isRefreshing)
    }

    @Test
    fun savedImportStartsTheUpdateAndAnImageUrlIsStoredAsTheImage() {
        // The import maps each URL to its tags; the second URL carries a query with two parameters
        // to show what gets stored.
        val file = File.createTempFile("job9", ".txt").apply {
            writeText("""{"${url("/photo.jpg")}": ["pics"], "${url("/plain?a=1&b=2")}": []}""")
            deleteOnExit()
        }
        Robolectric.buildActivity(IntentHandlerStandaloneActivity::class.java,
            IntentHandlerStandaloneActivity.createShareIntent(app, file.path, "file/uri")).setup()
        // The import runs in SaveLinksService, whose start is only recorded, so it is built and
        // run here.
        val save = shadowOf(app).nextStartedService
        assertEquals(SaveLinksService::class.java.name, save.component!!.className)
        Robolectric.buildService(SaveLinksService::class.java, save).create().startCommand(0, 1)

        runRecordedUpdateService()
        val stored = links()
        // the image link is not requested: its own url is the image
        assertEquals(listOf("", "", url("/photo.jpg"), 1),
            stored.getValue(url("/photo.jpg")).run { listOf(title, description, image_url, flags) })
        // the stored page url keeps only the part before the first '&'
        assertEquals("Plain Page", stored.getValue(url("/plain?a=1")).title)
        // The handler records .jpg paths too, so the absence of /photo.jpg shows the image link
        // was never fetched; the request path excludes the query.
        assertEquals(listOf("/plain"), requested.toList())
    }

    @Test
    fun nothingWaitingToastsNothingToRefreshAndOldestFirstRunAppliesThePageRules() {
        // With no saved links, the service shows "Nothing to refresh" and stops itself.
        var service = Robolectric.buildService(LinkUpdateService::class.java, LinkUpdateService.createIntent(app))
            .create().startCommand(0, 1)
        assertTrue(TestState.waitFor { shadowOf(service.get()).isStoppedBySelf })
        assertEquals("Nothing to refresh", ShadowToast.getTextOfLatestToast())
        service.destroy()

        // With sort order 2, the service takes the oldest link first: /div, saved 2 minutes ago,
        // before /named, saved 1 minute ago.
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putInt("defaultLinksSortOrder", 2).commit()
        saveLink("/named", 1)
        saveLink("/div", 2)
        // Earlier toasts are cleared, so the count of zero applies only to the second run.
        ShadowToast.reset()
        service = Robolectric.buildService(LinkUpdateService::class.java, LinkUpdateService.createIntent(app))
            .create().startCommand(0, 1)
        assertTrue(TestState.waitFor(20000) { shadowOf(service.get()).isStoppedBySelf })
        assertEquals(listOf("/div", "/named"), requested.toList())
        // all fetched: no toast at all
        assertEquals(0, ShadowToast.shownToastCount())
        val stored = links()
        // name= meta tags count like og: ones, in any letter case
        assertEquals(listOf("Named Title", "Named description", url("/named.png")),
            stored.getValue(url("/named")).run { listOf(title, description, image_url) })
        // the div text wins when it is longer than the paragraph, which is longer than the span
        assertEquals(listOf("Div Page", "Para text and more words in the div", ""),
            stored.getValue(url("/div")).run { listOf(title, description, image_url) })
        service.destroy()
    }

    /** A finger drag down the list, far enough for the refresh to trigger. */
    private fun pull(swipe: SwipeRefreshLayout) {
        // All events share the same down time, so they form one gesture.
        val t = SystemClock.uptimeMillis()
        fun ev(action: Int, y: Float) = MotionEvent.obtain(t, t, action, 100f, y, 0).also {
            // Each event is recycled right after dispatch, once the view is done with it.
            swipe.dispatchTouchEvent(it); it.recycle()
        }
        ev(MotionEvent.ACTION_DOWN, 10f)
        // Fifteen moves run from y=30 to y=870 in steps of 60, and the release at 900 makes a drag
        // of about 890 px.
        for (y in 30..900 step 60) ev(MotionEvent.ACTION_MOVE, y.toFloat())
        ev(MotionEvent.ACTION_UP, 900f)
        assertTrue(swipe.isRefreshing)
        // The spinner's settle animation ends in a drawn frame, which Robolectric never draws; its end
        // hands over to the listener the app set, as done here.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
    }
}

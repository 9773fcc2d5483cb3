/*
 * Checks HtmlExtractor's text helpers: picking a tag's text by length, reading a meta tag's
 * content, keeping meta values that are not empty, and collapsing whitespace.
 */
package app.html

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HtmlExtractorTest {
    private val extractor = HtmlExtractor()
    private val long = "word ".repeat(30).trim() // 149 characters

    @Test
    fun tagTextTakesTheFirstLongEnoughMatchElseTheFirstMatch() {
        // The first <P class="a"> matches despite its case and attribute, but it has only 9
        // characters. The second has 149 once trimmed, which is long enough, so it is returned and
        // the 150-character third is never reached.
        val html = "<P class=\"a\">Short <b>one</b></P><p>\n  $long\n</p><p>${long}x</p>"
        assertEquals(long, extractor.getTagText("p", html))
        // no match of 120 characters: the first one, tags, &nbsp; and extra whitespace taken out
        assertEquals("Short one", extractor.getTagText("p", "<p>Short&nbsp;\n <b>one</b></p><p>Second</p>"))
        assertEquals("", extractor.getTagText("span", "<p>no span here</p>"))
    }

    @Test
    fun metaContentIsTheDecodedContentTextAndEmptyValuesNeverReplaceOnes() {
        assertEquals("Tom & Jerry", extractor.getMetaContent(" property=\"og:title\" content=\"Tom &amp; Jerry\""))
        assertEquals("", extractor.getMetaContent(" charset=\"utf-8\""))

        val tags = hashMapOf("title" to "")
        // The stored empty string is replaced by Kept, but neither an empty string nor null
        // overwrites Kept afterwards.
        extractor.putMetaTag(tags, "title", "Kept")
        extractor.putMetaTag(tags, "title", "")
        extractor.putMetaTag(tags, "title", null)
        assertEquals("Kept", tags["title"])
        // Runs of spaces, newlines, returns and tabs each become one space, and both ends are
        // trimmed.
        assertEquals("a b c", HtmlExtractor.trimText("  a\n\r\t b   c "))
    }
}

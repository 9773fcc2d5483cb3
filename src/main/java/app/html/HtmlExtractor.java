package app.html;

import d.f.a.a.a.i_2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import n.a.e.g_2;
import n.a.e.m_2;

/**
 * Helpers to extract readable text from html documents.
 */
public class HtmlExtractor {
    public SourceContent holder;

    /**
     * Format text to be easily read
     */
    public static String collapseWhitespace(String input) {
        String output;
        // define elements
        String lineFeedRegex = "\\s+";
        String lineFeed = "\n";
        String carriageReturn = "\r";
        String replacement = " ";
        // process output
        output = input.replaceAll(lineFeedRegex, replacement);
        output = output.replace(lineFeed, replacement);
        output = output.replace(carriageReturn, replacement);
        // Every whitespace run, tabs and line breaks included, becomes one space, then the ends
        // are trimmed: "  a\n\r b " gives "a b". A null input throws.
        return output.trim();
    }

    /**
     * @param tag tag
     * @param htmlContent htmlContent
     * Attempt to extract the text content of the given tag
     */
    public final String extractTagText(String tag, String htmlContent) {
        // Returns the first match whose parsed text has at least 120 characters, counted before
        // whitespace is collapsed; if none qualifies, the first match is used however short. tag
        // goes into the regex unescaped, so it must be a plain tag name.
        String output = "";
        // match the whole element, capturing its inner html
        String tagStartRegex = "<" + tag + "(.*?)>(.*?)</" + tag + ">";
        // set the minimum size for the allowed text
        int minAllowedTextSize = 120;
        // extract all tag text matches
        ArrayList<String> listPreTag = (ArrayList<String>) i_2.e(htmlContent, tagStartRegex, 2);
        // iterate over the tag matches and return first match with at least minAllowedTextSize as the output
        for (int index = 0; index < listPreTag.size(); index++) {
            // format the current match
            String currentTag = parseHtmlFragment(listPreTag.get(index));
            // test for size of output (only accept chunks of at least minAllowedTextSize)
            if (currentTag.length() >= minAllowedTextSize) {
                // collapse the whitespace for this current tag
                output = collapseWhitespace(currentTag);
                // break from the loop
                break;
            }
        }
        // at this point, if there was no tag found with at least minAllowedTextSize, then extract the first tag
        if (output.equals("")) {
            // if output is empty, extract the first match
            output = i_2.d(htmlContent, tagStartRegex, 2);
            // collapse the whitespace of the first tag output
            output = collapseWhitespace(output);
        }
        // remove all &nbsp;
        output = output.replaceAll("&nbsp;", "");
        // parse html into standardized text
        return htmlToText(output);
    }

    /**
     * Converts html to text
     */
    public final String htmlToText(String html) {
        // Builder and parser are new on each call, so calls share no parsing state.
        m_2 treeBuilder = new n.a.e.b();
        String pseudoUrl = "";
        g_2 parser = new g_2(treeBuilder);
        return treeBuilder.d(new StringReader(html), pseudoUrl, parser).P();
    }

    /**
     * Extract Meta Content From Html Document
     */
    public final String extractMetaContent(String document) {
        // extract the string
        String textToSearch = i_2.d(document, "content=\"(.*?)\"", 1);
        // remove tags (if any)
        return htmlToText(textToSearch);
    }

    /**
     * Converts html to text
     */
    public final String parseHtmlFragment(String htmlFragment) {
        // Same steps as htmlToText; keep them alike so matches are measured on the same kind of
        // text that is returned.
        m_2 treeBuilder = new n.a.e.b();
        String pseudoUrl = "";
        g_2 parser = new g_2(treeBuilder);
        return treeBuilder.d(new StringReader(htmlFragment), pseudoUrl, parser).P();
    }

    /**
     * Puts item in HashMap<String, String> dictionary if value is not null or not empty
     */
    public final void putIfNotEmpty(HashMap<String, String> dictionary, String key, String value) {
        // A null or empty value leaves any existing entry for key untouched rather than removing
        // it.
        if (value != null && value.length() > 0)
            dictionary.put(key, value);
    }
}

package app.html;

import com.leocardz.link.preview.library.Regex;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.parser.HtmlTreeBuilder;
import org.jsoup.parser.Parser;

/**
 * Helpers to extract readable text from html documents.
 */
public class HtmlExtractor {
    public SourceContent sourceContent;

    /**
     * Format text to be easily read
     */
    public static String trimText(String input) {
        String output;
        // define elements
        String whitespaceRegex = "\\s+";
        String lineFeed = "\n";
        String carriageReturn = "\r";
        String replacement = " ";
        // process output
        output = input.replaceAll(whitespaceRegex, replacement);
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
    public final String getTagText(String tag, String htmlContent) {
        // Returns the first match whose parsed text has at least 120 characters, counted before
        // whitespace is collapsed; if none qualifies, the first match is used however short. tag
        // goes into the regex unescaped, so it must be a plain tag name.
        String output = "";
        // match the whole element, capturing its inner html
        String tagStartRegex = "<" + tag + "(.*?)>(.*?)</" + tag + ">";
        // set the minimum size for the allowed text
        int minAllowedTextSize = 120;
        // extract all tag text matches
        ArrayList<String> listPreTag = (ArrayList<String>) Regex.pregMatchAll(htmlContent, tagStartRegex, 2);
        // iterate over the tag matches and return first match with at least minAllowedTextSize as the output
        for (int index = 0; index < listPreTag.size(); index++) {
            // format the current match
            String currentTag = formatDescription(listPreTag.get(index));
            // test for size of output (only accept chunks of at least minAllowedTextSize)
            if (currentTag.length() >= minAllowedTextSize) {
                // collapse the whitespace for this current tag
                output = trimText(currentTag);
                // break from the loop
                break;
            }
        }
        // at this point, if there was no tag found with at least minAllowedTextSize, then extract the first tag
        if (output.equals("")) {
            // if output is empty, extract the first match
            output = Regex.pregMatch(htmlContent, tagStartRegex, 2);
            // collapse the whitespace of the first tag output
            output = trimText(output);
        }
        // remove all &nbsp;
        output = output.replaceAll("&nbsp;", "");
        // parse html into standardized text
        return cleanText(output);
    }

    /**
     * Converts html to text
     */
    public final String cleanText(String html) {
        // Builder and parser are new on each call, so calls share no parsing state.
        HtmlTreeBuilder treeBuilder = new HtmlTreeBuilder();
        String pseudoUrl = "";
        Parser parser = new Parser(treeBuilder);
        return parser.parseInput(new StringReader(html), pseudoUrl).text();
    }

    /**
     * Extract Meta Content From Html Document
     */
    public final String getMetaContent(String document) {
        // extract the string
        String textToSearch = Regex.pregMatch(document, "content=\"(.*?)\"", 1);
        // remove tags (if any)
        return cleanText(textToSearch);
    }

    /**
     * Converts html to text
     */
    public final String formatDescription(String htmlFragment) {
        // Same steps as cleanText; keep them alike so matches are measured on the same kind of
        // text that is returned.
        HtmlTreeBuilder treeBuilder = new HtmlTreeBuilder();
        String pseudoUrl = "";
        Parser parser = new Parser(treeBuilder);
        return parser.parseInput(new StringReader(htmlFragment), pseudoUrl).text();
    }

    /**
     * Puts item in HashMap<String, String> dictionary if value is not null or not empty
     */
    public final void putMetaTag(HashMap<String, String> dictionary, String key, String value) {
        // A null or empty value leaves any existing entry for key untouched rather than removing
        // it.
        if (value != null && value.length() > 0)
            dictionary.put(key, value);
    }
}

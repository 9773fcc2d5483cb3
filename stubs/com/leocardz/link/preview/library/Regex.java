// Stand-in for LeoCardz link-preview's Regex helper (com.leocardz:link-preview, not served by any
// registry): the two static matchers HtmlExtractor and LinkUpdateService call, on java.util.regex.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex {

    /** The given group of the first match, whitespace collapsed and trimmed; "" if none. */
    public static String pregMatch(String content, String pattern, int group) {
        Matcher matcher = matcher(content, pattern);
        if (!matcher.find() || matcher.group(group) == null) {
            return "";
        }
        return matcher.group(group).replaceAll("\\s+", " ").trim();
    }

    /** The given group of every match, in order. */
    public static List<String> pregMatchAll(String content, String pattern, int group) {
        List<String> matches = new ArrayList<>();
        Matcher matcher = matcher(content, pattern);
        while (matcher.find()) {
            matches.add(matcher.group(group) == null ? "" : matcher.group(group));
        }
        return matches;
    }

    // Tags span lines and mix case, so "." crosses line ends and letters match either case.
    private static Matcher matcher(String content, String pattern) {
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(content);
    }
}

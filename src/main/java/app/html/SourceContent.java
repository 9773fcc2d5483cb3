/*
 * A plain data holder with public mutable fields and no logic of its own. Every String starts
 * empty and images starts as an empty list, so any field left unfilled reads as an empty value,
 * and fetched starts false.
 */
package app.html;

import java.util.ArrayList;
import java.util.List;

/**
 * What was read from one web page for its link preview.
 */
public class SourceContent {
    // the URL as given and the URL kept for the link (the part before the first '&')
    public String originalUrl = "";
    public String url = "";
    public String title = "";
    public String description = "";
    // the page's text, null when it could not be read
    public String text = "";
    // image URLs found on the page, the preview image first
    public List<String> images = new ArrayList<>();
    // true once the page has been processed
    public boolean fetched;
}

/*
 * Immutable result of a text crawl, holding the fetched content, a flag and any exception, with
 * equals, hashCode and toString over all three. The four-argument constructor lets a caller drop
 * the content through a bit mask.
 */
package app.sync;

import java.util.Objects;

import app.html.SourceContent;

public final class TextCrawlerResult {
    public final SourceContent sourceContent;
    public final boolean isNull;
    public final Exception exception;

    public TextCrawlerResult(SourceContent sourceContent, boolean isNull, Exception exception) {
        this.sourceContent = sourceContent;
        this.isNull = isNull;
        this.exception = exception;
    }

    // Bit 1 of defaultsMask replaces the source content with its default, null.
    public TextCrawlerResult(SourceContent sourceContent, boolean isNull, Exception exception, int defaultsMask) {
        // Only bit 1 is read: masks 1 and 3 give null, while masks 0 and 2 keep the argument; the
        // other arguments are always kept.
        this.sourceContent = (defaultsMask & 1) != 0 ? null : sourceContent;
        this.isNull = isNull;
        this.exception = exception;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TextCrawlerResult) {
                TextCrawlerResult other = (TextCrawlerResult) o;
                if (Objects.equals(sourceContent, other.sourceContent) && isNull == other.isNull
                        && Objects.equals(exception, other.exception)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Null fields add 0. For null content, isNull true and a null exception, the steps give 0,
        // then 31, and the result is 31.
        int result = (sourceContent != null ? sourceContent.hashCode() : 0) * 31;
        result = (result + (isNull ? 1 : 0)) * 31;
        return result + (exception != null ? exception.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TextCrawlerResult(sourceContent=" + sourceContent + ", isNull=" + isNull
                + ", exception=" + exception + ")";
    }
}

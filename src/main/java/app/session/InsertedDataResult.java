/*
 * Immutable value describing how a URL insert ended: three flags plus the primary key of the
 * inserted row, with equals, hashCode and toString over all four fields.
 */
package app.session;

public final class InsertedDataResult {
    public final boolean isNewUrl;
    public final boolean isExistingUrl;
    public final boolean isDeletedUrl;
    public final long insertedUrlPrimaryKey;

    public InsertedDataResult(boolean isNewUrl, boolean isExistingUrl,
                              boolean isDeletedUrl, long insertedUrlPrimaryKey) {
        this.isNewUrl = isNewUrl;
        this.isExistingUrl = isExistingUrl;
        this.isDeletedUrl = isDeletedUrl;
        this.insertedUrlPrimaryKey = insertedUrlPrimaryKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof InsertedDataResult) {
                InsertedDataResult other = (InsertedDataResult) o;
                if (isNewUrl == other.isNewUrl && isExistingUrl == other.isExistingUrl
                        && isDeletedUrl == other.isDeletedUrl && insertedUrlPrimaryKey == other.insertedUrlPrimaryKey) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 31. For isNewUrl true, the other flags false and
        // key 5, the steps give 31, then 961, then 29791, and adding 5 gives 29796.
        int result = (isNewUrl ? 1 : 0) * 31;
        result = (result + (isExistingUrl ? 1 : 0)) * 31;
        result = (result + (isDeletedUrl ? 1 : 0)) * 31;
        long key = insertedUrlPrimaryKey;
        // XORs the key's high and low 32 bits, as Long.hashCode does, so keys that differ only
        // above bit 31 still hash apart.
        return result + (int) (key ^ key >>> 32);
    }

    @Override
    public String toString() {
        return "InsertedDataResult(isNewUrl=" + isNewUrl + ", isExistingUrl=" + isExistingUrl
                + ", isDeletedUrl=" + isDeletedUrl + ", insertedUrlPrimaryKey=" + insertedUrlPrimaryKey + ")";
    }
}

/*
 * Packs per-link state into one int: bit value 1 marks a fetched link and 2 a deleted one. Each
 * setter changes only its own bit and returns the new value. For example, setFetched(true) on
 * flags 2 gives 3, and setDeleted(false) then gives 1.
 */
package app.data;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LinkFlags {
  private int isDeleteFlag;
  
  private int isFetchedFlag;
  private int flags;
  
  public LinkFlags()
  {
    // Bit 0 of the mask is set, so the flags value falls back to 0 and a new instance starts with
    // neither bit set.
    this(0, 
      1, null);
  }
  
  public final int getFlags() {
return flags;
}
  public final void setFlags(int flags) {
    this.flags = flags;
  }
  
  public LinkFlags(int flags) {
    this.flags = flags;
    this.isFetchedFlag = 1;
    this.isDeleteFlag = 2;
  }

  // Default-argument constructor: bit 0 of the mask means flags falls back to 0
  public LinkFlags(int flags, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? 0 : flags);
  }
  
  public final boolean isFetched() {
    int flags = this.flags;
    int isFetchedFlag = this.isFetchedFlag;
    // Masking and then comparing with the bit tests that bit alone, so flags 3 reports fetched
    // regardless of the delete bit.
    return (flags & isFetchedFlag) == isFetchedFlag;
  }
  
  public final boolean getFetched() {
    return isFetched();
  }

  public final boolean isDeleted() {
    int flags = this.flags;
    int isDeleteFlag = this.isDeleteFlag;
    return (flags & isDeleteFlag) == isDeleteFlag;
  }
  
  public final int setFetched(boolean fetched) {
    int newFlags;
    if (fetched) {
      newFlags = this.flags | this.isFetchedFlag;
    } else {
      newFlags = this.flags & ~this.isFetchedFlag;
    }
    this.flags = newFlags;
    return this.flags;
  }
  
  public final int setDeleted(boolean deleted) {
    int newFlags;
    if (deleted) {
      newFlags = this.flags | this.isDeleteFlag;
    } else {
      newFlags = this.flags & ~this.isDeleteFlag;
    }
    this.flags = newFlags;
    return this.flags;
  }
}

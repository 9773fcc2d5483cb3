/*
 * Declares the data-access contract for stored links and their tags in two styles. Methods
 * returning LiveData hand back an observable holder. The rest are suspend-style calls: each takes
 * a Continuation and returns Object, and its typed result comes through that continuation.
 * Calendar values here are the type that DateStampConverter maps to and from epoch milliseconds.
 */
package app.data;

import androidx.lifecycle.LiveData;

import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract interface LinkDao {
  public abstract Object getInCompleteLink(int flags, Continuation<? super LinksTableItem> continuation);
  
  /**
   * Takes a list of link ids to include and yields link-with-tags pairs as LiveData, whereas
   * getAllLinksExceptThese takes ids to exclude and answers once.
   */
  public abstract LiveData<List<LinkAndTheirTags>> getAllLinkAndTheirTags(List<Long> linkIds);
  
  public abstract LiveData<List<LinkAndTheirTags>> getAllLinkTagPairsOldestFirstAsync();
  
  public abstract LiveData<List<LinkAndTheirTags>> getAllLinkTagPairsNewestFirstAsync();
  
  public abstract Object getAllLinkTagPairsNewestFirst(Continuation<? super List<LinkAndTheirTags>> continuation);
  
  public abstract LiveData<List<LinkAndTheirTags>> searchLinksLikeAsync(String searchText);
  
  public abstract LiveData<List<LinkAndTheirTags>> getLinkTagPairsForAsync(long linkId);
  
  public abstract Object getAllInCompleteLinksOldestFirst(int flags, Continuation<? super List<LinksTableItem>> continuation);
  
  public abstract Object getAllInCompleteLinksNewestFirst(int flags, Continuation<? super List<LinksTableItem>> continuation);
  
  public abstract Object insertAllLinks(List<LinksTableItem> links, Continuation<? super List<Long>> continuation);
  
  /**
   * Every column, flags included, is passed explicitly, so a caller changing one field must supply
   * current values for all the others.
   */
  public abstract Object updateLink(long linkId, String title, String description, String webUrl, String imageUrl, Calendar date, int flags, Continuation<? super Unit> continuation);
  
  public abstract Object deleteLink(LinksTableItem link, Continuation<? super Integer> continuation);
  
  public abstract Object deleteAllLinks(List<LinksTableItem> links, Continuation<? super Unit> continuation);
  
  public abstract Object deleteAllMarkedLinks(Continuation<? super Integer> continuation);
  
  public abstract Object insertLink(LinksTableItem link, Continuation<? super Long> continuation);
  
  public abstract Object getLinkItemFor(long linkId, Continuation<? super LinksTableItem> continuation);
  
  public abstract Object getLink(long linkId, Continuation<? super LinksTableItem> continuation);
  
  public abstract Object getLinkItemForUrl(String linkUrl, Continuation<? super LinksTableItem> continuation);
  
  /**
   * The id list is the exclusion set; results come as link-with-tags pairs, unlike the
   * LinksTableItem results of the single-link lookups.
   */
  public abstract Object getAllLinksExceptThese(List<Long> linkIds, Continuation<? super List<LinkAndTheirTags>> continuation);
}

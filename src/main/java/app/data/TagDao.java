/*
 * Declares tag storage operations: LiveData for the sorted tag list and for a tag by id, plus
 * suspend-style calls for inserting, deleting, counting and lookup by name. Two deleteAllTags
 * overloads coexist: the one without a list clears every tag, while the other removes only the
 * listed items.
 */
package app.data;

import androidx.lifecycle.LiveData;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract interface TagDao {
  public abstract LiveData<List<TagsTableItem>> getAllTags();
  
  public abstract Object insertAllTags(List<TagsTableItem> tagsTableItemList, Continuation<? super List<Long>> continuation);
  
  public abstract Object insertTag(TagsTableItem tagsTableItem, Continuation<? super Long> continuation);
  
  public abstract Object deleteAllTags(Continuation<? super Unit> continuation);
  
  public abstract Object getAllTagsSync(Continuation<? super List<TagsTableItem>> continuation);
  
  public abstract Object deleteTag(long tagId, Continuation<? super Unit> continuation);
  
  public abstract Object getTagItemForTag(String tag, Continuation<? super TagsTableItem> continuation);
  
  public abstract LiveData<TagsTableItem> getTagForId(long tagId);
  
  public abstract Object getTagsRowCount(Continuation<? super Integer> continuation);
  
  public abstract Object deleteAllTags(List<TagsTableItem> tagsTableItemList, Continuation<? super Unit> continuation);
}

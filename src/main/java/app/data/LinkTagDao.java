/*
 * Declares the link-to-tag relation operations: batch insert and delete of relation rows, a
 * LiveData of the link ids carrying one tag, and one-shot reads of every relation row or every
 * linked id.
 */
package app.data;

import androidx.lifecycle.LiveData;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract interface LinkTagDao {
  public abstract Object insertAllTagsTo(List<LinkTagRelationsTableItem> listAssignedTag, Continuation<? super Unit> continuation);
  
  public abstract Object deleteAllTagsFor(List<LinkTagRelationsTableItem> listOfLinkTagRelations, Continuation<? super Unit> continuation);
  
  public abstract LiveData<List<Long>> getAllLinkIdsForTagId(long tagId);
  
  public abstract Object getAllLinksTagsRelation(Continuation<? super List<LinkTagRelationsTableItem>> continuation);
  
  public abstract Object getAllLinkIds(Continuation<? super List<Long>> continuation);
}

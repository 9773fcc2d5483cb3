/*
 * Implements LinkTagDao over Room for link_tag_relations_table. Writes wrap a prepared insert or
 * delete adapter in a database transaction and run through CoroutinesRoom.execute with the
 * in-transaction flag true. One-shot reads acquire a pooled RoomSQLiteQuery, walk a cursor into a
 * list, then close the cursor and release the query. The LiveData read instead binds its query
 * once and keeps it for every re-run that the invalidation tracker triggers.
 */
package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LinkTagDaoImpl
  implements LinkTagDao
{
  /**
   * Database shared by both adapters and every query; all reads and writes go through it.
   */
  private final RoomDatabase __db;
  
  private final EntityInsertionAdapter<LinkTagRelationsTableItem> __insertionAdapterOfLinkTagRelationsTableItem;
  
  private final EntityDeletionOrUpdateAdapter<LinkTagRelationsTableItem> __deletionAdapterOfLinkTagRelationsTableItem;
  
  public LinkTagDaoImpl(RoomDatabase database)
  {
    this.__db = database;
    // INSERT OR IGNORE means a pair that breaks a table constraint is skipped instead of aborting
    // the rest of the batch.
    this.__insertionAdapterOfLinkTagRelationsTableItem = new EntityInsertionAdapter<LinkTagRelationsTableItem>(database)
    {
      public String createQuery()
      {
        return "INSERT OR IGNORE INTO `link_tag_relations_table` (`link_id`,`tag_id`) VALUES (?,?)";
      }
      

      public void bind(SupportSQLiteStatement statement, LinkTagRelationsTableItem item)
      {
        statement.bindLong(1, item.getLink_id());
        statement.bindLong(2, item.getTag_id());
      }
    };
    // The WHERE clause matches both columns, so only the exact link-tag pair is removed and other
    // tags on the same link stay.
    this.__deletionAdapterOfLinkTagRelationsTableItem = new EntityDeletionOrUpdateAdapter<LinkTagRelationsTableItem>(database)
    {
      public String createQuery()
      {
        return "DELETE FROM `link_tag_relations_table` WHERE `link_id` = ? AND `tag_id` = ?";
      }
      

      public void bind(SupportSQLiteStatement statement, LinkTagRelationsTableItem item)
      {
        statement.bindLong(1, item.getLink_id());
        statement.bindLong(2, item.getTag_id());
      }
    };
  }
  

  public Object insertAllTagsTo(final List<LinkTagRelationsTableItem> listAssignedTag, Continuation<? super Unit> continuation)
  {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>()
    {
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is never reached and endTransaction rolls
        // the batch back, so no partial batch is committed.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLinkTagRelationsTableItem.insert(listAssignedTag);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        }
        finally
        {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
  

  public Object deleteAllTagsFor(final List<LinkTagRelationsTableItem> listOfLinkTagRelations, Continuation<? super Unit> continuation)
  {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>()
    {
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple binds and runs the delete once per item; an empty list deletes nothing.
          __deletionAdapterOfLinkTagRelationsTableItem.handleMultiple(listOfLinkTagRelations);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        }
        finally
        {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
  

  public Object getAllLinksTagsRelation(Continuation<? super List<LinkTagRelationsTableItem>> continuation)
  {
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from link_tag_relations_table", 0);
    return CoroutinesRoom.execute(this.__db, false, new Callable<List<LinkTagRelationsTableItem>>()
    {
      public List<LinkTagRelationsTableItem> call() throws Exception {
        Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
          // getColumnIndexOrThrow fails at once if the table lacks a column, rather than reading a
          // wrong index.
          int linkIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link_id");
          int tagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag_id");

          // Sized to the row count up front; an empty table gives an empty list, never null.
          ArrayList<LinkTagRelationsTableItem> list = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext())
          {
            long linkId = cursor.getLong(linkIdIndex);
            long tagId = cursor.getLong(tagIdIndex);

            list.add(new LinkTagRelationsTableItem(linkId, tagId));
          }
          return list;
        } finally {
          // Closing the cursor and releasing the query happen even on failure; once released, the
          // pooled query may be handed out again, so it serves exactly this one execution.
          cursor.close();
          query.release();
        }
      }
    }, continuation);
  }
  

  public Object getAllLinkIds(Continuation<? super List<Long>> continuation)
  {
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT link_id from link_tag_relations_table", 0);

    Callable<List<Long>> callable = new Callable<List<Long>>()
    {
      public List<Long> call() throws Exception {
        Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
          ArrayList<Long> list = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext()) {
            Long linkId;
            // Only link_id is selected, so column 0 is read directly; a NULL cell becomes a null
            // element rather than 0.
            if (cursor.isNull(0)) {
              linkId = null;
            } else {
              linkId = Long.valueOf(cursor.getLong(0));
            }
            list.add(linkId);
          }
          return list;
        } finally {
          cursor.close();
          query.release();
        }
      }
    };
    return CoroutinesRoom.execute(this.__db, false, callable, continuation);
  }
  

  public LiveData<List<Long>> getAllLinkIdsForTagId(long tagId)
  {
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT link_id from link_tag_relations_table WHERE tag_id = ?", 1);

    // The tag id is bound once here, so every re-run of the LiveData queries the same tag.
    query.bindLong(1, tagId);
    // Changes to this table invalidate the LiveData and make it run the callable again.
    String[] tableNames = new String[] {"link_tag_relations_table"};

    Callable<List<Long>> callable = new Callable<List<Long>>() {
      // The query is kept for the lifetime of the LiveData and released when the callable is collected
      protected void finalize() {
        query.release();
      }
      
      public List<Long> call() throws Exception {
        Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
          ArrayList<Long> list = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext()) {
            Long linkId;
            if (cursor.isNull(0)) {
              linkId = null;
            } else {
              linkId = Long.valueOf(cursor.getLong(0));
            }
            list.add(linkId);
          }
          return list;
        } finally {
          // Only the cursor is closed per run; the query stays alive for later re-runs.
          cursor.close();
        }
      }
    };
    // false means the callable runs outside a transaction.
    return this.__db.getInvalidationTracker().createLiveData(tableNames, false, callable);
  }
}

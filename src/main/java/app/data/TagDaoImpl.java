/*
 * Implements TagDao over Room for tags_table. Writes run through CoroutinesRoom.execute with the
 * in-transaction flag set, and each wraps an insertion, deletion or shared prepared statement
 * between beginTransaction and endTransaction. Reads acquire a pooled RoomSQLiteQuery, map cursor
 * rows to TagsTableItem and release the query when done. The two LiveData reads bind their query
 * once and keep it across every re-run caused by changes to tags_table, releasing it only when the
 * callable is finalized.
 */
package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class TagDaoImpl
  implements TagDao
{
  private final RoomDatabase __db;
  
  /**
   * Conflict-ignoring insert, used by insertTag for a single tag.
   */
  private final EntityInsertionAdapter<TagsTableItem> __insertionAdapterOfTagsTableItem;
  
  /**
   * Conflict-aborting insert, used by insertAllTags, so one clashing row fails the whole batch.
   */
  private final EntityInsertionAdapter<app.data.TagsTableItem> __insertionAdapterOfTagsTableItem_1;
  
  private final EntityDeletionOrUpdateAdapter<app.data.TagsTableItem> __deletionAdapterOfTagsTableItem;
  
  /**
   * Reusable statements pooled by Room; each use acquires one and must release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTag;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTags;
  
  public TagDaoImpl(RoomDatabase database)
  {
    this.__db = database;
    this.__insertionAdapterOfTagsTableItem = new EntityInsertionAdapter<TagsTableItem>(database)
    {
      public String createQuery()
      {
        // nullif(?, 0) turns a tag_id of 0 into NULL, so an item built with id 0 is inserted
        // without an explicit id, while an item with id 5 asks for id 5.
        return "INSERT OR IGNORE INTO `tags_table` (`tag_id`,`tag`) VALUES (nullif(?, 0),?)";
      }
      

      public void bind(SupportSQLiteStatement statement, TagsTableItem item)
      {
        statement.bindLong(1, item.getTag_id());
        // Null names go through bindNull; the other branch only ever receives a non-null string.
        if (item.getTag() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, item.getTag());
        }
      }
    };
    this.__insertionAdapterOfTagsTableItem_1 = new EntityInsertionAdapter<TagsTableItem>(database)
    {
      public String createQuery()
      {
        return "INSERT OR ABORT INTO `tags_table` (`tag_id`,`tag`) VALUES (nullif(?, 0),?)";
      }
      

      public void bind(SupportSQLiteStatement statement, TagsTableItem item)
      {
        statement.bindLong(1, item.getTag_id());
        if (item.getTag() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, item.getTag());
        }
      }
    };
    // Deletes match on tag_id alone, so the tag text of each passed item is ignored.
    this.__deletionAdapterOfTagsTableItem = new EntityDeletionOrUpdateAdapter<TagsTableItem>(database)
    {
      public String createQuery()
      {
        return "DELETE FROM `tags_table` WHERE `tag_id` = ?";
      }
      

      public void bind(SupportSQLiteStatement statement, TagsTableItem item)
      {
        statement.bindLong(1, item.getTag_id());
      }
    };
    // Takes one bound parameter, the tag id, which deleteTag fills in.
    this.__preparedStmtOfDeleteTag = new SharedSQLiteStatement(database) {
      public String createQuery() {
        return "DELETE FROM tags_table WHERE tag_id = ?";
      }
    };
    this.__preparedStmtOfDeleteAllTags = new SharedSQLiteStatement(database) {
      public String createQuery() {
        return "DELETE FROM tags_table";
      }
    };
  }
  

  public Object deleteAllTags(final List<TagsTableItem> tagsTableItemList, Continuation<? super Unit> continuation)
  {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each item is deleted by its id in turn; ids with no row change nothing, and the
          // transaction commits the batch as one.
          __deletionAdapterOfTagsTableItem.handleMultiple(tagsTableItemList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        }
        finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
  

  public Object insertAllTags(final List<TagsTableItem> tagsTableItemList, Continuation<? super List<Long>> continuation)
  {
    return CoroutinesRoom.execute(this.__db, true, new Callable<List<Long>>()
    {
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Under ABORT a conflicting row throws, which skips setTransactionSuccessful, so
          // endTransaction rolls back the earlier inserts too; on success the ids come back in
          // list order.
          List<Long> ids = __insertionAdapterOfTagsTableItem_1.insertAndReturnIdsList(tagsTableItemList);
          __db.setTransactionSuccessful();
          return ids;
        }
        finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
  

  public Object insertTag(final TagsTableItem tagsTableItem, Continuation<? super Long> continuation)
  {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Long>()
    {
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Under IGNORE a conflicting tag is not inserted, and insertAndReturnId yields -1
          // instead of throwing, so -1 here means the tag was not added.
          Long id = Long.valueOf(__insertionAdapterOfTagsTableItem.insertAndReturnId(tagsTableItem));
          __db.setTransactionSuccessful();
          return id;
        }
        finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
  

  public Object deleteAllTags(Continuation<? super Unit> continuation)
  {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>()
    {
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it returns to the pool even when the delete throws.
        SupportSQLiteStatement statement = __preparedStmtOfDeleteAllTags.acquire();
        __db.beginTransaction();
        try {
          // The statement has no WHERE clause, so every row of tags_table is removed.
          statement.executeUpdateDelete();
          __db.setTransactionSuccessful();
          Unit result = Unit.INSTANCE;
          return result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllTags.release(statement);
        }
      }
    }, continuation);
  }
  

  public Object deleteTag(final long tagId, Continuation<? super Unit> continuation)
  {
    return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>()
    {
      public Unit call() throws Exception {
        SupportSQLiteStatement statement = __preparedStmtOfDeleteTag.acquire();
        // The id is bound before the transaction begins; an id with no matching row deletes
        // nothing and still returns normally.
        statement.bindLong(1, tagId);
        __db.beginTransaction();
        try {
          statement.executeUpdateDelete();
          __db.setTransactionSuccessful();
          Unit result = Unit.INSTANCE;
          return result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteTag.release(statement);
        }
      }
    }, continuation);
  }
  

  public LiveData<List<TagsTableItem>> getAllTags()
  {
    // NOCASE ordering sorts "apple", "Banana", "cherry" in that order, instead of placing all
    // capitalised names first.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from tags_table ORDER BY tag COLLATE NOCASE ASC", 0);
    String[] tableNames = new String[] {"tags_table"};

    // false runs each re-query outside a transaction; any change to tags_table makes the LiveData
    // call the callable again.
    return this.__db.getInvalidationTracker().createLiveData(tableNames, false, new Callable<List<TagsTableItem>>()
    {
      // The query is kept for the lifetime of the LiveData and released when the callable is collected
      protected void finalize() {
        query.release();
      }
      
      public List<TagsTableItem> call() throws Exception {
        Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter.
          int tagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag_id");
          int tagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
          ArrayList<TagsTableItem> list = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext())
          {
            long tagId = cursor.getLong(tagIdIndex);
            String tag = cursor.getString(tagIndex);
            list.add(new TagsTableItem(tagId, tag));
          }
          return list;
        } finally {
          // Only the cursor is closed per run, because later runs reuse the query.
          cursor.close();
        }
      }
    });
  }
  

  public Object getAllTagsSync(Continuation<? super List<TagsTableItem>> continuation)
  {
    // Same query as getAllTags but run once, so the query is released in finally after this single
    // use.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from tags_table ORDER BY tag COLLATE NOCASE ASC", 0);
    return CoroutinesRoom.execute(this.__db, false, new Callable<List<TagsTableItem>>()
    {
      public List<TagsTableItem> call() throws Exception {
        Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
          int tagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag_id");
          int tagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag");

          ArrayList<TagsTableItem> list = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext())
          {
            long tagId = cursor.getLong(tagIdIndex);
            String tag = cursor.getString(tagIndex);
            list.add(new TagsTableItem(tagId, tag));
          }
          return list;
        } finally {
          cursor.close();
          query.release();
        }
      }
    }, continuation);
  }
  

  public Object getTagItemForTag(final String tag, Continuation<? super TagsTableItem> continuation)
  {
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from tags_table WHERE tag = ?", 1);
    // A null name is bound as NULL; since "tag = NULL" is never true in SQL, that lookup finds no
    // row and returns null.
    if (tag == null) {
      query.bindNull(1);
    } else {
      query.bindString(1, tag);
    }
    return CoroutinesRoom.execute(this.__db, false, new Callable<TagsTableItem>()
    {
      public TagsTableItem call() throws Exception {
        Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
          int tagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag_id");
          int tagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
          TagsTableItem item;
          // Only the first matching row is read; if several tags share a name the rest are
          // ignored, and no match yields null.
          if (cursor.moveToFirst())
          {
            long tagId = cursor.getLong(tagIdIndex);
            String tagText = cursor.getString(tagIndex);
            item = new TagsTableItem(tagId, tagText);
          } else {
            item = null;
          }
          return item;
        } finally {
          cursor.close();
          query.release();
        }
      }
    }, continuation);
  }
  

  public LiveData<TagsTableItem> getTagForId(long tagId)
  {
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from tags_table WHERE tag_id = ?", 1);
    // Bound once, so this LiveData always follows the same id; it emits null while no tag has that
    // id, and a new value after each change to tags_table.
    query.bindLong(1, tagId);
    String[] tableNames = new String[] {"tags_table"};

    return this.__db.getInvalidationTracker().createLiveData(tableNames, false, new Callable<TagsTableItem>()
    {
      // The query is kept for the lifetime of the LiveData and released when the callable is collected
      protected void finalize() {
        query.release();
      }
      
      public TagsTableItem call() throws Exception {
        Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
          int tagIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag_id");
          int tagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
          TagsTableItem item;
          if (cursor.moveToFirst())
          {
            long id = cursor.getLong(tagIdIndex);
            String tag = cursor.getString(tagIndex);
            item = new TagsTableItem(id, tag);
          }
          else {
            item = null;
          }
          return item;
        } finally {
          cursor.close();
        }
      }
    });
  }
  

  public Object getTagsRowCount(Continuation<? super Integer> continuation)
  {
    // COUNT(tag_id) counts non-null ids and always produces one row, so an empty table gives 0,
    // not null.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(tag_id) FROM tags_table", 0);
    return CoroutinesRoom.execute(this.__db, false, new Callable<Integer>()
    {
      public Integer call() throws Exception {
        Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
          Integer count;
          // The null branch covers a cursor with no first row or a NULL count cell; for this query
          // COUNT yields a number, so the branch acts only as a guard.
          if ((cursor.moveToFirst()) && (!cursor.isNull(0))) {
            count = Integer.valueOf(cursor.getInt(0));
          } else {
            count = null;
          }
          return count;
        } finally {
          cursor.close();
          query.release();
        }
      }
    }, continuation);
  }
}

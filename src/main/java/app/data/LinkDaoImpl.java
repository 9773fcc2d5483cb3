/*
 * Implements LinkDao with Room for links_table, binding entity fields to SQL parameters and
 * rebuilding LinksTableItem objects from cursor rows. A DateStampConverter translates date_saved
 * between Calendar and a stored long. Writes and one-shot reads are suspend calls through
 * CoroutinesRoom.execute, while the LiveData readers re-run whenever links_table, tags_table or
 * link_tag_relations_table changes. Readers returning LinkAndTheirTags walk their link cursor
 * twice: first to seed a LongSparseArray of empty tag lists per link_id, which the private tag
 * loader then fills from the junction table, and again to build the pairs. Every pooled statement
 * must be released after use.
 */
package app.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each instance is tied to one RoomDatabase; the adapters and shared statements built in the
 * constructor compile their SQL only when first used and are then reused by every call on this
 * object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LinkDaoImpl implements LinkDao {
  // Database that every statement, cursor and transaction here goes through; its begin and end
  // transaction calls bracket each write and each reader that loads tags.
  private final RoomDatabase __db;

  // Holds one compiled INSERT that is rebound for each item, serving both the single and the list
  // insert.
  private final EntityInsertionAdapter<LinksTableItem> __insertionAdapterOfLinksTableItem;

  // Deletes entities by link_id alone, so every other field of the item passed in is ignored.
  private final EntityDeletionOrUpdateAdapter<LinksTableItem> __deletionAdapterOfLinksTableItem;

  // Reusable UPDATE for updateLink; every acquire must be paired with a release so later callers
  // can reuse the compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLink;

  // Reusable DELETE for deleteAllMarkedLinks; it takes no parameters, so nothing is bound before
  // it runs.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMarkedLinks;

  // Converts date_saved between Calendar and the long kept in the column; used by both write
  // binders and by every row reader, so the two directions must stay inverse to each other.
  private final DateStampConverter __fieldConverters = new DateStampConverter();

  // Only builds the statement holders; nothing touches the database until a DAO method runs one of
  // them.
  public LinkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The same adapter serves insertLink and insertAllLinks; bind is called once per item right
    // before each execution of the INSERT.
    this.__insertionAdapterOfLinksTableItem = new EntityInsertionAdapter<LinksTableItem>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint clash throw and undo just this statement. nullif(?,
        // 0) turns a link_id of 0 into NULL, so an item whose id is still 0 gets its key from the
        // database, while a nonzero id is inserted as given.
        return "INSERT OR ABORT INTO `links_table` (`link_id`,`title`,`description`,`web_url`,`image_url`,`date_saved`,`flags`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LinksTableItem value) {
        // Parameters are bound by position in the column list of the INSERT: 1 link_id, 2 title, 3
        // description, 4 web_url, 5 image_url, 6 date_saved, 7 flags.
        stmt.bindLong(1, value.getLink_id());
        // Each nullable text field is bound as SQL NULL when absent, because bindString rejects a
        // null value.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        // A null web_url is stored as NULL; getLinkItemForUrl can never find such a row, since its
        // = comparison with NULL is never true.
        if (value.getWeb_url() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getWeb_url());
        }
        if (value.getImage_url() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage_url());
        }
        final long _tmp;
        // date_saved is stored as the long the converter produces, so every ORDER BY date_saved
        // below sorts by that number.
        _tmp = __fieldConverters.calendarToDateStamp(value.getDate_saved());
        stmt.bindLong(6, _tmp);
        // flags is stored as an integer; the readers compare this column with 3 or with a flag
        // supplied by the caller.
        stmt.bindLong(7, value.getFlags());
      }
    };
    // Used by deleteLink and deleteAllLinks; it keeps its own compiled DELETE apart from the
    // insert statement.
    this.__deletionAdapterOfLinksTableItem = new EntityDeletionOrUpdateAdapter<LinksTableItem>(__db) {
      @Override
      public String createQuery() {
        // Matches on link_id only, so an item whose id is not in the table deletes nothing and
        // counts as 0 rows.
        return "DELETE FROM `links_table` WHERE `link_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LinksTableItem value) {
        // The single parameter is the item's link_id; no other field is read.
        stmt.bindLong(1, value.getLink_id());
      }
    };
    // Writes every column except link_id, so callers must pass the full new state of the row; any
    // text field passed as null becomes NULL in the table.
    this.__preparedStmtOfUpdateLink = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter order is title, description, web_url, image_url, date_saved, flags, then
        // link_id for the WHERE clause; updateLink binds positions 1 to 7 in exactly that order.
        final String _query = "UPDATE links_table SET title = ?, description = ?, web_url = ?, image_url = ?, date_saved = ?, flags = ? WHERE link_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllMarkedLinks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose flags equal 3, the same rows that the list readers leave out
        // with flags != '3'.
        final String _query = "DELETE FROM links_table WHERE flags = '3'";
        return _query;
      }
    };
  }

  // Suspends until one item is inserted and returns the id of the new row. Passing true to
  // CoroutinesRoom.execute selects the transaction dispatcher, and the explicit transaction lets
  // setTransactionSuccessful decide between commit and rollback.
  @Override
  public Object insertLink(final LinksTableItem linkItem, Continuation<? super Long> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId binds the item, runs the shared INSERT and returns the new row id; a
          // constraint failure throws before setTransactionSuccessful, so endTransaction rolls
          // back.
          final Long _result = __insertionAdapterOfLinksTableItem.insertAndReturnId(linkItem);
          // Marking success before returning makes the finally block commit; without it the insert
          // would be rolled back even though an id was returned.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction runs on every path, including exceptions; skipping it would leave the
          // transaction open on this connection.
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Inserts the whole list in one transaction and returns the new ids in list order. If any item
  // aborts, the exception skips setTransactionSuccessful, so every insert this call already made
  // is rolled back and none is kept. An empty list inserts nothing.
  @Override
  public Object insertAllLinks(final List<LinksTableItem> linkItem,
      Continuation<? super List<Long>> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnIdsList runs the INSERT once per element, in list order, collecting
          // each new row id into the returned list.
          List<Long> _result = __insertionAdapterOfLinksTableItem.insertAndReturnIdsList(linkItem);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Deletes the row whose link_id matches the item and returns how many rows were removed, 0 when
  // none matched.
  @Override
  public Object deleteLink(final LinksTableItem linkItem, Continuation<? super Integer> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the id, runs the DELETE and returns the number of changed rows.
          final int _total =  __deletionAdapterOfLinksTableItem.handle(linkItem);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Deletes every listed item by id inside one transaction, so a failure part way through undoes
  // the deletes already done; the row counts are discarded and Unit is returned.
  @Override
  public Object deleteAllLinks(final List<LinksTableItem> linkItem,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple binds and runs the DELETE for each item in turn; an item whose id is
          // absent simply deletes nothing.
          __deletionAdapterOfLinksTableItem.handleMultiple(linkItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Overwrites every stored field of the row with id linkId. All parameters are bound before the
  // transaction starts and the statement runs inside it; an id with no row updates zero rows
  // without an error, and that count is not returned.
  @Override
  public Object updateLink(final long linkId, final String title,
      final String description, final String webUrl, final String imageUrl,
      final Calendar dateSaved, final int flags, Continuation<? super Unit> p7) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement, or a fresh one when another caller is
        // holding it; the release in the finally block hands it back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLink.acquire();
        // Positions 1 to 6 take the new column values and position 7 takes the id, matching the
        // order in the UPDATE text.
        int _argIndex = 1;
        if (title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, title);
        }
        _argIndex = 2;
        if (description == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, description);
        }
        _argIndex = 3;
        if (webUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, webUrl);
        }
        _argIndex = 4;
        if (imageUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, imageUrl);
        }
        _argIndex = 5;
        final long _tmp;
        // dateSaved goes through the same converter as on insert, so updated rows stay comparable
        // with inserted ones when sorting by date_saved.
        _tmp = __fieldConverters.calendarToDateStamp(dateSaved);
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, flags);
        _argIndex = 7;
        // linkId comes last because it belongs to the WHERE clause, after the six SET values.
        _stmt.bindLong(_argIndex, linkId);
        __db.beginTransaction();
        try {
          // Runs the bound UPDATE; the count of affected rows it returns is dropped.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction and inside finally, so an exception does not leave the
          // shared statement checked out.
          __preparedStmtOfUpdateLink.release(_stmt);
        }
      }
    }, p7);
  }

  // One-shot list of all links whose flags are not 3, newest date_saved first, each paired with
  // its tags. The link query and the tag query run inside one transaction, so both read the tables
  // in the same state.
  @Override
  public Object getAllLinkTagPairsNewestFirst(Continuation<? super List<LinkAndTheirTags>> p0) {
    final String _sql = ("SELECT * from links_table WHERE flags != '3' ORDER BY date_saved DESC");
    // Takes a pooled query object with room for 0 arguments; it is released in the finally after
    // its single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, true, new Callable<List<LinkAndTheirTags>>() {
      @Override
      public List<LinkAndTheirTags> call() throws Exception {
        // Holding the transaction across both queries keeps a writer from changing links or tags
        // between the link read and the tag read.
        __db.beginTransaction();
        try {
          // Passing true lets DBUtil copy a large result into memory, which keeps the two passes
          // over this cursor consistent.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Column positions are looked up by name once; a missing column throws instead of
            // reading the wrong data.
            final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            // Keyed by link_id; each key gets its own list, which the tag loader appends to and
            // the second pass reads.
            final LongSparseArray<ArrayList<TagsTableItem>> _collectionTags = new LongSparseArray<ArrayList<TagsTableItem>>();
            // First pass only gathers ids; a link_id seen twice keeps its first list, so both rows
            // later share it. Example: rows with ids 5 and 9 give {5: [], 9: []}.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfLinkId);
              ArrayList<TagsTableItem> _tmpTagsCollection = _collectionTags.get(_tmpKey);
              if (_tmpTagsCollection == null) {
                _tmpTagsCollection = new ArrayList<TagsTableItem>();
                _collectionTags.put(_tmpKey, _tmpTagsCollection);
              }
            }
            // Rewinds to before the first row so the second loop's moveToNext starts again at row
            // 0; without it the second loop would see no rows.
            _cursor.moveToPosition(-1);
            // Fills the lists in place with one IN query covering all collected ids rather than a
            // query per link. Example: junction rows (5, tag 1 "a") and (5, tag 2 "b") turn {5:
            // [], 9: []} into {5: [a, b], 9: []}.
            __fetchRelationshiptagsTableAsTagsTableItem(_collectionTags);
            // Sized to the row count because every cursor row yields exactly one result item.
            final List<LinkAndTheirTags> _result = new ArrayList<LinkAndTheirTags>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final LinkAndTheirTags _item;
              final LinksTableItem _tmpLinks;
              // The link is built unless all seven of its columns are NULL; only in that case is
              // the link half of the pair null.
              if (! (_cursor.isNull(_cursorIndexOfLinkId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfWebUrl) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDateSaved) && _cursor.isNull(_cursorIndexOfFlags))) {
                final long _tmpLink_id;
                _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpWeb_url;
                _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final Calendar _tmpDate_saved;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
                // The stored long is turned back into a Calendar, the reverse of the binding done
                // in the insert adapter.
                _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                _tmpLinks = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
              }  else  {
                _tmpLinks = null;
              }
              // Looks the list up again by id; the fallback empty list covers an id missing from
              // the map, so a pair never carries a null tag list.
              ArrayList<TagsTableItem> _tmpTagsCollection_1 = _collectionTags.get(_cursor.getLong(_cursorIndexOfLinkId));
              if (_tmpTagsCollection_1 == null) {
                _tmpTagsCollection_1 = new ArrayList<TagsTableItem>();
              }
              _item = new LinkAndTheirTags(_tmpLinks,_tmpTagsCollection_1);
              _result.add(_item);
            }
            // Both queries only read, so marking the transaction successful commits no changes and
            // just ends it normally.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Released here because this suspend call runs once; the LiveData readers keep their
            // query for later re-runs.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p0);
  }

  // LiveData of the links whose ids are in linksIDs, with their tags, in whatever order the
  // database returns them. The SQL and its bound values are fixed when this method runs, so later
  // changes to the list do not affect the LiveData.
  @Override
  public LiveData<List<LinkAndTheirTags>> getAllLinkAndTheirTags(final List<Long> linksIDs) {
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" from links_table WHERE link_id IN(");
    final int _inputSize = linksIDs.size();
    // Appends one comma-separated ? per element; three ids give IN(?,?,?). An empty list gives
    // IN(), which SQLite accepts as an empty set, so no rows match.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : linksIDs) {
      // A null element is bound as NULL, which an IN test never matches, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The callable runs when the LiveData becomes active and again after any of these three tables
    // changes; true makes each run happen in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"link_tag_relations_table","tags_table","links_table"}, true, new Callable<List<LinkAndTheirTags>>() {
      @Override
      public List<LinkAndTheirTags> call() throws Exception {
        __db.beginTransaction();
        try {
          // Cursor over the matching links; the two-pass build that follows works as in
          // getAllLinkTagPairsNewestFirst.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final LongSparseArray<ArrayList<TagsTableItem>> _collectionTags = new LongSparseArray<ArrayList<TagsTableItem>>();
            // Ids are collected the same way as in the suspend reader, so rows with a duplicate id
            // share one list.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfLinkId);
              ArrayList<TagsTableItem> _tmpTagsCollection = _collectionTags.get(_tmpKey);
              if (_tmpTagsCollection == null) {
                _tmpTagsCollection = new ArrayList<TagsTableItem>();
                _collectionTags.put(_tmpKey, _tmpTagsCollection);
              }
            }
            _cursor.moveToPosition(-1);
            // The map is rebuilt on each run, so tag lists start empty every time and do not pile
            // up across re-runs.
            __fetchRelationshiptagsTableAsTagsTableItem(_collectionTags);
            final List<LinkAndTheirTags> _result = new ArrayList<LinkAndTheirTags>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final LinkAndTheirTags _item_1;
              final LinksTableItem _tmpLinks;
              if (! (_cursor.isNull(_cursorIndexOfLinkId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfWebUrl) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDateSaved) && _cursor.isNull(_cursorIndexOfFlags))) {
                final long _tmpLink_id;
                _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpWeb_url;
                _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final Calendar _tmpDate_saved;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
                _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                _tmpLinks = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
              }  else  {
                _tmpLinks = null;
              }
              ArrayList<TagsTableItem> _tmpTagsCollection_1 = _collectionTags.get(_cursor.getLong(_cursorIndexOfLinkId));
              if (_tmpTagsCollection_1 == null) {
                _tmpTagsCollection_1 = new ArrayList<TagsTableItem>();
              }
              _item_1 = new LinkAndTheirTags(_tmpLinks,_tmpTagsCollection_1);
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Only the cursor is closed here; the statement must survive for the next run
            // triggered by a table change.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The pooled query is reused on every run of the LiveData, so it cannot be released after
      // one run; it returns to the pool when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Observable form of getAllLinkTagPairsNewestFirst: same filter and same order, re-run after
  // changes to links, tags or their junction.
  @Override
  public LiveData<List<LinkAndTheirTags>> getAllLinkTagPairsNewestFirstAsync() {
    // Rows with flags 3 are left out here and in the oldest-first variant, matching the rows
    // deleteAllMarkedLinks removes.
    final String _sql = ("SELECT * from links_table WHERE flags != '3' ORDER BY date_saved DESC");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"link_tag_relations_table","tags_table","links_table"}, true, new Callable<List<LinkAndTheirTags>>() {
      @Override
      public List<LinkAndTheirTags> call() throws Exception {
        __db.beginTransaction();
        try {
          // Read inside the transaction opened just above, so the link rows and the tag rows come
          // from one consistent state.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final LongSparseArray<ArrayList<TagsTableItem>> _collectionTags = new LongSparseArray<ArrayList<TagsTableItem>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfLinkId);
              ArrayList<TagsTableItem> _tmpTagsCollection = _collectionTags.get(_tmpKey);
              if (_tmpTagsCollection == null) {
                _tmpTagsCollection = new ArrayList<TagsTableItem>();
                _collectionTags.put(_tmpKey, _tmpTagsCollection);
              }
            }
            _cursor.moveToPosition(-1);
            // A link with no junction rows keeps the empty list seeded by the first pass.
            __fetchRelationshiptagsTableAsTagsTableItem(_collectionTags);
            final List<LinkAndTheirTags> _result = new ArrayList<LinkAndTheirTags>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final LinkAndTheirTags _item;
              final LinksTableItem _tmpLinks;
              if (! (_cursor.isNull(_cursorIndexOfLinkId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfWebUrl) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDateSaved) && _cursor.isNull(_cursorIndexOfFlags))) {
                final long _tmpLink_id;
                _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpWeb_url;
                _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final Calendar _tmpDate_saved;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
                _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                _tmpLinks = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
              }  else  {
                _tmpLinks = null;
              }
              // Keys come from the same link_id column as in the first pass, so each lookup finds
              // the list filled for that link.
              ArrayList<TagsTableItem> _tmpTagsCollection_1 = _collectionTags.get(_cursor.getLong(_cursorIndexOfLinkId));
              if (_tmpTagsCollection_1 == null) {
                _tmpTagsCollection_1 = new ArrayList<TagsTableItem>();
              }
              _item = new LinkAndTheirTags(_tmpLinks,_tmpTagsCollection_1);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          // Ends the read transaction on every path, including when a missing column makes the
          // lookup throw.
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same as getAllLinkTagPairsNewestFirstAsync except that date_saved is sorted ascending, so the
  // oldest saved link comes first.
  @Override
  public LiveData<List<LinkAndTheirTags>> getAllLinkTagPairsOldestFirstAsync() {
    // Links with equal date_saved come back in no defined order, since the query has no second
    // sort key.
    final String _sql = ("SELECT * from links_table WHERE flags != '3' ORDER BY date_saved ASC");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"link_tag_relations_table","tags_table","links_table"}, true, new Callable<List<LinkAndTheirTags>>() {
      @Override
      public List<LinkAndTheirTags> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final LongSparseArray<ArrayList<TagsTableItem>> _collectionTags = new LongSparseArray<ArrayList<TagsTableItem>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfLinkId);
              ArrayList<TagsTableItem> _tmpTagsCollection = _collectionTags.get(_tmpKey);
              if (_tmpTagsCollection == null) {
                _tmpTagsCollection = new ArrayList<TagsTableItem>();
                _collectionTags.put(_tmpKey, _tmpTagsCollection);
              }
            }
            _cursor.moveToPosition(-1);
            // Runs before the second pass because building the results reads the finished tag
            // lists.
            __fetchRelationshiptagsTableAsTagsTableItem(_collectionTags);
            final List<LinkAndTheirTags> _result = new ArrayList<LinkAndTheirTags>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final LinkAndTheirTags _item;
              final LinksTableItem _tmpLinks;
              if (! (_cursor.isNull(_cursorIndexOfLinkId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfWebUrl) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDateSaved) && _cursor.isNull(_cursorIndexOfFlags))) {
                final long _tmpLink_id;
                _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpWeb_url;
                _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final Calendar _tmpDate_saved;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
                _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                _tmpLinks = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
              }  else  {
                _tmpLinks = null;
              }
              ArrayList<TagsTableItem> _tmpTagsCollection_1 = _collectionTags.get(_cursor.getLong(_cursorIndexOfLinkId));
              if (_tmpTagsCollection_1 == null) {
                _tmpTagsCollection_1 = new ArrayList<TagsTableItem>();
              }
              _item = new LinkAndTheirTags(_tmpLinks,_tmpTagsCollection_1);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Observes the rows with this id as a list of link and tag pairs, empty when no row has the id;
  // flags are not filtered, so a link with flags 3 is still returned.
  @Override
  public LiveData<List<LinkAndTheirTags>> getLinkTagPairsForAsync(final long linkID) {
    final String _sql = ("SELECT * from links_table WHERE link_id = ?");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once when the LiveData is created; observing a different link needs a new
    // LiveData.
    _statement.bindLong(_argIndex, linkID);
    return __db.getInvalidationTracker().createLiveData(new String[]{"link_tag_relations_table","tags_table","links_table"}, true, new Callable<List<LinkAndTheirTags>>() {
      @Override
      public List<LinkAndTheirTags> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final LongSparseArray<ArrayList<TagsTableItem>> _collectionTags = new LongSparseArray<ArrayList<TagsTableItem>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfLinkId);
              ArrayList<TagsTableItem> _tmpTagsCollection = _collectionTags.get(_tmpKey);
              if (_tmpTagsCollection == null) {
                _tmpTagsCollection = new ArrayList<TagsTableItem>();
                _collectionTags.put(_tmpKey, _tmpTagsCollection);
              }
            }
            _cursor.moveToPosition(-1);
            // For a single id the tag query carries one placeholder and returns that link's
            // junction rows.
            __fetchRelationshiptagsTableAsTagsTableItem(_collectionTags);
            final List<LinkAndTheirTags> _result = new ArrayList<LinkAndTheirTags>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final LinkAndTheirTags _item;
              final LinksTableItem _tmpLinks;
              if (! (_cursor.isNull(_cursorIndexOfLinkId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfWebUrl) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDateSaved) && _cursor.isNull(_cursorIndexOfFlags))) {
                final long _tmpLink_id;
                _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpWeb_url;
                _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final Calendar _tmpDate_saved;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
                _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                _tmpLinks = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
              }  else  {
                _tmpLinks = null;
              }
              ArrayList<TagsTableItem> _tmpTagsCollection_1 = _collectionTags.get(_cursor.getLong(_cursorIndexOfLinkId));
              if (_tmpTagsCollection_1 == null) {
                _tmpTagsCollection_1 = new ArrayList<TagsTableItem>();
              }
              _item = new LinkAndTheirTags(_tmpLinks,_tmpTagsCollection_1);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspends and returns every link whose id is not in linksIDs, with its tags, without the flags
  // filter of the list readers. An empty list gives NOT IN (), which matches every row. A null
  // element makes NOT IN yield NULL for every row, so the result is empty.
  @Override
  public Object getAllLinksExceptThese(final List<Long> linksIDs,
      Continuation<? super List<LinkAndTheirTags>> p1) {
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM links_table WHERE link_id  NOT IN (");
    final int _inputSize = linksIDs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids in list order to placeholders 1 to n; n equals the number of placeholders appended
    // above, so the SQL and the argument count agree.
    for (Long _item : linksIDs) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return CoroutinesRoom.execute(__db, true, new Callable<List<LinkAndTheirTags>>() {
      @Override
      public List<LinkAndTheirTags> call() throws Exception {
        __db.beginTransaction();
        try {
          // The same two-pass build as the other pair readers follows, with the transaction held
          // across both queries.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final LongSparseArray<ArrayList<TagsTableItem>> _collectionTags = new LongSparseArray<ArrayList<TagsTableItem>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfLinkId);
              ArrayList<TagsTableItem> _tmpTagsCollection = _collectionTags.get(_tmpKey);
              if (_tmpTagsCollection == null) {
                _tmpTagsCollection = new ArrayList<TagsTableItem>();
                _collectionTags.put(_tmpKey, _tmpTagsCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshiptagsTableAsTagsTableItem(_collectionTags);
            final List<LinkAndTheirTags> _result = new ArrayList<LinkAndTheirTags>(_cursor.getCount());
            // Second pass pairs each remaining link row with its filled tag list.
            while(_cursor.moveToNext()) {
              final LinkAndTheirTags _item_1;
              final LinksTableItem _tmpLinks;
              if (! (_cursor.isNull(_cursorIndexOfLinkId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfWebUrl) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDateSaved) && _cursor.isNull(_cursorIndexOfFlags))) {
                final long _tmpLink_id;
                _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpWeb_url;
                _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final Calendar _tmpDate_saved;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
                _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                _tmpLinks = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
              }  else  {
                _tmpLinks = null;
              }
              ArrayList<TagsTableItem> _tmpTagsCollection_1 = _collectionTags.get(_cursor.getLong(_cursorIndexOfLinkId));
              if (_tmpTagsCollection_1 == null) {
                _tmpTagsCollection_1 = new ArrayList<TagsTableItem>();
              }
              _item_1 = new LinkAndTheirTags(_tmpLinks,_tmpTagsCollection_1);
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Released after the single run, as in the other suspend readers.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Deletes all rows whose flags equal 3 and returns how many were removed, 0 when none.
  @Override
  public Object deleteAllMarkedLinks(Continuation<? super Integer> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMarkedLinks.acquire();
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the count of affected rows, which is boxed into the
          // Integer result.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // The shared statement goes back after the transaction ends, whether the delete
          // succeeded or threw.
          __preparedStmtOfDeleteAllMarkedLinks.release(_stmt);
        }
      }
    }, p1);
  }

  // Suspends and returns the link with this id, or null when there is none; if several rows match,
  // the first one read is used. No tags are loaded, so no transaction is opened.
  @Override
  public Object getLink(final long linkID, Continuation<? super LinksTableItem> p1) {
    final String _sql = ("SELECT * from links_table WHERE link_id = ?");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, linkID);
    // false runs the read on the query dispatcher rather than the transaction dispatcher, since it
    // is a single query.
    return CoroutinesRoom.execute(__db, false, new Callable<LinksTableItem>() {
      @Override
      public LinksTableItem call() throws Exception {
        // No copy is requested because this cursor is read only once, front to back.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final LinksTableItem _result;
          // moveToFirst is false for an empty result, which is how an unknown id becomes a null
          // result.
          if(_cursor.moveToFirst()) {
            final long _tmpLink_id;
            _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final String _tmpImage_url;
            _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
            final Calendar _tmpDate_saved;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
            _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            _result = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  // Returns all links whose flags equal the given value, newest date_saved first, as plain items
  // without tags; an empty list comes back when no row has that flag.
  @Override
  public Object getAllInCompleteLinksNewestFirst(final int flag, Continuation<? super List<LinksTableItem>> p1) {
    final String _sql = ("SELECT * from links_table WHERE flags = ? ORDER BY date_saved DESC");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, flag);
    // A single read, so it runs without a transaction on the query dispatcher.
    return CoroutinesRoom.execute(__db, false, new Callable<List<LinksTableItem>>() {
      @Override
      public List<LinksTableItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          // One item per row; unlike the pair readers, no all-NULL check is made, so every row
          // yields a non-null item.
          final List<LinksTableItem> _result = new ArrayList<LinksTableItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LinksTableItem _item;
            final long _tmpLink_id;
            _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final String _tmpImage_url;
            _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
            final Calendar _tmpDate_saved;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
            // Converted back with the same converter that insert and update use.
            _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            _item = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  // Same as getAllInCompleteLinksNewestFirst but ordered by date_saved ascending.
  @Override
  public Object getAllInCompleteLinksOldestFirst(final int flag, Continuation<? super List<LinksTableItem>> p1) {
    final String _sql = ("SELECT * from links_table WHERE flags = ? ORDER BY date_saved ASC");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, flag);
    return CoroutinesRoom.execute(__db, false, new Callable<List<LinksTableItem>>() {
      @Override
      public List<LinksTableItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final List<LinksTableItem> _result = new ArrayList<LinksTableItem>(_cursor.getCount());
          // Rows are added in cursor order, so the list keeps the ascending sort of the query.
          while(_cursor.moveToNext()) {
            final LinksTableItem _item;
            final long _tmpLink_id;
            _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final String _tmpImage_url;
            _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
            final Calendar _tmpDate_saved;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
            _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            _item = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  // Returns one link with the given flags value, or null; the query has no ORDER BY, so which row
  // is picked when several match is left to the database.
  @Override
  public Object getInCompleteLink(final int flag, Continuation<? super LinksTableItem> p1) {
    final String _sql = ("SELECT * from links_table WHERE flags = ?");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // flag is bound as an integer, so any int can be asked for, including 3.
    _statement.bindLong(_argIndex, flag);
    return CoroutinesRoom.execute(__db, false, new Callable<LinksTableItem>() {
      @Override
      public LinksTableItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final LinksTableItem _result;
          // Only the first row is read; any further matches are dropped when the cursor closes.
          if(_cursor.moveToFirst()) {
            final long _tmpLink_id;
            _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final String _tmpImage_url;
            _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
            final Calendar _tmpDate_saved;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
            _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            _result = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  // Observes links whose title or web_url contains searchText, each with its tags; description is
  // not searched and no flags filter applies. The text is wrapped in % on both sides, so % or _
  // inside it act as wildcards. A null searchText makes both patterns NULL, and LIKE NULL matches
  // nothing.
  @Override
  public LiveData<List<LinkAndTheirTags>> searchLinksLikeAsync(final String searchText) {
    // SQLite's LIKE ignores the case of ASCII letters by default, so "News" also matches "news".
    final String _sql = ("SELECT * from links_table WHERE title LIKE '%' || ? || '%' OR  web_url LIKE '%' || ? || '%'");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    // The same text is bound a second time because the SQL has two separate placeholders, one per
    // LIKE.
    _argIndex = 2;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"link_tag_relations_table","tags_table","links_table"}, true, new Callable<List<LinkAndTheirTags>>() {
      @Override
      public List<LinkAndTheirTags> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final LongSparseArray<ArrayList<TagsTableItem>> _collectionTags = new LongSparseArray<ArrayList<TagsTableItem>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfLinkId);
              ArrayList<TagsTableItem> _tmpTagsCollection = _collectionTags.get(_tmpKey);
              if (_tmpTagsCollection == null) {
                _tmpTagsCollection = new ArrayList<TagsTableItem>();
                _collectionTags.put(_tmpKey, _tmpTagsCollection);
              }
            }
            _cursor.moveToPosition(-1);
            // Tags are loaded for every matched link, including those matched only through
            // web_url.
            __fetchRelationshiptagsTableAsTagsTableItem(_collectionTags);
            final List<LinkAndTheirTags> _result = new ArrayList<LinkAndTheirTags>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final LinkAndTheirTags _item;
              final LinksTableItem _tmpLinks;
              if (! (_cursor.isNull(_cursorIndexOfLinkId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfWebUrl) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfDateSaved) && _cursor.isNull(_cursorIndexOfFlags))) {
                final long _tmpLink_id;
                _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpWeb_url;
                _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final Calendar _tmpDate_saved;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
                _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                _tmpLinks = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
              }  else  {
                _tmpLinks = null;
              }
              ArrayList<TagsTableItem> _tmpTagsCollection_1 = _collectionTags.get(_cursor.getLong(_cursorIndexOfLinkId));
              if (_tmpTagsCollection_1 == null) {
                _tmpTagsCollection_1 = new ArrayList<TagsTableItem>();
              }
              _item = new LinkAndTheirTags(_tmpLinks,_tmpTagsCollection_1);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspends and returns a link stored with exactly this web_url, or null. The comparison is
  // exact, unlike the search; a null URL is bound as NULL, and = NULL is never true, so it returns
  // null.
  @Override
  public Object getLinkItemForUrl(final String web_url,
      Continuation<? super LinksTableItem> p1) {
    final String _sql = ("SELECT * from links_table WHERE web_url = ?");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (web_url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, web_url);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<LinksTableItem>() {
      @Override
      public LinksTableItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final LinksTableItem _result;
          // When several rows share the URL, the unordered result decides which one is returned.
          if(_cursor.moveToFirst()) {
            final long _tmpLink_id;
            _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final String _tmpImage_url;
            _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
            final Calendar _tmpDate_saved;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
            _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            _result = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  // Runs the same query as getLink: the link with this id, or null when no row has it.
  @Override
  public Object getLinkItemFor(final long linkID, Continuation<? super LinksTableItem> p1) {
    final String _sql = ("SELECT * from links_table WHERE link_id = ?");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, linkID);
    return CoroutinesRoom.execute(__db, false, new Callable<LinksTableItem>() {
      @Override
      public LinksTableItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "web_url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfDateSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "date_saved");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final LinksTableItem _result;
          if(_cursor.moveToFirst()) {
            final long _tmpLink_id;
            _tmpLink_id = _cursor.getLong(_cursorIndexOfLinkId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpWeb_url;
            _tmpWeb_url = _cursor.getString(_cursorIndexOfWebUrl);
            final String _tmpImage_url;
            _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
            final Calendar _tmpDate_saved;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfDateSaved);
            _tmpDate_saved = __fieldConverters.dateStampToCalendar(_tmp);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            _result = new LinksTableItem(_tmpLink_id,_tmpTitle,_tmpDescription,_tmpWeb_url,_tmpImage_url,_tmpDate_saved,_tmpFlags);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released in finally so a failed read does not keep the pooled query out of the pool.
          _statement.release();
        }
      }
    }, p1);
  }

  // Fills each list in _map with the tags linked to its key through link_tag_relations_table. It
  // only appends, never adding or removing map entries, so callers must seed every wanted id with
  // an empty list first. An empty map returns at once without a query.
  private void __fetchRelationshiptagsTableAsTagsTableItem(
      @NonNull final LongSparseArray<ArrayList<TagsTableItem>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // More keys than one statement's parameter limit allows are split into chunks of at most that
    // size, each passed to a recursive call; the chunk maps hold the same list objects, so tags
    // still land in the caller's lists.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // recursively fetch batches
      final int _limit = RoomDatabase.MAX_BIND_PARAMETER_CNT;
      LongSparseArray<ArrayList<TagsTableItem>> _tmpInnerMap = new LongSparseArray<ArrayList<TagsTableItem>>(_limit);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      // Captures the original size, since the loop walks _map by index and must stop at its end.
      final int _limitInner = _map.size();
      // Example with a limit of 2 and keys 4, 7, 9: chunk {4, 7} is sent when _tmpIndex reaches 2,
      // then {9} after the loop.
      while (_mapIndex < _limitInner) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is sent and replaced with a fresh map, so no key is fetched twice.
        if (_tmpIndex == _limit) {
          __fetchRelationshiptagsTableAsTagsTableItem(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<TagsTableItem>>(_limit);
          _tmpIndex = 0;
        }
      }
      // Sends the last, partly filled chunk; when the key count is an exact multiple of the limit,
      // _tmpIndex is back at 0 and this is skipped.
      if (_tmpIndex > 0) {
        __fetchRelationshiptagsTableAsTagsTableItem(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = new StringBuilder();
    // Joins the junction table to tags_table and also selects the junction's link_id, so each tag
    // row can be routed to its link's list.
    _stringBuilder.append("SELECT `tags_table`.`tag_id` AS `tag_id`,`tags_table`.`tag` AS `tag`,_junction.`link_id` FROM `link_tag_relations_table` AS _junction INNER JOIN `tags_table` ON (_junction.`tag_id` = `tags_table`.`tag_id`)");
    _stringBuilder.append(" WHERE _junction.`link_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The pooled query is sized to exactly one argument per key in this call's map.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the sparse array's sorted key order; order has no effect on an IN test.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // No transaction is opened here; every reader that calls this has already opened one around
    // both of its queries.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Fixed at 2 because link_id is the third selected column, after tag_id and tag.
      final int _itemKeyIndex = 2;
      // getColumnIndex returns -1 instead of throwing when a column is absent, and the fields then
      // fall back to 0 and null.
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndex(_cursor, "tag_id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndex(_cursor, "tag");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose link id is not a key of this map are skipped; otherwise one TagsTableItem is
        // appended per joined row, in cursor order, so a tag linked twice appears twice.
        final ArrayList<TagsTableItem> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final TagsTableItem _item_1;
          final long _tmpTag_id;
          if (_cursorIndexOfTagId == -1) {
            _tmpTag_id = 0;
          } else {
            _tmpTag_id = _cursor.getLong(_cursorIndexOfTagId);
          }
          final String _tmpTag;
          if (_cursorIndexOfTag == -1) {
            _tmpTag = null;
          } else {
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
          }
          // Each joined row becomes a new TagsTableItem built from its tag_id and tag.
          _item_1 = new TagsTableItem(_tmpTag_id,_tmpTag);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closed in finally so a read failure does not leave the cursor open.
      _cursor.close();
    }
  }
}

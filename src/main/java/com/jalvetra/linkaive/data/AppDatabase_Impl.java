/*
 * Concrete Room database for AppDatabase, describing schema version 2 with three tables: links,
 * tags, and link-tag pairs. createOpenHelper wires the OpenHelper delegate into a RoomOpenHelper.
 * That helper calls createAllTables on a new file, or onPreMigrate and the registered migrations
 * on an older one, then onValidateSchema to check the result, and onOpen each time the file opens.
 * The DAO getters lazily create one DAO of each kind and pass this database to it. clearAllTables
 * empties all three tables in a single transaction and then compacts the file.
 */
package com.jalvetra.linkaive.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import app.data.LinkDao;
import app.data.LinkTagDao;
import app.data.LinkTagDaoImpl;
import app.data.LinkDaoImpl;
import app.data.TagDao;
import app.data.TagDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Public, with an implicit no-argument constructor, because AppDatabase creates it by class name.
 */
public final class AppDatabase_Impl extends AppDatabase {
   /**
    * Each DAO is created at most once per database; volatile lets the unlocked null checks in the
    * getters see a fully built DAO.
    */
   private volatile LinkDao _linksDAO;
   private volatile TagDao _tagsDAO;
   private volatile LinkTagDao _linkTagRelationTableDAO;

   @Override
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // Target version 2 is the end version of MigrationOneToTwo. The first hash must equal the
      // one createAllTables stores in room_master_table, because RoomOpenHelper compares the
      // stored hash with it on open.
      RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new OpenHelper(2), "cedb968f7f8c09b8a613260ee89f3b93", "67a0939c5c787929567ed2df869de4ab");
      Context context = configuration.context;
      String name = configuration.name;
      if(context == null) {
         throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
      } else {
         // The callback makes the framework helper drive the create, upgrade and open steps in
         // OpenHelper; the name comes from the configuration built in AppDatabase.
         return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build());
      }
   }

   @Override
   public InvalidationTracker createInvalidationTracker() {
      HashMap shadowTablesMap = new HashMap(0);
      HashMap viewTables = new HashMap(0);
      // No shadow tables or views exist, so only these three table names are watched for writes
      // that notify observers.
      return new InvalidationTracker((RoomDatabase)this, shadowTablesMap, viewTables, new String[]{"links_table", "tags_table", "link_tag_relations_table"});
   }

   @Override
   public void clearAllTables() {
      // Rejects a call on the main thread unless the configuration allows main-thread queries,
      // since the deletes and VACUUM below block.
      super.assertNotMainThread();
      SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

      try {
         if(!_supportsDeferForeignKeys) {
            _db.execSQL("PRAGMA foreign_keys = FALSE");
         }

         super.beginTransaction();
         if(_supportsDeferForeignKeys) {
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
         }

         // With foreign keys on, deleting links also removes their pairs through ON DELETE
         // CASCADE; the last delete clears any pairs that remain, for example when keys were
         // switched off.
         _db.execSQL("DELETE FROM `links_table`");
         _db.execSQL("DELETE FROM `tags_table`");
         _db.execSQL("DELETE FROM `link_tag_relations_table`");
         super.setTransactionSuccessful();
      } catch(Throwable t) {
         super.endTransaction();
         if(!_supportsDeferForeignKeys) {
            _db.execSQL("PRAGMA foreign_keys = TRUE");
         }

         // A full WAL checkpoint moves logged pages into the main file before VACUUM rebuilds it.
         // VACUUM is skipped while a transaction is still open, such as an outer one held by the
         // caller, because SQLite rejects it inside one.
         _db.query(new SimpleSQLiteQuery("PRAGMA wal_checkpoint(FULL)")).close();
         if(!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }

         throw t;
      }

      super.endTransaction();
      if(!_supportsDeferForeignKeys) {
         _db.execSQL("PRAGMA foreign_keys = TRUE");
      }

      _db.query(new SimpleSQLiteQuery("PRAGMA wal_checkpoint(FULL)")).close();
      if(!_db.inTransaction()) {
         _db.execSQL("VACUUM");
      }

   }

   /**
    * Double-checked lazy creation: the unlocked read serves the common case, and the locked
    * re-check stops two threads from each creating a DAO. getLinksTagsJoinDAO and getTagsDAO
    * follow the same pattern on their own fields.
    */
   @Override
   public LinkDao getLinksDAO() {
      if(this._linksDAO != null) {
         return this._linksDAO;
      } else {
         synchronized(this) {

            if(this._linksDAO == null) {
               this._linksDAO = (LinkDao)(new LinkDaoImpl((RoomDatabase)this));
            }

            return this._linksDAO;
         }
      }
   }

   @Override
   public LinkTagDao getLinksTagsJoinDAO() {
      if(this._linkTagRelationTableDAO != null) {
         return this._linkTagRelationTableDAO;
      } else {
         synchronized(this) {

            if(this._linkTagRelationTableDAO == null) {
               this._linkTagRelationTableDAO = (LinkTagDao)(new LinkTagDaoImpl((RoomDatabase)this));
            }

            return this._linkTagRelationTableDAO;
         }
      }
   }

   @Override
   public TagDao getTagsDAO() {
      if(this._tagsDAO != null) {
         return this._tagsDAO;
      } else {
         synchronized(this) {

            if(this._tagsDAO == null) {
               this._tagsDAO = (TagDao)(new TagDaoImpl((RoomDatabase)this));
            }

            return this._tagsDAO;
         }
      }
   }

   /**
    * Version 2 delegate that RoomOpenHelper calls to create, migrate, validate and open the file.
    */
   private final class OpenHelper extends RoomOpenHelper.Delegate {
      OpenHelper(int version) {
         super(version);
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
         // Must stay identical, column for column, to onValidateSchema and to the table
         // MigrationOneToTwo creates, or validation rejects the file.
         _db.execSQL("CREATE TABLE IF NOT EXISTS `links_table` (`link_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `web_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `date_saved` INTEGER NOT NULL, `flags` INTEGER NOT NULL)");
         _db.execSQL("CREATE INDEX IF NOT EXISTS `index_links_table_title` ON `links_table` (`title`)");
         _db.execSQL("CREATE INDEX IF NOT EXISTS `index_links_table_web_url` ON `links_table` (`web_url`)");
         _db.execSQL("CREATE TABLE IF NOT EXISTS `tags_table` (`tag_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL)");
         // Unique index: no two rows in tags_table can share the same tag text.
         _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tags_table_tag` ON `tags_table` (`tag`)");
         // The composite primary key allows each link-tag pair only once, and deleting a link or
         // tag cascades to its pairs. The key's own index already serves lookups by link_id, so
         // only tag_id gets a separate index below.
         _db.execSQL("CREATE TABLE IF NOT EXISTS `link_tag_relations_table` (`link_id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, PRIMARY KEY(`link_id`, `tag_id`), FOREIGN KEY(`link_id`) REFERENCES `links_table`(`link_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tag_id`) REFERENCES `tags_table`(`tag_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
         _db.execSQL("CREATE INDEX IF NOT EXISTS `index_link_tag_relations_table_tag_id` ON `link_tag_relations_table` (`tag_id`)");
         _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
         // Row 42 holds the identity hash that RoomOpenHelper compares with the first hash passed
         // in createOpenHelper.
         _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cedb968f7f8c09b8a613260ee89f3b93')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
         _db.execSQL("DROP TABLE IF EXISTS `links_table`");
         _db.execSQL("DROP TABLE IF EXISTS `tags_table`");
         _db.execSQL("DROP TABLE IF EXISTS `link_tag_relations_table`");
         if(AppDatabase_Impl.this.mCallbacks != null) {
            int i = 0;

            for(int size = AppDatabase_Impl.this.mCallbacks.size(); i < size; ++i) {
               ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(i)).getClass();
            }
         }

      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
         if(AppDatabase_Impl.this.mCallbacks != null) {
            int i = 0;

            for(int size = AppDatabase_Impl.this.mCallbacks.size(); i < size; ++i) {
               ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(i)).getClass();
            }
         }

      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
         AppDatabase_Impl.this.mDatabase = _db;
         // SQLite leaves foreign key enforcement off on each new connection, so without this the
         // ON DELETE CASCADE clauses in createAllTables would not act.
         _db.execSQL("PRAGMA foreign_keys = ON");
         // Prepares change tracking on this connection for the three tables named in
         // createInvalidationTracker.
         AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
         if(AppDatabase_Impl.this.mCallbacks != null) {
            int i = 0;

            for(int size = AppDatabase_Impl.this.mCallbacks.size(); i < size; ++i) {
               ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(i)).getClass();
            }
         }

      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
         ArrayList<String> ds = new ArrayList<>();
         // Trigger names are collected and the cursor closed before any DROP runs, so the schema
         // is not changed while the query is still being stepped.
         Cursor _cursor = db.query(new SimpleSQLiteQuery("SELECT name FROM sqlite_master WHERE type = 'trigger'"));

         try {
            while(_cursor.moveToNext()) {
               ds.add(_cursor.getString(0));
            }
         } finally {
            _cursor.close();
         }

         for (String _name : ds) {
            // Only triggers with this prefix are dropped; any other trigger in the file survives.
            if(_name.startsWith("room_fts_content_sync_")) {
               db.execSQL("DROP TRIGGER IF EXISTS " + _name);
            }
         }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      /**
       * Compares each table as it exists in the file with the expected layout, in the order links,
       * tags, relations. It stops at the first mismatch with a message showing both layouts, and a
       * false result makes the open fail instead of using the file.
       */
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
         HashMap _columnsLinksTable = new HashMap(7);
         // Column arguments are name, type affinity, not-null, primary key position (0 when
         // outside the key) and default value; link_id is position 1 of a one-column key.
         _columnsLinksTable.put("link_id", new TableInfo.Column("link_id", "INTEGER", true, 1, (String)null, 1));
         _columnsLinksTable.put("title", new TableInfo.Column("title", "TEXT", true, 0, (String)null, 1));
         _columnsLinksTable.put("description", new TableInfo.Column("description", "TEXT", true, 0, (String)null, 1));
         _columnsLinksTable.put("web_url", new TableInfo.Column("web_url", "TEXT", true, 0, (String)null, 1));
         _columnsLinksTable.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, (String)null, 1));
         _columnsLinksTable.put("date_saved", new TableInfo.Column("date_saved", "INTEGER", true, 0, (String)null, 1));
         _columnsLinksTable.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, (String)null, 1));
         HashSet _foreignKeysLinksTable = new HashSet(0);
         HashSet _indicesLinksTable = new HashSet(2);
         _indicesLinksTable.add(new TableInfo.Index("index_links_table_title", false, Arrays.asList(new String[]{"title"})));
         _indicesLinksTable.add(new TableInfo.Index("index_links_table_web_url", false, Arrays.asList(new String[]{"web_url"})));
         TableInfo _infoLinksTable = new TableInfo("links_table", _columnsLinksTable, _foreignKeysLinksTable, _indicesLinksTable);
         TableInfo _existingLinksTable = TableInfo.read(_db, "links_table");
         if(!_infoLinksTable.equals(_existingLinksTable)) {
            return new RoomOpenHelper.ValidationResult(false, "links_table(com.jalvetra.linkaive.data.LinksTableItem).\n Expected:\n" + _infoLinksTable + "\n" + " Found:\n" + _existingLinksTable);
         } else {
            HashMap _columnsTagsTable = new HashMap(2);
            _columnsTagsTable.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 1, (String)null, 1));
            _columnsTagsTable.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, (String)null, 1));
            HashSet _foreignKeysTagsTable = new HashSet(0);
            HashSet _indicesTagsTable = new HashSet(1);
            _indicesTagsTable.add(new TableInfo.Index("index_tags_table_tag", true, Arrays.asList(new String[]{"tag"})));
            TableInfo _infoTagsTable = new TableInfo("tags_table", _columnsTagsTable, _foreignKeysTagsTable, _indicesTagsTable);
            TableInfo _existingTagsTable = TableInfo.read(_db, "tags_table");
            if(!_infoTagsTable.equals(_existingTagsTable)) {
               return new RoomOpenHelper.ValidationResult(false, "tags_table(com.jalvetra.linkaive.data.TagsTableItem).\n Expected:\n" + _infoTagsTable + "\n" + " Found:\n" + _existingTagsTable);
            } else {
               HashMap _columnsLinkTagRelationsTable = new HashMap(2);
               _columnsLinkTagRelationsTable.put("link_id", new TableInfo.Column("link_id", "INTEGER", true, 1, (String)null, 1));
               // Position 2, after link_id at 1, mirrors PRIMARY KEY(link_id, tag_id); reordering
               // either place breaks the comparison.
               _columnsLinkTagRelationsTable.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 2, (String)null, 1));
               HashSet _foreignKeysLinkTagRelationsTable = new HashSet(2);
               // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action,
               // the local columns and the referenced columns, matching the clauses in
               // createAllTables.
               _foreignKeysLinkTagRelationsTable.add(new TableInfo.ForeignKey("links_table", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"link_id"}), Arrays.asList(new String[]{"link_id"})));
               _foreignKeysLinkTagRelationsTable.add(new TableInfo.ForeignKey("tags_table", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"tag_id"}), Arrays.asList(new String[]{"tag_id"})));
               HashSet _indicesLinkTagRelationsTable = new HashSet(1);
               _indicesLinkTagRelationsTable.add(new TableInfo.Index("index_link_tag_relations_table_tag_id", false, Arrays.asList(new String[]{"tag_id"})));
               TableInfo _infoLinkTagRelationsTable = new TableInfo("link_tag_relations_table", _columnsLinkTagRelationsTable, _foreignKeysLinkTagRelationsTable, _indicesLinkTagRelationsTable);
               TableInfo _existingLinkTagRelationsTable = TableInfo.read(_db, "link_tag_relations_table");
               if(!_infoLinkTagRelationsTable.equals(_existingLinkTagRelationsTable)) {
                  return new RoomOpenHelper.ValidationResult(false, "link_tag_relations_table(com.jalvetra.linkaive.data.LinkTagRelationsTableItem).\n Expected:\n" + _infoLinkTagRelationsTable + "\n" + " Found:\n" + _existingLinkTagRelationsTable);
               } else {
                  return new RoomOpenHelper.ValidationResult(true, null);
               }
            }
         }
      }

   }
}

/*
 * Upgrades the schema from version 1 to 2 in a single transaction. It creates
 * link_tag_relations_table, copies every pair from links_tags_join_table into it and drops the old
 * table. Success is logged as an analytics event; an SQLException is reported through AppUtils and
 * rethrown.
 */
package com.jalvetra.linkaive.data;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.sync.AppUtils;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.database.SQLException;

import kotlin.jvm.internal.Intrinsics;

public final class MigrationOneToTwo extends Migration {
   public final Context context;

   public MigrationOneToTwo(Context context, int startVersion, int endVersion) {
      super(startVersion, endVersion);
      this.context = context;
   }

   @Override
   public void migrate(SupportSQLiteDatabase database) {
      Intrinsics.checkNotNullParameter(database, "database");
      database.beginTransaction();
      try{
        // Must stay identical to the table and index in createAllTables, because onValidateSchema
        // checks the migrated file against that layout.
        database.execSQL("CREATE TABLE IF NOT EXISTS `link_tag_relations_table` (`link_id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, PRIMARY KEY(`link_id`, `tag_id`), FOREIGN KEY(`link_id`) REFERENCES `links_table`(`link_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tag_id`) REFERENCES `tags_table`(`tag_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_link_tag_relations_table_tag_id` ON `link_tag_relations_table` (`tag_id`)");
        // Old columns linkId and tagId map to link_id and tag_id. A duplicate pair violates the
        // composite primary key, throws, and rolls back the whole migration.
        database.execSQL("INSERT INTO link_tag_relations_table (link_id, tag_id) SELECT linkId, tagId FROM links_tags_join_table");
        database.execSQL("DROP TABLE links_tags_join_table");
        database.setTransactionSuccessful();
         Bundle bundle = new Bundle();
         FirebaseAnalytics.getInstance(this.context).logEvent("RoomDbMigrationSuccessful", bundle);
      }catch(SQLException e){
         AppUtils.reportSyncError(this.context, "Failed to migrate database.", e);
         // Rethrown so the open fails: swallowed, the rolled-back upgrade looks successful and the
         // open helper reopens and re-runs it without end.
         throw e;
      }
      finally {
          // Commits only if setTransactionSuccessful was reached; otherwise the new table and
          // copied rows are discarded and the old table stays.
          database.endTransaction();
      }

   }
}

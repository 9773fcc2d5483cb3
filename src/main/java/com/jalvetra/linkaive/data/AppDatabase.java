/*
 * Builds one shared Room database for the app and hands it out; its DAO getters give access to
 * links, tags and link-tag pairs. Callers go through getInstance, which forwards to the companion.
 * The companion builds the database under a lock the first time and caches it in INSTANCE.
 * Building registers the version 1 to 2 migration, picks a journal mode from the device's memory
 * class, then loads the concrete subclass by name and initialises it with the configuration.
 */
package com.jalvetra.linkaive.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.data.LinkDao;
import app.data.LinkTagDao;
import app.data.TagDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract so that AppDatabase_Impl supplies the DAO getters and the open helper.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract LinkDao getLinksDAO();
    public abstract TagDao getTagsDAO();
    public abstract LinkTagDao getLinksTagsJoinDAO();


    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * initialised database.
     */
    private static volatile AppDatabase INSTANCE;

    public static AppDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }

    /**
     * Holds no state, only the build and singleton logic; the constructor argument is ignored, so
     * null is passed.
     */
    public static final AppDatabaseCompanion Companion = new AppDatabaseCompanion(null);

    public static final class AppDatabaseCompanion {
        private AppDatabaseCompanion() {
        }

        public AppDatabaseCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private final AppDatabase buildDatabase(Context context) {
            Context applicationContext = context.getApplicationContext();
            RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
            // Room can upgrade a file only along steps registered here, so a version 1 file
            // reaches version 2 through this single migration.
            Migration[] migrations = new Migration[]{this.migrationOneToTwo(context)};
            Set<Integer> migrationVersions = new HashSet<>();
            for (Migration migration : migrations) {
                migrationVersions.add(migration.startVersion);
                migrationVersions.add(migration.endVersion);
            }
            for (Migration migration : migrations) {
                migrationContainer.addMigrations(migration);
            }
            if (applicationContext == null) {
                throw new IllegalArgumentException("Cannot provide null context for the database.");
            }
            Executor executor = ArchTaskExecutor.getIOThreadExecutor();
            FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
            // If the activity service is unavailable, the mode falls back to TRUNCATE as well;
            // before KitKat the low-RAM query is skipped and WAL is used.
            ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Write-ahead logging unless the device reports low RAM
            RoomDatabase.JournalMode journalMode = activityManager != null
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !activityManager.isLowRamDevice())
                    ? RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING : RoomDatabase.JournalMode.TRUNCATE;
            // The file name "my_database" is what AppDatabase_Impl later passes to the open helper
            // factory; the same I/O executor fills both executor slots.
            DatabaseConfiguration configuration = new DatabaseConfiguration(applicationContext, "my_database", factory,
                    migrationContainer, null, false, journalMode, executor, executor, false, true, false, null, null, null);
            // Load the generated AppDatabase_Impl by name
            String packageName = AppDatabase.class.getPackage().getName();
            String canonicalName = AppDatabase.class.getCanonicalName();
            // Example: the package "com.jalvetra.linkaive.data" is stripped from
            // "com.jalvetra.linkaive.data.AppDatabase" to leave "AppDatabase", and "_Impl" is
            // appended. Renaming AppDatabase_Impl or moving it to another package breaks this
            // lookup.
            String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                    .replace('.', '_') + "_Impl";
            Object implementation;
            try {
                // newInstance needs an accessible no-argument constructor, which AppDatabase_Impl
                // has implicitly; each failure below becomes a RuntimeException naming the class.
                implementation = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName()
                        + ". " + implName + " does not exist");
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
            } catch (InstantiationException e) {
                throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
            }
            RoomDatabase database = (RoomDatabase) implementation;
            // init hands the configuration to the new instance, which builds its open helper and
            // invalidation tracker from it.
            database.init(configuration);
            Intrinsics.checkNotNullExpressionValue(database, "Room.databaseBuilder(con\u2026                 .build()");
            return (AppDatabase) database;
        }

        private final Migration migrationOneToTwo(Context context) {
            return new MigrationOneToTwo(context, 1, 2);
        }

        public final AppDatabase getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            AppDatabase instance = AppDatabase.INSTANCE;
            if (instance == null) {
                synchronized(this) {
                    // Re-read under the lock: another thread may have built the database while
                    // this one waited, and without the check a second database object would be
                    // created.
                    instance = AppDatabase.INSTANCE;
                    if (instance == null) {
                        instance = AppDatabase.Companion.buildDatabase(context);
                        AppDatabase.INSTANCE = instance;
                    }

                    return instance;
                }
            } else {
                return instance;
            }
        }

    }

}

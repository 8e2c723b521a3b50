// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.config

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.raizlabs.android.dbflow.annotation.Database
import com.raizlabs.android.dbflow.structure.ModelAdapter
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

/**
 * One database: the @Database class it stands for and the adapters of its tables. The file is
 * "<class name>.db", opened at the class's @Database version.
 */
abstract class DatabaseDefinition {
    abstract val databaseClass: Class<*>

    abstract val modelAdapters: List<ModelAdapter<*>>

    internal lateinit var wrapper: DatabaseWrapper
        private set

    /**
     * Opens the file, creating every table from its adapter's creation query on first use or on a
     * version change.
     */
    internal fun open(context: Context) {
        val version = databaseClass.getAnnotation(Database::class.java)!!.version
        val helper = object : SQLiteOpenHelper(context, databaseClass.simpleName + ".db", null, version) {
            override fun onCreate(db: SQLiteDatabase) {
                for (adapter in modelAdapters) db.execSQL(adapter.getCreationQuery())
            }

            // On a version change this stub only runs the creation queries again and runs no
            // migrations, unlike DBFlow, which also runs the database's migrations on upgrade.
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)
        }
        wrapper = DatabaseWrapper(helper.writableDatabase)
    }
}

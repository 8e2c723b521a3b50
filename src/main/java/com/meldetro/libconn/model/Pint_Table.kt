/*
 * Maps Pint objects to rows of the `Pint` table for DBFlow and back again. Writes go through two
 * parameterised SQL strings: an INSERT OR REPLACE with 17 placeholders and an UPDATE with 18. Each
 * placeholder is filled by the matching bind method, so the column order in those strings and the
 * bind indexes must change together. loadFromCursor reverses the mapping and replaces absent or
 * NULL columns with defaults. The companion Property objects name the same columns for building
 * type-safe queries such as the one in exists.
 */
package com.meldetro.libconn.model

import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.sql.language.From
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLOperator
import com.raizlabs.android.dbflow.sql.language.Select
import com.raizlabs.android.dbflow.sql.language.Where
import com.raizlabs.android.dbflow.sql.language.property.IProperty
import com.raizlabs.android.dbflow.sql.language.property.Property
import com.raizlabs.android.dbflow.structure.ModelAdapter
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.FlowCursor

import com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf

class Pint_Table(databaseDefinition: DatabaseDefinition) : ModelAdapter<Pint>(databaseDefinition) {

    override fun getModelClass(): Class<Pint> = Pint::class.java

    override fun getTableName(): String = "`Pint`"

    /**
     * A row is identified by `id` alone, the single primary key declared in getCreationQuery.
     */
    override fun getPrimaryConditionClause(model: Pint): OperatorGroup {
        val clause = OperatorGroup()
        clause.and(id.eq(model.id))
        return clause
    }

    /**
     * Indexes are 1-based and follow the column list of getCompiledStatementQuery exactly, so
     * reordering either one puts values into the wrong columns.
     */
    override fun bindToInsertStatement(statement: DatabaseStatement, model: Pint) {
        statement.bindLong(1, model.id.toLong())
        statement.bindLong(2, model.cat_id.toLong())
        statement.bindLong(3, model.media_type.toLong())
        // A null string is written as "" rather than NULL, so a null title saved here reads back
        // from loadFromCursor as "", not null.
        if (model.media_url != null) {
            statement.bindString(4, model.media_url)
        } else {
            statement.bindString(4, "")
        }
        if (model.title != null) {
            statement.bindString(5, model.title)
        } else {
            statement.bindString(5, "")
        }
        if (model.descr != null) {
            statement.bindString(6, model.descr)
        } else {
            statement.bindString(6, "")
        }
        statement.bindLong(7, model.my_vote.toLong())
        statement.bindLong(8, model.width.toLong())
        statement.bindLong(9, model.height.toLong())
        if (model.image_url != null) {
            statement.bindString(10, model.image_url)
        } else {
            statement.bindString(10, "")
        }
        statement.bindLong(11, model.rating_value.toLong())
        // rating_trend is widened to double to fit the REAL column.
        statement.bindDouble(12, model.rating_trend.toDouble())
        statement.bindLong(13, model.rating_date.toLong())
        // Booleans are stored as 1 or 0; loadFromCursor turns them back into true only for the
        // value 1.
        statement.bindLong(14, (if (model.has_cached)  1 else  0).toLong())
        statement.bindLong(15, (if (model.has_viewed)  1 else  0).toLong())
        statement.bindLong(16, (if (model.sort_hot)  1 else  0).toLong())
        statement.bindLong(17, (if (model.sort_new)  1 else  0).toLong())
    }

    /**
     * Binds the same 17 values in the SET order of getUpdateStatementQuery, then model.id once
     * more for the WHERE clause. Because both the SET id and the WHERE id come from model.id, this
     * statement can only rewrite the row that already has that id.
     */
    override fun bindToUpdateStatement(updateStatement: DatabaseStatement, model: Pint) {
        updateStatement.bindLong(1, model.id.toLong())
        updateStatement.bindLong(2, model.cat_id.toLong())
        updateStatement.bindLong(3, model.media_type.toLong())
        if (model.media_url != null) {
            updateStatement.bindString(4, model.media_url)
        } else {
            updateStatement.bindString(4, "")
        }
        if (model.title != null) {
            updateStatement.bindString(5, model.title)
        } else {
            updateStatement.bindString(5, "")
        }
        if (model.descr != null) {
            updateStatement.bindString(6, model.descr)
        } else {
            updateStatement.bindString(6, "")
        }
        updateStatement.bindLong(7, model.my_vote.toLong())
        updateStatement.bindLong(8, model.width.toLong())
        updateStatement.bindLong(9, model.height.toLong())
        if (model.image_url != null) {
            updateStatement.bindString(10, model.image_url)
        } else {
            updateStatement.bindString(10, "")
        }
        updateStatement.bindLong(11, model.rating_value.toLong())
        updateStatement.bindDouble(12, model.rating_trend.toDouble())
        updateStatement.bindLong(13, model.rating_date.toLong())
        updateStatement.bindLong(14, (if (model.has_cached)  1 else  0).toLong())
        updateStatement.bindLong(15, (if (model.has_viewed)  1 else  0).toLong())
        updateStatement.bindLong(16, (if (model.sort_hot)  1 else  0).toLong())
        updateStatement.bindLong(17, (if (model.sort_new)  1 else  0).toLong())
        // the WHERE `id`=? argument
        updateStatement.bindLong(18, model.id.toLong())
    }

    override fun getCreationQuery(): String {
        // All columns except `id` accept NULL, but the bind methods never write NULL text; they
        // write "" instead.
        return "CREATE TABLE IF NOT EXISTS `Pint`(`id` INTEGER, `cat_id` INTEGER, `media_type` INTEGER, " +
                "`media_url` TEXT, `title` TEXT, `descr` TEXT, `my_vote` INTEGER, " +
                "`width` INTEGER, `height` INTEGER, `image_url` TEXT, `rating_value` INTEGER, " +
                "`rating_trend` REAL, `rating_date` INTEGER, `has_cached` INTEGER, " +
                "`has_viewed` INTEGER, `sort_hot` INTEGER, `sort_new` INTEGER," +
                " PRIMARY KEY(`id`))"
    }

    /**
     * Counts the rows whose id matches the model and reports true for any count above zero. For
     * example, with model.id = 7 it runs SELECT COUNT(*) FROM `Pint` WHERE id = 7.
     */
    override fun exists(model: Pint, wrapper: DatabaseWrapper): Boolean {
        val select: Select = selectCountOf()
        val from = From<Pint>(select, Pint::class.java)
        val group = OperatorGroup()
        group.and(id.eq(model.id))
        val operators = arrayOf<SQLOperator>(group)
        return Where<Pint>(from, *operators).longValue(wrapper) > 0L
    }

    override fun getCompiledStatementQuery(): String {
        // With OR REPLACE, inserting a Pint whose id already exists replaces that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `Pint`(`id`,`cat_id`,`media_type`,`media_url`,`title`,`descr`," +
                "`my_vote`,`width`,`height`,`image_url`,`rating_value`,`rating_trend`,`rating_date`," +
                "`has_cached`,`has_viewed`,`sort_hot`,`sort_new`)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    override fun getUpdateStatementQuery(): String {
        // Has 18 placeholders: 17 in SET and 1 in WHERE, matching bindToUpdateStatement.
        return "UPDATE `Pint`" +
                " SET " +
                "`id`=?,`cat_id`=?,`media_type`=?,`media_url`=?,`title`=?,`descr`=?,`my_vote`=?," +
                "`width`=?,`height`=?,`image_url`=?,`rating_value`=?,`rating_trend`=?," +
                "`rating_date`=?,`has_cached`=?,`has_viewed`=?,`sort_hot`=?,`sort_new`=?" +
                " WHERE `id`=?"
    }

    /**
     * Reads each column by name, so the column order of the cursor does not matter.
     */
    override fun loadFromCursor(cursor: FlowCursor, model: Pint) {
        model.id = cursor.getIntOrDefault("id")
        model.cat_id = cursor.getIntOrDefault("cat_id")
        model.media_type = cursor.getIntOrDefault("media_type")
        model.media_url = cursor.getStringOrDefault("media_url")
        model.title = cursor.getStringOrDefault("title")
        model.descr = cursor.getStringOrDefault("descr")
        model.my_vote = cursor.getIntOrDefault("my_vote")
        model.width = cursor.getIntOrDefault("width")
        model.height = cursor.getIntOrDefault("height")
        model.image_url = cursor.getStringOrDefault("image_url")
        model.rating_value = cursor.getIntOrDefault("rating_value")
        // Index -1 means the column is not in the result set, for example with a narrower
        // projection. In that case, or when the value is NULL, rating_trend falls back to 0f.
        var index = cursor.cursor.getColumnIndex("rating_trend")
        if (index != -1 && !cursor.cursor.isNull(index)) {
            model.rating_trend = cursor.cursor.getFloat(index)
        } else {
            model.rating_trend = 0f
        }
        model.rating_date = cursor.getIntOrDefault("rating_date")
        // Any stored integer other than 1 gives false, so 0, 2 and -1 all read as false. A missing
        // or NULL column also gives false.
        index = cursor.getColumnIndex("has_cached")
        if (index != -1 && !cursor.isNull(index)) {
            model.has_cached = cursor.cursor.getInt(index) == 1
        } else {
            model.has_cached = false
        }
        index = cursor.getColumnIndex("has_viewed")
        if (index != -1 && !cursor.isNull(index)) {
            model.has_viewed = cursor.cursor.getInt(index) == 1
        } else {
            model.has_viewed = false
        }
        index = cursor.getColumnIndex("sort_hot")
        if (index != -1 && !cursor.isNull(index)) {
            model.sort_hot = cursor.cursor.getInt(index) == 1
        } else {
            model.sort_hot = false
        }
        index = cursor.getColumnIndex("sort_new")
        if (index != -1 && !cursor.isNull(index)) {
            model.sort_new = cursor.cursor.getInt(index) == 1
        } else {
            model.sort_new = false
        }
    }

    override fun newInstance(): Pint {
        return Pint()
    }

    companion object {

        @JvmField
        val id = Property<Int>("id")

        @JvmField
        val cat_id = Property<Int>("cat_id")

        @JvmField
        val media_type = Property<Int>("media_type")

        private val media_url = Property<String>("media_url")

        private val title = Property<String>("title")

        private val descr = Property<String>("descr")

        @JvmField
        val my_vote = Property<Int>("my_vote")

        private val width = Property<Int>("width")

        private val height = Property<Int>("height")

        private val image_url = Property<String>("image_url")

        private val rating_value = Property<Int>("rating_value")

        @JvmField
        val rating_trend = Property<Float>("rating_trend")

        @JvmField
        val rating_date = Property<Int>("rating_date")

        @JvmField
        val has_cached = Property<Boolean>("has_cached")

        @JvmField
        val has_viewed = Property<Boolean>("has_viewed")

        @JvmField
        val sort_hot = Property<Boolean>("sort_hot")

        @JvmField
        val sort_new = Property<Boolean>("sort_new")

        /**
         * Lists all 17 columns in table order, the same order used by the insert statement.
         */
        @JvmField
        val ALL_COLUMN_PROPERTIES = arrayOf<IProperty<*>>(id, cat_id, media_type, media_url, title, descr, my_vote, width, height, image_url, rating_value, rating_trend, rating_date, has_cached, has_viewed, sort_hot, sort_new)
    }
}

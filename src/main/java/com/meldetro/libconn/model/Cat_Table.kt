/*
 * Maps Cat objects to and from the SQLite table Cat through DBFlow's ModelAdapter, with id as the
 * primary key. DBFlow calls the bind methods to fill the positional ? slots of the insert and
 * update queries declared below. It calls loadFromCursor to rebuild a Cat from a query row, and
 * uses the primary condition clause, which tests id only, for exists. The column order id, app_id,
 * title, descr, image_url, fav_date is shared by the creation query, both statements,
 * ALL_COLUMN_PROPERTIES and the bind indexes, so all of them must change together.
 */
package com.meldetro.libconn.model

import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.property.IProperty
import com.raizlabs.android.dbflow.sql.language.property.Property
import com.raizlabs.android.dbflow.structure.ModelAdapter
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.FlowCursor

class Cat_Table(databaseDefinition: DatabaseDefinition?) : ModelAdapter<com.meldetro.libconn.model.Cat>(
databaseDefinition) {
    /**
     * Reports whether a row with the model's id is already stored by counting rows that match the
     * primary clause; other fields are not compared.
     */
    override fun exists(model: com.meldetro.libconn.model.Cat, databaseWrapper: DatabaseWrapper): Boolean {
        return SQLite.selectCountOf()
        .from(com.meldetro.libconn.model.Cat::class.java)
        .where(getPrimaryConditionClause(model))
        .hasData(databaseWrapper)
    }

    override fun loadFromCursor(cursor: FlowCursor, model: com.meldetro.libconn.model.Cat) {
        model.id = cursor.getIntOrDefault("id")
        model.app_id = cursor.getIntOrDefault("app_id")
        model.title = cursor.getStringOrDefault("title")
        model.descr = cursor.getStringOrDefault("descr")
        model.image_url = cursor.getStringOrDefault("image_url")
        // fav_date is looked up by index, so a missing column (index -1) or a SQL NULL leaves it
        // at 0 instead of reading a bad index.
        val index_fav_date = cursor.getColumnIndex("fav_date")
        model.fav_date = if (index_fav_date != -1 && !cursor.isNull(index_fav_date)) cursor.getLong(index_fav_date) else 0
    }

    /**
     * Binds values for getUpdateStatementQuery: positions 1 to 6 are the SET columns in table
     * order, and the id is bound again at 7 for the WHERE, so the row with the matching id is
     * rewritten.
     */
    override fun bindToUpdateStatement(updateStatement: DatabaseStatement, model: com.meldetro.libconn.model.Cat) {
        updateStatement.bindLong(1, model.id.toLong())
        updateStatement.bindLong(2, model.app_id.toLong())
        val title = model.title
        if (title != null) {
            updateStatement.bindString(3, title)
        } else {
            updateStatement.bindString(3, "")
        }

        val descr = model.descr
        if (descr != null) {
            updateStatement.bindString(4, descr)
        } else {
            updateStatement.bindString(4, "")
        }

        val image_url = model.image_url
        if (image_url != null) {
            updateStatement.bindString(5, image_url)
        } else {
            updateStatement.bindString(5, "")
        }

        updateStatement.bindLong(6, model.fav_date)
        updateStatement.bindLong(7, model.id.toLong())
    }

    override fun getModelClass(): Class<com.meldetro.libconn.model.Cat> {
        return com.meldetro.libconn.model.Cat::class.java
    }

    override fun getTableName(): String {
        return "`Cat`"
    }

    /**
     * Builds the condition id = model.id, so two Cats with the same id count as the same row
     * whatever their other fields hold.
     */
    override fun getPrimaryConditionClause(model: com.meldetro.libconn.model.Cat): OperatorGroup {
        val clause = OperatorGroup.clause()
        clause.and(id.eq(model.id))
        return clause
    }

    override fun getAllColumnProperties(): Array<IProperty<*>> {
        return ALL_COLUMN_PROPERTIES
    }

    /**
     * Fills the six ? slots of the INSERT OR REPLACE query in column order; because id is the
     * primary key, inserting a Cat whose id already exists replaces that row.
     */
    override fun bindToInsertStatement(statement: DatabaseStatement, model: com.meldetro.libconn.model.Cat) {
        statement.bindLong(1, model.id.toLong())
        statement.bindLong(2, model.app_id.toLong())
        val title = model.title
        if (title != null) {
            statement.bindString(3, title)
        } else {
            statement.bindString(3, "")
        }

        val descr = model.descr
        if (descr != null) {
            statement.bindString(4, descr)
        } else {
            statement.bindString(4, "")
        }

        val image_url = model.image_url
        if (image_url != null) {
            statement.bindString(5, image_url)
        } else {
            statement.bindString(5, "")
        }

        statement.bindLong(6, model.fav_date)
    }

    override fun newInstance(): com.meldetro.libconn.model.Cat {
        return Cat()
    }

    override fun getCreationQuery(): String {
        return "CREATE TABLE IF NOT EXISTS `Cat`(`id` INTEGER, `app_id` INTEGER, `title` TEXT, `descr` TEXT, `image_url` TEXT, `fav_date` INTEGER, PRIMARY KEY(`id`))"
    }

    override fun getUpdateStatementQuery(): String {
        return "UPDATE `Cat` SET `id`=?,`app_id`=?,`title`=?,`descr`=?,`image_url`=?,`fav_date`=? WHERE `id`=?"
    }

    override fun getCompiledStatementQuery(): String {
        return "INSERT OR REPLACE INTO `Cat`(`id`,`app_id`,`title`,`descr`,`image_url`,`fav_date`) VALUES (?,?,?,?,?,?)"
    }

    companion object {
        @JvmField
        val id: Property<Int> = Property(Cat::class.java, "id")

        @JvmField
        val title: Property<String> = Property(Cat::class.java, "title")

        /**
         * Lists one property per column in table order; only id and title also have named fields
         * of their own for building queries.
         */
        @JvmField
        val ALL_COLUMN_PROPERTIES: Array<IProperty<*>> = arrayOf<IProperty<*>>(
            id,
            Property<Int>(Cat::class.java, "app_id"),
            title,
            Property<String>(Cat::class.java, "descr"),
            Property<String>(Cat::class.java, "image_url"),
            Property<Long>(Cat::class.java, "fav_date")
        )
    }
}

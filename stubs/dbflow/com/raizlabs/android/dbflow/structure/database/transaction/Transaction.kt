// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.structure.database.transaction

import android.os.Handler
import android.os.Looper
import com.raizlabs.android.dbflow.config.DatabaseDefinition
import java.util.concurrent.Executors

/**
 * Runs an ITransaction on the one database thread (so transactions run in the order executed)
 * inside a SQLite transaction, rolled back if it throws; then calls success or error on the main
 * thread. A failure with no error callback is rethrown there.
 */
class Transaction private constructor(
    private val transaction: ITransaction,
    private val database: DatabaseDefinition,
    private val success: Success?,
    private val error: Error?
) {
    fun interface Success {
        fun onSuccess(transaction: Transaction)
    }

    fun interface Error {
        fun onError(transaction: Transaction, error: Throwable)
    }

    class Builder(private val transaction: ITransaction, private val database: DatabaseDefinition) {
        private var success: Success? = null
        private var error: Error? = null

        fun success(success: Success): Builder = apply { this.success = success }

        fun error(error: Error): Builder = apply { this.error = error }

        fun build(): Transaction = Transaction(transaction, database, success, error)
    }

    /**
     * Every transaction runs inside a SQLite transaction with callbacks on the main thread;
     * DBFlow's Builder can turn off either, which this one cannot.
     */
    fun execute() {
        executor.execute {
            val db = database.wrapper.database
            val failure = try {
                db.beginTransaction()
                try {
                    transaction.execute(database.wrapper)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                null
            } catch (e: Throwable) {
                e
            }
            runOnMain {
                when {
                    failure == null -> success?.onSuccess(this)
                    error != null -> error.onError(this, failure)
                    else -> throw failure
                }
            }
        }
    }

    internal companion object {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "DBFlow").apply { isDaemon = true } }

        fun runOnMain(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}

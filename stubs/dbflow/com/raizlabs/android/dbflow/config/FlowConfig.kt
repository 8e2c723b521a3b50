// Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry here), written from
// how the app calls it and run on Android's own SQLite (android.database.sqlite).
package com.raizlabs.android.dbflow.config

import android.content.Context

/**
 * What FlowManager.init needs: the application context the databases are opened in.
 */
class FlowConfig(builder: Builder) {
    val context: Context = builder.context.applicationContext

    /**
     * This Builder has no build() and no options, unlike DBFlow's FlowConfig.Builder.
     */
    class Builder(val context: Context)
}

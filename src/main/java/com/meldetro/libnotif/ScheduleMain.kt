/*
 * Turns the stored notification period into a WorkManager schedule. "Never" cancels the tagged
 * job, and any other value keeps one unique job running NotifyWork hourly while the device has a
 * network, which leaves the actual period check to NotifyWork.
 */
package com.meldetro.libnotif

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.meldetro.libutils.PrefsHelper

import java.util.concurrent.TimeUnit

class ScheduleMain(val context: Context) {

    var prefs: PrefsHelper = PrefsHelper(context)

    fun changeSchedule() {
        val notifyPeriod = prefs.prefs.getString("notification_period", "Daily")!!

        if (notifyPeriod == "Never") {
            val workManager = WorkManager.getInstance(context)
            // Cancellation goes by the tag that the enqueued request carries, while enqueueing
            // goes by the unique name.
            workManager.cancelAllWorkByTag("content_notification_tag")
        } else {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .build()

            val work: PeriodicWorkRequest = PeriodicWorkRequest.Builder(NotifyWork::class.java, 1, TimeUnit.HOURS)
                .setConstraints(constraints)
                .addTag("content_notification_tag")
                .build()

            val workManager = WorkManager.getInstance(context)
            // UPDATE keeps a single job under the unique name, so calling this again updates the
            // existing request instead of enqueuing a second one.
            workManager.enqueueUniquePeriodicWork("content_notification", ExistingPeriodicWorkPolicy.UPDATE, work)
        }
    }
}

package com.meldetro.libnotif

import android.app.Activity
import android.app.NotificationManager
import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.meldetro.AppTest
import com.meldetro.caga.CgCatActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.model.Pint_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest : AppTest() {
    private val manager get() = app.getSystemService(NotificationManager::class.java)
    private val posted get() = shadowOf(manager).allNotifications

    /** Meets every rule of the worker but the ones given. */
    private fun rules(period: String = "Daily", notifiedMinutesAgo: Long = 23 * 60, launchedMinutesAgo: Long = 13 * 60, permission: Int = 1) {
        val now = System.currentTimeMillis()
        prefs.edit().putInt("notif_permission_enabled", permission).putString("notification_period", period)
            .putLong("last_launch_time", now - launchedMinutesAgo * 60_000)
            .putLong("last_notification_time", now - notifiedMinutesAgo * 60_000).commit()
    }

    /** Runs NotifyWork as WorkManager would, at [hour] o'clock. */
    private fun runAt(hour: Int = 12): ListenableWorker.Result {
        val wm = WorkManagerImpl.getInstance(app)
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, listOf("content_notification_tag"), WorkerParameters.RuntimeExtras(), 0, 0,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor)
        )
        // A time zone in which the clock now reads [hour]:30.
        val saved = TimeZone.getDefault()
        val minuteOfDay = System.currentTimeMillis() / 60_000 % 1440
        val offset = Math.floorMod(hour * 60 + 30 - minuteOfDay + 720, 1440L) - 720
        TimeZone.setDefault(SimpleTimeZone((offset * 60_000).toInt(), "hour$hour"))
        try {
            return NotifyWork(app, params).doWork()
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun scheduleKeepsOneUniqueWorkUntilNever() {
        val workManager = WorkManager.getInstance(app)
        ScheduleMain(app).changeSchedule()
        ScheduleMain(app).changeSchedule()
        val work = workManager.getWorkInfosForUniqueWork("content_notification").get()
        assertEquals(1, work.size)
        assertFalse(work[0].state.isFinished)
        assertTrue("content_notification_tag" in work[0].tags)

        prefs.edit().putString("notification_period", "Never").commit()
        ScheduleMain(app).changeSchedule()
        val tagged = workManager.getWorkInfosByTag("content_notification_tag").get()
        assertTrue(tagged.isNotEmpty() && tagged.all { it.state == WorkInfo.State.CANCELLED })
    }

    @Test
    fun notifiesOfNewContentOncePeriodsPassAndItsTapOpensTheNewList() {
        // Each period at its threshold, at the first and last hours allowed and in between.
        for ((period, hours, clock) in listOf(Triple("Every 2 Days", 47L, 8), Triple("Weekly", 167L, 21), Triple("Daily", 23L, 12))) {
            manager.cancelAll()
            rules(period, notifiedMinutesAgo = hours * 60)
            assertEquals(ListenableWorker.Result.success(), runAt(clock))
            waitFor("notification for $period") { posted.isNotEmpty() }
        }
        val notification = posted.single()
        assertEquals("content_notification_channel", notification.channelId)
        assertNotNull(manager.getNotificationChannel("content_notification_channel"))
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_notification_time", 0) < 60_000)

        // The tap starts the activity the PendingIntent names, which opens the "New" list.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertNotNull("not an activity of the app", app.packageManager.resolveActivity(intent, 0))
        val target = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val opened = shadowOf(Robolectric.buildActivity(target, intent).setup().get()).nextStartedActivity
        assertEquals(CgCatActivity::class.java.name to "new", opened.component!!.className to opened.getStringExtra("sort"))
    }

    @Test
    fun staysSilentWhenARuleIsUnmet() {
        val unmet = listOf(
            { rules(launchedMinutesAgo = 60); runAt() },
            { rules(); runAt(hour = 22) },
            { rules(); runAt(hour = 7) },
            { rules(permission = 2); runAt() },
            { rules(period = "Never", notifiedMinutesAgo = 1000 * 60); runAt() },
            { rules(notifiedMinutesAgo = 23 * 60 - 1); runAt() },
            { rules("Every 2 Days", notifiedMinutesAgo = 47 * 60 - 1); runAt() },
            { rules("Weekly", notifiedMinutesAgo = 167 * 60 - 1); runAt() }
        )
        for (case in unmet) assertEquals(ListenableWorker.Result.success(), case())

        // Nothing new: the two newest pints (the worker's page) are already cached.
        ConnMain.connInit(app)
        val adapter = FlowManager.getModelAdapter(Pint::class.java)
        for (id in listOf(116, 115)) {
            adapter.insert(Pint().apply { this.id = id; has_cached = true }, FlowManager.getWritableDatabaseForTable(Pint::class.java))
        }
        rules()
        assertEquals(ListenableWorker.Result.success(), runAt())
        waitFor("server page stored") {
            SQLite.select().from(Pint::class.java).where(Pint_Table.id.eq(115)).querySingle()!!.sort_new
        }

        assertNothingPosted()
    }

    @Test
    fun notifiesOnAFreshInstallThenCountsThePeriodFromThere() {
        // Fresh install: nothing has ever been notified, so no time is stored.
        rules()
        prefs.edit().remove("last_notification_time").commit()
        assertEquals(ListenableWorker.Result.success(), runAt())
        waitFor("first notification") { shadowOf(manager).getNotification(10101) != null }
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_notification_time", 0) < 60_000)

        manager.cancelAll()
        assertEquals(ListenableWorker.Result.success(), runAt(hour = 13))
        assertNothingPosted()
    }

    private fun assertNothingPosted() {
        // A wrongly sent notification would come within this second.
        val end = System.currentTimeMillis() + 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(posted.isEmpty())
            Thread.sleep(10)
        }
    }
}

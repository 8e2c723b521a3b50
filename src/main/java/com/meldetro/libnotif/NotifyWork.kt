/*
 * Background job that decides whether a new-content notification is due and, if the repository
 * reports new items, posts it. Each run builds a fresh PintRepository, then checks the stored
 * permission flag, the hour of day, the chosen period, and how long ago the app was launched and
 * last notified. Only when every check passes does it ask the repository for new content. The
 * callback then creates the channel, stores the notification time and posts the notification.
 */
package com.meldetro.libnotif

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.velrolin.cginterior.R
import com.meldetro.caga.CagaActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libutils.StaticLib
import com.meldetro.siga.SigaActivity

import java.util.Calendar
import java.util.Date

class NotifyWork(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Both fields are assigned at the start of each doWork run, before any other use.
     */
    lateinit var prefs: PrefsHelper
    lateinit var repo: PintRepository

    override fun doWork(): Result {
        ConnMain.connInit(applicationContext)

        prefs = PrefsHelper(applicationContext)
        repo = PintRepository(
            prefs.context.getString(R.string.app_id).toInt(),
            prefs.context.getString(R.string.cat_id).toInt(),
            "new"
        )
        repo.usercode = prefs.getUsercode()
        repo.serverPerPage = 2
        repo.localLimit = 2
        repo.localPrevTreshold = 0

        val notifPermitted = prefs.read(0, "notif_permission_enabled")
        var doNotify = false

        // Any stored value other than 1, including the default 0, leaves doNotify false.
        if (notifPermitted == 1) {

            // Only during these hours
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            // The range is inclusive, so runs from 08:00 through 21:59 pass; at 22:05 the hour is
            // 22 and nothing is sent.
            val dayTimeAllowed = currentHour in 8..21

            if (dayTimeAllowed) {
                // A missing timestamp (no notification yet) counts as long ago.
                val lastNotifyTime = prefs.prefs.getLong("last_notification_time", 0L)
                val notifyPeriod = prefs.prefs.getString("notification_period", "Daily")!!
                // Defaults to the current time, so a device with no stored launch time is treated
                // as just launched and fails the 12-hour check below.
                val lastLaunchTime = prefs.prefs.getLong("last_launch_time", System.currentTimeMillis())

                // Don't notify if active in last half day
                if (notifyPeriod != "Never" && StaticLib.ageHours(lastLaunchTime) >= 12) {
                    val ageHours = StaticLib.ageHours(lastNotifyTime)

                    // Each threshold sits one hour below the full period of 24, 168 or 48 hours;
                    // any other period string never sets doNotify.
                    if ((notifyPeriod == "Daily" && ageHours >= 23)
                        || (notifyPeriod == "Weekly" && ageHours >= 167)
                        || (notifyPeriod == "Every 2 Days" && ageHours >= 47)
                    ) {
                        doNotify = true
                    }

                }
            }
        }

        if (doNotify) {
            repo.checkNewContent {
                Log.d("NOTIFY_CNT", it.toString())

                // The callback receives a count; zero or less posts nothing and leaves the stored
                // notification time unchanged.
                if (it > 0) {
                    // This local prefs shadows the class field and writes to the "siga"
                    // SharedPreferences file directly, not through PrefsHelper.
                    val prefs = applicationContext.getSharedPreferences("siga", Context.MODE_PRIVATE)

                    // What activity to open
                    val notifyIntent: Intent = if (applicationContext.getString(R.string.app_id)
                            .toInt() == 0
                    ) {
                        Intent(applicationContext, SigaActivity::class.java)
                    } else {
                        Intent(applicationContext, CagaActivity::class.java)
                    }
                    notifyIntent.putExtra("notification_open_new", true)
                    // NEW_TASK is needed to start an activity from this non-activity context, and
                    // CLEAR_TASK replaces any existing task of the app.
                    notifyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                    val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val title = applicationContext.getString(R.string.notification_title)
                    val content = applicationContext.getString(R.string.notification_subtitle)
                    val channelId = "content_notification_channel"
                    // A fixed request code of 10 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                    // across runs and updates its extras; FLAG_IMMUTABLE is required on recent
                    // Android versions.
                    val pendingIntent = PendingIntent.getActivity(applicationContext, 10, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    val builder = NotificationCompat.Builder(applicationContext, channelId)
                        .setSmallIcon(R.drawable.ic_fiber_new)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setChannelId(channelId)

                    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()

                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val notificationChannel = NotificationChannel(channelId, "New Content", importance).apply {
                        enableLights(true)
                        lightColor = android.graphics.Color.RED
                        enableVibration(true)
                        vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                        setSound(defaultSoundUri, audioAttributes)
                    }

                    // If a channel with this id already exists, its user-visible settings stay as
                    // first created, so later changes to lights, vibration or sound here won't
                    // reach existing installs.
                    manager.createNotificationChannel(notificationChannel)

                    // A fixed id makes each new notification replace the previous one instead of
                    // stacking.
                    val notifId = 10101
                    // Save last time
                    prefs.edit {
                        putLong("last_notification_time", System.currentTimeMillis())
                    }

                    manager.notify(notifId, builder.build())
                    Log.w("Notify Send", notifId.toString())
                }
            }

        }

        return Result.success()
    }
}

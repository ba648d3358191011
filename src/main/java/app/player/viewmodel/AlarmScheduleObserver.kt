/*
 * Reacts to a new media title by showing it in the video or audio title view, then replacing any
 * notification record stored under that title with a fresh one that carries this observer's
 * position. A stored record's request code rebuilds the matching broadcast PendingIntent, so its
 * alarm can be cancelled before the record is deleted. A new record and its scheduler share one
 * random request code, which keeps that later cancel possible.
 */
package app.player.viewmodel

import com.example.savefromNew.R.id as ViewIds
import app.db.DownloadRecordDao
import app.db.DownloadRecordDaoImpl
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.downloader.core.util.LocalNotificationScheduler
import app.data.model.ScheduledNotification
import com.example.savefromNew.App
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import java.util.Random

class AlarmScheduleObserver<T>(private val activity: VideoPlayerActivity, private val position: Long) : Observer<T> {
    override fun onChanged(t: T) {
        // T must deliver a String or null; any other value fails this cast.
        val title = t as String?

        if (VideoPlayerActivity.getViewModel(activity).isVideoMode) {
            (activity.findViewById(ViewIds.videoTitle) as TextView).text = title
            (activity.findViewById(ViewIds.image_view_collapse_player) as ImageView).visibility = View.GONE
        } else {
            (activity.findViewById(ViewIds.audioTitle) as TextView).text = title
        }

        val existingDao = App.instance.database.downloadRecordDao() as DownloadRecordDaoImpl
        val existingRecord = existingDao.findByName(title)

        // PendingIntent.getBroadcast with the stored request code and an intent for the same
        // receiver yields a PendingIntent matching the scheduled one, which is what
        // AlarmManager.cancel needs.
        existingRecord?.let {
            val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val receiverIntent = Intent(activity, LocalNotificationBroadcastReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                activity,
                it.requestCode,
                receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.cancel(pendingIntent)
            existingDao.delete(it)
        }

        val dao: DownloadRecordDao = App.instance.database.downloadRecordDao()

        if (title != null) {
            val daoImpl = dao as DownloadRecordDaoImpl
            // The lookup repeats after the deletion above, so a record is inserted and scheduled
            // only when none with this title remains.
            if (daoImpl.findByName(title) == null) {
                val requestCode = Random().nextInt()

                val notification = ScheduledNotification(title, 9462, requestCode, position)

                // Insert inside a transaction, then schedule the notification
                daoImpl.db.beginTransaction()
                try {
                    daoImpl.insertionAdapter.insert(notification)
                    // endTransaction in the finally block commits only if this line was reached;
                    // if insert throws, the insert is rolled back and the exception skips the
                    // scheduling below.
                    daoImpl.db.setTransactionSuccessful()
                } finally {
                    daoImpl.db.endTransaction()
                }

                val scheduler = LocalNotificationScheduler(activity, requestCode)
                scheduler.schedule(scheduler.context, true, 9462, title, position)
            }
        }
    }
}

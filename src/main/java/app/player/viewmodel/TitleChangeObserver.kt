/*
 * Reacts to a new media title by showing it in the video or audio title view, then cancelling the
 * alarm of any notification record stored under that title and deleting that record. Unlike
 * AlarmScheduleObserver, it schedules nothing afterwards.
 */
package app.player.viewmodel

import com.example.savefromNew.R.id as ViewIds
import app.db.DownloadRecordDaoImpl
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.example.savefromNew.App
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver

class TitleChangeObserver<T>(private val activity: VideoPlayerActivity) : Observer<T> {
    override fun onChanged(t: T) {
        val title = t as String?

        if (VideoPlayerActivity.getViewModel(activity).isVideoMode) {
            (activity.findViewById(ViewIds.videoTitle) as TextView).text = title
            (activity.findViewById(ViewIds.image_view_collapse_player) as ImageView).visibility = View.GONE
        } else {
            (activity.findViewById(ViewIds.audioTitle) as TextView).text = title
        }

        val dao = App.instance.database.downloadRecordDao() as DownloadRecordDaoImpl
        val record = dao.findByName(title)

        if (record != null) {
            val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val receiverIntent = Intent(activity, LocalNotificationBroadcastReceiver::class.java)
            // The stored request code with an intent for the same receiver rebuilds a
            // PendingIntent equal to the scheduled one, so the cancel reaches that alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                activity,
                record.requestCode,
                receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.cancel(pendingIntent)

            dao.delete(record)
        }
    }
}

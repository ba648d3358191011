/*
 * Gives fragments in the download flow shared helpers for analytics events, file-size labels and
 * cancelling a scheduled local notification. The helpers hold no state of their own.
 * cancelNotification reads the app database through App.getInstance() and works with the system
 * AlarmManager. After the view is destroyed, onDestroyView calls the releaseResources hook, which
 * subclasses override to free their own resources.
 */
package app.browser

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsLogger
import app.data.model.FileItem
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver

/**
 * Base class which covers common actions in download process
 */
open class BaseFragment : Fragment() {

    /**
     * Logs an analytics event
     * @param action event action
     * @param category event category
     * @param extension file extension
     */
    fun logEvent(action: String, category: String, extension: String) {
        // A new AnalyticsLogger is built from the hosting activity on each call.
        AnalyticsLogger(activity).trackEvent(category, extension, action, category, action, extension, null, 0)
    }

    /**
     * Returns a string in accordance with given file size
     */
    fun getSizeLabel(fileItem: FileItem): String =
            when {
                // The buckets are half-open, so an exact boundary goes to the higher label: 0.5 MB
                // gives less_than_1, 10 MB gives from_10_to_100 and 100 MB gives greater_than_100.
                fileItem.sizeInMb() < 1f -> getString(R.string.less_than_1)
                fileItem.sizeInMb() >= 1f && fileItem.sizeInMb() < 10f -> getString(R.string.from_1_to_10)
                fileItem.sizeInMb() >= 10f && fileItem.sizeInMb() < 100f -> getString(R.string.from_10_to_100)
                else -> getString(R.string.greater_than_100)
            }

    /**
     * Cancels the alarm for a download only when both a download row and a scheduled record exist
     * under the same name. Otherwise it does nothing.
     */
    fun cancelNotification(name: String, context: Context) {
        val database = App.getInstance().database
        if (database.downloadDao().findByName(name) != null) {
            val dao = database.downloadRecordDao()
            val scheduled = dao.findByName(name)
            if (scheduled != null) {
                val id = scheduled.requestCode
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // PendingIntent matching uses the request code and an equal intent, so rebuilding
                // the same receiver intent with the stored requestCode yields the pending intent
                // that AlarmManager can cancel.
                val intent = Intent(context, LocalNotificationBroadcastReceiver::class.java)
                val pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                alarmManager.cancel(pending)
                // The record is deleted after the alarm is cancelled, because its requestCode is
                // needed to rebuild the pending intent.
                dao.delete(scheduled)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    /**
     * Empty by default; subclasses override it to free what they hold once their view is gone.
     */
    open fun releaseResources() {}
}

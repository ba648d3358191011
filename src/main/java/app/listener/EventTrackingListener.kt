/*
 * Analytics callbacks: one takes eight string fields of an event, and the other takes only a name
 * that may be null.
 */
package app.listener

interface EventTrackingListener {
    fun onAnalyticsEvent(event: String, value: String, parameter: String, category: String, action: String,
                         label: String, dimen: String, dimenValue: String)

    fun onQuietEvent(name: String?)
}

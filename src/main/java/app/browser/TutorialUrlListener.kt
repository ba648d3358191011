/*
 * Stores the remote "tutorial_url" on the browser after a Remote Config task completes. It also
 * flags the tutorial as available in App.
 */
package app.browser

import com.example.savefromNew.App
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class TutorialUrlListener(
    private val browser: BrowserFragment,
    private val remoteConfig: FirebaseRemoteConfig,
) : OnCompleteListener<Void> {

    /**
     * Sets tutorialUrl only when the task succeeded; otherwise the previous value stays.
     */
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            browser.tutorialUrl = remoteConfig.getString("tutorial_url")
            // Availability is true only when the fetched URL is not empty.
            App.tutorialAvailable = browser.tutorialUrl.isNotEmpty()
        }
    }
}

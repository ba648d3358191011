package app.browser

import a.h.b.d.l.g
import a.h.d.u.c

class TutorialUrlListener(
    private val browser: BrowserFragment,
    private val remoteConfig: c,
) : a.h.b.d.l.c<Void> {

    /**
     * Sets tutorialUrl only when task.d() is true; otherwise the previous value stays.
     */
    override fun a(task: g<Void>) {
        if (task.d()) {
            browser.tutorialUrl = remoteConfig.a("tutorial_url")
        }
    }
}

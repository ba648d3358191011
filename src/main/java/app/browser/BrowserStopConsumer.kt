package app.browser

import s.f

class BrowserStopConsumer<T>(
    private val browser: BrowserFragment
) : p.b.h.c<T> {

    override fun accept(value: T) {
        // The cast throws if the value is not f; otherwise every emission triggers
        // onManagerDownloadClicked.
        value as f
        browser.listener?.onManagerDownloadClicked()
    }
}

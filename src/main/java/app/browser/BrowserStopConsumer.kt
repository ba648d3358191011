package app.browser

import io.reactivex.functions.Consumer

class BrowserStopConsumer<T>(
    private val browser: BrowserFragment
) : Consumer<T> {

    override fun accept(value: T) {
        // The cast throws if the value is not Unit; otherwise every emission opens the
        // downloads.
        value as Unit
        browser.listener?.showDownloads()
    }
}

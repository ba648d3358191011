package app.ui.listeners

import android.text.Editable
import android.text.TextWatcher
import com.example.savefromNew.R.id as ViewIds
import com.example.savefromNew.ui.BrowserHome
import com.example.savefromNew.ui.MonitoringEditText

class UrlTextWatcher(private val browserHome: BrowserHome) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        // Saved for the length comparison in onTextChanged.
        browserHome.currentUrlLength = charSequence!!.length
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        // Submits text of more than one character inserted over nothing: pasting 25 characters into
        // an empty field submits; typing the 11th, deleting a selection or the keyboard replacing
        // the word it is composing does not.
        if(charSequence != null && charSequence.isNotEmpty() && i2 == 0 && charSequence.length - browserHome.currentUrlLength > 1){
            browserHome.findViewById<MonitoringEditText>(ViewIds.url).clearFocus()
            // This re-enters the watcher with empty text, which the emptiness check ignores.
            browserHome.findViewById<MonitoringEditText>(ViewIds.url).setText("")
            BrowserHome.hideKeyboard(browserHome)

            browserHome.listener?.onUrlSubmitted(charSequence.toString())
        }
    }

    override fun afterTextChanged(editable: Editable?) {}
}

package com.example.savefromNew.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that tells its listener when text is pasted into it from the context menu.
 */
class MonitoringEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    var listener: Listener? = null

    override fun onTextContextMenuItem(id: Int): Boolean {
        val consumed = super.onTextContextMenuItem(id)
        if (id == android.R.id.paste) listener?.onButtonGuideHidden()
        return consumed
    }

    interface Listener {
        fun onButtonGuideHidden()
    }
}

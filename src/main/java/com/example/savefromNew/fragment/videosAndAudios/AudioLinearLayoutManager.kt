/*
 * Linear layout manager that stops vertical scrolling of the audio list whenever the bound
 * fragment's inSelectionMode flag is true.
 */
package com.example.savefromNew.fragment.videosAndAudios

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import app.files.AudioFragment

class AudioLinearLayoutManager(context: Context, val fragment: AudioFragment) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean = !fragment.inSelectionMode
}

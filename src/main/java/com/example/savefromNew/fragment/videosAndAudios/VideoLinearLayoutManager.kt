/*
 * Linear layout manager that refuses vertical scrolling whenever the bound video fragment's
 * inSelectionMode flag is true, checking the flag on every scroll query.
 */
package com.example.savefromNew.fragment.videosAndAudios

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import app.files.VideoFragment

class VideoLinearLayoutManager(context: Context, val fragment: VideoFragment): LinearLayoutManager(context){
    override fun canScrollVertically(): Boolean {
        return !this.fragment.inSelectionMode
    }
}

/*
 * Shows a swipeable pager with one ImageView per string in "list_uris". Views are created as pages
 * come into range and removed when they leave, and the view itself serves as the page key.
 */
package com.example.savefromNew.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import com.example.savefromNew.R
import kotlinx.android.synthetic.main.activity_images.*

/**
 * Pages through the images of "list_uris" (content URIs or plain paths), starting at "position".
 */
class ImagesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images)
        // If the extra is missing, the pager has no pages.
        val uris = intent.getStringArrayExtra("list_uris") ?: emptyArray()
        imagesPager.adapter = object : PagerAdapter() {
            override fun getCount() = uris.size

            // instantiateItem returns the ImageView itself, so the view and its key are the same
            // object.
            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int) = ImageView(container.context).apply {
                setImageURI(Uri.parse(uris[position]))
                container.addView(this)
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        // ViewPager clamps the index to the page range, so an index of -1 from ImagesAdapter opens
        // page 0.
        imagesPager.currentItem = intent.getIntExtra("position", 0)
    }
}

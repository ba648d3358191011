/*
 * Supplies six category pages for a view pager, in the order videos, audios, images, documents,
 * downloads and all files, with titles in the same order. getItem creates each page, wires
 * categoriesFragment as its listener or callback and, except for downloads, keeps a reference that
 * the getters return. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches
 * the resumed state.
 */
package app.ui.categories.pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.downloads.files.DownloadsFragment
import app.files.AudioFragment
import app.files.VideoFragment
import app.gallery.images.ImagesFragment
import app.ui.allfiles.AllFilesFragment
import app.ui.categories.CategoriesFragment
import com.example.savefromNew.R
import com.example.savefromNew.fragment.documentsAndDownloads.DocumentsFragment

class CategoryPagerAdapter(fragmentManager: FragmentManager, private val context: Context, private val categoriesFragment: CategoriesFragment) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Each field holds the last instance created by getItem. FragmentPagerAdapter calls getItem
     * only when the manager has no fragment for that position yet, so a getter can return null
     * before its page is created or after fragments are restored.
     */
    private var videosFragment: VideoFragment? = null
    private var audiosFragment: AudioFragment? = null
    private var imagesFragment: ImagesFragment? = null
    private var documentsFragment: DocumentsFragment? = null
    private var allFilesFragment: AllFilesFragment? = null

    fun getVideosFragment() = videosFragment
    fun getAudiosFragment() = audiosFragment
    fun getImagesFragment() = imagesFragment
    fun getDocumentsFragment() = documentsFragment
    fun getAllFilesFragment() = allFilesFragment

    /**
     * Any position from 5 upward yields AllFilesFragment; with getCount at 6, that is only
     * position 5.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                val videoFragment = VideoFragment()
                videoFragment.listener = categoriesFragment
                videosFragment = videoFragment
                videoFragment
            }
            1 -> {
                val audioFragment = AudioFragment()
                audioFragment.listener = categoriesFragment
                audiosFragment = audioFragment
                audioFragment
            }
            2 -> {
                val imageFragment = ImagesFragment()
                imageFragment.callback = categoriesFragment
                imagesFragment = imageFragment
                imageFragment
            }
            3 -> {
                val docsFragment = DocumentsFragment()
                docsFragment.guideListener = categoriesFragment
                documentsFragment = docsFragment
                docsFragment
            }
            4 -> {
                // The downloads page gets two hooks into categoriesFragment but is not kept, so
                // there is no getter for it.
                val downloadsFragment = DownloadsFragment()
                downloadsFragment.emptyStateListener = categoriesFragment
                downloadsFragment.fileMover = categoriesFragment
                downloadsFragment
            }
            else -> {
                val downloadsFragment = AllFilesFragment()
                downloadsFragment.listener = categoriesFragment
                allFilesFragment = downloadsFragment
                downloadsFragment
            }
        }
    }

    /**
     * The titles must stay in the same position order as getItem, with all files as the fallback.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> context.getString(R.string.videos)
            1 -> context.getString(R.string.audios)
            2 -> context.getString(R.string.images)
            3 -> context.getString(R.string.documents)
            4 -> context.getString(R.string.downloads)
            else -> context.getString(R.string.all_files)
        }
    }

    /**
     * This count must match the branches of getItem and getPageTitle; a higher value would fill
     * the extra positions with more all-files pages.
     */
    override fun getCount(): Int = 6
}

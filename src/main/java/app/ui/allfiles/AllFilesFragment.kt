/*
 * Shows a browsable listing of external storage inside this fragment's container. openPath records
 * the current path and starts a FileItemActions load with this fragment as callback; onFilesLoaded
 * then sorts the list by the saved sort order and puts it into a new FileManagerFragment that
 * replaces the container child. When the view is created, a pending "open zip" or "open directory"
 * request in the "shared_prefs_events" preferences is read, cleared and opened; with neither, the
 * root path "" is opened. Back presses and file changes arrive through App-level LiveData and
 * reopen either the mapped parent of currentPath or currentPath itself.
 */
package app.ui.allfiles

import app.analytics.FileItemActions
import app.analytics.DirectoryMapHelper
import app.data.model.FileItem
import app.data.model.PathElement
import app.browser.FileManagerFragment
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.example.savefromNew.App
import com.example.savefromNew.R
import java.io.File

class AllFilesFragment : Fragment(), FileItemActions.Callback, FileManagerFragment.FileManagerCallback {

    /**
     * Host contract; every call goes through listener?., so nothing is reported while no listener
     * is set or after onDetach clears it.
     */
    interface Listener {
        fun showFileList(fileManagerFragment: FileManagerFragment, name: String?)
        fun setLoading(isLoading: Boolean)
        fun onItemSelected(emptyChecked: Boolean, file: FileItem?, fileFragment: FileManagerFragment)
        fun setEmpty(empty: Boolean)
    }

    var listener: Listener? = null
    /**
     * Relative path last passed to openPath; "" is the root listing and is reported to the host as
     * empty.
     */
    private var currentPath = ""
    /**
     * Keyed by path; the value is the directory to open when backPressedLiveData fires while that
     * path is current.
     */
    private var directoryMap = hashMapOf<String, String>()

    override fun onPathChanged(path: String, name: String?) {
        openPath(path, name)
    }

    /**
     * currentPath is set before the load starts, so back and refresh events that come in during
     * the load already act on the new path; results come back through onFilesLoaded because this
     * fragment is passed as the callback.
     */
    fun openPath(path: String, name: String? = null) {
        currentPath = path
        listener?.setEmpty(path.isEmpty())
        FileItemActions(path, this, true, false, false, name)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_all_files, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new MutableLiveData replaces the App-wide back-press stream on every view creation, so
        // observers registered by an earlier fragment instance stop receiving back presses.
        App.backPressedLiveData = MutableLiveData<Unit>()
        App.backPressedLiveData.observe(this, LiveDataObserver(0, this))
        App.filesChangedLiveData.observe(this, LiveDataObserver(1, this))

        // Throws NullPointerException when the fragment has no activity.
        val prefs = activity?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE) ?: throw NullPointerException()
        // A pending request to open a zip file or a directory takes precedence over the root listing
        if (prefs.getBoolean("open_zip_file", false)) {
            // root is the external storage directory plus a trailing separator and is stripped to
            // form relative paths.
            val root = StringBuilder().append(Environment.getExternalStorageDirectory()).append(File.separator).toString()
            val file: File
            val path: String
            val zipFilePath = prefs.getString("zip_file_parent_path", "")
            // Here the stored value is an absolute zip path under root. For example, with root
            // "/sd/" and "/sd/Download/a.zip", removing "/a.zip" and then root gives the path
            // "Download".
            if (zipFilePath != null && zipFilePath.startsWith(root)) {
                // All three request keys are cleared before extracting, so the request is handled
                // only once even if extraction fails.
                prefs.edit().putBoolean("open_zip_file", false).putString("zip_file_name", "").putString("zip_file_parent_path", "").apply()
                file = File(zipFilePath)
                path = zipFilePath.replace("/${file.name}", "").replace(root, "")
                openPath(path, FileItemActions().extractArchive(file, File(file.parent), activity))
            } else {
                // Here the stored value is taken as relative to root and the file name is
                // appended. For example, "Download" and "a.zip" give "/sd/Download/a.zip", and the
                // path stays "Download"; !! throws if the stored value is null.
                val zipFileName = prefs.getString("zip_file_name", "")
                prefs.edit().putBoolean("open_zip_file", false).putString("zip_file_name", "").putString("zip_file_parent_path", "").apply()
                file = File("${root}${zipFilePath}${File.separator}$zipFileName")
                path = zipFilePath!!.replace("/${file.name}", "").replace(root, "")
                openPath(path, FileItemActions().extractArchive(file, File(file.parent), activity))
            }
        } else if (prefs.getBoolean("open_directory", false)) {
            // The stored name and parent path are read first, then the keys are cleared, and then
            // the directory is opened.
            val name = prefs.getString("open_directory_name", "")
            val parentPath = prefs.getString("open_directory_path", "")
            prefs.edit().putBoolean("open_directory", false).putString("open_directory_name", "").putString("open_directory_path", "").apply()
            openPath(parentPath!!, name)
        } else {
            openPath("")
        }
    }

    override fun onFilesLoaded(
            filesList: ArrayList<FileItem>?,
            toolbarMenu: Boolean,
            fileTitle: String?,
            countSummary: String?,
            filePath: String?,
            countVisible: Boolean,
            appsFile: Boolean,
            searchAppName: String?,
            initialQuery: String?,
            pathElements: ArrayList<PathElement>?
    ) {

        // Results that arrive after the fragment is detached are dropped, because
        // childFragmentManager needs an attached fragment.
        if (isAdded) {
            // Each saved sort order maps to one SortComparator mode
            when (App.appSettings.sortOrder.ordinal) {
                // Ordinals map to comparator modes as follows: 0 name descending, 1 date
                // ascending, 2 size descending, 3 name ascending, 4 date descending, 5 size
                // ascending. A null list or one with fewer than two items is left as it is, and
                // sorting changes the passed list in place.
                0 -> {
                    filesList?.run {
                        if (size > 1) {
                            sortWith(SortComparator(5))
                        }
                    }
                }
                1 -> {
                    filesList?.run {
                        if (size > 1) {
                            sortWith(SortComparator(0))
                        }
                    }
                }
                2 -> {
                    filesList?.run {
                        if (size > 1) {
                            sortWith(SortComparator(4))
                        }
                    }
                }
                3 -> {
                    filesList?.run {
                        if (size > 1) {
                            sortWith(SortComparator(2))
                        }
                    }
                }
                4 -> {
                    filesList?.run {
                        if (size > 1) {
                            sortWith(SortComparator(3))
                        }
                    }
                }
                5 -> {
                    filesList?.run {
                        if (size > 1) {
                            sortWith(SortComparator(1))
                        }
                    }
                }

            }

            val filesFragment = FileManagerFragment.newInstance(
                    filesList,
                    this,
                    fileTitle,
                    countSummary,
                    filePath,
                    searchAppName,
                    initialQuery,
                    pathElements,
                    false)
            // The host is told about the new list before the child transaction is committed.
            listener?.showFileList(filesFragment, filePath)
            // commitAllowingStateLoss lets the replace run even after state has been saved, with
            // the risk that the change is not restored later.
            childFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, filesFragment)
                    .commitAllowingStateLoss()
        }
    }

    override fun setLoading(isLoading: Boolean) {
        listener?.setLoading(isLoading)
    }

    override fun onItemSelected(emptyChecked: Boolean, file: FileItem?, fileFragment: FileManagerFragment) {
        listener?.onItemSelected(emptyChecked, file, fileFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        // Modes: 0/3 date asc/desc, 1/4 size asc/desc, 2/5 name asc/desc
        class SortComparator(private val flag: Int) : Comparator<FileItem> {
            override fun compare(lhs: FileItem, rhs: FileItem): Int {
                return when (flag) {
                    0 -> {
                        compareValues(lhs.date, rhs.date)
                    }
                    1 -> {
                        compareValues(lhs.size, rhs.size)
                    }
                    2 -> {
                        compareValues(lhs.name, rhs.name)
                    }
                    3 -> {
                        compareValues(rhs.date, lhs.date)
                    }
                    4 -> {
                        compareValues(rhs.size, lhs.size)
                    }
                    5 -> {
                        compareValues(rhs.name, lhs.name)
                    }
                    else -> throw NullPointerException()
                }
            }
        }

        class LiveDataObserver<T : Any>(private val flag: Int, private val fragment: AllFilesFragment) : Observer<T> {
            /**
             * Flag 0 follows backPressedLiveData and flag 1 follows filesChangedLiveData. Both go through
             * openPath, so currentPath is updated as well.
             */
            override fun onChanged(t: T?) {
                when (flag) {
                    0 -> {
                        val preferences = fragment.activity?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                        // The map is reloaded from preferences on each back press and replaces the
                        // field, so it always reflects the latest stored path names.
                        fragment.directoryMap = DirectoryMapHelper.loadPathNames(preferences, fragment.activity)
                        // If currentPath has no entry, for example at a top level with no mapped
                        // parent, the back press opens nothing.
                        val parentDirectory = fragment.directoryMap[fragment.currentPath]
                        parentDirectory?.let {
                            fragment.openPath(parentDirectory)
                        }
                    }
                    1 -> {
                        // A file change reloads the current path, which rebuilds and replaces the
                        // list fragment.
                        fragment.openPath(fragment.currentPath)
                    }
                    else -> throw NullPointerException()
                }
            }
        }
    }
}

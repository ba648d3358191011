package app.ui.viewer

import a.a.a.ViewIds
import android.content.DialogInterface
import com.example.savefromNew.R
import com.example.savefromNew.activity.PdfViewerActivity
import com.google.android.material.snackbar.Snackbar

class PdfBuyClickListener(private val activity: PdfViewerActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Snackbar.make(activity.findCachedViewById(ViewIds.edit), R.string.coming_soon, Snackbar.LENGTH_LONG).g()

        activity.analyticHelper.trackEvent(
            activity.sender, "pdf", "buy", activity.sender, "buy", "pdf", null, 0
        )
    }
}

/*
 * Answers the PDF viewer's buy button with a long coming-soon snackbar and a buy analytics event
 * tagged with the activity's sender and the pdf category.
 */
package app.ui.viewer

import com.example.savefromNew.R.id as ViewIds
import android.content.DialogInterface
import com.example.savefromNew.R
import com.example.savefromNew.activity.PdfViewerActivity
import com.google.android.material.snackbar.Snackbar

class PdfBuyClickListener(private val activity: PdfViewerActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Snackbar.make(activity.findViewById(ViewIds.edit), R.string.coming_soon, Snackbar.LENGTH_LONG).show()

        activity.analytics.trackEvent(
            activity.sender, "pdf", "buy", activity.sender, "buy", "pdf", null, 0
        )
    }
}

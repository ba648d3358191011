/*
 * Dialog that lets the user choose between maximum quality and maximum speed. The initial choice
 * comes from the "position" argument. On apply the dialog dismisses and sends the chosen
 * DownloadMode ordinal, or -1 when nothing is checked, to listener. The listener must be set
 * before apply is pressed, or the result is dropped.
 */
package app.browser

import com.example.savefromNew.R.id as ViewIds
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.data.model.DownloadMode
import com.example.savefromNew.R

class QualityDialogFragment : DialogFragment() {
    /**
     * Current quality
     */
    var selectedQuality = -1
    var listener: OnQualitySelectedListener? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_quality, null)
        // arguments!! throws if the dialog was created without arguments.
        selectedQuality = arguments!!.getInt("position", -1)
        if (selectedQuality != -1) {
            val radioGroup = view.findViewById(ViewIds.radioGroup) as RadioGroup
            // Position 0 checks maxQuality, and any other value except -1 checks maxSpeed.
            radioGroup.check(if (selectedQuality == 0) R.id.maxQuality else R.id.maxSpeed)
        }

        view.findViewById<TextView>(ViewIds.cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(ViewIds.apply).setOnClickListener {
            dismiss()
            // The radio buttons are still read after dismiss(), through the inflated view captured
            // by the lambda.
            selectedQuality = if (view.findViewById<RadioButton>(ViewIds.maxQuality).isChecked) {
                DownloadMode.MAX_QUALITY.ordinal
            } else if (view.findViewById<RadioButton>(ViewIds.maxSpeed).isChecked) {
                DownloadMode.MAX_SPEED.ordinal
            } else {
                -1
            }
            // No listener means the selection is lost.
            listener?.onQualitySelected(selectedQuality)
        }
        return view
    }

    /**
     * Listener which helps current fragment to communicate with different ones
     */
    interface OnQualitySelectedListener {
        fun onQualitySelected(quality: Int)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

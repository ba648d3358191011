package common.text

import android.content.Context
import androidx.core.text.HtmlCompat
import com.example.savefromNew.R

/**
 * Fills the "{app_name}" placeholder of a string resource and renders its HTML markup.
 */
fun String.applyTemplate(context: Context): CharSequence =
    HtmlCompat.fromHtml(replace("{app_name}", context.getString(R.string.app_name)), HtmlCompat.FROM_HTML_MODE_LEGACY)

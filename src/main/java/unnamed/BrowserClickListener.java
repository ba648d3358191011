/*
 * Routes a click to one of four browser actions chosen by the action value given at construction:
 * closing the tutorial guide, going home, navigating with no target, or opening downloads. Each
 * branch reads or writes state on the owning BrowserFragment. Home and download clicks are also
 * reported through the fragment's optional listener.
 */
package unnamed;

import android.view.View;

import com.example.savefromNew.R;
import app.browser.BrowserFragment;

import com.example.savefromNew.ui.LollipopFixedWebView;

/**
 * Dispatches one of four browser clicks chosen by action.
 */
public final class BrowserClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 to 3 makes onClick throw a
     * NullPointerException.
     */
    public final int action;
    public final BrowserFragment owner;


    public BrowserClickListener(int action, BrowserFragment owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Nothing happens unless a tutorial is showing. The flag is cleared in both paths,
                // and downloadGuideShown decides which guide is closed.
                if (owner.showingTutorial) {
                    if (owner.downloadGuideShown) {
                        owner.showingTutorial = false;
                        owner.dismissButtonGuide();
                    } else {
                        owner.showingTutorial = false;
                        owner.hideDownloadedGuide();
                    }
                }
                break;
            case 1:
                owner.showHome();
                ((LollipopFixedWebView) owner.findCachedView(R.id.webView)).loadUrl(owner.currentUrl);
                BrowserFragment.BrowserListener listener = owner.listener;
                if (listener != null)
                    listener.trackEvent("browser", "", "home_click", "browser", "home_click", "", "0", "");
                break;
            case 2:
                owner.navigateTo(null);
                break;
            case 3:
                BrowserFragment.BrowserListener browserListener = owner.listener;
                if (browserListener != null)
                    browserListener.showDownloads();

                // The listener field is read again after showDownloads, so the event goes to
                // whichever listener is set once that call returns.
                browserListener = owner.listener;
                if (browserListener != null)
                    browserListener.trackEvent("browser", "", "click_download", "browser", "click_download", "", "0", "");
                break;
            default:
                throw null;
        }

    }
}

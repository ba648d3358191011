/*
 * Runs off the main thread to fetch one video frame from the download's URL, about 10 seconds into
 * the video, with MediaMetadataRetriever, then hands the bitmap to Glide on the UI thread for the
 * given ImageView. A RuntimeException, such as a bad or unreachable source, is printed and the
 * icon already shown stays in place. The retriever is released in every case.
 */
package app.browser;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import java.io.IOException;
import java.util.HashMap;

public class ThumbnailThread extends Thread {
    public final DownloadProgressFragment fragment;
    public final String url;
    public final ImageView imageView;

    public ThumbnailThread(DownloadProgressFragment fragment, String url, ImageView imageView) {
        this.fragment = fragment;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        MediaMetadataRetriever metadataRetriever = null;
        try {
            // Skips all work if the fragment is detached by the time the thread starts.
            if (fragment.getActivity() != null && fragment.getContext() != null) {
                metadataRetriever = new MediaMetadataRetriever();

                // setDataSource with a URL string and an empty header map reads a network source;
                // it throws IllegalArgumentException on a bad source, which the catch below
                // prints.
                metadataRetriever.setDataSource(url, new HashMap<String, String>());

                long timeToFetch = 10;
                // getFrameAtTime takes microseconds: 10 s × 1,000,000 = 10,000,000 µs.
                long timeInMicroseconds = timeToFetch * 1000000;

                // OPTION_CLOSEST_SYNC returns the sync (key) frame nearest that time, which is
                // quicker than decoding the exact frame.
                Bitmap frame = metadataRetriever.getFrameAtTime(timeInMicroseconds, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                Activity activity = fragment.getActivity();

                // Glide's into() must run on the main thread, so the load is posted through the
                // activity captured above.
                activity.runOnUiThread(() -> Glide.with(fragment.getContext()).load(frame).centerCrop().into(imageView));
            }
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        finally {
            // the retriever holds native resources and the source's connection until released
            if (metadataRetriever != null) try { metadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }
}

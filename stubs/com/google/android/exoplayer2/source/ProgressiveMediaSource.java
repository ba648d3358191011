// Stand-in for ExoPlayer 2's ProgressiveMediaSource (com.google.android.exoplayer2.source): one media file by URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ProgressiveMediaSource implements MediaSource {
    public final Uri uri;

    private ProgressiveMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {
        /**
         * Both factories are ignored, whereas ExoPlayer reads and parses the media through them.
         */
        public Factory(DefaultDataSourceFactory dataSourceFactory, DefaultExtractorsFactory extractorsFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}

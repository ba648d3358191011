// Stand-in for ExoPlayer 2's ConcatenatingMediaSource (com.google.android.exoplayer2.source): a playlist of sources.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> sources = new ArrayList<>();

    /**
     * This stub only appends to a list, unlike ExoPlayer, which also updates a prepared player's
     * timeline.
     */
    public void addMediaSource(MediaSource mediaSource) {
        sources.add(mediaSource);
    }

    public int getSize() {
        return sources.size();
    }

    public MediaSource getMediaSource(int index) {
        return sources.get(index);
    }
}

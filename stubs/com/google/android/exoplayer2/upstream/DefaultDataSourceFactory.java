// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (com.google.android.exoplayer2.upstream): the stand-in player reads no data.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}

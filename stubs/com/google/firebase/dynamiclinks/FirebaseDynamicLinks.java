// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served here): the link is the
// intent's own http(s) data, if it has one; otherwise the task completes with no link (null).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        boolean link = data != null && ("http".equals(data.getScheme()) || "https".equals(data.getScheme()));
        return Tasks.forResult(link ? new PendingDynamicLinkData(data) : null);
    }
}

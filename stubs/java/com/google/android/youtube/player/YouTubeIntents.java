/*
 * Stand-in for YouTubeIntents of the YouTube Android Player API, which no registry serves. It builds a
 * plain VIEW intent for the video's watch page, which whatever handles web links (or the YouTube app)
 * opens; the player options only the YouTube app understood are not passed on.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    private YouTubeIntents() {
    }

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId,
                                                          boolean forceFullscreen, boolean finishOnEnd) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
    }
}

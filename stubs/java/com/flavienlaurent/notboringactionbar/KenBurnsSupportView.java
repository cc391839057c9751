/*
 * Stand-in for KenBurnsSupportView of the NotBoringActionBar sample, which was never published to a
 * registry. A plain ImageView usable from layouts: it shows its image still, without the Ken Burns pan
 * and zoom. The app calls none of its own members.
 */
package com.flavienlaurent.notboringactionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KenBurnsSupportView extends ImageView {

    public KenBurnsSupportView(Context context) {
        super(context);
    }

    public KenBurnsSupportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

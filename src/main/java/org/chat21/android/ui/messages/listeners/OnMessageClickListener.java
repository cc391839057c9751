package org.chat21.android.ui.messages.listeners;

import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * Called when the member taps a link (a URLSpan) in a message.
 */
public interface OnMessageClickListener {
    void onMessageLinkClick(TextView view, ClickableSpan clickableSpan);
}

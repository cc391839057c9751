package com.ralbetor.rdchat.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralbetor.rdchat.R;

/**
 * The app's dialog: an optional title, a message or a custom view, and up to two buttons.
 * The first listener and text belong to the right button, the second pair to the left button;
 * a button without a text of its own reads "Confirm" (right) or "Cancel" (left). A button calls
 * its listener, which dismisses the dialog itself when it should; a button without a listener
 * just dismisses. A dialog made of a custom view alone shows that view only, and its views are
 * found through the dialog's findViewById.
 */
public class CustomDialog extends Dialog {

    /** The custom view alone, without title or buttons. */
    public CustomDialog(Context context, View view) {
        this(context, view, true);
    }

    /** The custom view alone; cancelable says whether the back key closes it. */
    public CustomDialog(Context context, View view, boolean cancelable) {
        super(context);
        init(null, null, view, null, null, false, null, null, false);
        setCancelable(cancelable);
    }

    /** A message with one confirm button. */
    public CustomDialog(Context context, String message, View.OnClickListener listener) {
        super(context);
        init(null, message, null, listener, null, true, null, null, false);
    }

    /** A message with one button of the given text. */
    public CustomDialog(Context context, String message, View.OnClickListener listener, String buttonText) {
        super(context);
        init(null, message, null, listener, buttonText, true, null, null, false);
    }

    public CustomDialog(Context context, String title, View view, View.OnClickListener listener) {
        super(context);
        init(title, null, view, listener, null, true, null, null, false);
    }

    public CustomDialog(Context context, String title, View view, View.OnClickListener listener, String buttonText) {
        super(context);
        init(title, null, view, listener, buttonText, true, null, null, false);
    }

    public CustomDialog(Context context, String title, String message, View.OnClickListener listener, String buttonText) {
        super(context);
        init(title, message, null, listener, buttonText, true, null, null, false);
    }

    /** Title and message with a right (confirm) and a left (cancel) button. */
    public CustomDialog(Context context, String title, String message,
                        View.OnClickListener rightListener, View.OnClickListener leftListener) {
        super(context);
        init(title, message, null, rightListener, null, true, leftListener, null, true);
    }

    public CustomDialog(Context context, String title, View view,
                        View.OnClickListener rightListener, String rightText, View.OnClickListener leftListener) {
        super(context);
        init(title, null, view, rightListener, rightText, true, leftListener, null, true);
    }

    public CustomDialog(Context context, String title, String message,
                        View.OnClickListener rightListener, String rightText, View.OnClickListener leftListener) {
        super(context);
        init(title, message, null, rightListener, rightText, true, leftListener, null, true);
    }

    public CustomDialog(Context context, String title, View view,
                        View.OnClickListener rightListener, String rightText,
                        View.OnClickListener leftListener, String leftText) {
        super(context);
        init(title, null, view, rightListener, rightText, true, leftListener, leftText, true);
    }

    public CustomDialog(Context context, String title, String message,
                        View.OnClickListener rightListener, String rightText,
                        View.OnClickListener leftListener, String leftText) {
        super(context);
        init(title, message, null, rightListener, rightText, true, leftListener, leftText, true);
    }

    private void init(String title, String message, View view,
                      View.OnClickListener rightListener, String rightText, boolean hasRight,
                      View.OnClickListener leftListener, String leftText, boolean hasLeft) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_custom_dialog);

        TextView titleView = (TextView) findViewById(R.id.custom_dialog_title);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView messageView = (TextView) findViewById(R.id.custom_dialog_message);
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        FrameLayout content = (FrameLayout) findViewById(R.id.custom_dialog_content);
        if (view != null) {
            content.addView(view);
        } else {
            content.setVisibility(View.GONE);
        }

        setButton((Button) findViewById(R.id.custom_dialog_button_right), hasRight, rightListener,
                rightText != null ? rightText : getContext().getString(R.string.btn_confirm));
        setButton((Button) findViewById(R.id.custom_dialog_button_left), hasLeft, leftListener,
                leftText != null ? leftText : getContext().getString(R.string.btn_cancel));

        if (!hasRight && !hasLeft) {
            findViewById(R.id.custom_dialog_buttons).setVisibility(View.GONE);
        }
    }

    private void setButton(Button button, boolean shown, final View.OnClickListener listener, String text) {
        if (!shown) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}

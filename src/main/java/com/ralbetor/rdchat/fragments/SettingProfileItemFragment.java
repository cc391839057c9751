/*
 * Shows one stored profile image as a circular avatar, with a border colour that marks the image
 * in use and a tap menu for setting it as default or deleting it. The factory puts the listener in
 * a static field shared by every instance, and passes the position and image through the argument
 * bundle that onCreateView reads back. After the view is bound, the listener's onUpdate receives
 * the position and root view; later menu choices call onSetDefault or onDelete with the position
 * and the dialog to close. The dialogs are built on each tap from a view that
 * AppController.coreViews provides.
 */
package com.ralbetor.rdchat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.interfaces.SettingProfileImageItemListener;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.ProfileImage;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularImageView;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

public class SettingProfileItemFragment extends Fragment {
    CustomDialog deleteDialog;
    CustomDialog dialogProfileOption;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Static, so each call to newInstance replaces the listener for every existing page, and the
     * most recently created page's listener is the one all pages call.
     */
    private static SettingProfileImageItemListener mItemListener;

    public static Fragment newInstance(Context context, int pos, ProfileImage profileImage, SettingProfileImageItemListener itemListener) {
        mItemListener = itemListener;
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putParcelable("profileImage", profileImage);
        // Fragment.instantiate creates the fragment through its no-argument constructor and
        // attaches args, so pos and the image are read from getArguments() rather than from
        // fields.
        return instantiate(context, SettingProfileItemFragment.class.getName(), args);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SOME_LOG", "SettingProfileItemFragment/onCreateView");
        LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.view_profile_image, container, false);
        Bundle args = getArguments();
        // Arguments must be present: getArguments() returns null for a fragment not built through
        // newInstance, and reading pos would then throw.
        final int pos = args.getInt("pos");
        final ProfileImage profileImage = args.getParcelable("profileImage");

        // Initialize UI views
        // pos : position

        if (profileImage != null) {
            final CircularImageView ivProfileImage = (CircularImageView) mView.findViewById(R.id.setting_profile_image);

            // When Utils.isNull rejects the image name, no request is made and the view keeps the
            // image its layout defines.
            if (!Utils.isNull(profileImage.getImg())) {
                // Volley's ImageLoader can call onResponse twice, first at once with a null bitmap
                // when the image is not cached, then again once it arrives; the null check skips
                // the empty call.
                imageLoader.get("https://chat-app.example/files/profile/" + profileImage.getImg(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        if (imageContainer.getBitmap() != null) {
                            RoundedAvatarDrawable avatarDrawable = new RoundedAvatarDrawable(imageContainer.getBitmap());
                            ivProfileImage.setImageDrawable(avatarDrawable);
                        }
                    }

                    // Load failures leave the layout's image in place.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }
            Member currentUser = AppController.globals.getMember();

            // 사용중인 이미지와 프로파일이미지가 동일하면 성별에 따른 색상으로 표시
            if (!Utils.isNull(currentUser.getImg()) && currentUser.getImg().equals(profileImage.getImg()) || profileImage.getDefaultImage() == 1) {
                String gender = AppController.globals.getMember().getGender();
                // A gender other than "F" or "M" leaves the border as the layout set it.
                if ("F".equals(gender)) {
                    ivProfileImage.setBorderColor((getResources().getColor(R.color.gender_f)));
                } else if ("M".equals(gender)) {
                    ivProfileImage.setBorderColor((getResources().getColor(R.color.gender_m)));
                }
            } else {
                ivProfileImage.setBorderColor((getResources().getColor(R.color.border_profile_image_default)));
            }
            if (mItemListener != null && mView != null) {
                // Runs on every view creation after the border is set, so the host sees each
                // recreated page with its final colours.
                mItemListener.onUpdate(pos, mView);
            }

            // bind event handlers
            ivProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same option view is fetched on every tap and its button listeners are
                    // replaced, so the buttons always act on the pos of the page tapped last.
                    View dialogProfileImageOption = AppController.coreViews.getDialogProfileImageOption();
                    Button btDialogSetDefault = (Button) dialogProfileImageOption.findViewById(R.id.dialog_profile_image_set_default);
                    Button btDialogDelete = (Button) dialogProfileImageOption.findViewById(R.id.dialog_profile_image_delete);

                    btDialogSetDefault.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mItemListener != null) {
                                // dialogProfileOption holds the dialog created after these
                                // listeners are wired; the buttons can only be pressed once that
                                // dialog is shown, so the field is set by then.
                                mItemListener.onSetDefault(pos, dialogProfileOption);
                            }
                        }
                    });

                    btDialogDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The option menu is closed before the confirmation opens, so only one
                            // dialog is visible.
                            dialogProfileOption.dismiss();
                            // The confirm action hands the dialog to the listener, which is left
                            // to dismiss it; the other button only dismisses.
                            deleteDialog = new CustomDialog(getActivity(), getString(R.string.dialog_title_delete), getString(R.string.dialog_message_delete), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // delete
                                    if (mItemListener != null) {
                                        mItemListener.onDelete(pos, deleteDialog);
                                    }
                                }
                            }, getString(R.string.dialog_button_delete), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                }
                            });
                            deleteDialog.show();
                        }
                    });
                    dialogProfileOption = new CustomDialog(getActivity(), dialogProfileImageOption);
                    dialogProfileOption.setCanceledOnTouchOutside(true);
                    dialogProfileOption.show();
                }
            });
        }
        return mView;
    }

    /**
     * Logs a Volley error together with its message.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG", "SettingProfileItemFragment/errorListener : " + error.toString());
        }
    };
}

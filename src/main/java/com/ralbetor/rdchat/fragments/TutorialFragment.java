/*
 * Shows one page of a five-page tutorial and chooses its image from the section number in the
 * arguments. Only page 5 shows the start button, which sets the TUTORIAL_SKIP preference, opens
 * the login screen, closes the hosting activity and sends a tutorial-complete analytics event.
 */
package com.ralbetor.rdchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.LoginActivity;
import com.ralbetor.rdchat.app.AppController;

public class TutorialFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static TutorialFragment newInstance(int sectionNumber) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SOME_LOG", "TutorialFragment/onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
        // Reads the same key as ARG_SECTION_NUMBER, so the arguments must come from newInstance; a
        // number outside 1 to 5 keeps the layout's own image and button visibility.
        int sectionNumber = getArguments().getInt("section_number");

        ImageView image = (ImageView) rootView.findViewById(R.id.tutorial_image);
        Button startButton = (Button) rootView.findViewById(R.id.btn_start);

        switch (sectionNumber) {
            case 1:
                image.setImageResource(R.drawable.tut01);
                // Pages 1 to 4 hide the start button explicitly instead of depending on the
                // layout's default visibility.
                startButton.setVisibility(View.GONE);
                break;
            case 2:
                image.setImageResource(R.drawable.tut02);
                startButton.setVisibility(View.GONE);
                break;
            case 3:
                image.setImageResource(R.drawable.tut03);
                startButton.setVisibility(View.GONE);
                break;
            case 4:
                image.setImageResource(R.drawable.tut04);
                startButton.setVisibility(View.GONE);
                break;
            case 5:
                image.setImageResource(R.drawable.tut05);
                startButton.setVisibility(View.VISIBLE);

                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preference is written before navigation so it is already set when
                        // the activity finishes below.
                        AppController.coreLogic.setPref("TUTORIAL_SKIP", "Y");
                        final Intent mainIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(mainIntent);
                        // Finishing the host takes the tutorial off the back stack, so pressing
                        // Back from login does not return to these pages.
                        getActivity().finish();

                        AppController.getInstance().sendEvent("tutorial", "action:tutorial complete", "label:tutorial complete");
                    }
                });
                break;
            default:
                break;
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

/*
 * Shows one full-size login intro image chosen from the "title" argument. "login1" picks pag01,
 * "login2" picks pag02, and any other value, including the default used when there are no
 * arguments, picks pag03. The view is a bare ImageView built in code, with its drawable loaded
 * through the application context.
 */
package com.norvadex.temperature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * setBackground needs API level 16; this annotation turns off lint's check for lower targets.
 */
@SuppressLint("NewApi")
public class LoginPageFragment extends Fragment {
    private String title = "default";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        ImageView title_image = new ImageView(getActivity());
        Context context = getActivity().getApplicationContext();

        if (title.equals("login1")) {
            title_image.setBackground(ContextCompat.getDrawable(context, R.drawable.pag01));
        } else if (title.equals("login2")) {
            title_image.setBackground(ContextCompat.getDrawable(context, R.drawable.pag02));
        } else  {
            title_image.setBackground(ContextCompat.getDrawable(context, R.drawable.pag03));
        }

        return title_image;
    }
}

/*
 * Inflates a text layout and looks up the string resource named in the fragment's arguments, then
 * shows it. A screen view is recorded on each resume.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.mobile.client.android.plus7.R;

/**
 * Shows one of the app's texts: the string resource named by the argument TEXT_DATA
 * ("PrivacyPolicy", "TandC", "OpenSourceLicenses").
 */
public class TextFragment extends BaseFragment {
    public static final String TEXT_DATA = "TextData";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        // getIdentifier returns 0 when no string has that name, and setText(0) then throws
        // Resources.NotFoundException, so the argument must match a string resource name exactly.
        int text = getResources().getIdentifier(getArguments().getString(TEXT_DATA), "string",
                getActivity().getPackageName());
        ((TextView) view.findViewById(R.id.tv_text)).setText(text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackView();
    }
}

package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.di.component.ActivityComponent;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent;

/**
 * Base for the app's dialog fragments. Like Plus7BaseFragment it builds its own DI component in
 * onCreate; it injects nothing itself, so subclasses call getComponent().inject(this).
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private ActivityComponent mComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mComponent = DaggerActivityComponent.builder()
                .appComponent(((App) getActivity().getApplicationContext()).getAppComponent())
                .build();
    }

    /**
     * Null until onCreate has run.
     */
    protected ActivityComponent getComponent() {
        return mComponent;
    }
}

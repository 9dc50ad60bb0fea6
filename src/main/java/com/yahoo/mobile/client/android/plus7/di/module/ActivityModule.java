/*
 * Supplies the activity given to the constructor as the Context binding; with no scope, every
 * request returns that same stored activity.
 */
package com.yahoo.mobile.client.android.plus7.di.module;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import dagger.Provides;

@dagger.Module
public class ActivityModule {
    final AppCompatActivity mActivity;

    public ActivityModule(AppCompatActivity activity) {
        mActivity = activity;
    }

    @Provides
    public Context activityContext() {
        return mActivity;
    }
}

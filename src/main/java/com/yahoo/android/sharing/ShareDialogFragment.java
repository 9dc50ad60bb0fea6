package com.yahoo.android.sharing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.android.sharing.layout.ShareDialogLayout;
import com.yahoo.android.sharing.layout.ShareGridLayout;
import com.yahoo.android.sharing.layout.SharingUI;
import com.yahoo.android.sharing.services.AppIntentServiceProvider;
import com.yahoo.android.sharing.services.SharingServiceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides UI for the share dialog
 * <p/>
 * A new instance of ShareDialogFragment can be initialized using
 * ShareDialogFragment.newInstance()
 * <p/>
 * It shows the activities available for sharing and also a custom list of actions.
 * The provided ShareDialogFragment.newInstance method takes a parameter (ShareItemBean);
 * user can set properties explicitly to this Bean which is passed to all the registered sharing activities.
 * <p/>
 * <p/>
 * Exmaple Usage scenarios :
 * <code>
 * // Create instance of ShareDialogFragment
 *      ShareDialogFragment dialogFragment = ShareDialogFragment.newInstance(itemBean);
 * // Show the dialog
 *      dialogFragment.show(getSupportFragmentManager(), "ShareDialogFragment");
 * <p/>
 * Theme Options:
 * <li>com.yahoo.android.sharing.ShareDialogFragment.newInstance(shareItem);   // Default Theme
 * <li>com.yahoo.android.sharing.ShareDialogFragment.newInstance(shareItem, ShareDialogFragment.THEME_LIGHT); // THEME_LIGHT
 * <li>com.yahoo.android.sharing.ShareDialogFragment.newInstance(shareItem,  ShareDialogFragment.THEME_DARK);  // THEME_DARK
 * <li>com.yahoo.android.sharing.ShareDialogFragment.newInstance(shareItem,  ShareDialogFragment.THEME_GRID_LIGHT); // THEME_GRID_LIGHT
 * <li>com.yahoo.android.sharing.ShareDialogFragment.newInstance(shareItem,  ShareDialogFragment.THEME_GRID_DARK); //THEME_GRID_DARK
 * </code>
 * </p>
 */
public class ShareDialogFragment extends DialogFragment implements SharingUI.ServiceProviderListener {
    private static final String TAG = "ShareDialogFragment";

    /**
     * Upper bound for registerServiceProvider. The fifth and later calls return false and the
     * provider is dropped.
     */
    private static final int SPI_MAX_ITEMS = 4;

    public static final int THEME_LIGHT = R.style.Theme_Sharing_Light;
    public static final int THEME_DARK = R.style.Theme_Sharing_Dark;
    /**
     * Also the fallback that initThemedContextAndInflater uses for any unsupported theme id.
     */
    public static final int THEME_DEFAULT = THEME_LIGHT;
    public static final int THEME_GRID_LIGHT = R.style.Theme_Sharing_Grid_Light;
    public static final int THEME_GRID_DARK = R.style.Theme_Sharing_Grid_Dark;

    protected static final String ARG_THEME = "com.yahoo.android.sharing.ShareDialogFragment.THEME";
    protected static final String ARG_BEAN = "com.yahoo.android.sharing.ShareDialogFragment.BEAN";
    private Context mThemedContext;
    private LayoutInflater mInflater;
    private boolean mShareThisApp;
    private Drawable mShareImageTitle;

    private SharingUI mShareDialogLayout;

    private int mThemeId;
    /**
     * Replaced in onCreate by the bean from the arguments. onCreateView calls getTitle on it, so
     * newInstance must be given a non-null bean.
     */
    private ShareItemBean mShareItemBean = new ShareItemBean();
    private YShareAssist mYShareAssist;
    private List<SharingServiceProvider> mServiceProviders = new ArrayList<SharingServiceProvider>();
    /**
     * Handed to YShareAssist in onCreate. addCustomShareItem keeps writing into this same map.
     */
    private final Map<String, ShareItemBean> mCustomShareItemsMap = new HashMap<String, ShareItemBean>();

    /**
     * This method creates new instance of Fragment and creates UI for the same.
     * <p/>
     * <pre>
     * i/p param
     * shareItemBean  : User should pass instance of ShareItemBean which contains props info
     * like URL, SUMMARY, TITLE to share.
     *
     * returns:
     * creates ShareDialogFragment instance
     */
    public static ShareDialogFragment newInstance(ShareItemBean shareItemBean) {
        return newInstance(shareItemBean, THEME_DEFAULT);
    }

    /**
     * This method creates new instance of Fragment and creates UI for the same.
     * <p/>
     * <pre>
     * i/p params:
     * shareItemBean  : User should pass instance of ShareItemBean which contains props info
     * like URL, SUMMARY, TITLE to share.
     *
     * themeId Theme id for the view. Only THEME_LIGHT, THEME_DARK
     *              ,THEME_GRID_LIGHT and THEME_GRID_DARK themes are supported.
     *
     * returns:
     * creates ShareDialogFragment instance
     */
    public static ShareDialogFragment newInstance(ShareItemBean shareItemBean, int themeId) {
        // The bean and theme go into the arguments bundle so a recreated fragment can read them
        // back in onCreate.
        Bundle args = new Bundle();
        args.putSerializable(ARG_BEAN, shareItemBean);
        args.putInt(ARG_THEME, themeId);
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setArguments(args);
        return shareDialogFragment;

    }

    public ShareDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing theme reads as 0. That matches no supported theme, so it falls back to
        // THEME_DEFAULT.
        mThemeId = args.getInt(ARG_THEME);
        mShareItemBean = (ShareItemBean) args.getSerializable(ARG_BEAN);
        initThemedContextAndInflater(getActivity().getLayoutInflater());
        mYShareAssist = new YShareAssist(this.getActivity(), mShareItemBean, mCustomShareItemsMap);

        // The fragment instance survives configuration changes. Registered providers and custom
        // items live only in fields, not in the bundle, and are kept this way.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Forces an unsupported theme id to THEME_DEFAULT and builds a theme-wrapped inflater. Returns
     * false only when there is neither an inflater nor an activity to get one from.
     */
    private boolean initThemedContextAndInflater(LayoutInflater inflater) {
        if (mThemeId != THEME_LIGHT && mThemeId != THEME_DARK
                && mThemeId != THEME_GRID_LIGHT && mThemeId != THEME_GRID_DARK) {
            mThemeId = THEME_DEFAULT;
        }

        if (inflater == null) {
            if (getActivity() == null) {
                return false;
            }
            inflater = LayoutInflater.from(getActivity());
        }

        mThemedContext = new ContextThemeWrapper(inflater.getContext(), mThemeId);
        // The inflater is cloned so the themed context is applied without changing the caller's
        // inflater.
        mInflater = inflater.cloneInContext(mThemedContext);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initThemedContextAndInflater(inflater);

        View view;
        // Grid themes use ShareGridLayout with a subtitle and an optional image title. Every other
        // theme uses ShareDialogLayout with a title only.
        if (mThemeId == THEME_GRID_LIGHT || mThemeId == THEME_GRID_DARK) {
            mShareDialogLayout = (ShareGridLayout) mInflater.inflate(R.layout.share_grid_layout, container, false);
            mShareDialogLayout.setTitle(mShareItemBean.getTitle());
            ((ShareGridLayout) mShareDialogLayout).setSubTitle(mShareItemBean.getSubTitle());
            // Only providers registered before the view is created are passed to the layout.
            mShareDialogLayout.registerServiceProviders(mServiceProviders, this);
            if (mShareThisApp) {
                ((ShareGridLayout) mShareDialogLayout).setShareImageTitle(mShareImageTitle);
            }
            view = (View) mShareDialogLayout;
        } else {
            mShareDialogLayout = (ShareDialogLayout) mInflater.inflate(R.layout.share_dialog_layout, container, false);
            mShareDialogLayout.setTitle(mShareItemBean.getTitle());
            mShareDialogLayout.registerServiceProviders(mServiceProviders, this);
            view = (ShareDialogLayout) mShareDialogLayout;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog from closing
        // itself when the view is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Callback to be called when ServiceProviders clicked.
     *
     * @param serviceProvider the Service Provider that is being clicked
     */
    @Override
    public void onServiceProviderClicked(SharingServiceProvider serviceProvider) {
        // Intent-based providers close the dialog before the click is handled. Other providers
        // leave it open.
        if (serviceProvider instanceof AppIntentServiceProvider) {
            dismiss();
        }
        mYShareAssist.onServiceProviderClicked(serviceProvider);
    }

    /**
     * Check and register service providers to be listed in the UI
     *
     * @param serviceProvider the New Service Provider which is being added
     * @return boolean if the service provider is added to the list
     */
    public boolean registerServiceProvider(SharingServiceProvider serviceProvider) {
        boolean isADDed;
        if (mServiceProviders.size() >= SPI_MAX_ITEMS) {
            isADDed = false;
        } else {
            mServiceProviders.add(serviceProvider);
            isADDed = true;
        }
        return isADDed;
    }

    /**
     * This is used to store user image in local device.
     * Uri would be used to share this image as an attachment to all sharing app
     *
     * @param bit BitMap
     * @return file path
     * @Deprecated please use saveImageToApplicationSpecificStorage, which uses application specific storage
     */
    @Deprecated
    public static String saveImageToStorage(Bitmap bit,
                                            String fileName,
                                            Bitmap.CompressFormat format,
                                            int compressQuality) {
        String imagePath = "";
        FileOutputStream fos = null;
        try {
            File path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File imageFullPath = new File(path, fileName);
            fos = new FileOutputStream(imageFullPath);
            bit.compress(format, compressQuality, fos);
            fos.flush();
            imagePath = "file://" + imageFullPath.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Unable to resolve image file for sharing");
            Log.e(TAG, e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d(TAG, "Problem closing the output stream of image file");
                }
            }
        }
        return imagePath;
    }

    /**
     * This method stores an image in the application specific directory.
     *
     * @param bit                 An instance of the Bitmap to be saved.
     * @param fileName            Name of the file to be stored with.
     * @param format              Output format of bitmap.
     * @param compressQuality     INT compression quality.
     * @param context             Object An instance of Context.
     * @param imageSavedListener  Object An instance of listener for image saved in external storage callback.
     */
    public static void saveImageToApplicationSpecificStorage(@NonNull final Bitmap bit,
                                               final String fileName,
                                               final Bitmap.CompressFormat format,
                                               final int compressQuality,
                                               final Context context,
                                               @NonNull final IImageSavedListener imageSavedListener) {
        // Returns without calling the listener if the bitmap, context or listener is null.
        if ((bit == null) || (context == null) || (imageSavedListener == null)) {
            return;
        }

        AsyncTask<Void, Void, String> imageSaveAsyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays null on any IOException, so the listener receives null when the save
                // fails.
                String imagePath = null;
                FileOutputStream fos = null;
                try {
                    File mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ShareDialogFragment");
                    // Create the storage directory if it does not exist
                    if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                        Log.d(TAG, "failed to create directory");
                    }
                    File imageFullPath = new File(mediaStorageDir, fileName);
                    fos = new FileOutputStream(imageFullPath);
                    bit.compress(format, compressQuality, fos);
                    fos.flush();
                    // The authority is the application package name plus ".provider". A
                    // FileProvider with that authority, whose paths cover this directory, must be
                    // declared for the URI to resolve.
                    Uri uriFromFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFullPath);
                    imagePath = uriFromFile.toString();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to resolve image file for sharing");
                    Log.e(TAG, e.getMessage());
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.d(TAG, "Problem closing the output stream of image file");
                        }
                    }
                }
                return imagePath;
            }

            @Override
            protected void onPostExecute(String imagePath) {
                // Runs on the main thread once the background write has finished.
                imageSavedListener.onImageSaved(imagePath);
            }
        };
        imageSaveAsyncTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The app list and its providers are rebuilt on every resume, not once. mShareDialogLayout
        // was set in onCreateView, which runs before this.
        mYShareAssist.setupApplicationList();
        mShareDialogLayout.createShareUI(mYShareAssist.createAppIntentProviderList(), this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Widget_Sharing_DialogLayout_NoTitle);
        return dialog;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Both show overloads log the show event before the dialog is shown.
        Analytics.logShowEvent();
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Analytics.logShowEvent();
        super.show(manager, tag);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancelling logs a cancel event. A dismiss() after an app is picked does not.
        Analytics.logCancelEvent();
        super.onCancel(dialog);
    }

    public interface IImageSavedListener {
        void onImageSaved(String uriString);
    }

    /**
     * This method sets share this app layout
     *
     * @param bool           Boolean value to enable sharing this app
     * @param sharingThisApp Drawable used as the title image in GridLayout
     */
    private void setShareThisApp(boolean bool, Drawable sharingThisApp) {
        // Read only in onCreateView for grid themes, so it has to be set before the view is
        // created.
        mShareThisApp = bool;
        mShareImageTitle = sharingThisApp;
    }

    /**
     * This method used to add custom hardcoded properties for each app.
     *
     * @param appPackageName Name of the App ex : com.twitter.android
     * @param shareItemBean  shareItemBean Instance specific to that app.
     */
    public void addCustomShareItem(String appPackageName, ShareItemBean shareItemBean) {
        // Null package names or beans are ignored. A second bean for the same package replaces the
        // first.
        if (appPackageName == null || shareItemBean == null) {
            return;
        }

        mCustomShareItemsMap.put(appPackageName, shareItemBean);
    }
}

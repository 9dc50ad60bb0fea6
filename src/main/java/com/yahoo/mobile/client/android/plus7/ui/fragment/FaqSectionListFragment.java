/*
 * Lists the FAQ sections and opens the chosen one. Each selection goes to faqItemClicked, which
 * builds the matching detail fragment and passes it to displayNewFragment. The detail is a
 * FaqFragment, a web page carrying the app version, or a TextFragment given a text key and a page
 * id. On tablets the detail goes into a child container beside the list and a first section is
 * opened automatically; on phones it is pushed onto MainActivity's back stack.
 * mCurrentSelectedIndex holds the highlighted row across view recreation.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.adapter.FaqSectionListAdapter;
import com.yahoo.mobile.client.android.plus7.pojo.FaqSection;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;

public class FaqSectionListFragment extends BaseListFragment implements FaqSectionListAdapter.FaqSectionOnClickListener {

    /**
     * Used both as the tag of the child detail fragment and as the name of its back-stack entry.
     */
    private final String CHILD_FRAGMENT_TAG = "CHILD_FRAGMENT_TAG";
    private View mView = null;
    private ListView mListView = null;
    private FaqSectionListAdapter mAdapter = null;

    /**
     * -1 means nothing is selected yet; it is set on each accepted click and pushed into the
     * adapter on resume.
     */
    private int mCurrentSelectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_faq_section, null, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mListView = (ListView) mView
                .findViewById(R.id.lv_faq_section_list);
        if (mListView != null) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The adapter exists only if the list is found, and onResume uses it without a check,
            // so the layout must contain the list.
            mAdapter = new FaqSectionListAdapter(getSherlockActivity(),
                    R.layout.list_item_std, this);
            mListView.setAdapter(mAdapter);
        }
        if (UserInterfaceUtil.isTablet(getSherlockActivity()
                .getApplicationContext())) {
            // On tablets, show the details of the selected section by
            // simulating a click
            int indexToUse = mCurrentSelectedIndex > 0 ? mCurrentSelectedIndex
                    : 0;
            // With no selection (-1) this opens row 0 and records it as selected; with a row
            // already recorded, the tablet same-position check in faqItemClicked skips the click.
            if (indexToUse < FaqSection.categories.length) {
                faqItemClicked(indexToUse, FaqSection.categories[indexToUse]);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the highlight, which the adapter might otherwise lose when the fragment comes
        // back.
        mAdapter.setSelectedListPosition(mCurrentSelectedIndex);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void faqItemClicked(int position, FaqSection.FAQCategory faq) {
      String spaceId = null;
        // On a tablet, picking the section already shown does nothing, which avoids stacking a
        // duplicate detail; phones always open it.
        if(!(position == mCurrentSelectedIndex && UserInterfaceUtil
                .isTablet(getSherlockActivity().getApplicationContext()))){
            mCurrentSelectedIndex = position;
            mAdapter.setSelectedListPosition(position);
            mAdapter.notifyDataSetChanged();
    
            Bundle textFragmentbundle = null;
            // FAQ and FEEDBACK are displayed at once; the other three cases only fill
            // textFragmentbundle and spaceId for display after the switch.
            switch (faq) {
            case FAQ:
                FaqFragment fragment = new FaqFragment();
                displayNewFragment(fragment);
                break;
    
            case PRIVACY_POLICY:
                textFragmentbundle = new Bundle();
                textFragmentbundle.putString("TextData", "PrivacyPolicy");
                spaceId = "985251106";
                break;
    
            case TERMS_CONDITIONS:
                textFragmentbundle = new Bundle();
                textFragmentbundle.putString("TextData", "TandC");
                spaceId = "985251107";
                break;
    
            case FEEDBACK:
                PackageManager manager = getActivity().getPackageManager();
                // Stays "unknown" if the package lookup fails.
                String version = "unknown";
                try {
                    PackageInfo info = manager.getPackageInfo(getActivity()
                            .getApplicationContext().getPackageName(), 0);
                    version = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // The version is appended as a query parameter, for example "?version=" followed
                // by the versionName.
                StringBuffer sb_url = new StringBuffer("http://au.tv.yahoo.com/plus7/mobile/help/");
                sb_url.append("?version="+version);
                Bundle b = new Bundle();
                b.putString("DATA_WEBVIEW_URL", sb_url.toString());
                WebviewFragment fragment_webView = new WebviewFragment();
                fragment_webView.setArguments(b);
                // The page id is set straight on the fragment field rather than passed in the
                // arguments.
                fragment_webView.spaceId = "985251108";
                displayNewFragment(fragment_webView);
                break;
    
            case OPEN_SOURCE:
                textFragmentbundle = new Bundle();
                textFragmentbundle.putString("TextData", "OpenSourceLicenses");
                spaceId = "985251109";
                break;
            }
    
            // Only PRIVACY_POLICY, TERMS_CONDITIONS and OPEN_SOURCE reach here with a bundle.
            if(textFragmentbundle != null){
                TextFragment fragment_text = new TextFragment();
                fragment_text.setArguments(textFragmentbundle);
                fragment_text.spaceId = spaceId;
                displayNewFragment(fragment_text);
            }
        }
    }

    public void displayNewFragment(Fragment fragment) {
        Activity activity = getSherlockActivity();

        // Tablets replace the detail inside this fragment's own container and add a back-stack
        // entry; on phones MainActivity shows it, and any other host shows nothing.
        if (UserInterfaceUtil.isTablet(activity.getApplicationContext())) {
            FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction();
            transaction.addToBackStack(CHILD_FRAGMENT_TAG);
            transaction.replace(R.id.fragment_faq_details, fragment,
                    CHILD_FRAGMENT_TAG);
            transaction.commit();
        } else {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).displayAndAddFragmentToBackStack(fragment);
            }
        }
    }
}

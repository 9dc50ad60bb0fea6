/*
 * Shows the FAQ article, fetched from the webservice and cached in shared preferences. onResume
 * asks ContentCaching whether a refresh is due. If one is due, or nothing is stored, it starts an
 * OAuthWebFetcher; otherwise it renders the stored body. A successful response is parsed as JSON,
 * its body is rendered, and the headline, body and a timestamp are saved. HTMLToTextViewAsyncTask
 * does the HTML conversion and toggles the same progress bar as the fetch; failed or empty
 * responses retry up to four calls, then fall back to the stored content.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevik.android.networking.commons.Constants;
import com.quamevik.android.networking.http.OAuthWebFetcher;
import com.quamevik.android.networking.http.OAuthWebFetcherListener;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.commons.DebugUtil;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.util.ContentCaching;
import com.yahoo.mobile.client.android.plus7.webservice.Plus7WebserviceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class extending BaseFragment, containing the frequently asked questions
 * related to Plus7 App
 */
public class FaqFragment extends BaseFragment implements
        OAuthWebFetcherListener {

    /**
     * The latest fetcher; callbacks from any other instance are ignored, which is how both retries
     * and onDestroy drop stale results.
     */
    private OAuthWebFetcher mWebFetcher = null;
    /**
     * Calls made so far; a new call is allowed only while this is 0 to 3.
     */
    private int mWebserviceAttempts = 0;
    /**
     * The current HTML conversion, kept so it can be cancelled.
     */
    private HTMLToTextViewAsyncTask mArticleBodyParserTask = null;
    private View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_faq, null, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A task left from an earlier view would write into that view's TextView, so it is
        // cancelled.
        if (mArticleBodyParserTask != null) {
            mArticleBodyParserTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Need to check if enough time has passed since the last update
        boolean doWorkRequired = ContentCaching
                .hasToGetFAQContent(getSherlockActivity()
                        .getApplicationContext());
        // With the cache still valid, stored content is shown; if either key is missing, the
        // server is asked anyway.
        if (!doWorkRequired) {
            // Just display and update UI
            if (!showStoredContent()) {
                // Get data from server (Cache is empty)
                tryFetchingDataFromServer();
            }
        } else {
            // Start the updation.
            tryFetchingDataFromServer();
        }
        trackView("985251105");
    }

    @Override
    public void onDestroy() {
        // Cancelled so onPostExecute leaves the views alone after destruction.
        if (mArticleBodyParserTask != null) {
            mArticleBodyParserTask.cancel(true);
        }
        // Results from a fetch still running are ignored from here on.
        mWebFetcher = null;
        super.onDestroy();
    }

    public void showProgressBar(boolean show) {
        ProgressBar pb = (ProgressBar) mView.findViewById(R.id.pb_faq);
        ScrollView sv = (ScrollView) mView.findViewById(R.id.sv_faq);
        // Both views must exist; otherwise visibility is left unchanged.
        if (pb != null && sv != null) {
            if (show) {
                pb.setVisibility(View.VISIBLE);
                sv.setVisibility(View.INVISIBLE);
            } else {
                pb.setVisibility(View.INVISIBLE);
                sv.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void tryFetchingDataFromServer() {
        /*
         * Keep retrying until the number of attempts are exceeded. Then just
         * display stale data to the user.
         */
        if (mWebserviceAttempts <= 3) {
            // Counted before the request, so an attempt is used even when the helper returns no
            // fetcher.
            mWebserviceAttempts++;

            showProgressBar(true);
            // Each attempt gets a new fetcher that replaces the old one, so late callbacks from
            // earlier attempts fail the identity check.
            mWebFetcher = Plus7WebserviceHelper
                    .oAuthWebFetcherGetFAQContent(getSherlockActivity(), this);
            if (mWebFetcher != null) {
                mWebFetcher.startFetchingAsynchronously();
            }
        } else {
            Toast.makeText(getSherlockActivity().getApplicationContext(),
                    R.string.fail_to_update_data_message, Toast.LENGTH_LONG)
                    .show();
            // Stored content is rendered if both keys exist, and then the progress bar is hidden.
            showStoredContent();
            showProgressBar(false); // show whatever in db, if anything
        }
    }

    /**
     * Shows the stored headline and body when both are stored; returns whether it did.
     */
    private boolean showStoredContent() {
        // Both keys are required; a stored body without a headline is not shown.
        if (Plus7SharedPreferences.hasString(getSherlockActivity()
                .getApplicationContext(), "FAQ_BODY")
                && Plus7SharedPreferences.hasString(getSherlockActivity()
                        .getApplicationContext(), "FAQ_HEADLINE")) {
            updateContent(
                    Plus7SharedPreferences.getString(getSherlockActivity()
                            .getApplicationContext(),
                            "FAQ_HEADLINE"),
                    Plus7SharedPreferences.getString(getSherlockActivity()
                            .getApplicationContext(), "FAQ_BODY"));
            return true;
        }
        return false;
    }

    @Override
    public void onSuccess(OAuthWebFetcher currWebFetcher, StringBuffer response) {
        // Ignores callbacks from a replaced fetcher or from one that finished after onDestroy.
        if (currWebFetcher != mWebFetcher) {
            return;
        }
        if (response == null) {
            // Try to make the call again to the server.
            tryFetchingDataFromServer();
        } else {
            try {
                // Expects the path query.results.assets.asset with headline and body strings; a
                // missing key or wrong type throws JSONException, which leads to a retry.
                String responseStr = response.toString();
                if (responseStr != null && responseStr.length() > 0) {
                    // Successfully received data from the webservice
                    JSONObject assetJO = new JSONObject(responseStr)
                            .getJSONObject("query").getJSONObject("results")
                            .getJSONObject("assets").getJSONObject("asset");
                    String headline = assetJO
                            .getString("headline");
                    String articleBody = assetJO
                            .getString("body");

                    updateContent(headline, articleBody);

                    // Since the data is good, just save it in shared preferences
                    if (getSherlockActivity() != null) {
                        // Saved only while attached; these are the keys that showStoredContent
                        // reads back, with FAQ_LAST_UPDATED stored alongside them.
                        Plus7SharedPreferences.set(getSherlockActivity()
                                .getApplicationContext(),
                                "FAQ_LAST_UPDATED",
                                Long.valueOf(System.currentTimeMillis()));
                        Plus7SharedPreferences.set(getSherlockActivity()
                                .getApplicationContext(),
                                "FAQ_HEADLINE", headline);
                        Plus7SharedPreferences.set(getSherlockActivity()
                                .getApplicationContext(),
                                "FAQ_BODY", articleBody);
                    }
                } else {
                    tryFetchingDataFromServer();
                }
            } catch (JSONException e) {
                DebugUtil.printLogException(getClass().getName(), e);
                tryFetchingDataFromServer();
            }
        }
    }

    private void updateContent(String headline, String articleBody) {
        // A null body renders nothing and leaves the progress bar as it is; only the body reaches
        // the screen.
        if (articleBody != null) {
            // convert html to spanned formatted string
            TextView copyTextView = (TextView) mView
                    .findViewById(R.id.tv_faq_body);
            // Each call starts a new task and replaces the stored reference.
            mArticleBodyParserTask = new HTMLToTextViewAsyncTask(copyTextView,
                    articleBody);
            mArticleBodyParserTask.execute();
        }
    }

    @Override
    public void onCancel(OAuthWebFetcher currWebFetcher) {
        // Nothing to do on cancellation.
    }

    @Override
    public void onError(OAuthWebFetcher currWebFetcher,
            Constants.StatusType connectionStatusType, String errorMessage,
            byte[] responseData) {
        // Uses the same stale-fetcher check as onSuccess before retrying.
        if (currWebFetcher != mWebFetcher) {
            return;
        }
        tryFetchingDataFromServer();
    }

    /**
     * Converts the HTML body off the main thread, with the progress bar shown from start to
     * finish.
     */
    private class HTMLToTextViewAsyncTask extends
            AsyncTask<Void, Void, Spanned> {
        private final TextView mTextView;
        private final String mUnformattedString;

        public HTMLToTextViewAsyncTask(TextView textview,
                String unformattedString) {
            mTextView = textview;
            mUnformattedString = unformattedString;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the calling thread before doInBackground, so the bar appears at
            // once.
            if (!isCancelled()) {
                showProgressBar(true);
            }
        }

        @Override
        protected Spanned doInBackground(Void... params) {
            // Html.fromHtml parsing is the slow step that is moved off the UI thread.
            Spanned articleBodySpanned = Html.fromHtml(mUnformattedString);
            return articleBodySpanned;
        }

        @Override
        protected void onPostExecute(Spanned response) {
            // A cancelled task leaves the TextView and the progress bar untouched.
            if (!isCancelled()) {
                mTextView.setText(response);
                showProgressBar(false);
            }
        }
    }
}

/*
 * Shows the episodes of one browse-all category in a list that is fetched from the API.
 * newInstance stores the category in the arguments, and onCreate reads it back and builds the
 * adapter. onCreateView binds the views to that adapter. Each onStart then calls loadData, which
 * runs the request on an IO thread and handles the result on the main thread. Success fills the
 * adapter and reveals the list. Failure shows the tap-to-refresh view and turns the whole root
 * view into a retry button.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.yahoo.mobile.client.android.plus7.R
import com.yahoo.mobile.client.android.plus7.adapter.EpisodeAdapter
import com.yahoo.mobile.client.android.plus7.api.EpisodeListResponse
import com.yahoo.mobile.client.android.plus7.database.DataModel
import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.model.BrowseAllCategory
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView
import com.yahoo.mobile.client.android.plus7.ui.view.GridSpaceDecoration
import com.yahoo.mobile.client.android.plus7.ui.view.VerticalSpaceDecoration
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class BrowseAllCategoryEpisodeListFragment : EpisodeListFragment() {

    @Inject
    lateinit var dataModel: DataModel

    var category: BrowseAllCategory? = null
    lateinit var adapter: EpisodeAdapter
    lateinit var progressBar: ProgressBar
    lateinit var recycler: RecyclerView
    var tapToRefresh: LinearLayout? = null
    lateinit var emptyView: View
    lateinit var title: TextView

    /**
     * Sneak peeks get the play-video listener and every other category gets the fragment listener,
     * both with false. A new listener object is built on each read.
     */
    val episodeClickListener: EpisodeView.EpisodeClickListener
        get() = if (category == BrowseAllCategory.SNEAK_PEEKS) {
            this.PlayVideoEpisodeClickListener(this, false)
        } else this.FragmentEpisodeClickListener(this, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        component.inject(this)

        // The cast throws if the arguments lack ARG_CATEGORY, so instances should come from
        // newInstance.
        category = arguments!!.getSerializable(ARG_CATEGORY) as BrowseAllCategory
        // The adapter is made once per fragment here, not in onCreateView, so a recreated view
        // reattaches the same adapter and its episodes.
        adapter = EpisodeAdapter(context!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_episodes_list, container, false)
        progressBar = view.findViewById(android.R.id.progress)
        recycler = view.findViewById(R.id.episode_recycler)
        tapToRefresh = view.findViewById(R.id.tap_to_refresh)
        emptyView = view.findViewById(android.R.id.empty)
        title = view.findViewById(R.id.list_title)

        title.setText(category?.title)

        recycler.adapter = adapter
        recycler.setHasFixedSize(true)
        // Tablets get grid spacing and phones get vertical spacing between items.
        if (UserInterfaceUtil.isTablet(context)) {
            recycler.addItemDecoration(GridSpaceDecoration(context!!))
        } else {
            recycler.addItemDecoration(VerticalSpaceDecoration(context!!))
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        // Fetching in onStart refreshes the list every time the fragment becomes visible again,
        // not only on first creation.
        loadData()
    }

    fun loadData() {
        // The local copy lets the mutable property be smart-cast after the null checks. Without a
        // category or key, nothing is requested and the progress state stays as laid out.
        val category = category
        if (category == null || category.key == null) {
            return
        }

        val listResponseObservable = apiService!!.plus7(endpointPath, category.key!!, "")

        listResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<EpisodeListResponse> { response ->
                    if (!isAdded) {
                        return@Consumer
                    }

                    // Only the first result's episodes are shown. A null episode list leaves the
                    // view unchanged.
                    val episodesInResponse = response.plus7!!.result!![0].episodes
                    if (episodesInResponse != null) {
                        setEpisodes(episodesInResponse)
                    }
                }, Consumer { throwable ->
                    if (isAdded && tapToRefresh != null) {
                        // The error view replaces both the list and the spinner.
                        showView(tapToRefresh, true)
                        showView(recycler, false)
                        showView(progressBar, false)
                        // Tapping anywhere on the error view retries the request
                        val parentView = view
                        parentView?.isClickable = true
                        // Each retry starts a fresh subscription and swaps the error view back to
                        // the spinner until the new response arrives.
                        parentView?.setOnClickListener {
                            loadData()
                            showView(tapToRefresh, false)
                            showView(recycler, false)
                            showView(progressBar, true)
                        }
                    }
                }, Action { })
    }

    private fun setEpisodes(episodes: List<Episode>) {
        // The listener is assigned before setData so that rows bound by the new data already have
        // it.
        adapter.episodeClickListener = episodeClickListener
        adapter.setData(episodes)
        showList(true)
    }

    private fun showList(shouldShow: Boolean) {
        // The spinner is always in the opposite state to the title and list.
        showView(progressBar, !shouldShow)
        animateShowView(title, shouldShow)
        animateShowView(recycler, shouldShow)
    }

    companion object {

        val ARG_CATEGORY = "ARG_CATEGORY"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @return A new instance of fragment EpisodeListFragment.
         */
        @JvmStatic
        fun newInstance(category: BrowseAllCategory): EpisodeListFragment {
            val frag = BrowseAllCategoryEpisodeListFragment()

            val args = Bundle()
            args.putSerializable(ARG_CATEGORY, category)
            frag.arguments = args

            return frag
        }
    }
}

/*
 * Turns feed contents into a grid of article, episode, show and promotion rows, and may insert one
 * promotion row at a position stored in shared preferences. getItemViewType combines each row's
 * first content with a hero flag into an ordinal of the private ViewType enum. onCreateViewHolder
 * maps that ordinal to a layout, and onBindViewHolder casts the row view to the matching view
 * class, binds the content and sets grid spans. The data list starts empty, so nothing is shown
 * until setData runs.
 */
package com.yahoo.mobile.client.android.plus7.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.yahoo.mobile.client.android.plus7.R
import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.database.Show
import com.yahoo.mobile.client.android.plus7.model.Article
import com.yahoo.mobile.client.android.plus7.model.HomeScreenFeedContent
import com.yahoo.mobile.client.android.plus7.model.HomeScreenItem
import com.yahoo.mobile.client.android.plus7.model.Promotion
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences
import com.yahoo.mobile.client.android.plus7.ui.view.ArticleView
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView
import com.yahoo.mobile.client.android.plus7.ui.view.PromotionView
import com.yahoo.mobile.client.android.plus7.ui.view.ShowView
import com.yahoo.mobile.client.android.plus7.ui.view.twoway.SpannableGridLayoutManager
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil
import com.yahoo.mobile.client.android.plus7.viewholder.Plus7ViewHolder

class HomeScreenAdapter(val context: Context) : Plus7RecyclerViewBaseAdapter(context) {
    val data : ArrayList<HomeScreenItem> = ArrayList()
    /**
     * Read once from the application context when the adapter is built; getItemViewType checks it
     * to decide whether hero layouts are used at all.
     */
    val isLandscape = UserInterfaceUtil.isTablet(context.applicationContext)

    /**
     * The ordinals of these entries are what getItemViewType returns and what onCreateViewHolder
     * and onBindViewHolder compare against, so all three methods depend on this order.
     */
    private enum class ViewType {
        UNKNOWN, ARTICLE, ARTICLE_HERO, SHOW, SHOW_HERO, EPISODE, EPISODE_HERO, PROMOTION, PROMOTION_HERO;

        companion object {
            val values = values()
            val length = values.size

            /**
             * Picks the entry from the content's item type and the hero flag, e.g. EPISODE with
             * isHero true gives EPISODE_HERO; any other item type becomes UNKNOWN.
             */
            fun fromContent(content: HomeScreenFeedContent, isHero: Boolean) : ViewType {
                when (content.homeScreenItemType) {
                    HomeScreenFeedContent.ItemType.ARTICLE -> return if (isHero) ARTICLE_HERO else ARTICLE
                    HomeScreenFeedContent.ItemType.EPISODE -> return if (isHero) EPISODE_HERO else EPISODE
                    HomeScreenFeedContent.ItemType.SHOW -> return if (isHero) SHOW_HERO else SHOW
                    HomeScreenFeedContent.ItemType.PROMOTION -> return if (isHero) PROMOTION_HERO else PROMOTION
                    else -> return UNKNOWN;
                }
            }
        }
    }

    /**
     * Wraps each feed content in its own HomeScreenItem, may then insert one promotion row, and
     * refreshes the whole list.
     */
    fun setData(data : List<HomeScreenFeedContent>) {
        this.data.clear();
        for (item in data) {
            this.data.add(HomeScreenItem(item))
        }

        // A missing position stays -1 and a missing URL stays of length zero, and either one skips
        // the insertion below.
        var promotionPos : Int = -1
        if (Plus7SharedPreferences.hasInt(context, "PROMOTION_POSITION")) {
            promotionPos = Plus7SharedPreferences.getInt(context, "PROMOTION_POSITION")
        }

        var promotionUrl : String = ""
        if (Plus7SharedPreferences.hasString(context, "PROMOTION_IMAGE_URL")) {
            promotionUrl = Plus7SharedPreferences.getString(context, "PROMOTION_IMAGE_URL")
        }

        if (promotionPos >= 0 && promotionUrl.length > 0) {
            val promo = Promotion()
            // Clamps the stored position to the end of the list: with 4 items, a stored 10 gives 4
            // and appends, while a stored 2 inserts before the third item and moves each later
            // item down by one.
            var pos = if (promotionPos < this.data.size) promotionPos else this.data.size
            this.data.add(pos, HomeScreenItem(promo))
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        // Maps the ordinal back to a layout. UNKNOWN, or any other value, gets the platform's
        // simple_list_item_1 layout, which onBindViewHolder then leaves unbound because none of
        // its branches matches.
        val layoutResourceId = when (viewType) {
            ViewType.EPISODE.ordinal -> R.layout.list_item_homescreen_episode
            ViewType.EPISODE_HERO.ordinal -> R.layout.list_item_homescreen_episode_large

            ViewType.ARTICLE.ordinal -> R.layout.list_item_homescreen_article
            ViewType.ARTICLE_HERO.ordinal -> R.layout.list_item_homescreen_article_large

            ViewType.SHOW.ordinal -> R.layout.list_item_homescreen_show
            ViewType.SHOW_HERO.ordinal -> R.layout.list_item_homescreen_show_large

            ViewType.PROMOTION.ordinal -> R.layout.list_item_homescreen_promotion
            ViewType.PROMOTION_HERO.ordinal -> R.layout.list_item_homescreen_promotion_large

            else -> android.R.layout.simple_list_item_1
        }

        var view = LayoutInflater.from(viewGroup?.context).inflate(layoutResourceId, viewGroup, false)

        return Plus7ViewHolder(view);
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Recomputes the view type from the position, so each branch casts the row view to the
        // class whose layout onCreateViewHolder chose; a layout with a different root class makes
        // the cast throw.
        val itemViewType = getItemViewType(position)

        if (itemViewType == ViewType.EPISODE.ordinal) {
            val convertView = holder?.itemView as EpisodeView
            val episode = data[position].getContent(0) as Episode;
            convertView.bind(episode, episodeClickListener, false)
            // Spans are set only when the list is laid out by SpannableGridLayoutManager; other
            // layout managers keep their own params. Normal rows take 9 rows by 16 columns.
            if (convertView.layoutParams is SpannableGridLayoutManager.LayoutParams) {
                val lp = convertView.layoutParams as SpannableGridLayoutManager.LayoutParams
                lp.rowSpan = 9;
                lp.colSpan = 16;
            }
        }
        else if (itemViewType == ViewType.EPISODE_HERO.ordinal) {
            val convertView = holder?.itemView as EpisodeView
            val episode = data[position].getContent(0) as Episode;
            convertView.bind(episode, episodeClickListener, false)
            if (convertView.layoutParams is SpannableGridLayoutManager.LayoutParams) {
                val lp = convertView.layoutParams as SpannableGridLayoutManager.LayoutParams
                // Hero rows double both spans to 18 by 32, so they cover four times as many cells
                // as a normal row.
                lp.rowSpan = 18;
                lp.colSpan = 32;
            }
        }

        else if (itemViewType == ViewType.ARTICLE.ordinal) {
            val convertView = holder?.itemView as ArticleView
            val article = data[position].getContent(0) as Article;
            // A new DefaultClickHandler is created on every bind, whereas episodes and shows reuse
            // the episodeClickListener and showClickListener fields.
            convertView.bind(article, ArticleView.DefaultClickHandler(context))
            if (convertView.layoutParams is SpannableGridLayoutManager.LayoutParams) {
                val lp = convertView.layoutParams as SpannableGridLayoutManager.LayoutParams
                lp.rowSpan = 9;
                lp.colSpan = 16;
            }
        }
        else if (itemViewType == ViewType.ARTICLE_HERO.ordinal) {
            val convertView = holder?.itemView as ArticleView
            val article = data[position].getContent(0) as Article;
            convertView.bind(article, ArticleView.DefaultClickHandler(context))
            if (convertView.layoutParams is SpannableGridLayoutManager.LayoutParams) {
                val lp = convertView.layoutParams as SpannableGridLayoutManager.LayoutParams
                lp.rowSpan = 18;
                lp.colSpan = 32;
            }
        }

        else if (itemViewType == ViewType.SHOW.ordinal) {
            val convertView = holder?.itemView as ShowView
            val show = data[position].getContent(0) as Show;
            convertView.bind(show, showClickListener)
            if (convertView.layoutParams is SpannableGridLayoutManager.LayoutParams) {
                val lp = convertView.layoutParams as SpannableGridLayoutManager.LayoutParams
                lp.rowSpan = 9;
                lp.colSpan = 16;
            }
        }
        else if (itemViewType == ViewType.SHOW_HERO.ordinal) {
            val convertView = holder?.itemView as ShowView
            val show = data[position].getContent(0) as Show;
            convertView.bind(show, showClickListener)
            if (convertView.layoutParams is SpannableGridLayoutManager.LayoutParams) {
                val lp = convertView.layoutParams as SpannableGridLayoutManager.LayoutParams
                lp.rowSpan = 18;
                lp.colSpan = 32;
            }
        }

        else if (itemViewType == ViewType.PROMOTION.ordinal) {
            // Promotion rows only have their span set; no content from data is passed to the view.
            val convertView = holder?.itemView as PromotionView
            if (convertView.layoutParams is SpannableGridLayoutManager.LayoutParams) {
                val lp = convertView.layoutParams as SpannableGridLayoutManager.LayoutParams
                lp.rowSpan = 9;
                lp.colSpan = 16;
            }
        }
        else if (itemViewType == ViewType.PROMOTION_HERO.ordinal) {
            val convertView = holder?.itemView as PromotionView
            if (convertView.layoutParams is SpannableGridLayoutManager.LayoutParams) {
                val lp = convertView.layoutParams as SpannableGridLayoutManager.LayoutParams
                lp.rowSpan = 18;
                lp.colSpan = 32;
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // On tablets, positions 0 and 4 of every block of six are shown large
        val isHero = isLandscape && (position % 6 == 0 || position % 6 == 4)
        // Only the first content of each item decides the type. On a tablet, positions 0, 4, 6 and
        // 10 are hero (10 % 6 = 4), while 5 and 7 are normal; elsewhere isHero is false for every
        // position.
        return ViewType.fromContent(data[position].getContent(0), isHero).ordinal;
    }

    /**
     * The id is the position itself, so after a promotion is inserted, each row that follows it
     * carries a different id than before.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}

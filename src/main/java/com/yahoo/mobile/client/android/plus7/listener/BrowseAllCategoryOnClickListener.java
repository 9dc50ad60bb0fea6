/*
 * Callback for a browse-all category click, given the category id and its enum value.
 */
package com.yahoo.mobile.client.android.plus7.listener;

import com.yahoo.mobile.client.android.plus7.model.BrowseAllCategory;

public interface BrowseAllCategoryOnClickListener {
    void episodeCategoryClicked(int categoryId, BrowseAllCategory flagBase);
}

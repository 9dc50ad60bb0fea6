/*
 * Builds the sidebar footer view and the popup list that opens when it is tapped. createFooterView
 * inflates the layout, sets the logo from the menu's footer and sends clicks on the view and its
 * text to showFooterPopup. The popup lists terms and privacy, then any extra items from the menu's
 * footer. The item list and the dialog are built on the first show and reused after that. A chosen
 * item goes to the menu-item listener or to the footer listener.
 */
package com.yahoo.mobile.client.share.sidebar.footer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.share.sidebar.ASidebarMenu;
import com.yahoo.mobile.client.share.sidebar.FooterPopupMenuItem;
import com.yahoo.mobile.client.share.sidebar.OnFooterClickListener;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemClickListener;
import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarFooter;
import com.yahoo.mobile.client.share.sidebar.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FooterManager {

    private final Context context;
    private final ASidebarMenu menu;
    private final LayoutInflater inflater;
    private View footerView;
    private OnMenuItemClickListener menuItemListener;
    private OnFooterClickListener footerClickListener;
    private List<FooterPopupMenuItem> footerMenuItems;
    private Dialog footerdialog;

    public FooterManager(Context context, LayoutInflater inflater, ASidebarMenu menu) {
        this.context = context;
        this.menu = menu;
        this.inflater = inflater;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
        // A menu-item listener that also implements the footer interface becomes the footer
        // listener as well; a later setOnFooterClickListener call replaces it.
        if (menuItemListener instanceof OnFooterClickListener) {
            footerClickListener = (OnFooterClickListener)menuItemListener;
        }
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        footerClickListener = listener;
    }

    void showFooterPopup() {
        // The list is built only once, so footer items added to the menu after the first popup are
        // never shown.
        if (footerMenuItems == null) {
            //footer items have not been generated, try to do so
            footerMenuItems = getFooterItemsFromMenu();
        }
        String[] items = new String[footerMenuItems.size()];
        for (int i = 0; i< footerMenuItems.size(); i++) {
            items[i] = footerMenuItems.get(i).getTitle();
        }
        // The dialog keeps the titles from the first call and is reused; dismissDialog hides it
        // but does not clear it.
        if (footerdialog == null) {
            Context ctx = context;

            // Below API 14, build the list dialog with the base context of a theme wrapper
            if( android.os.Build.VERSION.SDK_INT < 14) {
                if( ctx instanceof ContextThemeWrapper) {
                    ctx = ContextThemeWrapper.class.cast(ctx).getBaseContext();
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // Nothing is dispatched while no menu-item listener is set, even for extra
                    // items that would go to the footer listener.
                    if (menuItemListener != null) {
                        FooterPopupMenuItem item = footerMenuItems.get(which);
                        Analytics analytics = Analytics.getInstance();
                        // Terms and privacy are matched by id. Any other item, such as an extra
                        // footer item, goes to the footer listener if one is set.
                        if (item.getId() == R.id.sidebar_terms) {
                            menuItemListener.onTermsClick();
                            analytics.logFooterTap(Analytics.Dest.TERMS);
                        } else if (item.getId() == R.id.sidebar_privacy) {
                            menuItemListener.onPrivacyClick();
                            analytics.logFooterTap(Analytics.Dest.PRIVACY);
                        } else if (footerClickListener != null) {
                            footerClickListener.onFooterItemClick(item);
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.dismiss();
                }
            });
            footerdialog = builder.create();
        }
        footerdialog.show();
    }

    public View createFooterView() {

        final String termsAndPrivacy = context.getString(R.string.sidebar_terms_and_privacy);
        // The view is inflated with no parent, so the caller attaches the returned view. Each call
        // replaces footerView, which updateFooterLogoImage reads.
        this.footerView = inflater.inflate(R.layout.sidebar_footer, null);

        // This call must come after footerView is assigned, because updateFooterLogoImage does
        // nothing while footerView is null.
        updateFooterLogoImage();

        View.OnClickListener footerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFooterPopup();
            }
        };
        // The view with the privacy id shows the combined terms-and-privacy text and opens the
        // same popup as the rest of the footer.
        TextView footerTextView = (TextView) footerView.findViewById(R.id.sidebar_privacy);
        if (footerTextView != null) {
            footerTextView.setText(termsAndPrivacy);
            footerTextView.setClickable(true);
            footerTextView.setOnClickListener(footerClickListener);
        }
        footerView.setClickable(true);
        footerView.setOnClickListener(footerClickListener);
        return footerView;
    }

    public void updateFooterLogoImage() {

        // Before createFooterView, or without a menu, this does nothing; call it again after the
        // footer's logo changes.
        if (menu != null && footerView != null) {
            SidebarFooter footer = menu.getFooter();
            ImageView logoView = (ImageView) footerView.findViewById(R.id.sidebar_logo);
            // A logo of -1 leaves the layout's own image in place.
            if (logoView != null && footer != null && footer.getLogo() != -1) {
                logoView.setImageResource(footer.getLogo());
            }
        }
    }

    public void dismissDialog() {

        if (footerdialog != null) {
            footerdialog.dismiss();
        }
    }

    private List<FooterPopupMenuItem> getFooterItemsFromMenu() {
        List<FooterPopupMenuItem> items =  new ArrayList<FooterPopupMenuItem>();

        // Terms and privacy are added first, so they sit at positions 0 and 1, and any extra items
        // follow in the footer's order.
        SidebarFooter footer = menu.getFooter();
        FooterPopupMenuItem terms = new FooterPopupMenuItem();
        terms.setId(R.id.sidebar_terms);
        terms.setTitle(context.getString(R.string.sidebar_terms));
        items.add(terms);

        FooterPopupMenuItem privacy = new FooterPopupMenuItem();
        privacy.setId(R.id.sidebar_privacy);
        privacy.setTitle(context.getString(R.string.sidebar_privacy));
        items.add(privacy);

        // Without a footer, only the two fixed items are listed.
        if (footer != null){
            items.addAll(footer.getAdditionalItems());
        }
        return items;
    }
}

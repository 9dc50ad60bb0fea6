/*
 * Static helpers that drive a ListView's checked item from a position code, treating a null list
 * as having no selection. Positions -1, -2 and -3 are sentinels, and any other value is passed to
 * setItemChecked.
 */
package com.yahoo.mobile.client.share.sidebar.util;

import android.util.SparseBooleanArray;
import android.widget.ListView;

public class ListViewSelectionHelper {
    public static final int NATURAL_SELECTION = -2;
    public static final int NO_SELECTION = -1;
    public static final int UNCHANGED_SELECTION = -3;
    
    public static void selectItem(ListView list, int position) {
        // Only NO_SELECTION clears the check. NATURAL_SELECTION and UNCHANGED_SELECTION leave the
        // list untouched, and a position that is already checked is not set again.
        if(list == null || position == NATURAL_SELECTION || position == UNCHANGED_SELECTION) {
            return;
        }
        
        if(position == NO_SELECTION) {
            deselectItem(list);
            
        } else {
            int alreadyChecked = list.getCheckedItemPosition();
            if(alreadyChecked != position ) {
                list.setItemChecked(position, true);
            } 
        }
    }
    
    public static boolean hasSelectedItem(ListView list) {
        // getCheckedItemPosition yields INVALID_POSITION when nothing is checked or the list is
        // not in single-choice mode.
        return list != null && list.getCheckedItemPosition() != ListView.INVALID_POSITION;
    }
    
    public static void deselectItem(ListView list) {
        if(list != null) {
            int selectedPosition = list.getCheckedItemPosition();
            if(selectedPosition != ListView.INVALID_POSITION) {
                list.setItemChecked(selectedPosition, false);
            }
        }
    }
    
    public static void deselectAllItems(ListView list) {
        if(list != null) {
            // Clears the positions marked true in the multiple-choice check states, then the
            // single checked position, so a list in either choice mode ends with nothing checked.
            SparseBooleanArray checkedItemPositions = list.getCheckedItemPositions();
            for(int i=0;checkedItemPositions != null && i<checkedItemPositions.size(); i++) {
                if(checkedItemPositions.valueAt(i)) {
                    list.setItemChecked(checkedItemPositions.keyAt(i), false);
                }
            }
            
            deselectItem(list);
        }
    }
    
    public static int getSelectedItemPosition(ListView list) {
        return list == null ? ListView.INVALID_POSITION : list.getCheckedItemPosition();
    }
}

package com.quamevik.android.userinterface.common;

import android.util.Log;

import com.quamevik.android.userinterface.LibraryConstants;

/**
 * Length checks that pair a data array with a parallel tag array.
 */
public class Validater {
    
    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Static validate method for an array of Objects.
     * 
     * @param dataArray This data array should alerady be populated and used a the 
     * bench mark value for comparison against the data of the @tagArray.
     * @param tagArray This is the data array that should ideally for the most 
     * simple case has waht seems to be the upper limit = maximum number
     * of elemeents.
     * @return This will either be the original provided tagArray or a null.
     * When you recieve it you will need to do a null comparison to validate 
     * that the tagArray meets the requirement to exceed the minimum length of the 
     * dataArray that it is validated against.
     */
    public static Object[] validate(Object[] dataArray, Object[] tagArray) {
    	// The result is null only when both arrays are non-null and tagArray is shorter than
    	// dataArray. For example, data length 3 with tag length 2 gives null, and tag length 4
    	// returns tagArray. A null on either side returns tagArray unchanged.
    	boolean outArrayHasData = (tagArray != null)? true: false;
    	boolean inArrayHasData = (dataArray != null)? true: false;
    	
    	// & binds tighter than &&, so the lengths are read only after both null checks pass.
    	if (inArrayHasData & outArrayHasData && tagArray.length < dataArray.length) {
    		Log.w(LibraryConstants.Tag_Library, "The provided data does not match the length and " +
    				"therefore the return has been set to null which might impact further " +
    				"funcionality." +
    				"Please ensure the length of the provided data is the same.");
			// The assignment only changes the local parameter; the caller receives null.
			return tagArray = null;
    	}
		return tagArray;
    }
    
    /**
     * Same rule as above, for an int data array.
     */
    public static Object[] validate(int[] dataArray, Object[] tagArray) {
    	boolean outArrayHasData = (tagArray != null)? true: false;
    	boolean inArrayHasData = (dataArray != null)? true: false;
    	
    	if (inArrayHasData & outArrayHasData && tagArray.length < dataArray.length) {
    		Log.w(LibraryConstants.Tag_Library, "The provided data does not match the length and " +
    				"therefore the return has been set to null which might impact further " +
    				"funcionality." +
    				"Please ensure the length of the provided data is the same.");
			return tagArray = null;
    	}
		return tagArray;
    }
    
    /**
     * Same rule as above, returning an int tag array.
     */
    public static int[] validate(Object[] dataArray, int[] tagArray) {
    	boolean outArrayHasData = (tagArray != null)? true: false;
    	boolean inArrayHasData = (dataArray != null)? true: false;
    	
    	if (inArrayHasData & outArrayHasData && tagArray.length < dataArray.length) {
    		Log.w(LibraryConstants.Tag_Library, "The provided data does not match the length and " +
    				"therefore the return has been set to null which might impact further " +
    				"funcionality." +
    				"Please ensure the length of the provided data is the same.");
			return tagArray = null;
    	}
		return tagArray;
    }

}

package com.yahoo.yadsdk;

import com.yahoo.yadsdk.view.YAdView;

/**
 * Callbacks a YAdView uses to report state changes, dismissal, refresh results and landing page
 * activity.
 */
public interface YAdViewListener
{
	public default void onStateChanged(YAdView yAdView, Constants.MRAID_STATE oldState, Constants.MRAID_STATE newState) {}
	public void onViewReadyToSurface(YAdView yAdView);
	public void onViewDismissed(YAdView yAdView, ReturnCode returnCode);
	public void onAdRefreshSuccessful(YAdView yAdView);
	public void onAdRefreshFailed(YAdView yAdView, YAdError yError);
	public void onAdNotAvailable(YAdView yAdView, YAdError yError);
	public void onAdRendered(YAdView yAdView);
	public default void onLandingPageLaunched(YAdView yAdView) {}
	public default void onLandingPageDismissed(YAdView yAdView) {}

	/**
	 * Each constant carries a fixed integer code from 1 to 5. The deprecated swipe value keeps
	 * code 2, so the later codes do not shift.
	 */
	public enum ReturnCode
	{
		///dismiss view by auto disappear
		VIEW_DISMISS_BY_AUTO_DISAPPEAR(1),

		///dismiss view by swipe gesture
		@Deprecated VIEW_DISMISS_BY_SWIPE_GESTURE(2),

		///dismiss view by explicit call
		VIEW_DISMISS_BY_EXPLICIT_CALL(3),

		///dismiss view by user close
		VIEW_DISMISS_BY_USER_CLOSE(4),

		///dismiss view by landing page
		VIEW_DISMISS_BY_LANDING_PAGE(5);

		/**
		 * Constructor
		 * @param code - integer code for the type
		 */
		ReturnCode(int code)
		{
			this.value = code;
		}

		/**
		 * returns the code integer for the type
		 * @return the code integer
		 */
		public int getValue()
		{
			// Returns the code given in the constant's declaration, not ordinal(), so reordering
			// the constants does not change it.
			return value;
		}

		private int value;
	}
}

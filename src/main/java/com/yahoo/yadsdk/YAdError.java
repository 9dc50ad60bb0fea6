package com.yahoo.yadsdk;

/**
 * The reason an ad could not be shown, as handed to {@link YAdViewListener} and
 * {@link YSplashAdViewListener}: a code of {@link Constants.ErrorCodes} and its text.
 */
public class YAdError
{
	private final int errorCode;
	private final String errorDescription;

	public YAdError(int errorCode, String errorDescription)
	{
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorDescription()
	{
		return errorDescription;
	}

	@Override
	public String toString()
	{
		return "YAdError " + errorCode + ": " + errorDescription;
	}
}

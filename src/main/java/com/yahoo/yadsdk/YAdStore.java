package com.yahoo.yadsdk;

import android.content.Context;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;

/**
 * This Class is the Store for the SDK. Holds the Data used for the SDK and handles housekeeping tasks as well (like, expiring the ad etc).
 */
public class YAdStore
{
	/**
	 * Created lazily by getInstance. Most methods lock on this instance, so entry reads and
	 * updates made through them are serialized by one monitor.
	 */
	private static YAdStore inst = null;

	//Key-Value of Request Parameters and their associated Store Entry
	private Map<AdPrimaryKey, YAdStoreEntry> entriesByKey = null;

	//Singleton Reference for YAds Service
	public YAdService mYAdService = null;

	//Singleton Reference for the Configuration Manager
	public YConfigurationManager mConfigurationManager = null;

	/**
	 * Protected Constructor to prevent instantiation of this Class.
	 */
	protected YAdStore()
	{

	}

	/**
	 * Locks on the class so that only one store is ever built, even when several threads call this
	 * at once. The entry map and configuration manager are set before the first caller gets the
	 * instance.
	 */
	public static YAdStore getInstance()
	{
		synchronized(YAdStore.class)
		{
			if(inst == null)
			{
				YAdLog.i("yadsdk_log", "YAdStore: No instance of AD store has been created...Let's create one...", Constants.LogSensitivity.YAHOO_SENSITIVE);

				inst = new YAdStore();
				inst.entriesByKey = new HashMap<>();

				//Initialize the Configuration Manager
				inst.initConfigurationManager();

				YAdLog.i("yadsdk_log", "YAdStore: An empty store instance has been created...", Constants.LogSensitivity.YAHOO_SENSITIVE);

			}
		}
		return inst;
	}

	/**
	 * Initialize the Configuration Manager interface
	 */
	private void initConfigurationManager()
	{
		if(mConfigurationManager == null)
			mConfigurationManager = YConfigurationManager.getInstance();
	}

	/**
	 * Creates an entry in the AD Store based on the passed parameters if it doesn't already exist. Returns this entry if it is already present.
	 * @param parameters - Ad Request Params associated with the entry/
	 * @return - The AD Store Entry associated with the Parameters passed.
	 */
	public YAdStoreEntry createOrGetAdStoreEntry(HashMap<String,String> parameters)
	{
		YAdStoreEntry se = null;

		synchronized(this)
		{
			// The lookup and the insert happen under one lock, so two callers with equal
			// parameters get the same entry rather than two entries.
			se = getAdStoreEntry(parameters);

			if(se == null)
			{
				se = this.new YAdStoreEntry();
				// The key copies the parameters, so later changes to the caller's map do not
				// change the stored key.
				inst.entriesByKey.put(this.new AdPrimaryKey(parameters), se);
				YAdLog.i("yadsdk_log", "YAdStore: An empty store entry has been created for " + parameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}

		return se;
	}

	public YAdStoreEntry getAdStoreEntry(HashMap<String,String> parameters)
	{
		// A new key is built per call. Equality is by parameter contents, so any map with the same
		// names and values finds the entry.
		return entriesByKey.get(this.new AdPrimaryKey(parameters));
	}

	public void removeAdStoreEntry(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			YAdLog.i("yadsdk_log", "YAdStore: Removed an ad Store entry...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// Removing parameters that have no entry changes nothing; the message is logged either
			// way.
			entriesByKey.remove(this.new AdPrimaryKey(parameters));
		}
	}

	/**
	 * Increments the ad container count for the specified params in the AD Store.
	 * @param parameters - Ad request params associated with the ad container count.
	 * @return - The incremented container count for the specified ad request params.
	 */
	public int incrementAdContainerCount(HashMap<String, String> parameters)
	{
		// Stays 0 when no entry exists, so callers cannot tell a missing entry from one with no
		// containers.
		int numContainers = 0;

		synchronized (inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				se.containerCount++;
				numContainers = se.containerCount;

				YAdLog.i("yadsdk_log", "YAdStore: Incremented the Container Count for " + parameters.toString() + " to " + numContainers, Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			else
				YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to increment the Container Count!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return numContainers;
	}

	/**
	 * Decrements the ad container count for the specified params in the AD Store.
	 * @param parameters - Ad request params associated with the ad container count.
	 * @return - The decremented container count for the specified ad request params.
	 */
	public int decrementAdContainerCount(HashMap<String, String> parameters)
	{
		int numContainers = 0;

		synchronized (inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				// The count never goes below zero; extra decrements leave it at 0 and return 0.
				if(se.containerCount > 0)
				{
					se.containerCount--;
					YAdLog.i("yadsdk_log", "YAdStore: Decrementing the Container Count for " + parameters.toString() + " to " + se.containerCount, Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
				else
					YAdLog.i("yadsdk_log", "YAdStore: Not decrementing the Container Count for " + parameters.toString() + " because it is already at " + se.containerCount, Constants.LogSensitivity.YAHOO_SENSITIVE);

				numContainers = se.containerCount;
			}
			else
				YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to decrement the Container Count!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return numContainers;
	}

	/**
	 * Returns the Ad container count for the specified Ad request params in the AD Store.
	 * @param parameters - Ad request params associated with the ad container count.
	 * @return The Ad container count for the specified Ad request params in the AD Store.
	 */
	public int getAdContainerCount(HashMap<String, String> parameters)
	{
		synchronized (inst)
		{
			int numContainers = 0;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
				numContainers = se.containerCount;

			return numContainers;
		}
	}

	/**
	 * Returns the entire CSC ad queue for a given Ad Store Entry
	 * @param parameters - Params of Store Entry
	 * @return CSC ad queue
	 */
	public Queue<YAd> getCSCAdPool(HashMap<String,String> parameters)
	{
		Queue<YAd> q = null;

		// Returns the entry's own queue, not a copy, so changes made through it alter the pool
		// after the lock is released. Returns null when no entry exists.
		synchronized (YAdStore.inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
				q = se.cscAdPool;
		}
		return q;
	}

	/**
	 * Returns the size of the CSC queue for a given Ad Store Entry
	 * @param parameters - Params of Store Entry
	 * @return Size of the CSC Ad queue
	 */
	public int getCSCAdPoolQueueSize(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			int size = 0;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
				size = se.cscAdPool.size();

			return size;
		}
	}

	/**
	 * Returns the size of the Non-CSC queue for a given Ad Store Entry
	 * @param parameters - Params of Store Entry
	 * @return Size of the Non-CSC Ad queue
	 */
	public int getNonCSCAdPoolQueueSize(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			int size = 0;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
				size = se.nonCscAdPool.size();

			return size;
		}
	}

	/**
	 * Returns a flag indicating if the pre-loaded ad is present for the ad store entry representing the
	 * "parameters" passed in.
	 * @param parameters - Store Entry Params
	 * @return boolean - Flag indicating if pre loaded ad present.
	 */
	public boolean isPreLoadedAdPresent(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			boolean flag = false;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
				flag = se.preLoadedAdPresent;

			return flag;
		}
	}

	/**
	 * Sets the flag indicating if a pre-loaded ad is present for the ad store entry 
	 * representing the "parameters" passed in.
	 * @param parameters - Store Entry Params
	 * @param flag - Pre loaded ad present flag
	 */
	public void setPreLoadedAdPresentFlag(HashMap<String,String> parameters, boolean flag)
	{
		synchronized (inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				YAdLog.i("yadsdk_log", "YAdStore: Set the pre-loaded ad flag for " + parameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
				se.preLoadedAdPresent = flag;
			}
			else
				YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to set the pre-loaded ad flag!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}

	/**
	 * Returns a flag indicating if an ad request is pending for this ad store entry
	 * @param parameters - Store Entry Params
	 * @return boolean True if there is an pending ad request
	 */
	public boolean isAdRequestPending(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			boolean flag = false;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
				flag = se.adRequestPending;

			return flag;
		}
	}

	/**
	 * Sets the ad request flag indicating if an ad request is currently pending for the ad store entry
	 * representing the "set" of parameters as passed in
	 * @param parameters - Store Entry Params
	 * @param flag - Ad request pending flag
	 */
	public void setPendingAdRequestFlag(HashMap<String,String> parameters, boolean flag)
	{
		synchronized (inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				YAdLog.i("yadsdk_log", "YAdStore: Set the pending AD request flag for " + parameters.toString() + " to " + flag, Constants.LogSensitivity.YAHOO_SENSITIVE);
				se.adRequestPending = flag;
			}
			else
				YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to set the pending AD request flag!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}

	/**
	 * Increments the ad fetch failure count in the ad store for a given ad request.
	 * @param parameters - The Ad request parameters.
	 * @return The incremented ad fetch failure count in the store.
	 */
	public int incrementAdFetchFailureCount(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			int count = 0;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				se.adFetchFailureCount++;
				count = se.adFetchFailureCount;

				YAdLog.i("yadsdk_log", "YAdStore: Incrementing AD fetch failure count for " + parameters.toString() + " to " + count, Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			else
				YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to increment AD fetch failure count!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);

			return count;
		}
	}

	/**
	 * Returns the ad fetch failure count in the ad store for a given ad request.
	 * @param parameters - The Ad request parameters.
	 * @return The ad fetch failure count in the store.
	 */
	public int getAdFetchFailureCount(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			int count = 0;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
				count = se.adFetchFailureCount;

			return count;
		}
	}

	/**
	 * Resets the ad fetch failure count in the ad store for a given ad request.
	 * @param parameters - The Ad request parameters.
	 */
	public void resetAdFetchFailureCount(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				YAdLog.i("yadsdk_log", "YAdStore: Resetting the AD fetch failure count for " + parameters.toString() + " to 0", Constants.LogSensitivity.YAHOO_SENSITIVE);
				se.adFetchFailureCount = 0;
			}
			else
				YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to reset the AD fetch failure count!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}

	/**
	 * Enqueues the ad handler in the queue for the ad store entry representing the specified ad params.
	 * This handler will be set to be fired back once the ad is pre-loaded.
	 * @param parameters - Ad Store Entry params
	 * @param handler - Handler (YAdReadyCallback)
	 */
	public void enqueueAdReadyHandler(HashMap<String,String> parameters, YAdReadyCallback handler)
	{
		// Null handlers never enter the queue, so a dequeued null always means "none available".
		if(handler == null)
		{
			YAdLog.w("yadsdk_log", "YAdStore: The given handler is null! Not enqueuing the handler...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			return;
		}

		synchronized (inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				YAdLog.i("yadsdk_log", "YAdStore: Enqueued the handler for " + parameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
				se.readyHandlers.add(handler);
			}
			else
				YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to enqueue the handler!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}

	/**
	 * Dequeues an ad handler from the queue for the ad store entry representing the specified ad params.
	 * @param parameters - Ad Store Entry params
	 * @return Retrieved handler (YAdReadyCallback)
	 */
	public YAdReadyCallback dequeueAdReadyHandler(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			YAdReadyCallback handler = null;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null && se.readyHandlers.size() > 0)
			{
				YAdLog.i("yadsdk_log", "YAdStore: Dequeuing the handler for " + parameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
				// Handlers come out in the order they were enqueued.
				handler = se.readyHandlers.remove();
			}
			else
				YAdLog.i("yadsdk_log", "YAdStore: No handler found for " + parameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

			return handler;
		}
	}

	/**
	 * Dequeues the specified ad handler from the queue for the ad store entry representing the specified ad params.
	 * @param parameters - Ad Sotre Entry Params
	 * @param requestedHandler Handler to be dequeued from the queue
	 * @return The dequeued ad handler
	 */
	public YAdReadyCallback dequeueAdReadyHandler(HashMap<String,String> parameters, YAdReadyCallback requestedHandler)
	{
		// A null request returns null without taking the lock.
		if(requestedHandler == null)
			return null;

		synchronized (inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				Iterator<YAdReadyCallback> iter = se.readyHandlers.iterator();
				while(iter.hasNext())
				{
					YAdReadyCallback handler = iter.next();
					// Matches by identity, not equals; only the first matching occurrence is
					// removed.
					if(handler == requestedHandler)
					{
						iter.remove();
						YAdLog.i("yadsdk_log", "YAdStore: Found and dequeued the handler for " + parameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
						return handler;
					}
				}
			}
			else
				YAdLog.d("yadsdk_log", "YAdStore: The requested Ad Store Entry doesn't exist anymore!", Constants.LogSensitivity.YAHOO_SENSITIVE);

			return null;
		}
	}

	/**
	 * Enqueues a CSC Ad to the pool maintained for the Ad Store entry representing the specified parameters
	 * @param parameters - The parameters for which the CSC Ad needs to be enqueued
	 * @param ad - the CSC Ad to enqueue
	 * @return A flag indicating if enqueueing CSC ad was successful
	 */
	public boolean enqueueCSCAd(HashMap<String,String> parameters, YAd ad)
	{
		boolean successfulEnqueue = false;

		synchronized (inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				// A null ad leaves the pool unchanged and the method returns false.
				if(ad != null)
				{
					successfulEnqueue = se.cscAdPool.offer(ad);
					YAdLog.i("yadsdk_log", "YAdStore: Enqueued the CSC Ad for " + parameters.toString() + " .Total CSC Ad Count:" +se.cscAdPool.size(), Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
				else
					YAdLog.i("yadsdk_log", "YAdStore: The CSC YAD passed for enqueueing is NULL for " +parameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

			}
			else
				YAdLog.i("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to enqueue the CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return successfulEnqueue;
	}

	/**
	 * Deque a CSC Ad from the pool maintained for the Ad Store entry representing the specified parameters.
	 * @param parameters - The parameters for which the CSC Ad needs to be dequeued.
	 * @return The dequeued CSC Ad.
	 */
	public YAd dequeueCSCAd(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			YAd cscAd = null;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				// Gives null when the pool is empty; the entry itself stays in the store.
				cscAd = se.cscAdPool.poll();
				YAdLog.d("yadsdk_log", "YAdStore: Returning the CSC Ad: "+(cscAd!=null? cscAd.toString():""), Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.d("yadsdk_log", "YAdStore: Total CSC Ad Count:" +se.cscAdPool.size(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			else
				YAdLog.i("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to dequeue the CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);

			return cscAd;
		}
	}

	/**
	 * Enqueues a non-CSC Ad to the pool maintained for the Ad Store entry representing the specified parameters
	 * @param parameters - The parameters for which the non-CSC Ad needs to be enqueued
	 * @param ad - the non-CSC Ad to enqueue
	 * @return A flag indicating if enqueueing the non-CSC ad was successful
	 */
	public boolean enqueueNonCSCAd(HashMap<String,String> parameters, YAd ad)
	{
		boolean successfulEnqueue = false;

		synchronized (inst)
		{
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				if(ad != null)
				{
					successfulEnqueue = se.nonCscAdPool.offer(ad);
					YAdLog.i("yadsdk_log", "YAdStore: Enqueued the non-CSC Ad for " + parameters.toString() + " .Total Non-CSC Ad Count:" +se.nonCscAdPool.size(), Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
				else
					YAdLog.i("yadsdk_log", "YAdStore: The CSC YAD passed for enqueueing is NULL for " +parameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			else
				YAdLog.i("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to enqueue the non-CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return successfulEnqueue;
	}

	/**
	 * Deque a non-CSC Ad from the pool maintained for the Ad Store entry representing the specified parameters.
	 * @param parameters - The parameters for which the non-CSC Ad needs to be dequeued.
	 * @return The dequeued non-CSC Ad.
	 */
	public YAd dequeueNonCSCAd(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			YAd nonCscAd = null;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			if(se != null)
			{
				nonCscAd = se.nonCscAdPool.poll();
				YAdLog.d("yadsdk_log", "YAdStore: Returning the non-CSC Ad: "+(nonCscAd!=null? nonCscAd.toString():""), Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.d("yadsdk_log", "YAdStore: Total Non-CSC Ad Count:" +se.nonCscAdPool.size(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			else
				YAdLog.i("yadsdk_log", "YAdStore: The AD Store Entry for " + parameters.toString() + " does not exist!!! Not able to dequeue the non-CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);

			return nonCscAd;
		}
	}

	/**
	 * Checks if the ad store entry for the given params has reached its low water mark.
	 * @param parameters - Store Entry Params
	 * @return flag indicating if low water mark is reached for ad store
	 */
	public boolean isAtLowWaterMarkOnAdStore(HashMap<String,String> parameters)
	{
		synchronized (inst)
		{
			boolean atLowWaterMark = false;
			YAdStoreEntry se = getAdStoreEntry(parameters);

			// Parameters with no entry never count as being at the low water mark.
			if(se != null)
				atLowWaterMark = se.checkIfAtLowWaterMark();

			return atLowWaterMark;
		}
	}

	/**
	 * Called when the expiry thread is run. Expires any ad that has reached its max impressions
	 * or its expiration date.
	 */
	public void expireAd(Context context)
	{
		// The whole pass holds the store lock, so no entry can be added or removed while the key
		// set is iterated.
		synchronized (inst)
		{
			YAdLog.i("yadsdk_log", "YAdStore: The expiry thread have been started!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);

			for (AdPrimaryKey key : entriesByKey.keySet())
			{
				// Each key is handled in its own try block, so an error on one key does not skip
				// the remaining keys.
				expireAdsForKey(key, context);
			}

			//Release the YAdService reference here
			mYAdService = null;
		}
	}

	/**
	 * Expires ads for a given AdPrimary key in the ad store.
	 * @param context Context of the application.
	 * @param key Primary key of the ad in the ad store.
	 */
	private void expireAdsForKey(AdPrimaryKey key, Context context)
	{
		try
		{
			YAdStoreEntry storeEntry = entriesByKey.get(key);
			Iterator<YAd> cscAdIterator = storeEntry.cscAdPool.iterator();

			// Looked up again on each pass because expireAd clears the reference when the pass
			// ends.
			if(mYAdService == null)
				mYAdService = YAdService.getInstance();

			synchronized (mYAdService)
			{
				// Only the CSC pool is scanned here; non-CSC ads are not expired by this loop.
				while(cscAdIterator.hasNext())
				{
					YAd ad = cscAdIterator.next();

					// Order matters. The ad's views are destroyed while it is still queued. It is
					// then removed through the iterator, which keeps iteration valid. The low
					// water check runs last, so it sees the smaller pool.
					if(isAdExpired(ad, context))
					{
						//Destroy the Pre-Loaded Ad Views
						mYAdService.destroyPreLoadedAdViews(ad, key.keyParams, inst);

						//Clean-up
						cscAdIterator.remove();

						//After ad has been expired, check if the ad store has reached lower water mark, so an ad fetch can occur
						mYAdService.initiateCheckForLowWaterMarkAndRequestAd(key.keyParams, true);

						YAdLog.i("yadsdk_log", "YAdStore: Expired the Ad for " + key.keyParams.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
					}
				}
			}
		}
		catch (Exception e)
		{
			YAdLog.e("yadsdk_log", "YAdStore: Expiry theread has run into issues!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}

	/**
	 * Takes an ad and checks if it has reached its max impressions or max expiry date.
	 * @param ad - The ad to check for expiration
	 * @param context Application context
	 * @return A flag indicating if the ad has expired.
	 */
	public boolean isAdExpired(YAd ad, Context context)
	{
		boolean hasExpired = false;

		if(ad != null)
		{
			// The impression limit is checked first. An ad past both limits sends one adex event,
			// not two. Each call that returns true sends the event again.
			int impressions = ad.mNumImpressionsServed;

			// Truncated to whole seconds to match the unit of mExpiryTime. For example, 5999 ms
			// becomes 5, so an ad with mExpiryTime 5 counts as expired.
			long currentDateTimeInSeconds = System.currentTimeMillis()/1000;

			//Check if the ad has expired based on its impressions
			if(ad.mMaxCount <= impressions)
			{
				MiscUtils.sendEventBasedOnType(context, "adex", ad, null);
				hasExpired = true;
			}
			//Check if the ad has expired based on its expiry time
			else if(ad.mExpiryTime <= (currentDateTimeInSeconds))
			{
				MiscUtils.sendEventBasedOnType(context, "adex", ad, null);
				hasExpired = true;
			}
		}
		// A null ad is never reported as expired.
		return hasExpired;
	}

	/**
	 * Checks whether any ad store entry currently has at least one registered ad container.
	 * @return - A flag indicating if any ad container is currently registered in the ad store.
	 */
	public boolean isAnyAdContainerCurrentlyRegistered()
	{
		synchronized (inst)
		{
			if(entriesByKey != null)
			{
				for (AdPrimaryKey key : entriesByKey.keySet())
				{
					// Returns as soon as one entry has a container. Entries with a count of 0 do
					// not count.
					if(entriesByKey.get(key).containerCount > 0)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Class that maintains the data associated with the key-value pair of request parameters
	 * and ad store data.
	 */
	public class YAdStoreEntry
	{
		//Number of containers serving an ad.
		int containerCount = 0;

		//Flag indicating if an ad request is already pending for the entry.
		boolean adRequestPending = false;

		//Number of times during which an ad fetch has failed.
		int adFetchFailureCount = 0;

		//Flag indicating if the pre loaded ad is present.
		boolean preLoadedAdPresent = false;

		//Queue maintaining pre-loaded CSC ads
		Queue<YAd> cscAdPool = new LinkedList<>();

		//Queue maintaining pre-loaded non-CSC ads
		Queue<YAd> nonCscAdPool = new LinkedList<>();

		//Queue maintaining ready handlers
		Queue<YAdReadyCallback> readyHandlers = new LinkedList<YAdReadyCallback>();

		public YAdStoreEntry()
		{

		}

		/**
		 * @return boolean - True if pool size is less than either number of containers or 1
		 */
		public boolean checkIfAtLowWaterMark()
		{
			// Worked example with CSC ads enabled, 3 containers and an empty non-CSC pool. With 1
			// waiting handler and 2 CSC ads the result is true (2 < 3). With no handlers and 2 CSC
			// ads it is false. With no CSC ads it is true.
			boolean atLowWaterMark = false;

			//Check if CSC Ads are enabled
			if(checkIfCSCAdsAreEnabled())
			{
				//If no View Containers, then there is no need to check for Low Water Mark/Ad Refill
				if(containerCount != 0)
				{
					//If pre-loaded non-CSC ads are not available
					if(nonCscAdPool.size() < 1)
					{
						//Check if there are unfulfilled ready callbacks in the ready callbacks queue for this ad store entry. If so,
						//trigger an ad request if the queued CSC Ads are less than the number of active view containers 
						if(readyHandlers.size() > 0 && cscAdPool.size() < containerCount)
						{
							// Waiting callers need one CSC ad per active container, so refill
							// until the pool matches the container count.
							atLowWaterMark = true;
						}
						//Else condition: Check if the queued CSC ads are less than 1
						else if(cscAdPool.size() < 1)
						{
							// With no waiting callers, keep at least one CSC ad queued.
							atLowWaterMark = true;
						}
					}
				}
			}

			//Not-CSC flow
			else
			{
				// Without CSC ads, only waiting handlers trigger a refill; pool sizes and the
				// container count are ignored.
				if(readyHandlers.size() > 0)
					atLowWaterMark = true;
			}
			return atLowWaterMark;
		}

		/**
		 * Checks if the Config Param "EnableCSCAds" is set to true.
		 * @return boolean True is CSC ads are enabled and false otherwise
		 */
		public boolean checkIfCSCAdsAreEnabled()
		{
			String cscAdsEnabled = mConfigurationManager.getConfigurationValue("EnableCSCAds");
			// Only the text "true", in any letter case, enables CSC ads.
			if(cscAdsEnabled.equalsIgnoreCase("true"))
				return true;
			else
				return false;
		}
	}

	/**
	 * Class to encapsulate logic for making unique keys for all possible parameter-value
	 * combinations.
	 */
	public class AdPrimaryKey
	{
		HashMap<String, String> keyParams;

		public AdPrimaryKey(HashMap<String, String> params)
		{
			// A private copy, so the key's hash and equality cannot change while it sits in the
			// map.
			keyParams = new HashMap<>(params);
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;

			// The owning store is part of the hash, so keys from different store instances never
			// collide or match.
			result = prime * result + getOuterStore().hashCode();

			// Keys are sorted so the hash does not depend on HashMap iteration order. Only values
			// are hashed, so {a=x} and {b=x} share a hash; equals still tells them apart.
			TreeSet<String> sortedKeys = new TreeSet<String>(keyParams.keySet());
			for(String key: sortedKeys)
			{
				// Every parameter value must be non-null, or this throws a NullPointerException.
				result = prime * result + keyParams.get(key).hashCode();
			}
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;

			AdPrimaryKey other = (AdPrimaryKey) obj;
			// Keys belong to one store and never equal keys of another store, matching hashCode.
			if (!getOuterStore().equals(other.getOuterStore()))
				return false;

			if((keyParams == null && other.keyParams != null) || 
				(keyParams != null && other.keyParams == null))
				return false;

			if(keyParams != null && other.keyParams != null)
			{
				// Equal sizes plus a containsKey check for every key prove that both maps hold the
				// same set of names.
				if(keyParams.size() != other.keyParams.size())
					return false;

				Iterator<String> iter = keyParams.keySet().iterator();
				while(iter.hasNext())
				{
					String key = iter.next();
					if(!other.keyParams.containsKey(key))
						return false;

					String value = keyParams.get(key);
					String otherValue = other.keyParams.get(key);
					// Values are compared as text, with letter case significant.
					if(!value.equals(otherValue))
						return false;
				}
			}
			return true;
		}

		private YAdStore getOuterStore()
		{
			return YAdStore.this;
		}
	}
}

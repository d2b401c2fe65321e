/*
 * Holds app-wide session state in one lazily created object. It keeps the API token, the user and
 * site ids, review and posting flags, timing values, a shared DatabaseControl and a metrics
 * object, all as public fields that callers read and set directly. getInstance creates the object
 * on first use and also rebuilds the static thread pool if it has been set to null.
 */
package com.Talriza.Datasource;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.DataBinder.Callback;
import com.Talriza.Util.TalrizaMiscellaneous;
import com.Talriza.Util.ThreadPool;
import com.mixpanel.android.mpmetrics.MPMetrics;

public final class GlobalDataSource
{
	private static GlobalDataSource	globalDataSource			= null;
	public TalrizaMiscellaneous	  talrizaMiscellaneous		= null;
	public Callback				      callback;
	/**
	 * Created when the class loads, and replaced by getInstance only when it is null.
	 */
	public static ThreadPool		    threadpool					= ThreadPool
	                                                          .getNewInstance(1);
	public boolean					        isPrevPostUploading			= false;
	public String					          apiToken					= null;
	public String					          iUserId						= null;
	public String					          iSiteId						= null;
	public String					          tempposts_id				= null;
	public String					          iLastSiteId					= null;
	public DatabaseControl			    databaseControl				= null;
	public boolean					        noAccRegistered				= false;
	public long						          endTime						= 0;
	public long						          timeDifference				= 0;
	public boolean					        isDisplayReview			= false;
	public int						            iTempReview					= -1;
	public boolean					        isFirstPost						= false;
	public MPMetrics				        mMPMetrics					= null;
	public String					          MIXPANEL_API_TOKEN			= "YOUR_MIXPANEL_API_TOKEN";
	public long						          mLastAlertTime				= 0;
	public String					          URL_ANDROIDMARKET			= "market://details?id=com.Talriza";

	private GlobalDataSource()
	{
	}

	public static GlobalDataSource getInstance()
	{
		if (globalDataSource == null)
		{
			globalDataSource = new GlobalDataSource();
		}
		if (threadpool == null)
		{
			threadpool = ThreadPool.getNewInstance(1);
		}
		return globalDataSource;
	}
}

package com.zalvadex.gsrview.view;

import java.util.Date;

/**
 * Marker feature to be able to mark some point in time series
 * 
 *
 */
public interface IMarker {
	
	/**
	 * Mark arbitrary point
	 * @param time
	 * @param name
	 * @param value
	 */
	public void mark(Date time, String name, double value);
}

package com.zalvadex.gsrview.control;

import com.zalvadex.gsrview.model.IGsrData;

public interface IGsrViewSubscriber {
	/**
	 * must be synchronized
	 * @param data
	 */
	public void showData (IGsrData data);
	
	/**
	 * Called once for every reading stored in the model.
	 */
	public void showCurrentGsrData (IGsrData data);
	
	/**
	 * must be synchronized
	 * @param q
	 */
	public void showMedian (int q);

	public void setOxiDataId(int id);

}

/*
 * Starts, stops and closes GSR measurement, registers a GsrResponseHandler and sets an integer
 * range.
 */
package com.zalvadex.gsr;

import com.zalvadex.gsrview.control.GsrResponseHandler;

public interface IGsrObserver {

	void gsrStop();

	void close();

	void gsrStart();

	void addGsrObserver(GsrResponseHandler responseHandler);

	void setRange(int range);
}

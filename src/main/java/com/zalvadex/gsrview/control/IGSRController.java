/*
 * Commands that the view sends to the controller: starting and stopping a measurement from a
 * chosen source, searching for a device, saving, exporting and loading recordings, and choosing
 * units and range.
 */
package com.zalvadex.gsrview.control;

import java.io.IOException;

public interface IGSRController {
	
	public void stopMeasure () throws IOException;
	
	public void closing ();

	/**
	 * type is one of the SRC_ codes in GsrviewControl.
	 */
	public void startMeasure(int type);

	public void startMeasure();

	public void subscribeData(IGsrViewSubscriber iGsrViewSubscriber);

	public void searchConnectedDevice(int version);

	public void setMinOhm(int evt);

	public void setMaxOhm(int evt);

	public void save(String file) throws IOException;

	public void export(String file) throws IOException;

	public void load(String file) throws IOException, ClassNotFoundException;
	
	public void setFileName (String fileName);

	public void close() throws IOException;

	public void setUnits(String selectedItem);

	public void range(int selectedIndex);
}

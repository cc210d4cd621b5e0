/*
 * Receives each reading from an observable source, either as a bare Integer or as a GsrSample,
 * writes its value as one text line to a log file once startLogging has opened one, and inserts it
 * into the shared IGsrData model. Every 30th inserted reading, the median from QuickMedian is
 * stored in the model and passed to the subscribers. After each reading, every subscriber
 * registered with addGsrView gets the current model. refresh redraws all subscribers from the
 * stored data and median, for example after a recording is loaded.
 */
package com.zalvadex.gsrview.control;

import com.zalvadex.common.tools.Log;
import com.zalvadex.common.tools.QuickMedian;
import com.zalvadex.gsrview.model.IGsrData;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class GsrResponseHandler implements Observer {
	
	/**
	 * TEXTFILE is the only format the switch in update handles, and fileFormat starts with it; no
	 * method of this class changes fileFormat.
	 */
	private static final int TEXTFILE = 0;
	private IGsrData gsrData = null;
	/**
	 * Subscribers are notified in the order they were added, and a view added twice gets each
	 * update twice.
	 */
	List <IGsrViewSubscriber> gsrViewList = new ArrayList<IGsrViewSubscriber>();
	/**
	 * Null until startLogging; while it is null, readings go to the model only.
	 */
	private BufferedWriter bw = null;
	private int fileFormat = TEXTFILE;
	/**
	 * Counts the readings inserted into the model and sets the pace of the median step below.
	 */
	private int counter = 0;
	
	public void addGsrView (IGsrViewSubscriber gsrView) {
		gsrViewList.add(gsrView);
	}

	public GsrResponseHandler (IGsrData gsrData) {
		setGsrData(gsrData);
	}
	
	public void startLogging (String fileName) throws IOException {
		// A log started before is closed; the new file takes the readings from now on.
		if (bw != null)
			bw.close();
		bw = new BufferedWriter(new FileWriter(fileName));
	}

	@Override
	public void update(Observable observable, Object arg) {
		// Bare Integer readings keep these defaults: type 0 and sensor generation 1.
		int type = 0;
		int gsrVer = 1;
		int ad ;
		
		if(arg instanceof Integer) {
			ad  = ((Integer) arg).intValue();
		}
		
		else {
			if (arg instanceof GsrSample) {
				ad  = ((GsrSample) arg).getAd(); 
				type = ((GsrSample) arg).getType();
				gsrVer = ((GsrSample) arg).getGsrSensor();
			}
			else {
				// Any other argument is ignored, so nothing is logged or inserted.
				return;
			}
		}
		if (bw != null) {
			switch (fileFormat) {
			case TEXTFILE:
				try {
					// One decimal value per line, e.g. 517 gives "517\n"; flushing each line keeps
					// the file complete up to the last reading.
					bw.write(""+ad+"\n");
					bw.flush();
				} catch (IOException e) {
					// A failed write is only logged, and the reading still goes to the model.
					Log.logger.log(Level.WARNING, e.getLocalizedMessage());
				}		
				break;
			}
		}
		
		if (getGsrData() != null) {
			int median = -1;
			getGsrData().insert(ad, type, gsrVer);
			counter++;
			// E.g. readings 30, 60 and 90 recompute the median; for the others it stays -1 and is
			// not shown.
			if (counter %30 == 0) {
				median = QuickMedian.median();
				getGsrData().setMedian(median);
			}
			for (int i = 0; i < this.gsrViewList.size(); i++) {
				IGsrViewSubscriber iGsrViewSubscriber = this.gsrViewList.get(i);
				iGsrViewSubscriber.showCurrentGsrData(getGsrData());
				if (counter %30 == 0) {
					if (counter > 10) {
						iGsrViewSubscriber.showMedian(median);
					}
				}
			}
		}
	}
	
	/**
	 * A model must be set, since its median is read first; a stored median of 0 makes the model
	 * compute it before every subscriber gets it and the full data.
	 */
	public void refresh () {
		IGsrData data = getGsrData();
		int median = data.getMedian();
		if (median == 0) {
			data.computeMedian();
			median = data.getMedian();
		}
		if( data != null) {
			for (int i = 0; i < gsrViewList.size(); i++) {
				IGsrViewSubscriber gsrView = gsrViewList.get(i);
				gsrView.showMedian(median); 
				gsrView.showData(data);
			}
		}
		Log.logger.log(Level.INFO, "sleep");
		try {
			// The calling thread blocks for about a second; an interrupt ends the pause early and
			// is otherwise ignored.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}

	public IGsrData getGsrData() {
		return gsrData;
	}
	
	/**
	 * Later readings go into the new model, and counter is not reset, so the median step keeps the
	 * old count.
	 */
	public void setGsrData (IGsrData gsrData) {
		this.gsrData = gsrData;
	}
}

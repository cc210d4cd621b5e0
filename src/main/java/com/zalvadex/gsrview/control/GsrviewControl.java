/*
 * Connects the view, the data model and a reading source. Construction registers the controller
 * with the view and starts a thread that checks every second for a connected device, generation 1
 * first, and then reports it to the view. startMeasure closes any former source, picks or builds a
 * new one, subscribes the shared GsrResponseHandler to it, opens a measure tab and starts it.
 * stopMeasure pauses the source and, if a file name is set, saves the model there. save and load
 * serialize the GsrData model, and export writes it as CSV.
 */
package com.zalvadex.gsrview.control;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsr.Gsr;
import com.zalvadex.gsr.GsrManager;
import com.zalvadex.gsr.IGsrObserver;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.model.IGsrData;
import com.zalvadex.gsrview.view.IGsrAppView;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;

public class GsrviewControl implements IGSRController {

	/**
	 * Source codes for startMeasure(int): replay of the file gsr.data, a generated sine wave, or
	 * the device.
	 */
	public static final int SRC_FILE = 0;
	public static final int SRC_GSRDEMO = 1;
	public static final int SRC_GSR = 2;

	private GsrResponseHandler gsrResponseHandler;
	private IGsrData gsrData = null;
	private IGsrObserver gsrEventSource;
	private boolean isStarted = false;
	private IGsrAppView gsrView;
	private Gsr gsrControl;
	private String fileName = null;
	private boolean isSearching = false;
	/**
	 * Setting this to true ends the search thread after its current one-second pause; closing does
	 * this.
	 */
	public boolean isStopThread = false;
	private GSRTimer gsrTimer;
	/**
	 * Kilo-ohms by default; setUnits replaces it and passes the new value to the view.
	 */
	private String units = "k\u03a9";
	private int type;
	
	/**
	 * Search thread started by init; its loop runs until isStopThread is set.
	 */
	class GSRTimer extends Thread {
		@Override
		public void run() {
			while (isStopThread == false) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isSearching == false) {
					isSearching = true;
					// A search runs only while no device with an open connection is known;
					// generation 2 is tried only when generation 1 gives none.
					if (gsrControl == null || gsrControl.connection == null) {
						searchConnectedDevice(WakerGSR.GENERATION1);
						if (gsrControl == null || gsrControl.connection == null) {
							searchConnectedDevice(WakerGSR.GENERATION2);
						}
						if (gsrControl != null && gsrControl.connection != null) {
							gsrView.setConnectedDevice(true);
							// The WakerGSR built here is not started; the next startMeasure closes
							// it and uses its own source.
							gsrEventSource = new WakerGSR(gsrControl, gsrData);
						}
					}
					isSearching = false;
				}
			}
		}
	}
	
	public static void main(String[] args) {
	}
	
	public GsrviewControl (IGsrData model, IGsrAppView view, GsrResponseHandler gsrResponseHandler) {
		init(model, view, gsrResponseHandler);
	}
	
	/**
	 * The search thread starts here, inside the constructor, so it can run before construction
	 * ends.
	 */
	private void init (IGsrData model, IGsrAppView view, GsrResponseHandler gsrResponseHandler) {
		gsrData = model;
		gsrView = view;
		this.gsrResponseHandler = gsrResponseHandler;
		gsrView.addListener(this);
		if (gsrTimer == null) {
			gsrTimer = new GSRTimer();
			gsrTimer.start();
		}
	}
	
	public GsrviewControl (IGsrData model, IGsrAppView view) {
		// The handler made here writes into the same model passed in, so displayed, saved and
		// exported data share one IGsrData.
		this (model, view, new GsrResponseHandler (model));
	}
	
	@Override
	public void startMeasure () {
		// gsrControl must already be set by a search, since its version is read before anything
		// else.
		startMeasure(gsrEventSource, gsrControl.getVersion());
	}
	
	/**
	 * Unlike startMeasure(int), this runs even while a measurement is started, and a new WakerGSR
	 * replaces the given source when the device has a connection.
	 */
	public void startMeasure (IGsrObserver eventSource, int version) {
		if (gsrData != null) {
			gsrData.clear();
		}
		gsrView.setChangeUnits(false);
		// The source of the recording before, or of the search, ends before it is replaced.
		if (gsrEventSource != null)
			gsrEventSource.close();
		this.gsrEventSource = eventSource;
		gsrControl = GsrManager.findGsrDevice(version);
		// Without a connection, the not-found dialog is shown and System.exit(0) ends the whole
		// JVM.
		if (gsrControl.connection != null)
			gsrEventSource = new WakerGSR(gsrControl, gsrData);
		else {
			gsrView.showDialogGSRNotFound();
			System.exit(0);
		}
		Log.logger.log(Level.INFO, "start");
		// The handler is subscribed before gsrStart, so the first readings reach it.
		gsrEventSource.addGsrObserver(gsrResponseHandler);	
		gsrView.createMeasureTab(gsrData);
		gsrEventSource.gsrStart();
		isStarted = true;
	}
	
	@Override
	public void startMeasure (int type) {
		this.type = type;
		// While started, only the type is recorded, and the running source stays as it is.
		if (isStarted == false) {
			if (gsrData != null) {
				gsrData.clear();
			}
			gsrView.setChangeUnits(false);
			Log.logger.log(Level.INFO, "start");
			// The source of the recording before, or of the search, ends before it is replaced.
			if (gsrEventSource != null)
				gsrEventSource.close();
			// A relative name such as gsr.data is resolved against the working directory.
			if (type ==SRC_FILE)
				gsrEventSource = new SimulatorGSR(gsrResponseHandler, "gsr.data");
			else if (type == SRC_GSRDEMO)
				gsrEventSource = new SimulatorGSR(gsrResponseHandler);
			else if (type == SRC_GSR){
				Log.logger.log(Level.INFO, "WakerGSR");
				gsrEventSource = new WakerGSR(gsrControl, gsrData); 
			}
			gsrEventSource.addGsrObserver(gsrResponseHandler);	
			gsrView.createMeasureTab(gsrData);
			gsrEventSource.gsrStart();
			isStarted  = true;
		}
	}

	public IGsrData getOxiData() {
		return gsrData;
	}	
	
	public GsrResponseHandler getSubscriber() {
		return gsrResponseHandler;
	}
	
	/**
	 * Ends the search thread, saves and stops through close when a file name is set, and then
	 * closes the source.
	 */
	@Override
	public void closing() {
		isStopThread = true;
		// Only drops the reference; the thread itself ends through isStopThread.
		gsrTimer = null;
		try {
			close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		if (gsrEventSource != null)
			gsrEventSource.close();
	}

	/**
	 * Adds the view to the handler's subscribers and gives it the id that the model returns from
	 * subscribeId.
	 */
	@Override
	public void subscribeData(IGsrViewSubscriber subscriber) {
		gsrResponseHandler.addGsrView(subscriber);
		subscriber.setOxiDataId(gsrData.subscribeId());
	}
	
	@Override
	public void setMinOhm(int evt) {
		//TODO GSR min ohm
    }

	@Override
	public void setMaxOhm(int evt) {
		// TODO GSR max ohm
	}


	@Override
	public void stopMeasure() throws IOException {
		// gsrStop only pauses the source thread; the source is closed when the next measurement
		// starts or on closing.
		if (isStarted == true) {
			Log.logger.log(Level.INFO, "stop");
			gsrEventSource.gsrStop();
			isStarted = false;
			gsrView.setChangeUnits(true);
			if (fileName != null) {
				save(fileName);
			}
		}
	}

	/**
	 * The search button stays disabled while a device object is returned; that object may still
	 * lack a connection, which the search thread checks.
	 */
	@Override
	public void searchConnectedDevice(int version) {
		gsrView.disableSearchButton();
		gsrControl = GsrManager.findGsrDevice(version);
		if (gsrControl != null) {
			gsrView.enableGsr();
		}
		else {
			gsrView.enableSearchButton();
		}
	}

	@Override
	public void save(String file) throws IOException {
		if (file == null)
			return;
		// ".dat" is appended unless the name contains it anywhere: "run" becomes "run.dat", while
		// "a.dat.bak" stays as it is.
		if (file.contains(".dat")== false)
			file +=".dat";
		try (FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			// Any other IGsrData implementation than GsrData makes this cast throw
			// ClassCastException.
			oos.writeObject((GsrData) gsrData);
			oos.flush();
		}
		Log.logger.log(Level.INFO, "SAVE - gsrData to:"+file);
	}
	
	@Override
	public void export(String file) throws IOException {
		if (file == null) {
			return;
		}
		// Same rule as save: "run" becomes "run.csv".
		if (file.contains(".csv") == false) {
			file += ".csv";
		}
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
			// The readings that the model still holds, oldest first.
			IGsrData.GsrElement[] data = gsrData.getLast(gsrData.getData().length);
			long time0 = 0;
			for (int i = 0; i < data.length; i++) {
				if (i == 0) {
					time0 = data[i].time; 
				}
				// Times are relative to the first element, separated by ';' from the value: times
				// 1000, 1250 and 1500 give 0, 250 and 500.
				bw.write(""+(data[i].time - time0)+";"+data[i].value+"\n");
			}
			bw.flush();
		}
		Log.logger.log(Level.INFO, "EXPORT - gsrData to:"+ file);
	}

	@Override
	public void load(String file) throws IOException, ClassNotFoundException {
		try (FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			// Deserialization accepts classes in the model package and its subpackages and in
			// java.lang and java.util, and rejects all other classes.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"com.zalvadex.gsrview.model.**;java.lang.*;java.util.*;!*"));
			// The loaded model replaces both the controller's and the handler's, so new readings
			// go into it; refresh then blocks this thread about a second.
			gsrData = (GsrData)ois.readObject();
			// The opened recording is not saved over the file of the one recorded before.
			fileName = null;
			gsrView.createMeasureTab(gsrData);
			gsrResponseHandler.setGsrData(gsrData);
			gsrResponseHandler.refresh();
		}
	}

	@Override
	public void setFileName(String file) {
		this.fileName = file;
	}
	
	/**
	 * required implementation interface IGSRController
	 */
	@Override
	public void close() throws IOException {
		// Both steps run only with a file name set; stopMeasure saves a second time if a
		// measurement was running.
		if (fileName != null) {
			save(fileName);
			stopMeasure();
		}		
	}
	
	@Override
	public void setUnits(String units) {
		Log.logger.log(Level.INFO, "set units = "+units);
		this.units = units;
		gsrView.setUnits(units);
	}
	
	@Override
	public void range(int selectedIndex) {
		// The range index goes to the current source; SimulatorGSR ignores it.
		if (gsrEventSource != null)
			gsrEventSource.setRange(selectedIndex);
	}
}

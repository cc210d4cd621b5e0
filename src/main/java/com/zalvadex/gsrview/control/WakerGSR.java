/*
 * Drives a GSR device through a Gsr connection and turns its replies into readings. As an Observer
 * of the Gsr object, update receives raw byte arrays, builds numbers from decimal digit
 * characters, and at each non-digit after digits sends a GsrSample with the value, the current
 * range type and the sensor generation to its own observers. The run thread first sends 'G' and,
 * for one second, takes a received '8' as a generation 2 sensor. It then sends 'W' about every 200
 * ms and, while automatic range is on, switches the range from the last value. gsrStart, gsrStop
 * and close start, pause and end that thread.
 */
package com.zalvadex.gsrview.control;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsr.Gsr;
import com.zalvadex.gsr.IGsrObserver;
import com.zalvadex.gsrview.model.IGsrData;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class WakerGSR extends Observable
implements Runnable, IGsrObserver, Observer {
	/**
	 * Indices passed to setRange: automatic, low (type 1, sends 'x') and high (type 0, sends 'X').
	 */
	private static final int AUTO_RANGE = 0;

	private static final int LOW_RANGE = 1;

	private static final int HIGH_RANGE = 2;

	/**
	 * Sensor generations, also used as the version numbers for the device search.
	 */
	public static final int GENERATION2 = 2;

	public static final int GENERATION1 = 1; 

	public enum ReceiveModeGSR {AD, GSR_SENSOR};

	private boolean isSoftStop = false;
	private BufferedWriter bw = null;
	private boolean isStop = false;
	private final Gsr gsrControl;
	private OutputStream os;
	private boolean isWaitForData;
	/**
	 * GSR_SENSOR together with isWaitForData marks the one-second window after 'G' in which an '8'
	 * sets generation 2.
	 */
	private ReceiveModeGSR receiveMode;
	private StringBuffer version;
	/**
	 * Holds the digits of the number being received; iter counts how many have arrived.
	 */
	private int ad;
	private long startReceiveTime;
	private boolean isReceiveError;
	private int iter = 0;
	private long receivedTimeMS;
	/**
	 * The last value below 1024, sent or not, is what the automatic range switch compares.
	 */
	private int lastAd;
	private boolean firstData = true;
	/**
	 * 0 after 'X' and 1 after 'x'; each sample carries it.
	 */
	private int gsrType = 0;
	/**
	 * The number of coming values still to be left unsent after a ';'.
	 */
	private int nNotSend = 0;
	private int range = WakerGSR.AUTO_RANGE;
	private int gsrSensor = WakerGSR.GENERATION1;
	/**
	 * This is static, so setRange on one instance turns automatic switching on or off for every
	 * WakerGSR.
	 */
	public static boolean isAutomaticRange = true;
	
	public WakerGSR (Gsr gsrControl) {
		this.gsrControl = gsrControl;
		// update receives the device bytes from construction on, before gsrStart is called.
		gsrControl.addObserver(this);
		os = gsrControl.getOs();
	}
	
	public WakerGSR (Gsr gsrControl, String fileName) {
		this (gsrControl);
		try {
			bw = new BufferedWriter (new FileWriter(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public WakerGSR (Gsr gsrControl, IGsrData gsrData) {
		this (gsrControl);
	}


	public void run () {
		
		Log.logger.log(Level.INFO, "START");
		// For one second after 'G', update watches for the generation byte; after that the mode is
		// AD.
		receiveMode  = ReceiveModeGSR.GSR_SENSOR;
		startReceiveTime = System.currentTimeMillis();
		isWaitForData = true;
		gsrControl.sendChar('G');
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		receiveMode  = ReceiveModeGSR.AD;
		isWaitForData = false;
		// Countdown of passes between range switches: a switch needs it below 0, i.e. at least 11
		// passes (about 2.2 s), and sets it back to 10.
		int counter = 10;
		gsrControl.sendChar('w'); 
		while (isSoftStop == false ) {
			// On the first pass only, 'X' selects type 0, and then 'w' and 'W' are sent.
			if (firstData  == true) {
				firstData  = false;
				gsrControl.sendChar('X');
				gsrType = 0;
				gsrControl.sendChar('w');
				gsrControl.sendChar('W');
			}
			counter--;
			if (isAutomaticRange) {
				// E.g. in type 0, a lastAd of 15 switches to type 1 with 'x'; in type 1, a value
				// above 200 switches back, while values from 20 to 200 keep the current type.
				if (counter <0 &&  gsrType == 0 && lastAd < 20) {
					gsrControl.sendChar('x');
					gsrType = 1;
					Log.logger.log(Level.INFO, "set type 1");
					counter = 10;
				}
	
				if (counter<0 && gsrType == 1 && lastAd > 200) {
					gsrControl.sendChar('X');
					gsrType = 0;
					Log.logger.log(Level.INFO, "set type 0");
					counter  = 10;
				}
			}
			// One 'W' per pass; while paused, the loop below waits without sending.
			gsrControl.sendChar('W');
			
			receiveMode  = ReceiveModeGSR.AD;
			startReceiveTime = System.currentTimeMillis();
			isWaitForData = true;
			// While paused, the loop polls every millisecond, and an interrupt ends the thread.
			while (isStop == true) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		Log.logger.log(Level.INFO, "STOP");
	}
	
	/**
	 * The first call starts the thread; after gsrStop, a call resumes it.
	 */
	public void gsrStart() {
		
		if (isStop == true)
			isStop = false;
		else {
			Thread thread = new Thread(this);
			thread.start();
		}
	}	

	/**
	 * Stops parsing the device's replies and ends the thread after its next pause, also when
	 * stopped.
	 */
	@Override
	public void close() {
		gsrControl.deleteObserver(this);
		isSoftStop = true;
		isStop = false;
	}

	@Override
	public void addGsrObserver(GsrResponseHandler gsrResponseHandler) {
		addObserver(gsrResponseHandler);
	}

	@Override
	public void gsrStop() {
		isStop = true;
	}

	@Override
	public void update(Observable observable, Object arg) {
		// While paused, received bytes are discarded.
		if (isStop)
			return ;
		byte buffer[] = (byte[]) arg;
		for (int i = 0; i < buffer.length; i++) {
			// The signed byte value is kept, so 0xFF reads as -1 and ends this buffer below.
			int newData = buffer[i];

			if (receiveMode == ReceiveModeGSR.GSR_SENSOR && isWaitForData == true) {
				if (newData == '8') {
					Log.logger.log(Level.INFO, "GENERATION2 = "+ (char)newData);
					gsrSensor = WakerGSR.GENERATION2;
				}
			}
			//EOF
			if (newData == -1)
				break;
			// After a ';', the next four completed numbers are logged but not sent.
			if (newData ==';' ) {
				nNotSend = 4;
			}
			// E.g. the bytes '5', '1', '7', '\n' give ad values of 5, 51 and 517, and the newline
			// completes 517.
			if (newData >= '0' && newData <= '9') {
				iter++;
				ad = ad*10 + (newData-'0');

			} else if (iter > 0) {
				iter = 0;
				// Values of 1024 or more are dropped without updating lastAd or using up nNotSend.
				if (ad < 1024) {
					if (nNotSend == 0) {
						setChanged();
						notifyObservers(new GsrSample(ad, gsrType, gsrSensor));
					}
					else {
						nNotSend--;
						Log.logger.log(Level.INFO, "n:"+nNotSend+", AD:"+ad);
					}
					lastAd  = ad; 
				}
				// ad is reset after every completed number, whether it was kept or not.
				ad = 0;
				receivedTimeMS = System.currentTimeMillis();
			}
		}
	}
	
	

	public Gsr getGsrControl() {
		return null;
	}

	/**
	 * Low and high set the type at once and turn off automatic switching; auto only turns it back
	 * on, sending nothing, so the current type stays until lastAd crosses a threshold. Other
	 * indices change nothing.
	 */
	@Override
	public void setRange(int selectedIndex) {
		Log.logger.log(Level.INFO, "change range idx:"+selectedIndex);
		switch (selectedIndex) {
		case AUTO_RANGE: {
			this.range = WakerGSR.AUTO_RANGE;
			isAutomaticRange = true;
			break;
		}
		case LOW_RANGE: {
			range = WakerGSR.LOW_RANGE;
			isAutomaticRange = false;
			gsrControl.sendChar('x');
			gsrType = 1;
			Log.logger.log(Level.INFO, "set type 1");
			break;
		}
		case HIGH_RANGE: {
			range = WakerGSR.HIGH_RANGE;
			isAutomaticRange = false;
			gsrControl.sendChar('X');
			gsrType = 0;
			Log.logger.log(Level.INFO, "set type 0"); 
			break;
		}
		}
	}
}

/*
 * Produces simulated readings on its own thread and sends one about every 100 ms as an Integer to
 * its observers. With a readable file, each line is one reading and the file is replayed in a
 * loop; otherwise the values follow a sine wave around 512. gsrStart first starts the thread and
 * later resumes it after gsrStop, while close ends it.
 */
package com.zalvadex.gsrview.control;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsr.IGsrObserver;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Observable;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimulatorGSR extends Observable implements
		Runnable, IGsrObserver {
	/**
	 * isSoftStop ends the run loop, and isStop only pauses it.
	 */
	private boolean isSoftStop = false;
	private double time = 0;
	private BufferedReader br = null;
	private boolean isStop = false;
	private String fileName;
	
	/**
	 * The handler is not kept; observers are added through addGsrObserver.
	 */
	public SimulatorGSR (GsrResponseHandler gsrResponseHandler) {
	}
	
	public SimulatorGSR (GsrResponseHandler gsrResponseHandler, String fileName) {
		this (gsrResponseHandler);
		this.fileName = fileName;
		// If the file cannot be opened, br stays null and the sine wave is used instead.
		try {
			br = new BufferedReader (new FileReader(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}


	public void run () {
		
		Log.logger.log(Level.INFO, "START");
		
		while (isSoftStop == false ) {
			// While paused, the loop polls every millisecond.
			while (isStop == true) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A close during the pause ends the loop before another reading is sent.
			if (isSoftStop)
				break;
			int rnd = 0;
			if (br != null) {
				String line = null;
				try {
					line = br.readLine();
					if (line == null) {
						// At the end of the file the replay starts again from its first line.
						br.close();
						br = new BufferedReader (new FileReader(fileName));
						line = br.readLine();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				String regex = "\\d+";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(line);
				// Only lines made of digits alone count, e.g. "517"; lines like "517 " or "-3"
				// give a random value from 0 to 1022.
				if (matcher.matches()) {
					rnd = Integer.parseInt(line);
				}
				else {
					System.out.println("Wrong number:" +line);
					rnd = (int) (Math.random() * 1023);
				}
			}
			else { 
				// time grows by 0.02π per reading, so one period takes 100 readings, roughly 10
				// seconds, with values between about 462 and 562.
				time += Math.PI * 0.02;
				rnd = (int)  (512+50*Math.sin(time));
			}
			// Without setChanged, Observable.notifyObservers sends nothing.
			setChanged();
			notifyObservers(new Integer(rnd));
		}
		try {
			if (br != null)
				br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.logger.log(Level.INFO, "STOP");
	}
	
	/**
	 * After close, isStop is false, so a call here starts a new thread that ends at once because
	 * isSoftStop stays true.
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
	 * Sends no more readings and ends the thread after its next pause, also when stopped.
	 */
	@Override
	public void close() {
		deleteObservers();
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

	/**
	 * The range has no effect on simulated readings.
	 */
	@Override
	public void setRange(int selectedIndex) {
		
	}

}

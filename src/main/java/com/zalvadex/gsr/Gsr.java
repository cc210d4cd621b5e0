/*
 * Drives a serial device through an ISerialConnection, which must be set with setConnection before
 * any call that touches connection. Some actions are queued as command objects on a
 * FlexCommandQueue. Others write one-character commands and byte payloads straight to the
 * connection's output stream, mostly closing the connection on an IOException. Incoming serial
 * data reaches update, which passes it to the command handler if one is set. setFlexTime compares
 * device time with wall time to adjust a drift factor, and setTime sends switching times after
 * first sending any PWM, RGB or AD change that other methods marked as pending.
 */
package com.zalvadex.gsr;

import com.zalvadex.common.tools.Log;
import com.zalvadex.serialcommon.ISerialConnection;
import com.zalvadex.serialcommon.SerialConnectionException;
import com.zalvadex.serialcommon.SerialDevice;
import com.zalvadex.serialcommon.commands.CmdGetAD;
import com.zalvadex.serialcommon.commands.CmdGetTime;
import com.zalvadex.serialcommon.commands.CmdSendChar;
import com.zalvadex.serialcommon.commands.CmdSetAdMode;
import com.zalvadex.serialcommon.commands.CmdStart;
import com.zalvadex.serialcommon.commands.FlexCommandQueue;
import com.zalvadex.serialcommon.commands.IHEDevice;
import com.zalvadex.serialcommon.commands.IReceiveCommandHandler;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.logging.Level;

public class Gsr extends SerialDevice implements IGsr, Observer, IHEDevice{
	
	/**
	 * Wall-clock seconds that must pass after startTime before setFlexTime collects drift samples.
	 */
	public static final double MINSEC4CORRECT = 30.0;


	private static final double MAX_DELTA_FLASH_AND_SOUND = 0.05;

	public static enum TypeOfGlasses { CC, CA, RGB}
	
	public static enum GSRReceiveMode {UNLOCK, YESNO, TIME, VERSION, ON_TIME, OFF_TIME, AD}

	/**
	 * Counts per second: setFlexTime divides a received time by it to get seconds, and setTime
	 * multiplies seconds by it before sending.
	 */
	private static final double tConst = 9765.625;
	private static final int DELTAA_SIZE = 10;
	/**
	 * Ring buffer of the last ten ratios of device seconds to wall seconds; iDelta is the next
	 * slot to write and nDelta counts fills up to DELTAA_SIZE.
	 */
	private double[] deltaArray = new double[DELTAA_SIZE];
	private int nDelta = 0;
	private int iDelta = 0;
    /**
     * Drift factor returned by getDelta; it starts at 1.0 and moves toward newDelta in
     * setFlexTime.
     */
    private double delta = 1.0;
    private double corrDelta = 0.9999674;
    private double newDelta;
	private double correctTimeInSec = 0;
	private int red = 100;
	private int blue = 100;
	private int green = 100;
	private int ad;
	private short adMode;
	private boolean isMaxLogging;
	private IReceiveCommandHandler cmdHandler;
	private long startTime;
	private String gsrStr;
	private int gsr;
	private double deltaSec;
	private double actFr; // current frequency
	private FlexCommandQueue commandQueue;
	public Properties config;
	public ISerialConnection connection;
	protected boolean isLogging;
	protected boolean isGraphLogging;
	/**
	 * pwmSet and adRequested are pending flags that are read and cleared under the object lock, so
	 * a setPwm or sendAd call on one thread is picked up by the next setTime on another.
	 */
	private boolean pwmSet = false;
	private boolean adRequested = false;
	private int pwm;
	long lt1 = 0;
	long lt2 = 0;
	/**
	 * setRgb sets this together with nRGB at 30, which makes setTime resend the colours on each
	 * call until the countdown passes zero.
	 */
	private boolean isRGBChanged = false;
	private int nRGB = 5;
	private GsrParameters flexParameters = new GsrParameters();
	private ISerialConnection ipc;
	private String typeOfGlasses;

	
	// Getters & Setters
	public int getRed() {
		return red;
	}

	public int getBlue() {
		return blue;
	}

	public int getGreen() {
		return green;
	}
		
	public double getActFr() {
		return actFr;
	}

	public void setActFr(double actFr) {
		this.actFr = actFr;
	}

	public Gsr() {
		commandQueue = new FlexCommandQueue();
	}
	
	public void sendChar(char cSend) {
		CmdSendChar cmd = new CmdSendChar(this, cSend);
		commandQueue.addCommand(cmd);
	}
	
	@Override
	public void setAd(int ad) {
		this.ad = ad;
	}
	
	@Override
	public void setAdMode(short adMode) {
		// Does nothing when the mode is unchanged; otherwise it queues the command and then
		// records the new mode, so repeated calls with one value queue only once.
		if (getAdMode() == adMode) return;

		CmdSetAdMode cmd = new CmdSetAdMode(this, adMode);
		commandQueue.addCommand(cmd);
		this.adMode = adMode;
	}
	
	@Override
	public int getAd() {
		return ad;
	}
	
	@Override
	public short getAdMode() {
		return adMode;
	}

	@Override
	public int getGSR() {
		return gsr;
	}

	@Override
	public String getGSRStr() {
		return gsrStr;
	}

	@Override
	public void flush() {
		try {
			connection.getOs().flush();
		} catch (IOException e) {
			connection.close();
		}
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public double getDeltaSec() {
		return deltaSec;
	}

	@Override
	public void setGsrStr(String gsrStr) {
		this.gsrStr = gsrStr;
	}
	
	@Override
	public void setGsr(int gsr) {
		this.gsr = gsr;
	}
	
	@Override
	public double getTConst() {
		return tConst;
	}


	@Override
	public void setDeltaSec(double deltaSec) {
		this.deltaSec = deltaSec; 
	}


	@Override
	public void setStartTime(long currentTimeMillis) {
		startTime = currentTimeMillis;
	}	
	
	@Override
	public void sendStop() {

		CmdSendChar cmd = new CmdSendChar(this, 'p');
		commandQueue.addCommand(cmd);
	}

	public void setFr(double actFr) {
		this.actFr = actFr;
		
	}
	
	public void setCommandHandler(IReceiveCommandHandler cmdHandler) {
		this.cmdHandler = cmdHandler;
	}

	// Пришедшие данные тут
	public void update(Observable observable, Object data) {
		
		// With a handler set, all data goes to the handler alone; without one, data must be a
		// byte[] and each of its bytes is only logged as unexpected.
		if (cmdHandler != null) {
			cmdHandler.handle(data); 
			return;
		}
		
		byte[] buffer = (byte[])data;

		for (int i = 0; i < buffer.length; i++) {
			int newData = buffer[i];
			Log.logger.log(Level.INFO, "unexpected:" + (char)newData);
		}
		
	}	


	
	@Override
	public void start(char cSend) {

		CmdStart cmd = new CmdStart(this, cSend);
		commandQueue.addCommand(cmd);
	}

	public CmdGetAD startReceiveAD() {

		CmdGetAD cmd = new CmdGetAD(this);
		commandQueue.addCommand(cmd);
		
		return cmd;
	}

	public CmdGetTime startReceiveTime() {

		CmdGetTime cmd = new CmdGetTime(this);
		commandQueue.addCommand(cmd);
		
		return cmd;
	}


	
	public void setFlexTime(int time, double startReceiveTime) {


		{
			
			// time is in device counts, so dividing by tConst gives device seconds, while
			// currentTimeSec is the wall time since startTime, converted from milliseconds.
			double pcmmTimeSec = (time / this.getTConst());

			double currentTimeSec = (startReceiveTime - this.getStartTime()) / 1000.0;


			// коррекция только после 30 сек
			double sum = 0;
			// min and max keep these starting values in the log when no evaluation ran.
			double min = 100;
			double max = 0;
			if ( currentTimeSec > Gsr.MINSEC4CORRECT ) {
				Log.logger.log(Level.INFO, "correcting");

				// Samples start only after MINSEC4CORRECT. The first ten fill the ring and raise
				// nDelta to 10, and from the eleventh sample on each call evaluates the last ten
				// ratios.
				deltaArray[iDelta++] = pcmmTimeSec / currentTimeSec;
				if (iDelta >= DELTAA_SIZE) {
					iDelta = 0;
				}
				
				if (nDelta == DELTAA_SIZE) {


					for (int i = 0; i < deltaArray.length; i++) {

						if (min > deltaArray[i]) {
							min = deltaArray[i];
						}
						if (max < deltaArray[i]) {
							max = deltaArray[i];
						}

						sum += deltaArray[i];
					}

					// The ratios must agree within 0.00005 before delta moves. delta then steps at
					// most 0.00001 per call toward newDelta, the mean scaled by corrDelta, and
					// snaps to it once closer; from 1.0 toward 1.000025 it goes 1.00001, 1.00002,
					// then 1.000025. A gap of 0.00000001 or less leaves delta as is.
					if (Math.abs(max - min) < 0.00005) {
						
						newDelta = corrDelta * sum / DELTAA_SIZE;

						if (Math.abs(delta - newDelta) > 0.00000001) {

							if (Math.abs(delta - newDelta) > 0.00001) {
								if (newDelta > delta) {
									delta += 0.00001;
								}
								else {
									delta -= 0.00001;
								}
							}
							else {
								delta = newDelta;
							}
							
						}

					}	
					
					
				}
				else {
					nDelta ++;
				}
				
			}
			
		
	
			// Logs only when deltaSec and correctTimeInSec differ by more than
			// MAX_DELTA_FLASH_AND_SOUND.
			if (Math.abs(this.getDeltaSec() - correctTimeInSec) > MAX_DELTA_FLASH_AND_SOUND) {
				Log.logger.log(Level.INFO, "correct Time:" + correctTimeInSec);
			}

			Log.logger.log(Level.INFO, currentTimeSec +
					" pcmmTime:" + pcmmTimeSec +
					" delta:" + delta +
					" newDelta:" + newDelta +
					"\nmin:" + min + 
					" max:" + max + 
					" nDelta:" + nDelta					
					);
		}			
	}

	@Override
	public double getDelta() {
		return delta;
	}

	private synchronized boolean isPwm() {
		return pwmSet;
	}
	private synchronized void setIsPwm(boolean b) {
		pwmSet = b;
		
	}
	
	private synchronized boolean isAd() {
		return adRequested;
	}
	private synchronized void setIsAd(boolean b) {
		adRequested = b;
		
	}

	public synchronized void setPwm(int pwmValue) {
		pwm = pwmValue;
		pwmSet = true;
	}

	public synchronized void sendAd() {
		adRequested = true;
	}
	
	public synchronized int getPwm() {
		return pwm;
	}

	public void setInfo(ISerialConnection ipc) {
		this.ipc = ipc;		
	}

	public static void main(String[] args) {
		
	}

	public void close() {
		if (GsrManager.isPCMMConnected()) {
			connection.close();
		}
	}

	public void readTime() {

		if (!GsrManager.isPCMMConnected()) {
			return;
		}

		// The receive mode is switched to TIME before 'g' is written, so the mode is already in
		// place when the reply comes back.
		connection.startReceive(ISerialConnection.ReceiveMode.TIME);
		
		try {
			connection.getOs().write('g');
		} catch (IOException e) {
			connection.close();
			e.printStackTrace();
		}

	}

	public void startPCMM() {
			
		try {
			
			// Exactly "RGB" selects 'u', and any other value, or none, selects 'U'.
			if ("RGB".equals(typeOfGlasses)) {
				Log.logger.log(Level.INFO, "RGB");
				connection.getOs().write('u');
			}
			else {
				Log.logger.log(Level.INFO, "one");
				connection.getOs().write('U');
			}

			connection.getOs().write('s');
			
		} catch (IOException e) {
			connection.close();
			e.printStackTrace();
		}
	
		
	}

	public void stopPCMM() {

		try {
			connection.getOs().write('t');
		} catch (IOException e) {
			e.printStackTrace();
			connection.close();
		}
	}

	// Отсылаем значение начала подсветки
	public boolean setTime(double time, boolean isOn) {
		// Seconds become counts before the connection check; 1.0 gives 9765 after truncation.
		long pom = (long)(time * tConst);
		
		if (!GsrManager.isPCMMConnected()) {
			return false;
		}
	
	try {
		
			// Pending PWM and colour values go out ahead of the time command, and a pending AD
			// request goes out after it, all on the one stream.
			if (isPwm()) {
				setIsPwm(false);
				setPwmDirect();
			}			


			if (isRGBChanged) {
				// nRGB is tested before it is decremented, so after setRgb sets it to 30 the
				// colours are sent 31 times, the last one when nRGB was 0.
				if (nRGB-- <= 0) {
					isRGBChanged = false;
				}
				setRGBDirect();
			}			

			if (isOn) {
				connection.getOs().write('n');
			}
			else {
				connection.getOs().write('m');
			}

			// Sends the low 32 bits of the count, high byte first; 9765 goes out as 0x00, 0x00,
			// 0x26, 0x25.
			connection.getOs().write(((int)(pom >> 24) & 0xff));
			connection.getOs().write(((int)(pom >> 16) & 0xff));
			connection.getOs().write(((int)(pom >> 8) & 0xff));
			connection.getOs().write(((int)(pom & 0xff)));

			connection.getOs().flush();

			if (isAd()) {
				setIsAd(false);
				setAdDirect();
			}			

		} catch (IOException e) {
			e.printStackTrace();
			connection.close();
			}
		
		// Returns false only when the device is not connected; an IOException closes the
		// connection but the method still returns true.
		return true;
	}

	public void refreshInfo() {

		if (!GsrManager.isPCMMConnected()) {
			return;
		}

	}

	public void sendStartInit() {
		
		try {
			Log.logger.log(Level.INFO, "sendStartInit");

			// Обнавляем все локи Флекса
			long lock = 32589123L;
			long pom = lock;

			// Закрываем все локи Флекса
			connection.getOs().write('r');
			connection.getOs().flush();
			
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			int timeout = 500;
			// After the 1.5 s pause, the switch to UNLOCK receiving comes before 'l' and the four
			// bytes of lock, high byte first. OutputStream.write keeps only the low eight bits of
			// each int, so the shifts need no mask.
			connection.startReceive(ISerialConnection.ReceiveMode.UNLOCK);
			
			connection.getOs().write('l');
			connection.getOs().write(((int)(pom >> 24)));
			connection.getOs().write(((int)(pom >> 16)));
			connection.getOs().write(((int)(pom >> 8)));
			connection.getOs().write(((int)(pom & 0xff)));

			connection.getOs().flush();
			
			// Polls every millisecond for about 500 ms. The post-decrement leaves timeout at -1
			// when the wait runs out, so a positive value means the reply came with time left, and
			// only then is '6' sent.
			while(connection.isWaitForData() && timeout-- > 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}

			if (timeout > 0) {
				connection.getOs().write('6');
			}

			Log.logger.log(Level.INFO, "sendStartInit - tmeout:" + timeout);

			// PWM is sent before the device starts, followed by the same 'u' or 'U' and 's' that
			// startPCMM writes.
			setPwmDirect();

			
			// Стартуем Флекс
			
			if ("RGB".equals(typeOfGlasses)) {
				Log.logger.log(Level.INFO, "RGB");
				connection.getOs().write('u');
			}
			else {
				Log.logger.log(Level.INFO, "one");
				connection.getOs().write('U');
			}

			connection.getOs().write('s');

			connection.getOs().flush();
			
		} catch (IOException e) {
			connection.close();
			e.printStackTrace();
		}
		
	}
	
	public void sendStart() {

		try {
			connection.getOs().write('S');
			connection.getOs().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}		


	public void setPwmDirect()  {
		try {
			connection.getOs().write('p');
			

			// Sends two bytes, high then low, so a PWM of 300 goes out as 0x01, 0x2C. Clearing the
			// pending flag afterwards keeps setTime from sending the value again.
			connection.getOs().write(getPwm() >> 8);
			connection.getOs().write(getPwm() & 0xff);
			

			connection.getOs().flush();
			
			setIsPwm(false);
	
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	
	public void setRGBDirect() {
	
		try {

			Log.logger.log(Level.INFO, "setRGB, r=" + red + ", g=" + green + ", b=" + blue);
			// The colour bytes follow 'c' in red, blue, green order, and write reduces each one to
			// its low eight bits.
			connection.getOs().write('c');
			
			// цвета по масти...
			connection.getOs().write(red);
			connection.getOs().write(blue);
			connection.getOs().write(green);
			

			connection.getOs().flush();
			
			setIsPwm(false);
	
		} catch (IOException e1) {
			connection.close();
			e1.printStackTrace();
		}
		
	}

	public void setAdDirect() {

		try {
			
			// AD mode 0 sends 'w', and any other mode sends 'W'.
			if (adMode == 0) {
				connection.getOs().write('w');
			}
			else {
				connection.getOs().write('W');
			}			
	
			connection.getOs().flush();			
		} catch (IOException e) {
			connection.close();
			e.printStackTrace();
		}
	}	

	// Port Closed for all GSR devices
	public void portClosed() {
		  connection.close();
	}
	
	public void setRgb(int red, int green, int blue) {

		this.red = red;
		this.blue = blue;
		this.green = green;
		isRGBChanged = true;
		nRGB = 30;
	}

	public void sendPause() {

		if (GsrManager.isPCMMConnected()) {

			try {
				connection.getOs().write('P');

				// After 'P', glasses type 0 sends '1' and type 1 sends '0'; any other type sends
				// 'P' alone.
				if (flexParameters.typeOfGlasses == 0) {
					connection.getOs().write('1');
				}
				else if (flexParameters.typeOfGlasses == 1) {
					connection.getOs().write('0');
				}

				connection.getOs().flush();
				
			} catch (IOException e) {
				connection.close();
				e.printStackTrace();
			}
		}
	}

	public OutputStream getOs()  {
		return connection.getOs();
	}

	public boolean isWaitForData() {
		return connection.isWaitForData();
	}

	public GSRReceiveMode getReceiveMode() {
		ISerialConnection.ReceiveMode rMode = connection.getReceiveMode();
		GSRReceiveMode frMode = null;

		// Only four connection modes are mapped; any other mode returns null.
		switch (rMode) {
		case UNLOCK:
			frMode = GSRReceiveMode.UNLOCK; 
			break;
		case YESNO:
			frMode = GSRReceiveMode.YESNO; 
			break;
		case TIME:
			frMode = GSRReceiveMode.TIME; 
			break;
		case VERSION:
			frMode = GSRReceiveMode.VERSION; 
			break;			
		}
		return frMode;
	}

	public boolean isReceiveError() {
		return connection.isReceiveError();
	}

	public long getReceiveTimeMS() {
		return connection.getReceiveTimeMS();
	}

	public double getTime() {
		return connection.getTime();
	}

	public void startReceive(GSRReceiveMode frMode) {
		
		ISerialConnection.ReceiveMode rMode = null;
		
		// ON_TIME, OFF_TIME and AD have no case, so for them null is passed to startReceive.
		switch (frMode) {
		case UNLOCK:
			rMode = ISerialConnection.ReceiveMode.UNLOCK; 
			break;
		case YESNO:
			rMode = ISerialConnection.ReceiveMode.YESNO;
			break;
		case TIME:
			rMode = ISerialConnection.ReceiveMode.TIME; 
			break;
		case VERSION:
			rMode = ISerialConnection.ReceiveMode.VERSION; 
			break;			
		}
		
		connection.startReceive(rMode);
	}

	public void addObserver(Observer newObserver) {
		Log.logger.log(Level.INFO, "connection = " + connection);
		connection.addSerialEventObserver(newObserver);
	}

	public void deleteObserver(Observer observer) {
		connection.removeSerialEventObserver(observer);
	}

	public void setConnection(ISerialConnection newConnection) {
		connection = newConnection;
	}


		class ConfigurationPanel extends Panel	implements ItemListener {
			private static final long serialVersionUID = -2684720154846850930L;

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Reapplies the connection parameters when an item changes, but only while the
				// connection is open.
				if (connection.isOpen()) {
					
					try {
						connection.setConnectionParameters();
					} catch (SerialConnectionException e1) {
						e1.printStackTrace();
					}
				}
				
			}		
			
		}
		
		class ClockListener implements ActionListener {
			public void actionPerformed(ActionEvent evt) {
			}
		}

		public int getVersion() {
			return 0;
		}

		public void setFwVersionNr(int version) {
			
		}

}

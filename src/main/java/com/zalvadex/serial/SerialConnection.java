/*
 * Opens a serial port with fixed settings and starts a daemon reader thread that passes each
 * received block to the observers. Between startReceive and the reply, the same thread records the
 * wait state: the reply's arrival time, an error flag for UNLOCK and YESNO, and for TIME a
 * four-byte tick count that may span several blocks. Callers write through getOs and poll
 * isWaitForData.
 */
package com.zalvadex.serial;

import com.fazecast.jSerialComm.SerialPort;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serialcommon.ISerialConnection;
import com.zalvadex.serialcommon.SerialConnectionException;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

/**
 * A serial port at 9600 baud 8N1. A reader thread hands every block of bytes that arrives to the
 * observers as a byte[].
 */
public class SerialConnection extends Observable implements ISerialConnection {

	private static final int BAUD_RATE = 9600;
	/**
	 * In the semi-blocking mode set below, readBytes returns 0 after this many milliseconds
	 * without data, so the reader loop rechecks isOpen at that rate.
	 */
	private static final int READ_TIMEOUT_MS = 100;

	private final SerialPort port;
	private volatile boolean waitForData = false;
	private volatile ReceiveMode receiveMode = null;
	private volatile boolean receiveError = false;
	private volatile long receivedTimeMS = 0;
	private long time = 0;
	private int timeBytes = 0;

	private SerialConnection(SerialPort port) {
		this.port = port;
	}

	/**
	 * Returns null when the port cannot be opened.
	 */
	static SerialConnection open(String portName) {
		SerialConnection connection = new SerialConnection(SerialPort.getCommPort(portName));
		try {
			connection.setConnectionParameters();
		} catch (SerialConnectionException e) {
			Log.logger.log(Level.INFO, e.getMessage());
			return null;
		}
		if (!connection.port.openPort()) {
			Log.logger.log(Level.INFO, "cannot open " + portName);
			return null;
		}
		// The reader starts only after the port has opened, and as a daemon it does not keep the
		// JVM running.
		Thread reader = new Thread(connection::read, "serial " + portName);
		reader.setDaemon(true);
		reader.start();
		return connection;
	}

	private void read() {
		byte[] buffer = new byte[256];
		while (port.isOpen()) {
			int n = port.readBytes(buffer, buffer.length);
			if (n > 0) {
				// The buffer is reused by the next read, so observers get their own copy of just
				// the n bytes.
				received(Arrays.copyOf(buffer, n));
			} else if (n < 0 && port.isOpen()) {
				Log.logger.log(Level.WARNING, "read failed, closing " + port.getSystemPortPath());
				close();
			}
		}
	}

	/**
	 * A TIME reply is the device's 4-byte tick count, high byte first; in UNLOCK and YESNO a reply
	 * other than '1' is an error.
	 */
	private void received(byte[] data) {
		if (waitForData) {
			if (receiveMode == ReceiveMode.TIME) {
				// timeBytes carries over between blocks, so a reply split 3+1 still completes, and
				// bytes past the fourth are not added; 00 00 01 02 gives 258.
				for (int i = 0; i < data.length && timeBytes < 4; i++, timeBytes++) {
					time = (time << 8) | (data[i] & 0xff);
				}
				if (timeBytes == 4) {
					endWait();
				}
			} else {
				receiveError = (receiveMode == ReceiveMode.UNLOCK || receiveMode == ReceiveMode.YESNO)
						&& data[0] != '1';
				endWait();
			}
		}
		// Observers hear of the block only after the wait state is updated, and without setChanged
		// notifyObservers sends nothing.
		setChanged();
		notifyObservers(data);
	}

	private void endWait() {
		// The time is set before waitForData falls, so a caller that sees the wait end reads this
		// reply's time.
		receivedTimeMS = System.currentTimeMillis();
		waitForData = false;
	}

	@Override
	public OutputStream getOs() {
		return port.getOutputStream();
	}

	@Override
	public void close() {
		port.closePort();
	}

	@Override
	public boolean isOpen() {
		return port.isOpen();
	}

	@Override
	public void startReceive(ReceiveMode mode) {
		receiveMode = mode;
		receiveError = false;
		time = 0;
		timeBytes = 0;
		// Set last, so that once the reader thread reads true from this volatile field it also
		// sees the reset values above.
		waitForData = true;
	}

	@Override
	public boolean isWaitForData() {
		return waitForData;
	}

	@Override
	public ReceiveMode getReceiveMode() {
		return receiveMode;
	}

	@Override
	public boolean isReceiveError() {
		return receiveError;
	}

	@Override
	public long getReceiveTimeMS() {
		return receivedTimeMS;
	}

	@Override
	public double getTime() {
		return time;
	}

	@Override
	public void addSerialEventObserver(Observer observer) {
		addObserver(observer);
	}

	@Override
	public void removeSerialEventObserver(Observer observer) {
		deleteObserver(observer);
	}

	@Override
	public void setConnectionParameters() throws SerialConnectionException {
		if (!port.setComPortParameters(BAUD_RATE, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY)
				|| !port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, READ_TIMEOUT_MS, 0)) {
			throw new SerialConnectionException("port settings refused: " + port.getSystemPortPath());
		}
	}
}

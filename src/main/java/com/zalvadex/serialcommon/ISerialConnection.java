package com.zalvadex.serialcommon;

import java.io.OutputStream;
import java.util.Observer;

/**
 * An open serial port: its output stream, the bytes that arrive (handed to each observer as a
 * byte[]) and the state of the reply that startReceive waits for.
 */
public interface ISerialConnection {

	public enum ReceiveMode {UNLOCK, YESNO, TIME, VERSION}

	public OutputStream getOs();

	public void close();

	public boolean isOpen();

	/**
	 * Marks the connection as waiting for a reply; the next bytes that arrive end the wait.
	 */
	public void startReceive(ReceiveMode mode);

	public boolean isWaitForData();

	public ReceiveMode getReceiveMode();

	/**
	 * In UNLOCK and YESNO, a reply other than '1'.
	 */
	public boolean isReceiveError();

	/**
	 * When the last reply ended the wait, in milliseconds.
	 */
	public long getReceiveTimeMS();

	/**
	 * The device ticks of the last TIME reply.
	 */
	public double getTime();

	public void addSerialEventObserver(Observer observer);

	public void removeSerialEventObserver(Observer observer);

	public void setConnectionParameters() throws SerialConnectionException;
}

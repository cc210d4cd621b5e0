package com.zalvadex.serial;

import com.fazecast.jSerialComm.SerialPort;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serialcommon.ISerialConnection;
import com.zalvadex.serialcommon.SerialDevice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.logging.Level;

/**
 * Finds a device on the serial ports: the one that answers its lock and test request. The system
 * property serial.ports (paths, comma-separated) names the only ports to try.
 */
public class ConnectionManager {

	private static final long ANSWER_TIMEOUT_MS = 1000;
	private static ConnectionManager instance = null;

	private final Map<SerialDevice, ISerialConnection> connections = new HashMap<SerialDevice, ISerialConnection>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public String portList() {
		StringBuilder list = new StringBuilder();
		for (String port : ports()) {
			list.append(port).append('\n');
		}
		return list.toString();
	}

	public synchronized ISerialConnection findSerialDevice(String lock, String testRequest,
			String testResponse, String portName, SerialDevice device, int version) {
		return find(lock.getBytes(StandardCharsets.US_ASCII), testRequest, testResponse, portName, device);
	}

	/**
	 * The lock goes out as 'l' and its four bytes, high byte first.
	 */
	public synchronized ISerialConnection findSerialDevice(int lock, String testRequest,
			String testResponse, String portName, SerialDevice device, int version) {
		byte[] bytes = {'l', (byte) (lock >> 24), (byte) (lock >> 16), (byte) (lock >> 8), (byte) lock};
		return find(bytes, testRequest, testResponse, portName, device);
	}

	/**
	 * Tries portName, or else every port. A device that already holds an open connection from here
	 * gets it back, so that a second search at once does not replace it.
	 */
	private ISerialConnection find(byte[] lock, String testRequest, String testResponse,
			String portName, SerialDevice device) {
		ISerialConnection found = connections.get(device);
		if (found != null && found.isOpen()) {
			return found;
		}
		for (String name : (portName != null) ? Collections.singletonList(portName) : ports()) {
			SerialConnection connection = SerialConnection.open(name);
			if (connection == null) {
				continue;
			}
			if (answers(connection, lock, testRequest, testResponse)) {
				Log.logger.log(Level.INFO, "device found on " + name);
				connection.addSerialEventObserver(device);
				connections.put(device, connection);
				return connection;
			}
			connection.close();
		}
		return null;
	}

	private boolean answers(SerialConnection connection, byte[] lock, String testRequest,
			String testResponse) {
		StringBuffer reply = new StringBuffer();
		Observer collector = (observable, data) -> reply.append(new String((byte[]) data, StandardCharsets.ISO_8859_1));
		connection.addSerialEventObserver(collector);
		try {
			OutputStream os = connection.getOs();
			os.write(lock);
			if (testRequest != null) {
				os.write(testRequest.getBytes(StandardCharsets.US_ASCII));
			}
			os.flush();
			long end = System.currentTimeMillis() + ANSWER_TIMEOUT_MS;
			while (reply.indexOf(testResponse) < 0 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		} catch (IOException e) {
			Log.logger.log(Level.INFO, e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			connection.deleteObserver(collector);
		}
		return reply.indexOf(testResponse) >= 0;
	}

	private static List<String> ports() {
		List<String> ports = new ArrayList<String>();
		String list = System.getProperty("serial.ports");
		if (list != null) {
			// A missing path is left out: jSerialComm would take its last name for one in /dev.
			for (String path : list.split(",")) {
				if (new File(path).exists()) {
					ports.add(path);
				}
			}
			return ports;
		}
		for (SerialPort port : SerialPort.getCommPorts()) {
			ports.add(port.getSystemPortPath());
		}
		return ports;
	}
}

/*
 * Keeps one shared Gsr device object in static state, together with the last colour, light and AD
 * values set through it. findGsrDevice creates that object once. While the object has no
 * connection, findGsrDevice searches serial ports through ConnectionManager, first with the string
 * lock and an "i" request expecting "1", then with a numeric identifier and no request, and
 * isPCMMConnected records whether either search found a port. getGSR, setRgb and start reach the
 * device only when connected, while sendStart, close and setPwm call gsr directly, so
 * findGsrDevice must run before them.
 */
package com.zalvadex.gsr;

import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.ConnectionManager;
import com.zalvadex.serialcommon.ISerialConnection;

import java.util.logging.Level;

public class GsrManager {
	public static double gsrOhm = 0.0;
	public static Gsr gsr;

	public static int red, green, blue;
	public static boolean isLight = true;
	public static double actualLightIntensity = 1;
	public static double lastLightIntensity = 1;
	public static int ad = 0;
	public static short adMode = 0;
	private static IGsrControl ipc;
	private static boolean isPCMMConnected = false;
	private static ISerialConnection connection;

	private static Gsr gsrControl = null;

	public static void setFr(double fr2) {
		actFr = fr2;
	}

	public static double actFr;
	public static String gsrStr;
	public static long startTime;
	public static double deltaSec = 0;

	public static String getGSR() {
		if (isPCMMConnected) {
			gsr.refreshInfo();
			return "\nGSR:" + gsrStr;
		}
		return "";
	}

	public static int bufferSize;

	/**
	 * Stores the colour even while disconnected, so a later setRgb() or start can send it.
	 */
	public static void setRgb(int r, int g, int b) {
		red = r;
		green = g;
		blue = b;
		if (isPCMMConnected) {
			gsr.setRgb(r, g, b);
		}
	}

	public static void setRgb() {
		if (isPCMMConnected) {
			gsr.setRgb(red, green, blue);
		}
	}

	public static void sendStart() {
		gsr.sendStart();
	}

	public static void start() {
		if (isPCMMConnected) {
			setRgb();
		}
	}

	/**
	 * Sends 'r' to the device before closing it.
	 */
	public static void close() {
		gsr.sendChar('r');
		Log.logger.log(Level.INFO, "PCMM CLOSE");
		gsr.close();
	}

	public static long time = 0;

	public static void setPwm(int pwm) {
		Log.logger.log(Level.INFO, "PWM:" + pwm);
		gsr.setPwm(pwm);

	}

	public static boolean isPCMMConnected() {
		return isPCMMConnected;
	}

	public static String portList() {
		return ConnectionManager.getInstance().portList();
	}

	public static Gsr findGsrDevice(int version) {
		if (gsrControl == null) {
			gsr = gsrControl = new Gsr();
		}
		if (gsrControl.connection == null) {
			final String lock = "1836";
			String testRequest = "i";
			String testResponse = "1";
			connection = ConnectionManager.getInstance().findSerialDevice(lock,
					testRequest, testResponse, null, gsrControl, version);
			gsrControl.setConnection(connection);
			if (connection == null) {
				connection = ConnectionManager.getInstance().findSerialDevice(
						32589123, null, "1", null, gsrControl, version);
				gsrControl.setConnection(connection);
			}
			// Updated only when a search ran; an object that already has a connection returns
			// without changing the flag.
			isPCMMConnected = connection != null;
		}
		return gsrControl;
	}
}

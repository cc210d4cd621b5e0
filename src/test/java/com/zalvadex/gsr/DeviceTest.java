/*
 * Tests the Gsr API against a StandIn device process. setUp starts it, which points serial.ports
 * at it, and then finds the device through GsrManager. Every test shares that one connection:
 * reading a value, timing, the command bytes the device receives and the parsing of replies by
 * WakerGSR.
 */
package com.zalvadex.gsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvadex.StandIn;
import com.zalvadex.common.tools.Log;
import com.zalvadex.gsrview.control.GsrSample;
import com.zalvadex.gsrview.control.WakerGSR;
import com.zalvadex.serial.ConnectionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device API through the stand-in, which reads 321.
 */
public class DeviceTest {

	private static StandIn standIn;
	private static Gsr gsr;
	private static long started;

	@BeforeClass
	public static void setUp() throws Exception {
		// Taken before the StandIn starts, so the device's tick count can never exceed the time
		// elapsed since then.
		started = System.currentTimeMillis();
		standIn = new StandIn(321);
		gsr = GsrManager.findGsrDevice(2);
		assertTrue(GsrManager.isPCMMConnected());
	}

	@Test
	public void testReadAd() {
		gsr.startReceiveAD();
		assertEquals(321, gsr.getAd());
	}

	@Test
	public void testReadTimeReachesSetFlexTime() throws Exception {
		List<String> messages = new CopyOnWriteArrayList<String>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Log.logger.addHandler(handler);
		gsr.start('S');
		Thread.sleep(500);
		gsr.startReceiveTime();
		// The handler is removed before the parsing, so later logging does not add to messages.
		Log.logger.removeHandler(handler);
		// The message reads host seconds, then " pcmmTime:" and the device seconds, then "
		// delta:", and the split gives them in that order.
		String[] times = messages.stream().filter(m -> m.contains(" pcmmTime:")).findFirst().get().split(" pcmmTime:| delta:");
		double hostSeconds = Double.parseDouble(times[0]);
		// The sleep of 500 ms between start and startReceiveTime puts the host time at 0.5 s or
		// more.
		assertTrue(hostSeconds >= 0.5 && hostSeconds < 2);
		double deviceSeconds = Double.parseDouble(times[1]);
		assertTrue(deviceSeconds > 0 && deviceSeconds <= (System.currentTimeMillis() - started) / 1000.0);
	}

	@Test
	public void testNoConnectionWhereNothingAnswers() throws Exception {
		StandIn silent = new StandIn(1);
		// The second StandIn's constructor pointed serial.ports at itself; this points it back at
		// the class's device.
		System.setProperty("serial.ports", standIn.path);
		// Only silent.path is tried, because a port name is given.
		assertNull(ConnectionManager.getInstance().findSerialDevice("1836", "G", "1", silent.path, new Gsr(), 2));
	}

	@Test
	public void testLightGlassesCommandBytes() {
		standIn.clear();
		gsr.setRgb(10, 20, 30);
		assertTrue(gsr.setTime(1.5, true));
		gsr.setPwm(1000);
		gsr.setTime(0.5, false);
		gsr.sendPause();
		gsr.sendStartInit();
		// setRgb(10, 20, 30) goes out as 'c', 10, 30, 20, with the last two values swapped;
		// setPwm(1000) goes out as 'p', 3, 0xE8, high byte first, since 3 × 256 + 232 = 1000.
		List<Integer> expected = Arrays.asList((int) 'c', 10, 30, 20, (int) 'n', 0, 0, 0x39, 0x38,
				(int) 'p', 3, 0xE8, (int) 'c', 10, 30, 20, (int) 'm', 0, 0, 0x13, 0x12,
				(int) 'P', (int) '1',
				(int) 'r', (int) 'l', 0x01, 0xF1, 0x45, 0x43, (int) '6', (int) 'p', 3, 0xE8, (int) 'U', (int) 's');
		// received waits until the device has logged that many bytes, or fails after 5 s.
		assertEquals(expected, standIn.received(expected.size()));
	}

	@Test
	public void testWakerParsesTheReplies() {
		WakerGSR waker = new WakerGSR(gsr);
		List<Integer> sent = new ArrayList<Integer>();
		waker.addObserver((observable, sample) -> sent.add(((GsrSample) sample).getAd()));
		// a number split across two packets, one too large, and four held back after ';'
		waker.update(null, "51".getBytes());
		waker.update(null, "2\r\n1024\r\n;1\r\n2\r\n3\r\n4\r\n5\r\n".getBytes());
		// "51" and "2" join into 512, 1024 never reaches the observers, and of 1 to 5 after ';'
		// only 5 does.
		assertEquals(Arrays.asList(512, 5), sent);
	}
}

/*
 * Drives GsrviewControl against a StandIn and checks, by the command bytes the device logs, which
 * range each call selects. It also checks how many 'w' or 'W' bytes come before each automatic
 * switch.
 */
package com.zalvadex.gsrview.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvadex.StandIn;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.view.GsrAppView;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in reads 10 fourteen times, then 300 thirty times.
 */
public class RangeTest {

	private static StandIn standIn;
	private static GsrviewControl control;

	@BeforeClass
	public static void setUp() throws Exception {
		int[] readings = new int[44];
		Arrays.fill(readings, 0, 14, 10);
		Arrays.fill(readings, 14, 44, 300);
		standIn = new StandIn(readings);
		GsrAppView view = new GsrAppView();
		GsrData model = new GsrData();
		control = new GsrviewControl(model, view, new GsrResponseHandler(model));
		// Once the first item of the first menu is enabled, the tests start.
		StandIn.waitFor(() -> view.getJMenuBar().getMenu(0).getItem(0).isEnabled(), 15000);
	}

	private static long requests(List<Integer> bytes) {
		// Counts the 'w' and 'W' bytes that the AD commands send.
		return bytes.stream().filter(b -> b == 'w' || b == 'W').count();
	}

	@Test
	public void testLowAndHighRange() {
		standIn.clear();
		control.range(1);
		control.range(2);
		// range 1 sends 'x' and range 2 sends 'X'.
		assertEquals(Arrays.asList((int) 'x', (int) 'X'), standIn.received(2));
		// Returns to range 0 so that the state does not carry over into the other test.
		control.range(0);
	}

	@Test
	public void testAutoRangeSwitchesAfterItsPause() throws Exception {
		control.range(0);
		standIn.clear();
		control.startMeasure(GsrviewControl.SRC_GSR);
		StandIn.waitFor(() -> {
			// With n = 0, received returns the log at once.
			List<Integer> sent = standIn.received(0);
			return sent.contains((int) 'x') && sent.subList(sent.indexOf((int) 'x'), sent.size()).contains((int) 'X');
		}, 15000);
		control.stopMeasure();
		Thread.sleep(300);
		List<Integer> sent = standIn.received(0);
		int low = sent.indexOf((int) 'x');
		int high = sent.subList(low, sent.size()).indexOf((int) 'X') + low;
		// At least 11 requests come before the 'x', and at least 11 more come between it and the
		// following 'X'.
		assertTrue(requests(sent.subList(0, low)) >= 11);
		assertTrue(requests(sent.subList(low, high)) >= 11);
	}
}

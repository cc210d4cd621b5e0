/*
 * Runs the simulated sources of GsrviewControl with no device present. It records what
 * GsrResponseHandler logs to a temporary file, one value per line. The file replay and the demo
 * sine are each checked by their first few lines.
 */
package com.zalvadex.gsrview.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvadex.StandIn;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.view.GsrAppView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The simulated sources, with no device on the ports; startLogging keeps what they send.
 */
public class SourcesTest {

	private static GsrResponseHandler handler;
	private static GsrviewControl control;

	@BeforeClass
	public static void setUp() {
		// ConnectionManager leaves missing paths out of serial.ports, so the port list is empty
		// and no port is tried.
		System.setProperty("serial.ports", "/nonexistent/tty");
		GsrData model = new GsrData();
		handler = new GsrResponseHandler(model);
		control = new GsrviewControl(model, new GsrAppView(), handler);
	}

	private static List<String> lines(Path file) {
		try {
			return Files.readAllLines(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Logs the source until the file holds n lines (within 10 s), stops it, and returns the first
	 * n lines.
	 */
	private static List<String> logged(int source, int n) throws Exception {
		Path log = Files.createTempFile("gsr", ".log");
		handler.startLogging(log.toString());
		control.startMeasure(source);
		StandIn.waitFor(() -> lines(log).size() >= n, 10000);
		control.stopMeasure();
		// a reading already on its way when the source stops still lands
		Thread.sleep(300);
		return lines(log).subList(0, n);
	}

	@Test
	public void testFileReplayRunsPastItsEnd() throws Exception {
		Path data = Path.of("gsr.data");
		// gsr.data is read from the working directory; "abc" is not a number.
		Files.write(data, Arrays.asList("7", "abc", "9"));
		try {
			List<String> logged = logged(GsrviewControl.SRC_FILE, 5);
			int random = Integer.parseInt(logged.get(1));
			// The line for "abc" holds a random value between 0 and 1022.
			assertTrue(random >= 0 && random <= 1022);
			assertEquals(Arrays.asList("7", "9", "7"), Arrays.asList(logged.get(0), logged.get(2), logged.get(3)));
		} finally {
			// Deleted even when an assertion fails, so later runs do not find the file.
			Files.delete(data);
		}
	}

	@Test
	public void testDemoSine() throws Exception {
		// The demo's first three values rise by 3 each.
		assertEquals(Arrays.asList("515", "518", "521"), logged(GsrviewControl.SRC_GSRDEMO, 3));
	}
}

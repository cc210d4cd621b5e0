/*
 * Drives the standalone GsrDialog twice against the StandIn device. The first run gets a serial
 * port path that does not exist, so it must report the missing device and exit with status 0. The
 * second run gets the real path, so it must chart readings, report a failed save and exit on the
 * close box. A security manager catches each System.exit, so the status can be checked without
 * ending the test run.
 */
package com.zalvadex.gsrview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvadex.StandIn;
import com.zalvadex.gsrview.control.SimulatorGSR;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jfree.chart.ChartPanel;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.Test;

public class DialogTest {

	@Test
	@SuppressWarnings("removal")
	public void testDialogReportsNotFoundThenRecords() throws Exception {
		StandIn standIn = new StandIn(150);
		System.setProperty("serial.ports", standIn.path + ".none");
		int[] exit = {-1};
		// The empty checkPermission allows everything else, including the later
		// setSecurityManager(null). checkExit records the status and throws, so the exit never
		// takes place.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		};
		System.setSecurityManager(noExit);
		CompletableFuture<String> message = StandIn.closeNextMessage();
		GsrDialog lost = new GsrDialog();
		lost.start(new SimulatorGSR(lost.getGsrHandler()), 2);
		System.setSecurityManager(null);
		assertEquals("Gsr device not found!", message.get(20, TimeUnit.SECONDS));
		assertEquals(0, exit[0]);

		System.setProperty("serial.ports", standIn.path);
		GsrDialog dialog = new GsrDialog();
		dialog.start(new SimulatorGSR(dialog.getGsrHandler()), 2);
		// Three readings are awaited so that the chart has data before it is inspected.
		StandIn.waitFor(() -> dialog.model.getRcvCounter() >= 3, 15000);
		Window view = Arrays.stream(Window.getWindows()).filter(w -> w instanceof GsrDialogView && w.isShowing()).findFirst().get();
		PanelGsrUI2 panel = StandIn.find(view, PanelGsrUI2.class).get(0);
		assertTrue(panel.isShowing() && panel.getHeight() > 400);
		TimeSeries series = ((TimeSeriesCollection) StandIn.find(panel, ChartPanel.class).get(0).getChart().getXYPlot().getDataset()).getSeries(0);
		// The first plotted point is StandIn's reading of 150 as shown, 194.9123, to within 0.001.
		assertEquals(194.9123, series.getValue(0).doubleValue(), 1e-3);

		// a failed save is reported with the file's name
		String missing = standIn.path + ".none/";
		CompletableFuture<String> failed = StandIn.closeNextMessage();
		// The file dialog is answered as if the user had picked run.dat in the missing folder.
		StandIn.closeNext(FileDialog.class, fd -> {
			fd.setDirectory(missing);
			fd.setFile("run.dat");
			fd.setVisible(false);
		});
		((GsrDialogView) view).saveData();
		assertEquals("Error writing file '" + missing + "run.dat'", failed.get(20, TimeUnit.SECONDS));

		// the close box ends the program as File > Exit does
		exit[0] = -1;
		System.setSecurityManager(noExit);
		try {
			// The closing event is handled on this thread, so the exception thrown by checkExit
			// arrives here and is swallowed.
			view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING));
		} catch (SecurityException e) {
		}
		System.setSecurityManager(null);
		assertEquals(0, exit[0]);
	}
}

/*
 * Exercises the main window's recording jobs against one GsrAppView, GsrData and GsrviewControl,
 * built once in setUp and shared by every test. The jobs are stop-and-save, markers, save and
 * open, export, close, units and the time window. Because the objects are shared, each test starts
 * from whatever state the one before left. record starts a measurement as File > New does and
 * blocks until the model has counted enough readings. The helpers then reach into the PanelGsrUI2
 * for its info labels and for its chart's plot and first series.
 */
package com.zalvadex.gsrview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalvadex.StandIn;
import com.zalvadex.gsrview.Config;
import com.zalvadex.gsrview.control.GsrResponseHandler;
import com.zalvadex.gsrview.control.GsrviewControl;
import com.zalvadex.gsrview.control.WakerGSR;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.model.IGsrData;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.Layer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the main window on recordings from the stand-in, which reads 150 on the high range.
 */
public class RecordingTest {

	/**
	 * StandIn's fixed reading of 150 as the model and the chart show it.
	 */
	private static final double KOHM = 194.9123;
	private static GsrAppView view;
	private static GsrData model;
	private static GsrviewControl control;
	/**
	 * Also set as the user's home, so saved and exported files land here.
	 */
	private static Path dir;

	@BeforeClass
	public static void setUp() throws Exception {
		new StandIn(150);
		dir = Files.createTempDirectory("recordings");
		System.setProperty("user.home", dir.toString());
		System.setProperty("user.dir", Files.createTempDirectory("start").toString());
		Config.setHomePath("gsrstudio");
		// joined as GsrApp joins them
		view = new GsrAppView();
		model = new GsrData();
		control = new GsrviewControl(model, view, new GsrResponseHandler(model));
		view.run();
		// File > New becomes enabled once the device search has succeeded.
		StandIn.waitFor(() -> view.getJMenuBar().getMenu(0).getItem(0).isEnabled(), 15000);
		// the search makes its own event source just after it enables New
		Thread.sleep(500);
	}

	/**
	 * Starts a recording as File > New does, and waits for n readings.
	 */
	private static void record(String fileName, int n) {
		control.setFileName(fileName);
		control.startMeasure(GsrviewControl.SRC_GSR);
		// n is a lower bound: more readings may arrive before the caller looks.
		StandIn.waitFor(() -> model.getRcvCounter() >= n, 15000);
	}

	private static PanelGsrUI2 panel(GsrAppView v) {
		return StandIn.find(v.getContentPane(), PanelGsrUI2.class).get(0);
	}

	private static String info(GsrAppView v, int label) {
		// label indexes the info panel's components. As the tests read them, 0 holds the caption
		// and 1 the current value to two decimals.
		return ((JLabel) panel(v).getPanelInfo().getComponent(label)).getText().trim();
	}

	private static XYPlot plot(GsrAppView v) {
		return StandIn.find(panel(v), ChartPanel.class).get(0).getChart().getXYPlot();
	}

	private static TimeSeries series(GsrAppView v) {
		return ((TimeSeriesCollection) plot(v).getDataset()).getSeries(0);
	}

	private static double last(TimeSeries series) {
		return series.getValue(series.getItemCount() - 1).doubleValue();
	}

	@SuppressWarnings("unchecked")
	private static JComboBox<String> units() {
		// The first combo box in the panel is the unit selector.
		return StandIn.find(panel(view), JComboBox.class).get(0);
	}

	@Test
	public void testRecordingInKiloOhmSavedOnStop() throws Exception {
		record(dir.resolve("run").toString(), 30);
		// The unit choice is locked while a recording runs.
		assertFalse(units().isEnabled());
		assertEquals(KOHM, model.getGsr(), 1e-3);
		// Index 29 holds the thirtieth reading, the last one awaited.
		assertEquals(KOHM, model.getData()[29].value, 1e-3);
		assertEquals(KOHM, last(series(view)), 1e-3);
		assertEquals("194.91", info(view, 1));
		// Label 3 is filled later than the others, so it is awaited. The foreground range marker
		// then sits at the same 194.
		StandIn.waitFor(() -> info(view, 3).equals("194"), 5000);
		assertEquals(194.0, ((ValueMarker) plot(view).getRangeMarkers(Layer.FOREGROUND).iterator().next()).getValue(), 0);

		view.stopMeasure();
		// Stopping unlocks the unit choice again.
		assertTrue(units().isEnabled());
		// the next recording ends the reader of the one before
		record(null, 3);
		view.stopMeasure();
		// Passes once exactly one thread has a WakerGSR frame on its stack, meaning the first
		// recording's reader has ended.
		StandIn.waitFor(() -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(WakerGSR.class.getName()))).count() == 1, 5000);
		// Stop saved the first recording under the given name plus .dat.
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(dir.resolve("run.dat")))) {
			assertTrue(((GsrData) in.readObject()).getRcvCounter() >= 30);
		}
	}

	@Test
	public void testMarkerSaveAsAndOpen() throws Exception {
		record(null, 5);
		view.stopMeasure();
		// Uses the third reading's time, so the marker lands on a recorded point.
		long millis = model.getData()[2].time;
		int markers = plot(view).getAnnotations().size();
		panel(view).getPanelMonitor().mark(new Date(millis), "breath", 200);
		// One marker adds one annotation and one foreground domain marker, and is stored in the
		// model under its time in milliseconds.
		assertEquals(markers + 1, plot(view).getAnnotations().size());
		assertEquals(markers + 1, plot(view).getDomainMarkers(Layer.FOREGROUND).size());
		assertEquals("breath", model.getMarkers().get(millis).getInput());
		String file = dir.resolve("saved.dat").toString();
		control.save(file);

		GsrAppView fresh = new GsrAppView();
		// A separate view and model read the saved file, so the checks below see only what the
		// file carried.
		GsrviewControl freshControl = new GsrviewControl(new GsrData(), fresh);
		freshControl.load(file);
		freshControl.closing();
		// a reading in the same millisecond as the one before is not drawn again
		long times = Arrays.stream(model.getData(), 0, model.getRcvCounter()).mapToLong(e -> e.time).distinct().count();
		assertEquals(times, series(fresh).getItemCount());
		assertEquals(KOHM, last(series(fresh)), 1e-3);
		// Only the one saved marker comes back with the file.
		assertEquals(1, plot(fresh).getDomainMarkers(Layer.FOREGROUND).size());
		assertEquals(1, plot(fresh).getAnnotations().size());
		assertEquals("194", info(fresh, 3));

		// a new recording starts without the markers of the one before
		record(dir.resolve("next").toString(), 5);
		view.stopMeasure();
		assertTrue(model.getMarkers().isEmpty());
		// Open, then Close, leaves the file of the recording stopped before as Stop saved it
		control.load(file);
		// load swaps in the model read from the file. The field follows it, so later tests watch
		// the model the control now fills.
		model = (GsrData) control.getOxiData();
		view.closeData();
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(dir.resolve("next.dat")))) {
			assertTrue(((GsrData) in.readObject()).getMarkers().isEmpty());
		}
	}

	@Test
	public void testOpenRefusesAClassOutsideTheModel() throws Exception {
		Path file = dir.resolve("foreign.dat");
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
			out.writeObject(new File("x"));
		}
		// load refuses a stream whose object is a java.io.File rather than a model class.
		assertThrows(InvalidClassException.class, () -> control.load(file.toString()));
	}

	@Test
	public void testExport() throws Exception {
		record(null, 3);
		view.stopMeasure();
		control.export(dir.resolve("out").toString());
		List<String> lines = Files.readAllLines(dir.resolve("out.csv"));
		IGsrData.GsrElement[] data = model.getData();
		assertEquals(model.getRcvCounter(), lines.size());
		// Each line is "milliseconds since the first reading;value", so the first line starts at
		// 0.
		assertEquals("0;" + data[0].value, lines.get(0));
		assertEquals((data[2].time - data[0].time) + ";" + data[2].value, lines.get(2));

		// past the 80000 readings that the model holds, the oldest are overwritten
		model.clear();
		// Of the 80003 inserts, the first 80000 fill the model at 150. The last three, at 160,
		// overwrite slots 0, 1 and 2.
		for (int i = 0; i < 80003; i++) {
			model.insert(i < 80000 ? 150 : 160, 0, 1);
			if (i == 79999) {
				// Exported exactly when the model is full, before any slot is overwritten.
				control.export(dir.resolve("full").toString());
			}
		}
		assertEquals(80000, Files.readAllLines(dir.resolve("full.csv")).size());
		control.export(dir.resolve("long").toString());
		lines = Files.readAllLines(dir.resolve("long.csv"));
		assertEquals(80000, lines.size());
		// data still refers to the model's array. After the wrap, the oldest reading sits in slot
		// 3 and starts the file at 0. The newest, in slot 2, ends it with its time measured from
		// slot 3.
		assertEquals("0;" + data[3].value, lines.get(0));
		assertEquals((data[2].time - data[3].time) + ";" + data[2].value, lines.get(79999));
	}

	@Test
	public void testCloseSavesAndStops() throws Exception {
		record(dir.resolve("closed").toString(), 3);
		view.closeData();
		// The first pause lets a reading already in flight land. No further reading may arrive in
		// the next 600 ms.
		Thread.sleep(300);
		int count = model.getRcvCounter();
		Thread.sleep(600);
		assertEquals(count, model.getRcvCounter());
		// Close saved the recording to closed.dat, as Stop would.
		assertTrue(Files.exists(dir.resolve("closed.dat")));
	}

	@Test
	public void testUnits() throws Exception {
		// Choosing µS relabels the axis and the value caption at once, before any recording.
		units().setSelectedItem("\u00B5S");
		assertEquals("Skin conductance [\u00B5S]", plot(view).getRangeAxis().getLabel());
		assertEquals("Gsc [\u00B5S]:", info(view, 0));
		record(null, 3);
		view.stopMeasure();
		units().setSelectedItem("k\u03A9");
		// The recorded series is converted when the unit changes. Its last point becomes 1000 /
		// 194.9123, which label 1 shows as 5.13.
		assertEquals(1000 / KOHM, last(series(view)), 1e-4);
		assertEquals("5.13", info(view, 1));
		assertEquals("Gsr [k\u03A9]:", info(view, 0));
	}

	@Test
	public void testTimeWindow() {
		StandIn.find(panel(view), JSpinner.class).get(0).setValue(120);
		// The spinner counts seconds and the axis range is in milliseconds, so 120 becomes 120000.
		assertEquals(120000.0, plot(view).getDomainAxis().getFixedAutoRange(), 0);
	}

	@Test
	public void testFileErrorIsReported() throws Exception {
		File missing = dir.resolve("missing/run").toFile();
		// save itself throws on a folder that does not exist.
		assertThrows(IOException.class, () -> control.save(missing.toString()));
		// The chooser is answered with the same missing path, so New starts a recording whose save
		// on Stop must fail.
		StandIn.closeNext(JFileChooser.class, chooser -> {
			chooser.setSelectedFile(missing);
			chooser.approveSelection();
		});
		view.newData();
		StandIn.waitFor(() -> model.getRcvCounter() >= 2, 15000);
		CompletableFuture<String> message = StandIn.closeNextMessage();
		view.stopMeasure();
		// The failure is shown as a message naming the path, and the first toolbar button is
		// enabled again afterwards.
		assertEquals("Error writing file '" + missing + "'", message.get(20, TimeUnit.SECONDS));
		assertTrue(StandIn.find(view.getContentPane(), JToolBar.class).get(0).getComponent(0).isEnabled());
	}
}

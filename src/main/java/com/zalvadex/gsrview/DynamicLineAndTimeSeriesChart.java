/*
 * Opens a Swing frame that plots readings as a live JFreeChart line. The constructor builds one
 * time series inside a collection and chart. It then creates a GsrviewControl on the model and
 * handler and a SimulatorGSR on the same handler, and starts measuring with GENERATION2. Among the
 * view callbacks, setOxiDataId stores the subscription id, createMeasureTab subscribes this frame,
 * and showCurrentGsrData drains new samples into the series. The remaining overridden callbacks
 * have empty bodies.
 */
package com.zalvadex.gsrview;

import com.zalvadex.gsrview.control.GsrResponseHandler;
import com.zalvadex.gsrview.control.GsrviewControl;
import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IGsrViewSubscriber;
import com.zalvadex.gsrview.control.SimulatorGSR;
import com.zalvadex.gsrview.control.WakerGSR;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.model.IGsrData;
import com.zalvadex.gsrview.view.IGsrAppView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

public class DynamicLineAndTimeSeriesChart extends ApplicationFrame implements
		IGsrAppView, IGsrViewSubscriber {

	/** The time series data. */
	private TimeSeries series;

	/** The most recent value added. */
	private double lastValue = 100.0;
	/**
	 * One model instance is shared: the handler below wraps it and the constructor hands it to the
	 * control.
	 */
	IGsrData model = new GsrData();
	private GsrResponseHandler gsrHandler = new GsrResponseHandler(
			model);
	private GsrviewControl oxiControl;
	private SimulatorGSR oxiEventSource;
	/**
	 * Subscription id used to read queued samples; 0 until setOxiDataId sets it.
	 */
	private int oxiDataId;

	/**
	 * Constructs a new demo application.
	 * 
	 * @param title
	 *            the frame title.
	 */
	public DynamicLineAndTimeSeriesChart(final String title) {

		super(title);
		this.series = new TimeSeries("Random Data", Millisecond.class);
		final TimeSeriesCollection dataset = new TimeSeriesCollection(
				this.series);
		final JFreeChart chart = createChart(dataset);

		chart.setBackgroundPaint(Color.LIGHT_GRAY);
		JPanel content = new JPanel(new BorderLayout());
		ChartPanel chartPanel = new ChartPanel(chart);
		content.add(chartPanel);
		// pack in main sizes the frame from this 800 by 500 panel.
		chartPanel.setPreferredSize(new Dimension(800, 500));
		setContentPane(content);

		// Measuring starts here, inside the constructor, before main packs and shows the frame.
		oxiControl = new GsrviewControl(model,this, getGsrHandler());
		oxiEventSource = new SimulatorGSR(getGsrHandler());
		oxiControl.startMeasure(oxiEventSource, WakerGSR.GENERATION2);

	}

	/**
	 * Creates a sample chart.
	 * 
	 * @param dataset
	 *            the dataset.
	 * 
	 * @return A sample chart.
	 */
	private JFreeChart createChart(final XYDataset dataset) {
		// The three flags turn on the legend and tooltips and leave URLs off.
		final JFreeChart result = ChartFactory.createTimeSeriesChart(
				"Dynamic Line And TimeSeries Chart", "Time", "Value", dataset,
				true, true, false);
		final XYPlot plot = result.getXYPlot();
		plot.setBackgroundPaint(new Color(0xffffe0));
		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);

		ValueAxis xaxis = plot.getDomainAxis();
		// With auto range on, the fixed width makes the axis a window that ends at the newest
		// point.
		xaxis.setAutoRange(true);

		// Domain axis would show data of 60 seconds for a time
		xaxis.setFixedAutoRange(60000.0); // 60 seconds
		xaxis.setVerticalTickLabels(true);

		ValueAxis yaxis = plot.getRangeAxis();
		// Setting an explicit range switches automatic scaling off, so values outside 0 to 300
		// fall off the plot.
		yaxis.setRange(0.0, 300.0);

		return result;

	}

	/**
	 * Starting point for the dynamic graph application.
	 * 
	 * @param args
	 *            ignored.
	 */
	public static void main(final String[] args) {

		final DynamicLineAndTimeSeriesChart demo = new DynamicLineAndTimeSeriesChart(
				"Dynamic Line And TimeSeries Chart");
		demo.pack();
		RefineryUtilities.centerFrameOnScreen(demo);
		demo.setVisible(true);

	}

	/**
	 * @return the gsrHandler
	 */
	public GsrResponseHandler getGsrHandler() {
		return gsrHandler;
	}

	/**
	 * @param gsrHandler
	 *            the gsrHandler to set
	 */
	public void setGsrHandler(GsrResponseHandler gsrHandler) {
		this.gsrHandler = gsrHandler;
	}

	@Override
	public void run() {
	}

	@Override
	public void addListener(IGSRController oximeterControl) {
	}

	@Override
	public void disableSearchButton() {
	}

	@Override
	public void enableGsr() {
	}

	@Override
	public void enableSearchButton() {
	}

	@Override
	public void showDialogGSRNotFound() {
	}

	@Override
	public void showData(IGsrData gsrData) {
	}

	@Override
	public void showCurrentGsrData(IGsrData gsrData) {
		// Drains every sample queued for oxiDataId. Each point is stamped with the current
		// wall-clock millisecond, not a device time. The plotted value is the sample's reading.
		while (gsrData.hasData(oxiDataId)) {
			lastValue = gsrData.next(oxiDataId).value;
			// Two samples within the same millisecond share a period, so addOrUpdate keeps only
			// the later value.
			this.series.addOrUpdate(new Millisecond(), this.lastValue);
		}

	}

	@Override
	public void setOxiDataId(int subscribeId) {
		oxiDataId = subscribeId;
		
	}

	@Override
	public void setConnectedDevice(boolean connected) {
	}

	@Override
	public void createMeasureTab(IGsrData gsrData) {
		// The gsrData argument is not used; subscribing registers this frame with the control.
		oxiControl.subscribeData(this);
	}

	public void mark(Date markDate, String input) {
	}

	@Override
	public void setChangeUnits(boolean changeUnits) {
	}

	@Override
	public void setUnits(String units) {
	}

	@Override
	public void showMedian(int median) {
	}
}

/*
 * Plots GSR readings against time in a JFreeChart time series and lets the user attach text
 * markers by double-clicking the chart. start stores the data source and empties the series.
 * showCurrentGsrData drains newly arrived elements for the live view, while showData drains a
 * whole recording, skips repeated timestamps and replays the stored markers. A double click sets
 * isMouseClick and passes the click to the chart; the plot listener then reads the crosshair and
 * opens DialogMarker with this panel as its IMarker. The units field, shared by the data methods
 * and setUnits, selects resistance or 1000/value conductance.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsrview.Config;
import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IGsrViewSubscriber;
import com.zalvadex.gsrview.control.IOnlineComponent;
import com.zalvadex.gsrview.model.IGsrData;
import com.zalvadex.gsrview.model.MarkData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.PlotChangeListener;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Manages graph.
 */
public class PanelMonitorJFreeChart extends JPanel implements IGsrViewSubscriber,
    IOnlineComponent, ChartMouseListener, IMarker {

    /**
     * The only series behind the chart; the show methods fill it and clear empties it.
     */
    private TimeSeries series;

    /**
     * Last plotted value, in whichever units were active when it was read.
     */
    private double lastValue = 100.0;

    private static final long serialVersionUID = -7043034676511015574L;

    private int width;

    private int height = 300;

    private Graphics gr;

    /**
     * Subscriber id set by setOxiDataId and passed to every hasData/next call.
     */
    private int oxiDataId = 0;

    /**
     * Set by start; mark writes markers into it, so start must run before any mark.
     */
    private IGsrData gsrData = null;

    private XYPlot plot;

    private JFreeChart chart;

    private ChartPanel chartPanel;

    /**
     * Set by a double click and reset by the plot listener, so other plot changes such as zooms
     * and new data never open the dialog.
     */
    private boolean isMouseClick = false;

    /**
     * Timestamp in milliseconds of the last element read.
     */
    private long time = 0;

    private ValueAxis xaxis;

    private FixedMillisecond startTime;

    private String units = "kΩ";

    /**
     * Current horizontal median line, kept so that showMedian can remove it before adding the next
     * one.
     */
    private Marker medianMarker = null;

    /**
     * Creates the panel holding the GSR time-series chart.
     */
    public PanelMonitorJFreeChart() {
        // Both listeners only log and change no state.
        this.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(ComponentEvent e) {
                Log.logger.log(Level.INFO, "lostFocus");
            }

        });

        this.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                Log.logger.log(Level.INFO, "lostFocus");
            }
        });

        this.series = new TimeSeries("Gsr Data");
        TimeSeriesCollection dataset = new TimeSeriesCollection(series);
        this.chart = createChart(dataset);
        this.chart.setBackgroundPaint(getBackground());
        JPanel content = new JPanel();
        this.chartPanel = new ChartPanel(chart);
        this.chartPanel.setMinimumDrawHeight(50);
        this.chartPanel.setMinimumDrawWidth(50);
        // Mouse drags zoom the time axis only; the value axis stays under auto range.
        this.chartPanel.setRangeZoomable(false);
        this.chartPanel.setMouseZoomable(true);
        this.chartPanel.setDisplayToolTips(false);
        // Routes clicks to chartMouseClicked, which starts the marker flow.
        this.chartPanel.addChartMouseListener(this);
        this.chartPanel.setPreferredSize(new java.awt.Dimension(100, 500));
        content.setLayout(new BorderLayout(0, 0));
        content.add(chartPanel);
        // This layout has gaps only, giving chartPanel a 675×417 preferred size that may grow
        // without limit.
        GroupLayout gl_chartPanel = new GroupLayout(chartPanel);
        gl_chartPanel.setHorizontalGroup(gl_chartPanel.createParallelGroup(Alignment.LEADING)
            .addGap(0, 675, Short.MAX_VALUE));
        gl_chartPanel.setVerticalGroup(gl_chartPanel.createParallelGroup(Alignment.LEADING)
            .addGap(0, 417, Short.MAX_VALUE));
        chartPanel.setLayout(gl_chartPanel);

        GroupLayout groupLayout = new GroupLayout(this);

        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(content, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE));
        // content stretches both ways, with a 5 px gap above it.
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(
                groupLayout.createSequentialGroup().addGap(5)
                    .addComponent(content, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)));
        this.setLayout(groupLayout);

    }

    /**
     * Creates a chart.
     * 
     * @param dataset
     *            The dataset.
     * 
     * @return The chart.
     */
    private JFreeChart createChart(XYDataset dataset) {
        // create the chart...
        JFreeChart result = ChartFactory.createTimeSeriesChart(null, // chart
                                                                     // title
                Config.getSrb().getString("Time"), // x axis label
                Config.getSrb().getString("SkinResistance") + " [kΩ]", // y axis
                                                                       // label
                dataset, // data
                false, // include legend
                true, // tooltips
                false // urls
                );

        // get a reference to the plot for further customisation...
        this.plot = result.getXYPlot();
        // Red-to-cyan at half alpha for resistance; setUnits reverses the gradient for
        // conductance.
        plot.setBackgroundPaint(new GradientPaint(0, 0, Color.red, 200, 200, Color.cyan, false));
        plot.setBackgroundAlpha(0.5f);

        plot.setDomainGridlinesVisible(true);
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.lightGray);

        xaxis = plot.getDomainAxis();
        xaxis.setAutoRange(true);
        // A 120000 ms fixed auto range keeps the latest two minutes visible while live;
        // setRangeXAxis and showData change this window.
        xaxis.setFixedAutoRange(120000.0);
        xaxis.setVerticalTickLabels(true);

        ValueAxis yaxis = plot.getRangeAxis();
        // setAutoRange(true) right after setRange lets the axis follow the data, but never over a
        // span below 100; setUnits replaces this minimum later.
        yaxis.setRange(0.0, 300.0);
        yaxis.setAutoRange(true);
        yaxis.setAutoRangeMinimumSize(100.0);

        plot.addChangeListener(new PlotChangeListener() {

            private Date markDate;

            @Override
            public void plotChanged(PlotChangeEvent event) {
                // The x crosshair is epoch milliseconds, so it converts straight to a Date.
                double crosshairXValue = plot.getDomainCrosshairValue();
                double yValue = plot.getRangeCrosshairValue();
                Date newDate = new Date((long) crosshairXValue);
                // A crosshair x of 0.0 means no click position has been set yet.
                if (crosshairXValue != 0.0) {
                    if (newDate != markDate) {
                        // The flag is cleared before the dialog opens, so later plot notifications
                        // cannot open a second dialog.
                        if (isMouseClick) {
                            isMouseClick = false;
                            System.out.println("markDate = " + markDate + " , newDate = "
                                + newDate);
                            markDate = newDate;
                            DialogMarker dm = new DialogMarker(markDate, getIMarker(), yValue);
                            // The dialog is non-modal, so the chart keeps updating while it is
                            // open.
                            dm.setModal(false);
                            dm.setVisible(true);
                        }
                    }
                }

            }
        });

        return result;
    }

    /**
     * Get interface of this class.
     * 
     * @return IMarker
     */
    protected IMarker getIMarker() {
        return this;
    }

    /**
     * Inserts a marker line in the graph at the given date, labelled with string input.
     * 
     * @param markDate
     *            Date of marker.
     * @param input
     *            String contained in marker.
     * @param value
     *            Y position of the marker label.
     */
    @Override
    public void mark(Date markDate, String input, double value) {

        FixedMillisecond now = new FixedMillisecond(markDate);
        // The first millisecond of the wrapped date serves as the x coordinate for both the
        // vertical line and the text.
        long millis = now.getFirstMillisecond();
        Marker originalEnd = new ValueMarker(millis);
        originalEnd.setPaint(Color.orange);
        plot.addDomainMarker(originalEnd);
        XYTextAnnotation annotation = new XYTextAnnotation(input, millis, value);
        annotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
        // 45 × π/180 = π/4 radians, which draws the label diagonally.
        annotation.setRotationAngle(45 * Math.PI / 180);
        plot.addAnnotation(annotation);
        // The marker is stored under its millisecond key, so showData can replay it later.
        gsrData.addMarker(millis, input, value);
        System.out.println("Balance for day " + markDate);

    }

    public void createBackground() {

    }

    /**
     * Adds data to graph.
     * 
     * @param gsrData
     *            Data to add to graph.
     */
    public void showCurrentGsrData(IGsrData gsrData) {
        // Takes every pending element; addOrUpdate replaces a point that has the same millisecond
        // instead of adding a second one.
        while (gsrData.hasData(oxiDataId)) {
            IGsrData.GsrElement gsrElement = gsrData.next(oxiDataId);
            double gsrOhm;
            // For example, 200 kΩ becomes 1000/200 = 5 µS.
            if (units.equals("kΩ"))
                gsrOhm = gsrElement.value;
            else
                gsrOhm = 1000.0 / gsrElement.value;
            time = gsrElement.time;

            lastValue = gsrOhm;
            FixedMillisecond now = new FixedMillisecond(time);
            series.addOrUpdate(now, lastValue);
        }

    }

    @Override
    public void showData(IGsrData gsrData) {

        // A fixed range of 0 turns off the sliding window, so the axis spans the whole recording.
        xaxis.setFixedAutoRange(0.0);
        // The no-argument constructor uses the current time, so it acts as a starting value that
        // almost no stored element matches.
        FixedMillisecond lastTime = new FixedMillisecond();

        while (gsrData.hasData(oxiDataId)) {

            IGsrData.GsrElement gsrElement = gsrData.next(oxiDataId);
            double gsrOhm;
            if (units.equals("kΩ"))
                gsrOhm = gsrElement.value;
            else
                gsrOhm = 1000.0 / gsrElement.value;
            time = gsrElement.time;

            lastValue = gsrOhm;
            FixedMillisecond now = new FixedMillisecond(time);
            // A run of elements with the same millisecond adds only its first element, because
            // series.add rejects a period already present.
            if (lastTime.getFirstMillisecond() != now.getFirstMillisecond()) {
                series.add(now, lastValue);
                lastTime = now;
            }
        }

        // Stored markers are drawn after the data, once for each key in the map.
        HashMap<Long, MarkData> markers = gsrData.getMarkers();
        Iterator<Entry<Long, MarkData>> iter = markers.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<Long, MarkData> entry = iter.next();
            mark(new Date(entry.getKey()), entry.getValue().getInput(), entry.getValue().getValue());
        }

        xaxis.setAutoRange(true);

    }

    @Override
    public void stop() {
    }

    /**
     * Stores the data source and clears the graph.
     */
    @Override
    public void start(IGsrData gsrData) {

        Log.logger.log(Level.INFO, "start gsrData = " + gsrData);

        this.gsrData = gsrData;

        // The previous recording's points are removed before the new source is used.
        clear();

        startTime = new FixedMillisecond();
    }

    public void addListener(IGSRController oxiControl) {
    }

    @Override
    public void setOxiDataId(int subscribeId) {
        oxiDataId = subscribeId;
    }

    public void clear() {

        Log.logger.log(Level.INFO, "");
        if (gr != null) {
            gr.clearRect(0, 0, width - 1, height - 1);
            gr.setColor(Color.BLACK);
            gr.drawRect(0, 0, width - 1, height - 1);
        }
        if (series != null) {
            series.clear();
        }
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
        Log.logger.log(Level.INFO, "clicks = " + event.getTrigger().getClickCount());
        // Single clicks are ignored; only the trigger's click count of two or more continues.
        if (event.getTrigger().getClickCount() < 2)
            return;

        int x = event.getTrigger().getX();
        int y = event.getTrigger().getY();

        // Convert point x,y to series Date and clicked value.
        isMouseClick = true;
        // handleClick turns the screen point into axis values and stores them as crosshair values,
        // which fires the listener set up in createChart.
        chart.handleClick(x, y, chartPanel.getChartRenderingInfo());
        plot.setNotify(true);

    }

    @Override
    public void chartMouseMoved(ChartMouseEvent event) {
    }

    public void setRangeXAxis(int value) {
        // The value is in seconds, so 60 gives a 60000 ms window.
        xaxis.setFixedAutoRange(value * 1000.0);
    }

    public void setUnits(String units) {
        // Only points read after this call use the new units; existing points keep their old
        // values.
        this.units = units;
        ValueAxis yaxis = plot.getRangeAxis();
        if (units.equals("kΩ")) {
            plot.getRangeAxis().setLabel(Config.getSrb().getString("SkinResistance") + " [kΩ]");
            plot.setBackgroundPaint(new GradientPaint(0, 0, Color.red, 200, 200, Color.cyan, false));
            // The minimum span of the value axis is 50 for kΩ and 5 for µS.
            yaxis.setAutoRangeMinimumSize(50.0);
        }
        else {
            plot.getRangeAxis().setLabel(Config.getSrb().getString("SkinConductance") + " [µS]");
            plot.setBackgroundPaint(new GradientPaint(0, 0, Color.cyan, 200, 200, Color.red, false));
            yaxis.setAutoRangeMinimumSize(5);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalvadex.gsrview.control.IGsrViewSubscriber#showMedian(int)
     */
    @Override
    public void showMedian(int median) {
        // Removing the old marker first keeps a single median line on the plot.
        if (medianMarker != null)
            plot.removeRangeMarker(medianMarker);
        medianMarker = new ValueMarker(median);
        medianMarker.setPaint(Color.black);
        plot.addRangeMarker(medianMarker);
        medianMarker.setLabel("              median");
    }

}

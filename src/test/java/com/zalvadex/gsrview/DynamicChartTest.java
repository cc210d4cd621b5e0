/*
 * Opens the demo chart window against a StandIn that reads 150, then waits up to 15 s for three
 * points in its first series. The third point must be 194.9123, which is the GSR that RulesTest
 * expects for 150 in its first case.
 */
package com.zalvadex.gsrview;

import static org.junit.Assert.assertEquals;

import com.zalvadex.StandIn;

import org.jfree.chart.ChartPanel;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.Test;

public class DynamicChartTest {

	@Test
	public void testChartDrawsTheReadings() throws Exception {
		new StandIn(150);
		DynamicLineAndTimeSeriesChart demo = new DynamicLineAndTimeSeriesChart("demo");
		TimeSeries series = ((TimeSeriesCollection) StandIn.find(demo.getContentPane(), ChartPanel.class).get(0)
				.getChart().getXYPlot().getDataset()).getSeries(0);
		StandIn.waitFor(() -> series.getItemCount() >= 3, 15000);
		assertEquals(194.9123, series.getValue(2).doubleValue(), 1e-3);
	}
}

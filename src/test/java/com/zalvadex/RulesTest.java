/*
 * Unit checks that need no serial port: the running median, GSR values computed from readings, the
 * chart with two readings at one timestamp, running a command with large output, time formatting,
 * cursor wrapping and the correction that setFlexTime computes.
 */
package com.zalvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalvadex.common.swing.Tools;
import com.zalvadex.common.tools.QuickMedian;
import com.zalvadex.gsr.Gsr;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.view.CursorMonitor;
import com.zalvadex.gsrview.view.LineXY;
import com.zalvadex.gsrview.view.PanelMonitorJFreeChart;

import org.junit.Test;

public class RulesTest {

	@Test
	public void testQuickMedian() {
		// QuickMedian keeps its state in static fields shared by the whole JVM, so the test resets
		// it first; with nothing inserted the median is 0.
		QuickMedian.reset();
		assertEquals(0, QuickMedian.median());
		QuickMedian.insert(5);
		QuickMedian.insert(3);
		QuickMedian.insert(1);
		// Sorted 1, 3, 5 with count 3: median skips 3 / 2 = 1 value and returns 3.
		assertEquals(3, QuickMedian.median());
		QuickMedian.insert(9);
		// Sorted 1, 3, 5, 9: it skips 2 and returns 5, the upper of the two middle values.
		assertEquals(5, QuickMedian.median());
		QuickMedian.insert(1);
		QuickMedian.insert(1);
		// The duplicate 1s are counted, giving 1, 1, 1, 3, 5, 9; skipping 3 lands on 3.
		assertEquals(3, QuickMedian.median());
	}

	@Test
	public void testComputeGsrOnBothRangesAndSensors() {
		GsrData data = new GsrData();
		// Each row holds the three insert arguments and the GSR expected after that insert, to
		// within 1e-5.
		double[][] cases = {
				{150, 0, 1, 194.91233}, {150, 0, 2, 828.37741}, {150, 1, 1, 177.51838},
				// past the bound a reading counts as 0
				{400, 1, 1, 6.21952}, {800, 0, 1, 117.46032}};
		for (double[] c : cases) {
			data.insert((int) c[0], (int) c[1], (int) c[2]);
			assertEquals(c[3], data.getGsr(), 1e-5);
		}
	}

	@Test
	public void testChartTakesTwoReadingsOfOneMillisecond() {
		GsrData data = new GsrData();
		data.insert(150, 0, 1);
		data.insert(160, 0, 1);
		// Gives the second reading the first one's timestamp before the chart shows them.
		data.getData()[1].time = data.getData()[0].time;
		PanelMonitorJFreeChart chart = new PanelMonitorJFreeChart();
		chart.start(data);
		chart.setOxiDataId(data.subscribeId());
		chart.showCurrentGsrData(data);
		assertFalse(data.hasData(0));
	}

	@Test(timeout = 20000)
	public void testCommandWithMuchOutputEnds() {
		// more standard output than a pipe holds
		Tools.command(Runtime.getRuntime(), new String[] {"sh", "-c", "head -c 1000000 /dev/zero"});
	}

	@Test
	public void testFormatTime() {
		// 125 seconds formats as 2:05; the two-argument form gives the elapsed and total times.
		assertEquals("2:05", Tools.getFormatTime(125));
		assertEquals(" 1:05 min. / 10:00 min.", Tools.getFormatTime(65, 600));
	}

	@Test
	public void testCursorWrapsAtTheWindow() {
		CursorMonitor cursor = new CursorMonitor(10, 0.5, new double[] {1});
		assertEquals(19, cursor.changeCursor(9.8, new double[] {3}).get(0).x2);
		// Past the window the cursor wraps: the new line starts and ends at x 0 and runs from the
		// previous value 3 to the new 4.
		LineXY line = cursor.changeCursor(0.5, new double[] {4}).get(0);
		assertEquals(0, line.x1);
		assertEquals(3, line.y1);
		assertEquals(0, line.x2);
		assertEquals(4, line.y2);
	}

	@Test
	public void testFlexTimeCorrection() {
		// 390625 ticks in 40 s is a ratio of 1
		Gsr steady = new Gsr();
		for (int i = 0; i < 10; i++) {
			steady.setFlexTime(390625, 40000);
		}
		assertEquals(1.0, steady.getDelta(), 0);
		// Ten steady calls leave delta at 1.0; each of the next three lowers it by 0.00001, and
		// the fourth by less.
		for (double delta : new double[] {0.99999, 0.99998, 0.99997, 0.9999674}) {
			steady.setFlexTime(390625, 40000);
			assertEquals(delta, steady.getDelta(), 1e-9);
		}

		Gsr unstable = new Gsr();
		for (int i = 0; i < 10; i++) {
			unstable.setFlexTime(390625, 40000);
		}
		// A single call with a different tick count leaves delta at 1.0.
		unstable.setFlexTime(391016, 40000);
		assertEquals(1.0, unstable.getDelta(), 0);

		Gsr early = new Gsr();
		for (int i = 0; i < 11; i++) {
			early.setFlexTime(195312, 20000);
		}
		// Eleven calls at half the span followed by a full span also leave delta at 1.0.
		early.setFlexTime(390625, 40000);
		assertEquals(1.0, early.getDelta(), 0);
	}
}

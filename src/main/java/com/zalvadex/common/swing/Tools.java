/*
 * Static helpers for Swing and AWT code. Three methods place a window or component in the middle
 * of a reference area, which is a parent or the whole screen when there is none. One method runs
 * an external command and logs its error output, and two format counts of seconds as minutes and
 * seconds.
 */
package com.zalvadex.common.swing;

import com.zalvadex.common.tools.Log;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ProcessBuilder.Redirect;
import java.util.logging.Level;

import javax.swing.JComponent;

public class Tools {

	public static void centerDialog(Dialog d, Frame f) {

		Dimension thisFrameDim;
		Point thisFramePoint;
		if (f == null) {
			// get the size of the screen
			Toolkit k = Toolkit.getDefaultToolkit();
			thisFrameDim = k.getScreenSize();
			thisFramePoint = new Point(0, 0);
		} else {
			thisFrameDim = f.getSize();
			thisFramePoint = f.getLocation();
		}
		
		int fw = d.getWidth();
		int fh = d.getHeight();
		
		// Each offset is half of the space left over. A parent at (100,50) sized 800x600 and a
		// 200x100 dialog put the dialog at (400,300); a dialog larger than its reference gets a
		// negative offset and starts left of or above it.
		int lx = thisFramePoint.x + (thisFrameDim.width - fw)/ 2;
		int ly = thisFramePoint.y + (thisFrameDim.height - fh)/ 2;
		d.setLocation(lx, ly);

	}

	public static void centerFrame(Frame d) {

		Dimension thisFrameDim;
		Point thisFramePoint;
		
		// get the size of the screen
		Toolkit k = Toolkit.getDefaultToolkit();
		// Uses the same arithmetic as centerDialog with no parent: the screen size is the
		// reference and the origin is (0,0).
		thisFrameDim = k.getScreenSize();
		thisFramePoint = new Point(0, 0);
		
		int fw = d.getWidth();
		int fh = d.getHeight();
		
		int lx = thisFramePoint.x + (thisFrameDim.width - fw)/ 2;
		int ly = thisFramePoint.y + (thisFrameDim.height - fh)/ 2;
		d.setLocation(lx, ly);
	}


	public static void command(Runtime runtime, String[] commands) {

		try {

			
			// commands must hold at least three elements, since the third is logged before the
			// process starts. The error stream is read to its end, so the call blocks until the
			// command closes it, and each byte becomes one char; an IOException is printed, not
			// rethrown.
			Log.logger.log(Level.INFO, commands[2]);
			// The standard output is not read, so it is discarded instead of filling its pipe, and
			// the command gets no input.
			Process process = new ProcessBuilder(commands).redirectOutput(Redirect.DISCARD).start();
			process.getOutputStream().close();
			
			StringBuffer msg = new StringBuffer("");
			try (InputStream is = process.getErrorStream()) {
				while (true) {
					int c = is.read();
					if (c == -1) {
						break;
					}
					msg.append((char) c);
				}
			}

			Log.logger.log(Level.INFO, msg.toString());
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void centerDialog(JComponent d, JComponent f) {

		Dimension thisFrame;
		Point thisFramePoint;
		if (f == null) {
			// get the size of the screen
			Toolkit k = Toolkit.getDefaultToolkit();
			thisFrame = k.getScreenSize();
			thisFramePoint = new Point(0, 0);
		} else {
			thisFrame = f.getSize();
			thisFramePoint = f.getLocation();
		}
		
		int fw = d.getWidth();
		int fh = d.getHeight();
		
		int lx = thisFramePoint.x + (thisFrame.width - fw)/ 2;
		int ly = thisFramePoint.y + (thisFrame.height - fh)/ 2;
		d.setLocation(lx, ly);

	}

	public static String getFormatTime(int timeInSec, int lengthInSec) {
		// With 125 and 3600 this gives " 2:05 min. / 60:00 min."; %2d pads minutes below 10 with a
		// space and %02d pads seconds with a zero.
		return String.format( "%2d:%02d min. / %2d:%02d min.",
				timeInSec / 60, timeInSec % 60,
				lengthInSec/60, lengthInSec % 60);
	}


	public static String getFormatTime(long lenSec) {

		// Seconds below 10 get a leading zero and minutes are not padded, so 125 gives "2:05".
		String sec = (lenSec % 60 > 9) ? lenSec%60 + "" : "0" + lenSec%60;
		return (lenSec/60) + ":" + sec;
	}

}

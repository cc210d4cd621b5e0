/*
 * Holds a measurement setup as string keys: one source, a list of filters and one output, taken
 * from the constants below. A new instance starts with the oximeter demo source, the online
 * oximeter output and the 50 Hz filter already in its list.
 */
package com.zalvadex.gsrview.model;

import java.util.ArrayList;
import java.util.List;

public class MeasureTab {
	
    public static final String SRC_FILE = "srcFile";
	public static final String SRC_OXIMETER = "srcOximeter";
	public static final String SRC_GSR = "srcGsr";
	public static final String SRC_OXIDEMO = "srcOxiDemo";
	public static final String SRC_GSRDEMO = "srcGsrDemo";
	public static final String FLT_50HZ = "flt50Hz";
	public static final String OUT_OXIONLINE = "outOxiOnline";
	public static final String OUT_OXIOFFLINE = "outOxiOffline";
	public static final String OUT_GSRONLINE = "outGsrOnline";
	public static final String OUT_GSROFFLINE = "outGsrOffline";
	public static final String OUT_FFT = "outFFT";
	
	public String src = SRC_OXIDEMO;
	public List<String> filter = new ArrayList<String>();
	public String out = OUT_OXIONLINE;
	
	public MeasureTab() {
		filter.add(FLT_50HZ);
	}
}

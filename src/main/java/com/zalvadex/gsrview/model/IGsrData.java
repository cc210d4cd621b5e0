/*
 * Declares a GSR sample store: insert takes raw samples, getters expose the latest value, limits,
 * counters and median, and subscribers take ids from subscribeId and read entries in order with
 * hasData and next.
 */
package com.zalvadex.gsrview.model;

import java.io.Serializable;
import java.util.HashMap;

public interface IGsrData {

    void insert(int ad, int signal, int gsrVer);

    boolean hasChangedLimit();
    boolean hasNextGsr();

    /**
     * Increasing counter since measurement start.
     *
     * @return number of measured data
     */
    public int getRcvCounter();
    public GsrData.GsrElement[] getData();
    
    public double getGsr();
    public double getVoltage();
    public double getMinGsr();
    public double getMaxGsr();
    
    public int subscribeId();

    public boolean hasData(int oxiDataId);

    public GsrData.GsrElement next(int gsrDataId);

    public double getDeltaTime();
    
    public int getType();
    public void setType(int media);
    
    public GsrData.GsrElement[] getLast(int n);

    public void addMarker(long millis, String string, double value);
    public HashMap<Long, MarkData> getMarkers();
    public void clear();

	public void setMedian(int median);
	public int getMedian();
	public void computeMedian();
    
	/**
	 * One stored sample; in GsrData.insert, time is wall-clock milliseconds and value is the
	 * smoothed reading.
	 */
	class GsrElement implements Serializable {
	        private static final long serialVersionUID = 2997951859381103516L;
	        public long time;
	        public double value;
	    } 
    
}

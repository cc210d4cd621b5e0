/*
 * Stores a stream of sensor readings. insert converts each 10-bit sample with computeGSR, smooths
 * it against the previous stored value, writes it into a fixed ring of GsrElement slots and
 * appends the unsmoothed value to a chart. Up to ten subscribers each get an id from subscribeId
 * and read the ring in order through hasData and next, each from its own position, while getLast
 * copies the newest entries.
 */
package com.zalvadex.gsrview.model;

import com.zalvadex.common.tools.Log;
import com.zalvadex.common.tools.QuickMedian;
import com.zalvadex.server.servlet.json.goolechart.Cols;
import com.zalvadex.server.servlet.json.goolechart.JsonChart;
import com.zalvadex.server.servlet.json.goolechart.RowDouble;
import com.zalvadex.server.servlet.json.goolechart.Rows;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

public class GsrData implements IGsrData, Serializable{

	private static final long serialVersionUID = -4426556851223844129L;
    /**
     * Ring capacity; at deltaTime 0.5 per insert it spans 40000 units of the time axis before the
     * oldest slot is overwritten.
     */
    private static final int GSR_DATA_SIZE = 80000;
    private static final int MAX_SUBS = 10;
    private static final double LARGE_VOLTAGE=1000;
    
    public static final int MAX_SIGNAL = 1;
    
    private int gsrType = 0;
    
    /**
     * iData is the next slot insert writes; rcvCounter counts every insert and keeps rising past
     * the ring size; iPosSubs holds each subscriber's next read slot; subsid is the next id to
     * hand out.
     */
    private int iData = 0;
    private int rcvCounter = 0;
    private int iPosSubs[] = new int[MAX_SUBS];
    private int subsid = 0;

    private double deltaTime = 0.5;
    private double time = 0;
    private double minVoltage = LARGE_VOLTAGE;
    private double maxVoltage = -LARGE_VOLTAGE;
    private double gsr = 0;
    private boolean hasChangedLimit = false;
    private boolean hasNextGsr = false;
    /**
     * Transient, so it is not serialized; after deserialization the next insert rebuilds it with
     * fresh columns and no earlier rows.
     */
    private transient JsonChart gsrData = null;
    private HashMap<Long, MarkData> markers = new HashMap<Long, MarkData>();

    private GsrElement[] data = new GsrElement[GSR_DATA_SIZE];
    private int median=0;
    private boolean isNewSensor;
    private int gsrVer;

	public GsrData() {

        for(int i=0; i<iPosSubs.length;++i) {
            iPosSubs[i] = 0;
        }
    }
	
    /**
     * Applies -((x-A*kR)*R5)/(x-A*kR+A) with constants chosen by getType(), and R5 becomes 850
     * when gsrVer is 2. For MAX_SIGNAL with the default R5, x = 0 gives about -2075.35 / -333.68,
     * roughly 6.22.
     */
    public double computeGSR(double x){
        double gsrl;
        
        if (getType()==MAX_SIGNAL){
			double A=-343.8791;
			double kR=0.02965;
			double R5=203.545166;
			if (gsrVer == 2 ) {
				Log.logger.log(Level.INFO, "Ver 2");
				R5=850;
			}
			
			// A*kR-A is the x at which the denominator reaches zero (about 333.68 here, 764.82 in
			// the other branch); samples above it or below zero are set to 0, so they give the
			// same result as a zero sample.
			if (x > A*kR-A || x < 0) x = 0;
			gsrl = -((x-A*kR)*R5) / (x-A*kR+A);
        
        }else{
			double A=-1214;
			double kR=0.37;
			double R5=200.0;
			if (gsrVer == 2 ) {
				Log.logger.log(Level.INFO, "Ver 2");
				R5=850;
			}
    	
			if (x > A*kR-A || x < 0) x = 0;
			gsrl = -((x-A*kR)*R5) / (x-A*kR+A);
        }
        
        return gsrl;
    }
    
    private boolean isNewSensor() {
    	return isNewSensor;
    }
    
	@Override
    public double getVoltage() { 
		return gsr; 
	}
	public void setVoltage(double voltage) { gsr = voltage; }
    
    @Override
    public void insert(int gsrVoltage, int signal, int gsrVer) {
    	// Type and version are overwritten on every call, so each sample picks its computeGSR
    	// branch from the arguments it arrives with.
    	gsrType = signal;
    	this.gsrVer = gsrVer;
        gsrVoltage = gsrVoltage & 0x3ff;
        if( gsrVoltage < 0 || gsrVoltage > 1023 ) {
            return;
        }
        gsr = computeGSR(gsrVoltage);
        // The running median receives the reading in kΩ, not the smoothed value stored below.
        QuickMedian.insert((int)gsr);

        getData()[iData] = new GsrElement();
        // The loop covers at most the one slot before iData; at slot 0 it runs no times and the
        // divisor is 1, so the raw reading is stored.
        int min = iData - 1;
        if(min < 0) {
            min = 0;
        }

        // This local shadows the field; this.gsr still holds the reading in kΩ.
        double gsr = 0.0;
        for(int i=min; i<iData; ++i) {
            gsr += getData()[i].value;
        }

        // Example: previous stored 100, new reading 120, iData 5: min 4, sum 100, (120+100)/2 =
        // 110.
        getData()[iData].value = (this.gsr+gsr)/(1+iData-min);
        getData()[iData].time = System.currentTimeMillis();
        iData++;
        // The array is a ring: past its end the oldest readings are overwritten, as next() reads.
        if(iData >= getData().length) {
            iData = 0;
        }
        setRcvCounter(getRcvCounter() + 1);
        time += deltaTime;

        if(gsrData == null) {
            gsrData = new JsonChart();
            gsrData.getCols().add(new Cols("time"));
            gsrData.getCols().add(new Cols("GSR"));
        }

        Rows rows = new Rows();
        rows.getC().add(new RowDouble(time));
        // The chart row holds the reading in kΩ, not the smoothed value.
        rows.getC().add(new RowDouble(this.gsr));
        gsrData.getRows().add(rows);
   }

    @Override
    public int subscribeId() {
        // Ids 0 to 9 are handed out once each; later callers get -1 until clear sets subsid back
        // to 0.
        if(subsid >= MAX_SUBS) {
            Log.logger.log(Level.WARNING, "Subscribers too much");
            return -1;
        }
        return subsid++;
    }

    @Override
    public boolean hasData(int oxiDataId) {
        // A subscriber has data while its read position differs from the write index.
        if(iPosSubs[oxiDataId] != iData) {
            return true;
        }
        return false;
    }

    @Override
    public GsrElement[] getLast(int n) {
        // Walks backwards from the write index, wrapping from slot 0 to the ring's end, and fills
        // the result from its end so the oldest entry comes first. Example: iData 2, n 3, at least
        // 3 received: slots 1, 0, 79999 end up as [79999, 0, 1].
        int size = rcvCounter < n ? rcvCounter : n;
        GsrElement[] res = new GsrElement[size];
        int iDataTmp = iData;
        for(int i=0; i<res.length; ++i) {
            if(iDataTmp == 0) {
                iDataTmp = data.length;
            }
            res[res.length - i - 1] = data[--iDataTmp];
        }
        return res;
    }
    
    @Override
    public GsrElement next(int gsrDataId) {
        // Returns the slot at the subscriber's position, then advances that position, wrapping to
        // 0 at the ring's end.
        GsrElement res = getData()[iPosSubs[gsrDataId]];
        iPosSubs[gsrDataId]++;
        if(iPosSubs[gsrDataId] >= getData().length) {
            iPosSubs[gsrDataId] = 0;
        }
        return res;
    }
    
    @Override
    public double getDeltaTime() {
        return deltaTime;
    }

    
    @Override
    public double getGsr() {
        return gsr;
    }

    
    @Override
    public boolean hasNextGsr() {
        // Read-and-clear: only the first call after setHasNextPulse(true) returns true;
        // hasChangedLimit works the same way.
        if(hasNextGsr) {
            hasNextGsr = false;
            return true;
        } else {
            return false;
        }
    }

    public void setHasNextPulse(boolean hasNextPulse) {
        this.hasNextGsr = hasNextPulse;
    }

    
    @Override
    public boolean hasChangedLimit() {
        if(hasChangedLimit) {
            hasChangedLimit = false;
            return true;
        } else {
            return false;
        }
    }

    public void setHasChangedLimit(boolean hasChangedLimit) {
        this.hasChangedLimit = hasChangedLimit;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    
    @Override
	public double getMinGsr() {
        return minVoltage;
    }

    public void setMinVoltage(double minVoltage) {
        this.minVoltage = minVoltage;
    }

    @Override
	public double getMaxGsr() {
        return maxVoltage;
    }

    public void setMaxVoltage(double maxVoltage) {
        this.maxVoltage = maxVoltage;
    }

    
    @Override
	public int getRcvCounter() {
        return rcvCounter;
    }

    public void setRcvCounter(int rcvCounter) {
        this.rcvCounter = rcvCounter;
    }
    
    
    @Override
	public GsrElement[] getData() {
        return data;
    }

    public void setData(GsrElement[] data) {
        this.data = data;
    }
    
    @Override
	public int getType() {
		return gsrType;
	}
	
	@Override
	public void setType(int type) {
		this.gsrType = type;
	}
    
	@Override
	public void addMarker(long millis, String input, double value) {
		// Keyed by millisecond, so a second marker at the same millisecond replaces the first.
		getMarkers().put(new Long(millis), new MarkData(input, value));
	}

	@Override
	public HashMap<Long, MarkData> getMarkers() {
		return markers;
	}

	public void setMarkers(HashMap<Long, MarkData> markers) {
		this.markers = markers;
	}

	@Override
	public void clear() {
		// Slot contents, the last reading and the chart rows are left as they are; inserts restart
		// at slot 0 and overwrite them.
		QuickMedian.reset();
		Log.logger.log(Level.INFO, "clear");
		iData = 0;
        rcvCounter = 0;
        time = 0;
        subsid = 0;
        markers.clear();
        for(int i=0; i<iPosSubs.length; ++i) {
            iPosSubs[i] = 0;
        }
    }
	
	@Override
	public void setMedian(int median) {this.median = median;}

	
	@Override
	public int getMedian() {return median;}

	@Override
	public void computeMedian() {
		// Rebuilds the shared QuickMedian from the smoothed values in slots below iData, truncated
		// to int, replacing the raw readings insert fed it.
		QuickMedian.reset();
		for(int i=0; i<iData;++i) {
			QuickMedian.insert((int) getData()[i].value);
        }
		setMedian(QuickMedian.median());
	}

}

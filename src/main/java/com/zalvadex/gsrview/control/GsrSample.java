/*
 * Holds one device reading: the AD value, the range type and the sensor generation, sent by
 * WakerGSR to GsrResponseHandler.
 */
package com.zalvadex.gsrview.control;

public class GsrSample {
	private final int ad;
	private final int type;
	private int gsrSensor;
	
	public GsrSample (int ad, int type, int gsrSensor) {
		this.ad = ad;
		this.type = type;
		this.gsrSensor = gsrSensor;
	}

	public int getAd() {
		return ad;
	}

	public int getType() {
		return type;
	}
	
	public int getGsrSensor() {
		return gsrSensor;
	}
	
	public void setGsrSensor(int gsrSensor) {
		this.gsrSensor = gsrSensor;
	}

}

/*
 * Contract for one GSR measuring device: read and set its AD value and mode, measurement string,
 * start time and time step, send start, stop and flush, and obtain command objects for receiving
 * AD values and device time.
 */
package com.zalvadex.gsr;

import com.zalvadex.serialcommon.commands.CmdGetAD;
import com.zalvadex.serialcommon.commands.CmdGetTime;

public interface IGsr {

	public int getAd();

	public short getAdMode();

	public int getGSR();

	public String getGSRStr();

	public long getStartTime();

	public double getDeltaSec();

	public double getTConst();

	public void setAd(int ad);

	public void setAdMode(short mode);

	public void flush();

	public void setDeltaSec(double deltaSec);

	public void sendStop();

	public void setGsrStr(String measureStr);

	public void setGsr(int ad);

	public void setStartTime(long startTime);

	public void start(char parameterTypes);

	public CmdGetAD startReceiveAD();

	public CmdGetTime startReceiveTime();

	public double getDelta();

}

/*
 * Commands write to getOs, then flush; a waiting command becomes the command handler and reports
 * its reply through setAd or setFlexTime.
 */
package com.zalvadex.serialcommon.commands;

import java.io.OutputStream;

/**
 * What the commands use of the device.
 */
public interface IHEDevice {

	public OutputStream getOs();

	public void flush();

	public void setCommandHandler(IReceiveCommandHandler cmdHandler);

	public void setAd(int ad);

	public void setStartTime(long startTime);

	public void setFlexTime(int time, double startReceiveTime);
}

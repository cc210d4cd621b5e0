package com.zalvadex.serialcommon.commands;

import java.io.IOException;

/**
 * Asks for the device's ticks with 'g' and hands the 4-byte reply, high byte first, with the time
 * of the request to setFlexTime.
 */
public class CmdGetTime extends FlexCommand {

	private long requestTime;
	private int time = 0;
	private int bytes = 0;

	public CmdGetTime(IHEDevice device) {
		super(device);
	}

	@Override
	protected void execute() throws IOException {
		waitForReply();
		requestTime = System.currentTimeMillis();
		device.getOs().write('g');
		device.flush();
	}

	@Override
	public void handle(Object data) {
		for (byte b : (byte[]) data) {
			time = (time << 8) | (b & 0xff);
			if (++bytes == 4) {
				device.setFlexTime(time, requestTime);
				endWait();
				return;
			}
		}
	}
}

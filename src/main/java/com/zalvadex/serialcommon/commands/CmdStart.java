package com.zalvadex.serialcommon.commands;

import java.io.IOException;

/**
 * Stamps the device's start time, from which setFlexTime measures, and sends the start char.
 */
public class CmdStart extends FlexCommand {

	private final char c;

	public CmdStart(IHEDevice device, char c) {
		super(device);
		this.c = c;
	}

	@Override
	protected void execute() throws IOException {
		device.setStartTime(System.currentTimeMillis());
		device.getOs().write(c);
		device.flush();
	}
}

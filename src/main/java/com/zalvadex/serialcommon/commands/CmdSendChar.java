/*
 * Writes its one char to the device and flushes, without waiting for a reply.
 */
package com.zalvadex.serialcommon.commands;

import java.io.IOException;

public class CmdSendChar extends FlexCommand {

	private final char c;

	public CmdSendChar(IHEDevice device, char c) {
		super(device);
		this.c = c;
	}

	@Override
	protected void execute() throws IOException {
		device.getOs().write(c);
		device.flush();
	}
}

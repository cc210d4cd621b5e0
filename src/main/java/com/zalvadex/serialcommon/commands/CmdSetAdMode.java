/*
 * Sends the device one mode byte; since it never calls waitForReply, FlexCommandQueue moves on at
 * once without a reply.
 */
package com.zalvadex.serialcommon.commands;

import java.io.IOException;

public class CmdSetAdMode extends FlexCommand {

	private final short mode;

	public CmdSetAdMode(IHEDevice device, short mode) {
		super(device);
		this.mode = mode;
	}

	@Override
	protected void execute() throws IOException {
		// Mode 0 sends 'w'; any other value, such as 1 or -1, sends 'W'.
		device.getOs().write(mode == 0 ? 'w' : 'W');
		device.flush();
	}
}

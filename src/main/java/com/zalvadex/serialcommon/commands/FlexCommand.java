package com.zalvadex.serialcommon.commands;

import java.io.IOException;

/**
 * A command for the device. One that waits for a reply becomes the device's command handler until
 * endWait.
 */
public abstract class FlexCommand implements IReceiveCommandHandler {

	protected final IHEDevice device;
	private volatile boolean waiting = false;

	protected FlexCommand(IHEDevice device) {
		this.device = device;
	}

	protected abstract void execute() throws IOException;

	@Override
	public void handle(Object data) {
	}

	protected void waitForReply() {
		waiting = true;
		device.setCommandHandler(this);
	}

	protected void endWait() {
		device.setCommandHandler(null);
		waiting = false;
	}

	protected boolean isWaiting() {
		return waiting;
	}
}

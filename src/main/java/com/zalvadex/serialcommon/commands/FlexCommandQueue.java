package com.zalvadex.serialcommon.commands;

import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Runs each command at once, one at a time, in the order given.
 */
public class FlexCommandQueue {

	private static final long REPLY_TIMEOUT_MS = 1000;

	/**
	 * A command that waits for a reply holds the queue until it has it, or the timeout has passed.
	 */
	public synchronized void addCommand(FlexCommand cmd) {
		try {
			cmd.execute();
			long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
			while (cmd.isWaiting() && System.currentTimeMillis() < end) {
				Thread.sleep(1);
			}
		} catch (IOException e) {
			Log.logger.log(Level.WARNING, "command failed: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (cmd.isWaiting()) {
			Log.logger.log(Level.INFO, "no reply");
			cmd.endWait();
		}
	}
}

package com.zalvadex.serialcommon.commands;

import java.io.IOException;

/**
 * Asks for a reading with 'W' and hands its decimal reply, up to the first non-digit, to setAd.
 */
public class CmdGetAD extends FlexCommand {

	private int ad = 0;
	private int digits = 0;

	public CmdGetAD(IHEDevice device) {
		super(device);
	}

	@Override
	protected void execute() throws IOException {
		waitForReply();
		device.getOs().write('W');
		device.flush();
	}

	@Override
	public void handle(Object data) {
		for (byte b : (byte[]) data) {
			if (b >= '0' && b <= '9') {
				ad = ad * 10 + (b - '0');
				digits++;
			} else if (digits > 0) {
				device.setAd(ad);
				endWait();
				return;
			}
		}
	}
}

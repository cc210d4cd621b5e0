package com.zalvadex.serialcommon.commands;

/**
 * Gets every packet from the device while it is set as the device's command handler.
 */
public interface IReceiveCommandHandler {

	public void handle(Object data);
}

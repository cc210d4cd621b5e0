/*
 * Receives a status text and the PCMM connection state as a boolean.
 */
package com.zalvadex.gsr;

public interface IGsrControl {
	public void setText(String string);

	public void changePCMMState(boolean state);
}

package com.zalvadex.serialcommon;

import java.util.Observer;

/**
 * A device that ConnectionManager finds on a port; it then receives the port's data as an
 * Observer.
 */
public abstract class SerialDevice implements Observer {
}

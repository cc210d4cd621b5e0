package com.zalvadex.common.tools;

import java.util.logging.Logger;

/**
 * The one logger that the program writes to.
 */
public class Log {
	public static final Logger logger = Logger.getLogger("com.zalvadex");
}

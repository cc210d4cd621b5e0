/*
 * Holds an int typeOfGlasses beside the int constants CA = 0 and CC = 1.
 */
package com.zalvadex.gsr;

public class GsrParameters {
	public static final int CA = 0, CC = 1;
	public int typeOfGlasses;

}

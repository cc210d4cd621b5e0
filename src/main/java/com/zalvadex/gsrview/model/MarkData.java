package com.zalvadex.gsrview.model;

import java.io.Serializable;

/**
 * Text and y value of a marker, saved with the recording.
 */
public class MarkData implements Serializable {

	private static final long serialVersionUID = 3349285124385762212L;
	private final String input;
	private final double value;

	public MarkData(String input, double value) {
		this.input = input;
		this.value = value;
	}

	public String getInput() {
		return input;
	}

	public double getValue() {
		return value;
	}
}

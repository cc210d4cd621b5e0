package com.zalvadex.server.servlet.json.goolechart;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A number cell of a chart row.
 */
@XmlRootElement
public class RowDouble {

	private double v;

	public RowDouble(double v) {
		this.v = v;
	}
}

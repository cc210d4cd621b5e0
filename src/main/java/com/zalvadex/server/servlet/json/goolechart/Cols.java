package com.zalvadex.server.servlet.json.goolechart;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A column of a chart or table, named by its label.
 */
@XmlRootElement
public class Cols {

	private String label;

	public Cols(String label) {
		this.label = label;
	}
}

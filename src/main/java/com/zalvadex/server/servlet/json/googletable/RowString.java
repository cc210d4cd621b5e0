package com.zalvadex.server.servlet.json.googletable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A text cell of a table row.
 */
@XmlRootElement
public class RowString {

	private String v;

	public RowString(String v) {
		this.v = v;
	}
}

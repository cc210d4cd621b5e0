/*
 * XML root bean holding one row's RowString cells in the vector c.
 */
package com.zalvadex.server.servlet.json.googletable;

import java.util.Vector;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Rows {
	
	private Vector<RowString> c = new Vector<RowString>();

	/**
	 * Replaces the whole cell list rather than appending to it.
	 */
	public void setC(Vector<RowString> c) {
		this.c = c;
	}
	
	public Vector<RowString> getC()
	{
		return c;
	}

}

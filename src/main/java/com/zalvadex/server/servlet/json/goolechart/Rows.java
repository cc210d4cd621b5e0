/*
 * XML root bean holding one chart row as the vector c of RowDouble cells.
 */
package com.zalvadex.server.servlet.json.goolechart;

import java.util.Vector;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Rows {
	
	/**
	 * Starts empty.
	 */
	private Vector<RowDouble> c = new Vector<RowDouble>();

	public void setC(Vector<RowDouble> c) {
		this.c = c;
	}
	
	public Vector<RowDouble> getC()
	{
		return c;
	}

}

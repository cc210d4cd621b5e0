/*
 * XML root bean with the same column and row layout as the table bean, but its rows come from this
 * package and hold RowDouble cells.
 */
package com.zalvadex.server.servlet.json.goolechart;

import java.util.Vector;

import javax.xml.bind.annotation.XmlRootElement;

//Para devolver datos a google charts
@XmlRootElement
public class JsonChart {

	private Vector<Cols> cols = new Vector<Cols>();
	private Vector<Rows> rows = new Vector<Rows>();

	public Vector<Rows> getRows() {
		return rows;
	}

	/**
	 * Stores the given vector itself as the row list.
	 */
	public void setRows(Vector<Rows> rows) {
		this.rows = rows;
	}

	public Vector<Cols> getCols() {
		return cols;
	}

	public void setCols(Vector<Cols> cols) {
		this.cols = cols;
	}

}

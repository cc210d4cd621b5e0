/*
 * XML root bean pairing column entries from the chart package with this package's rows of
 * RowString cells.
 */
package com.zalvadex.server.servlet.json.googletable;

import com.zalvadex.server.servlet.json.goolechart.Cols;

import java.util.Vector;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JsonTable {

	/**
	 * Both lists start empty; setters replace the list reference.
	 */
	private Vector<Cols> cols = new Vector<Cols>();
	private Vector<Rows> rows = new Vector<Rows>();

	public Vector<Rows> getRows() {
		return rows;
	}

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

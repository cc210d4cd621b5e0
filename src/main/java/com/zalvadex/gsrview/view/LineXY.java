/*
 * Mutable holder for a segment from (x1, y1) to (x2, y2), tagged with an int signal, with no
 * checks.
 */
package com.zalvadex.gsrview.view;

public class LineXY {
    public int signal;
    public int x1;
    public int y1;
    public int x2;
    public int y2;

    public LineXY(int signal, int x1, int y1, int x2, int y2) {
        this.signal = signal;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

}

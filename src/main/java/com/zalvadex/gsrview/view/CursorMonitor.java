/*
 * Drives a sweeping cursor across a plot whose width is timeWindow. Each changeCursor call
 * advances time, converts it and each signal's value to pixels with dx (time per pixel) and the
 * per-signal dy, and returns one line segment per signal from the previous point to the new one.
 */
package com.zalvadex.gsrview.view;

import java.util.ArrayList;
import java.util.List;

public class CursorMonitor {
    public double timeWindow = 10.0d;
    public int x = 0;
    public int[] y;
    public double[] volt;
    
    private double time = 0.0;
    private double lastTime;
    private double[] lastVolt;
    private double dx;
    private double[] dy;
	private int lastX;
	private int[] lastY;

	/**
	 * The length of dy sets the signal count, so any array later passed to changeCursor must be no
	 * longer than it.
	 */
	public CursorMonitor(double timeWindow, double dx, double[] dy) {
        this.timeWindow = timeWindow;
        this.dx = dx;
        this.dy = dy;
        
        y = new int[dy.length]; // pole podla poctu signalov
        lastY = new int[dy.length]; // pole podla poctu signalov
        lastVolt = new double[dy.length]; // pole podla poctu signalov
        volt = new double[dy.length]; // pole podla poctu signalov
    }

    public List<LineXY> changeCursor(double dt, double[] oxiVolt) {
    	
    	List <LineXY> lines = new ArrayList<LineXY>();
        	
        lastTime = time;
        lastX = x;
        time += dt;

        // Example: window 10, time 9.8, dt 0.5 gives 10.3, wrapped to 0.3; lastTime 9.8 is then
        // not below 0.3, so the else branch starts each segment at x 0.
        if(time > timeWindow) {
        		time -= timeWindow;
        }
        volt = oxiVolt;

        for (int signal = 0; signal < oxiVolt.length; signal++) {
        	lastVolt[signal] = volt[signal];
        	lastY[signal] = y[signal];
        	
        
        	if(lastTime < time) {
				x = (int)(time / dx);
	            y[signal] = (int)(volt[signal] / dy[signal]);
	            LineXY line = new LineXY(signal, lastX, lastY[signal], x, y[signal]);
	            lines.add(line);
			} else {
				// cursor wrapped around: start again from the left edge
	        	x = (int)(time / dx);
	            y[signal] = (int)(volt[signal] / dy[signal]);
	            LineXY line = new LineXY(signal, 0, lastY[signal], x, y[signal]);
	            lines.add(line);
			}
		}
        return lines;
    }
    
    public int V2Y(int signal, double volt) {
        return (int)(volt / dy[signal]);
    }

    public int T2X(double time) {
        return (int)(time / dx);
    }
    
	public void setDx(double d) {
		this.dx = d;
	}
	public void setDy(double[] array_d) {
		this.dy = array_d;
	}
	public void setDy(int signal, double d) {
		this.dy[signal] = d;
	}
}

/*
 * Holds the text position that content nodes share while rendering or collecting text: the start
 * of the current line, the current point on it, and the clip kept with the state. Nodes move these
 * through the advance and set methods, and saved states are copied back with copyFrom.
 */
package com.solvalio.content;

import java.awt.Shape;

public class GraphicsState {
	private Shape clip;
	private double lineX = 0, lineY = 0;
	private double x = 0, y = 0;
	
	public GraphicsState() {
	}
	
	public GraphicsState(GraphicsState copy, Shape clip) {
		copyFrom(copy, false);
		this.clip = clip;
	}

	public GraphicsState(Shape clip) {
		this.clip = clip;
	}

	public void copyFrom(GraphicsState copy, boolean changeClip) {
		clip = copy.clip;
		x = copy.x;
		y = copy.y;
		lineX = copy.lineX;
		lineY = copy.lineY;
	}

	public Shape getClip() {
		return clip;
	}
	
	public double getLineX() {
		return lineX;
	}
	
	public void advanceLineX(double distance) {
		lineX += distance;
	}
	
	public double getLineY() {
		return lineY;
	}
	
	public void advanceLineY(double distance) {
		lineY += distance;
	}
	
	public double getX() {
		return x;
	}
	
	public void setX(double x) {
		this.x = x;
	}
	
	public void advanceX(double distance) {
		x += distance;
	}
	
	public double getY() {
		return y;
	}
	
	public void setY(double y) {
		this.y = y;
	}
	
	/**
	 * Clears both positions but keeps the clip.
	 */
	public void reset() {
		lineX = 0;
		lineY = 0;
		x = 0;
		y = 0;
	}
}

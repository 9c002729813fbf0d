package com.example.statisticsview;

/**
 * One point of GraphView: the y value, and the x scale title under it (null: no mark, "": a dot
 * only).
 */
public class GraphDataInfo {

	private String xScaleTitle;
	private float yData;

	public String getxScaleTitle() {
		return xScaleTitle;
	}

	public void setxScaleTitle(String xScaleTitle) {
		this.xScaleTitle = xScaleTitle;
	}

	public float getyData() {
		return yData;
	}

	public void setyData(float yData) {
		this.yData = yData;
	}
}

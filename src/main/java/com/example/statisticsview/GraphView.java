/*
 * Draws a line chart from a list of GraphDataInfo points, with styling read from XML attributes in
 * the constructor and changeable later through setters. onDraw works in three passes: horizontal
 * grid lines with optional y-scale labels, then an x-scale dot and title for each point, then the
 * data polyline with an optional filled area beneath it. Points are spaced evenly between the left
 * and right paddings, and values are clamped to yMin..yMax before being mapped to pixels. Every
 * setter only stores its value, so callers must request a redraw themselves.
 */
package com.example.statisticsview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 自定义折线图view 
 */
public class GraphView extends View{
	/**
	 * Callers share this list by reference through the getter and setter, so edits to it show up
	 * on the next draw.
	 */
	List<GraphDataInfo> graphDataInfoList = new ArrayList<GraphDataInfo>();// 要显示的数据集合
	// Paint
	private Paint paint;//如果再外部设置此对象，要在调用onDraw之前
	
	/**
	 * Draws the area under the curve; its color and alpha are reset from fillColor and fillAlpha
	 * on every draw.
	 */
	private Paint fillpaint;
	
	/**
	 * Rebuilt from scratch on every draw, so it only ever holds the shape from the most recent
	 * frame.
	 */
	private Path fillPath;
	// sizes
	private float lineSize;//曲线宽度
	private float xLineSize;//x轴宽度
	/**
	 * Stroke width of the inner dashed grid lines; the default of 0 gives Android's one-pixel
	 * hairline.
	 */
	private float yDivisionLineSize;
	private float xScaleTextSize;
	private float yScaleTextSize;
	private float xScaleIconRadius;
	// portion counts
	private int yPortionCount;
	// paddings and margins
	private float graphViewPaddingTop;
	private float graphViewPaddingBottom;
	private float graphViewPaddingLeft;
	private float graphViewPaddingRight;
	private float yScaleTextMarginTop;
	private float yScaleTextMarginBottom;
	private float yScaleTextMarginLeft;
	private float yScaleTextMarginRight;
	
	/**
	 * The vertical range. onDraw divides by yMax - yMin, so yMax must be greater than yMin.
	 */
	private float yMax=100;
	private float yMin=0;
	// colors
	private int fillColor;
	private int xScaleTextColor;
	private int xLineColor;
	private int yLineColor;
	private int yScaleTextColor;
	private int dataLineColor;
	/**
	 * Applied after fillColor is set, so it replaces that color's own alpha; the usual Paint range
	 * is 0 to 255.
	 */
	private int fillAlpha;
	private int yDivisionLineColor;
	private int xScaleTitleColor;
	// measures
	private float xScaleTextMarginTop;
	/**
	 * When both alignment flags are set, the right one wins; when neither is set, labels are drawn
	 * at x = 0.
	 */
	private boolean yScaleTextAlignParentRight=false;
	private boolean yScaleTextAlignParentLeft=false;
	private boolean yScaleTextDisplayable=false;
	private boolean fill=true;
	/**
	 * Y labels get exactly one fraction digit, e.g. 75 formats as "75.0".
	 */
	DecimalFormat df = new DecimalFormat("###.0");
	
	public GraphView(Context context) {
		this(context, null);
	}
	
	public GraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The other two constructors pass null attrs and a defStyle of 0, so every value below falls
	 * back to its default. Those defaults are raw pixels, not dp.
	 */
	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.GraphView);
		lineSize=mTypedArray.getDimension(R.styleable.GraphView_lineSize, 2);
		yDivisionLineSize=mTypedArray.getDimension(R.styleable.GraphView_yDivisionLineSize, 0);
		fill=mTypedArray.getBoolean(R.styleable.GraphView_fill, true);
		yScaleTextMarginTop=mTypedArray.getDimension(R.styleable.GraphView_yScaleTextMarginTop, 0);
		yScaleTextMarginBottom=mTypedArray.getDimension(R.styleable.GraphView_yScaleTextMarginBottom, 0);
		yScaleTextMarginLeft=mTypedArray.getDimension(R.styleable.GraphView_yScaleTextMarginLeft, 0);
		yScaleTextMarginRight=mTypedArray.getDimension(R.styleable.GraphView_yScaleTextMarginRight, 0);
		xScaleTextSize=mTypedArray.getDimension(R.styleable.GraphView_xScaleTextSize, 12);
		yScaleTextSize=mTypedArray.getDimension(R.styleable.GraphView_yScaleTextSize, 12);
		xScaleIconRadius=mTypedArray.getDimension(R.styleable.GraphView_xScaleIconRadius, 6);
		xLineSize=mTypedArray.getDimension(R.styleable.GraphView_xLineSize, 2);
		fillAlpha=mTypedArray.getInt(R.styleable.GraphView_fillAlpha, 128);
		yPortionCount=mTypedArray.getInt(R.styleable.GraphView_yPortionCount, 4);
		// The fallbacks are the field initializers, 100 and 0, which have already run when the
		// constructor body starts.
		yMax=mTypedArray.getFloat(R.styleable.GraphView_yMax, yMax);
		yMin=mTypedArray.getFloat(R.styleable.GraphView_yMin, yMin);
		graphViewPaddingTop=mTypedArray.getDimension(R.styleable.GraphView_graphViewPaddingTop, 0);
		graphViewPaddingBottom=mTypedArray.getDimension(R.styleable.GraphView_graphViewPaddingBottom, 0);
		graphViewPaddingLeft=mTypedArray.getDimension(R.styleable.GraphView_graphViewPaddingLeft, 0);
		graphViewPaddingRight=mTypedArray.getDimension(R.styleable.GraphView_graphViewPaddingRight, 0);
		fillColor=mTypedArray.getColor(R.styleable.GraphView_fillColor, Color.GREEN);
		xScaleTextColor=mTypedArray.getColor(R.styleable.GraphView_xScaleTextColor, Color.GRAY);
		xLineColor=mTypedArray.getColor(R.styleable.GraphView_xLineColor, Color.GRAY);
		xScaleTitleColor=mTypedArray.getColor(R.styleable.GraphView_xScaleTitleColor, Color.BLACK);
		yLineColor=mTypedArray.getColor(R.styleable.GraphView_yLineColor, Color.GRAY);
		yScaleTextColor=mTypedArray.getColor(R.styleable.GraphView_yScaleTextColor, Color.BLACK);
		// The line color is taken from the dataLineStartColor attribute.
		dataLineColor=mTypedArray.getColor(R.styleable.GraphView_dataLineStartColor, Color.GRAY);
		yDivisionLineColor=mTypedArray.getColor(R.styleable.GraphView_yDivisionLineColor, Color.GRAY);
		xScaleTextMarginTop=mTypedArray.getDimension(R.styleable.GraphView_xScaleTextMarginTop, 15);
		yScaleTextAlignParentRight=mTypedArray.getBoolean(R.styleable.GraphView_yScaleTextAlignParentRight, false);
		yScaleTextAlignParentLeft=mTypedArray.getBoolean(R.styleable.GraphView_yScaleTextAlignParentLeft, false);
		yScaleTextDisplayable=mTypedArray.getBoolean(R.styleable.GraphView_yScaleTextDisplayable, false);
		// The TypedArray must be recycled once every attribute has been read; no reads may follow
		// this call.
		mTypedArray.recycle();
		paint = new Paint();
		paint.setAntiAlias(true);
		fillpaint = new Paint();
		fillpaint.setAntiAlias(true); 
		// Filled circles and text go through paint; this second paint is kept only for the area
		// under the curve.
		fillpaint.setStyle(Paint.Style.FILL_AND_STROKE); 
	}
	
	/**
	 * Paints and paths are allocated on every frame; this annotation silences the lint warning
	 * about it.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// The grid splits the height between the paddings into yPortionCount equal bands, e.g.
		// height 300 with paddings 10 and 10 and 4 portions gives 70 px. yPortionCount must be
		// positive.
		super.onDraw(canvas);
		// draw the grid lines 
	       float yPortion=(getHeight()-graphViewPaddingTop-graphViewPaddingBottom)/(float)yPortionCount;
			// Draws yPortionCount + 1 lines, from i = 0 at the top padding down to the bottom
			// padding.
			for (int i = 0; i <= yPortionCount; i++) {
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG); 
				// The top and bottom lines are solid, in the x-line color and width; the lines
				// between them are dashed.
				if(i==yPortionCount||i==0){
					p.setColor(xLineColor); 
					p.setStrokeWidth(xLineSize); 
				}else{
					p.setColor(yDivisionLineColor); 
					p.setStrokeWidth(yDivisionLineSize); 
					// Dashes are 4 px on and 4 px off, with a phase of 1.
					PathEffect effects = new DashPathEffect(new float[]{4,4},1); 
					p.setPathEffect(effects); 
				}
					
				p.setStyle(Paint.Style.STROKE); 
				Path path = new Path(); 
				path.moveTo(graphViewPaddingLeft, graphViewPaddingTop+i*yPortion ); 
				path.lineTo(getWidth()-graphViewPaddingRight,graphViewPaddingTop+ i*yPortion ); 
				canvas.drawPath(path, p); 
					//画左边上的临近值的文字
				     if(yScaleTextDisplayable){
				    	 	// The bottom line gets no label, so yMin itself is never printed.
				    	 	if(i!=yPortionCount){
								// Labels step down from yMax, e.g. yMax 100, yMin 0 and 4 portions
								// give 100, 75, 50 and 25 for i = 0 to 3.
								String content=df.format(yMax-(yMax-yMin)/yPortionCount*i);
								paint.setTextSize(yScaleTextSize);
								paint.setColor(yScaleTextColor); 
								float textWidth = paint.measureText(content);
								float x=0;
								// Puts the baseline one text size below the grid line so the label
								// sits just under it, shifted by the top and bottom margins.
								float y=graphViewPaddingTop+i * yPortion + yScaleTextSize-yScaleTextMarginBottom+yScaleTextMarginTop;
								if(yScaleTextAlignParentRight){//左右两边对齐
									x = getWidth()-graphViewPaddingRight - textWidth-yScaleTextMarginRight+yScaleTextMarginLeft;
								}else if(yScaleTextAlignParentLeft){
									x = graphViewPaddingLeft-yScaleTextMarginRight+yScaleTextMarginLeft;
								}
								canvas.drawText(content,x , y, paint);				    		 
				    	 	}
				     }
			}
			// Points are spread so the first sits on the left padding and the last on the right
			// padding. For example, width 400, paddings 20 and 20, and 5 items give 360 / 4 = 90
			// px between points. Fewer than two items leave no segment to draw; a single item sits
			// on the left padding.
			float xPortion=(getWidth()-graphViewPaddingLeft-graphViewPaddingRight)/(float)Math.max(graphDataInfoList.size()-1, 1);
			for(int i=0;i<graphDataInfoList.size();i++){
				//draw the x scale texts 
				String xScaleTitle=graphDataInfoList.get(i).getxScaleTitle();
				// An empty title draws only a dot in xScaleTextColor, a non-empty title draws
				// centered text plus a dot in xScaleTitleColor, and a null title draws nothing.
				if(xScaleTitle!=null&&xScaleTitle.equals("")){
					paint.setColor(xScaleTextColor); 
					canvas.drawCircle(graphViewPaddingLeft+i * xPortion, graphViewPaddingTop+yPortionCount*yPortion, xScaleIconRadius, paint);
				}else if(xScaleTitle!=null){
					paint.setColor(xScaleTitleColor); 
					paint.setTextSize(xScaleTextSize);
					float textWidth = paint.measureText(xScaleTitle);
					// Subtracting half the text width centers the title on the point. The baseline
					// sits the margin plus one text size below the bottom grid line.
					canvas.drawText(xScaleTitle, graphViewPaddingLeft+i * xPortion-textWidth/2, graphViewPaddingTop+yPortionCount*yPortion+xScaleTextMarginTop + xScaleTextSize, paint);
					canvas.drawCircle(graphViewPaddingLeft+i * xPortion, graphViewPaddingTop+yPortionCount*yPortion, xScaleIconRadius, paint);
				}	
				
			}
			
		// draw the graph
		fillPath = new Path();
	    // Each pass draws the segment from point i-1 to point i, so n items give n-1 segments.
	    for(int i=1;i<graphDataInfoList.size();i++){
	    	float yVal = graphDataInfoList.get(i).getyData()-yMin,yOldVal=graphDataInfoList.get(i-1).getyData()-yMin;
			// Values are made relative to yMin and clamped to 0..yMax-yMin, so out-of-range points
			// stick to the bottom or top line.
			if (yVal > yMax-yMin)
				yVal = yMax-yMin;
			if (yOldVal > yMax-yMin)
				yOldVal = yMax-yMin;
			if(yVal<0){
				yVal=0;
			}
			if(yOldVal<0){
				yOldVal=0;
			}
			paint.setColor(dataLineColor); 
			paint.setStrokeWidth(lineSize);
			// Maps a value to y = bottom - plotHeight * value / range. For example, plot height
			// 280, bottom at 290, range 0..100 and data 75 give 290 - 210 = 80.
			canvas.drawLine(graphViewPaddingLeft+(i-1) * xPortion, graphViewPaddingTop+yPortionCount*yPortion-yPortionCount*yPortion*yOldVal/(yMax-yMin),
					graphViewPaddingLeft+i * xPortion, graphViewPaddingTop+yPortionCount*yPortion-yPortionCount*yPortion*yVal/(yMax-yMin), paint);
			//fill the graph
			if(fill){
				// The fill outline starts on the bottom line directly beneath the first point.
				if(i==1){
					fillPath.moveTo(graphViewPaddingLeft+(i-1) * xPortion, graphViewPaddingTop+yPortionCount*yPortion);//设置起点 
				}
				// Both ends of each segment are added, so shared points repeat; this does not
				// change the filled shape.
				fillPath.lineTo(graphViewPaddingLeft+(i-1) * xPortion, graphViewPaddingTop+yPortionCount*yPortion-yPortionCount*yPortion*yOldVal/(yMax-yMin));
				fillPath.lineTo(graphViewPaddingLeft+i * xPortion, graphViewPaddingTop+yPortionCount*yPortion-yPortionCount*yPortion*yVal/(yMax-yMin));
				// After the last segment the outline drops to the bottom line and closes, sealing
				// the area under the curve.
				if(i==graphDataInfoList.size()-1){
					fillPath.lineTo(graphViewPaddingLeft+i * xPortion, graphViewPaddingTop+yPortionCount*yPortion);//封闭填充区域  
					fillPath.close();
				}
			}	
	    }
	    // With fewer than two items the path is still empty, so nothing is filled.
	    if(fill){
	    	fillpaint.setColor(fillColor);
	    	fillpaint.setAlpha(fillAlpha);
		    canvas.drawPath(fillPath, fillpaint);			    	
	    }
	}

	/**
	 * Returns the live object; onDraw overwrites its color, text size and stroke width on each
	 * draw.
	 */
	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public Paint getFillpaint() {
		return fillpaint;
	}

	/**
	 * onDraw sets only the color and alpha on this paint, so a replacement must bring its own
	 * style.
	 */
	public void setFillpaint(Paint fillpaint) {
		this.fillpaint = fillpaint;
	}


	/**
	 * Null until the first draw; after that it is the path built by the last draw.
	 */
	public Path getFillPath() {
		return fillPath;
	}

	/**
	 * Any path stored here is replaced by a new one on the next draw.
	 */
	public void setFillPath(Path fillPath) {
		this.fillPath = fillPath;
	}

	public List<GraphDataInfo> getGraphDataInfoList() {
		return graphDataInfoList;
	}

	/**
	 * Stores the reference without copying it or triggering a redraw.
	 */
	public void setGraphDataInfoList(List<GraphDataInfo> graphDataInfoList) {
		this.graphDataInfoList = graphDataInfoList;
	}
	
	public float getxScaleTextSize() {
		return xScaleTextSize;
	}

	public void setxScaleTextSize(float xScaleTextSize) {
		this.xScaleTextSize = xScaleTextSize;
	}

	public float getyScaleTextSize() {
		return yScaleTextSize;
	}

	public void setyScaleTextSize(float yScaleTextSize) {
		this.yScaleTextSize = yScaleTextSize;
	}

	public int getxScaleTextColor() {
		return xScaleTextColor;
	}

	/**
	 * Used only for the dots of empty-titled points.
	 */
	public void setxScaleTextColor(int xScaleTextColor) {
		this.xScaleTextColor = xScaleTextColor;
	}

	public int getxLineColor() {
		return xLineColor;
	}

	public void setxLineColor(int xLineColor) {
		this.xLineColor = xLineColor;
	}

	public int getxScaleTitleColor() {
		return xScaleTitleColor;
	}

	/**
	 * Used for the title text and for the dot drawn with it.
	 */
	public void setxScaleTitleColor(int xScaleTitleColor) {
		this.xScaleTitleColor = xScaleTitleColor;
	}

	public int getyLineColor() {
		return yLineColor;
	}

	public void setyLineColor(int yLineColor) {
		this.yLineColor = yLineColor;
	}

	public int getyScaleTextColor() {
		return yScaleTextColor;
	}

	public void setyScaleTextColor(int yScaleTextColor) {
		this.yScaleTextColor = yScaleTextColor;
	}

	public int getDataLineColor() {
		return dataLineColor;
	}

	public void setDataLineColor(int dataLineColor) {
		this.dataLineColor = dataLineColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getFillAlpha() {
		return fillAlpha;
	}

	/**
	 * onDraw reapplies this to the fill paint after setting its color.
	 */
	public void setFillAlpha(int fillAlpha) {
		this.fillAlpha = fillAlpha;
	}

	public float getxScaleIconRadius() {
		return xScaleIconRadius;
	}

	public void setxScaleIconRadius(float xScaleIconRadius) {
		this.xScaleIconRadius = xScaleIconRadius;
	}

	public float getxLineSize() {
		return xLineSize;
	}

	public void setxLineSize(float xLineSize) {
		this.xLineSize = xLineSize;
	}

	public int getyPortionCount() {
		return yPortionCount;
	}

	/**
	 * Changes both the number of grid bands and the y-label step; it must stay positive.
	 */
	public void setyPortionCount(int yPortionCount) {
		this.yPortionCount = yPortionCount;
	}

	public int getyDivisionLineColor() {
		return yDivisionLineColor;
	}

	public void setyDivisionLineColor(int yDivisionLineColor) {
		this.yDivisionLineColor = yDivisionLineColor;
	}

	public float getxScaleTextMarginTop() {
		return xScaleTextMarginTop;
	}

	/**
	 * Gap between the bottom grid line and the top of the x titles.
	 */
	public void setxScaleTextMarginTop(float xScaleTextMarginTop) {
		this.xScaleTextMarginTop = xScaleTextMarginTop;
	}

	public float getyMax() {
		return yMax;
	}

	/**
	 * Must stay greater than yMin, because the mapping divides by their difference.
	 */
	public void setyMax(float yMax) {
		this.yMax = yMax;
	}

	public float getyMin() {
		return yMin;
	}

	/**
	 * Values below this are clamped onto the bottom grid line.
	 */
	public void setyMin(float yMin) {
		this.yMin = yMin;
	}

	public float getGraphViewPaddingTop() {
		return graphViewPaddingTop;
	}

	public void setGraphViewPaddingTop(float graphViewPaddingTop) {
		this.graphViewPaddingTop = graphViewPaddingTop;
	}

	public float getGraphViewPaddingBottom() {
		return graphViewPaddingBottom;
	}

	public void setGraphViewPaddingBottom(float graphViewPaddingBottom) {
		this.graphViewPaddingBottom = graphViewPaddingBottom;
	}

	public float getGraphViewPaddingLeft() {
		return graphViewPaddingLeft;
	}

	public void setGraphViewPaddingLeft(float graphViewPaddingLeft) {
		this.graphViewPaddingLeft = graphViewPaddingLeft;
	}

	public float getGraphViewPaddingRight() {
		return graphViewPaddingRight;
	}

	/**
	 * Together with the left padding, this sets the horizontal space that the points are spread
	 * across.
	 */
	public void setGraphViewPaddingRight(float graphViewPaddingRight) {
		this.graphViewPaddingRight = graphViewPaddingRight;
	}

	

}

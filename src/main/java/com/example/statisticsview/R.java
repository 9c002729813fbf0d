package com.example.statisticsview;

public final class R {
	public static final class attr {
		public static final int dataLineEndColor = 2130771985;
		public static final int dataLineStartColor = 2130771984;
		public static final int fill = 2130772002;
		public static final int fillAlpha = 2130771988;
		public static final int fillColor = 2130771986;
		public static final int graphViewPaddingBottom = 2130771969;
		public static final int graphViewPaddingLeft = 2130771970;
		public static final int graphViewPaddingRight = 2130771971;
		public static final int graphViewPaddingTop = 2130771968;
		public static final int lineSize = 2130772001;
		public static final int xHighlightScale = 2130771976;
		public static final int xLineColor = 2130771977;
		public static final int xLineSize = 2130771979;
		public static final int xScaleDivisionCount = 2130771975;
		public static final int xScaleIconRadius = 2130771973;
		public static final int xScaleTextColor = 2130771974;
		public static final int xScaleTextMarginTop = 2130771983;
		public static final int xScaleTextSize = 2130771972;
		public static final int xScaleTitleColor = 2130771980;
		public static final int yDivisionLineColor = 2130771978;
		public static final int yDivisionLineSize = 2130772000;
		public static final int yLineColor = 2130771981;
		public static final int yMax = 2130771989;
		public static final int yMin = 2130771990;
		public static final int yPortionCount = 2130771991;
		public static final int yScaleProportion = 2130771992;
		public static final int yScaleTextAlignParentLeft = 2130771994;
		public static final int yScaleTextAlignParentRight = 2130771993;
		public static final int yScaleTextColor = 2130771982;
		public static final int yScaleTextDisplayable = 2130771995;
		public static final int yScaleTextMarginBottom = 2130771998;
		public static final int yScaleTextMarginLeft = 2130771999;
		public static final int yScaleTextMarginRight = 2130771996;
		public static final int yScaleTextMarginTop = 2130771997;
		public static final int yScaleTextSize = 2130771987;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099648;
		public static final int activity_vertical_margin = 2131099649;
	}
	public static final class drawable {
		public static final int ic_launcher = 2130837630;
	}
	public static final class id {
		public static final int action_settings = 2131427578;
	}
	public static final class menu {
		public static final int main = 2131492864;
	}
	public static final class string {
		public static final int action_settings = 2131165243;
		public static final int app_name = 2131165184;
		public static final int hello_world = 2131165244;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131296256;
		public static final int AppTheme = 2131296257;
	}
	public static final class styleable {
		public static final int GraphView_dataLineEndColor = 17;
		public static final int GraphView_dataLineStartColor = 16;
		public static final int GraphView_fill = 34;
		public static final int GraphView_fillAlpha = 20;
		public static final int GraphView_fillColor = 18;
		public static final int GraphView_graphViewPaddingBottom = 1;
		public static final int GraphView_graphViewPaddingLeft = 2;
		public static final int GraphView_graphViewPaddingRight = 3;
		public static final int GraphView_graphViewPaddingTop = 0;
		public static final int GraphView_lineSize = 33;
		public static final int GraphView_xHighlightScale = 8;
		public static final int GraphView_xLineColor = 9;
		public static final int GraphView_xLineSize = 11;
		public static final int GraphView_xScaleDivisionCount = 7;
		public static final int GraphView_xScaleIconRadius = 5;
		public static final int GraphView_xScaleTextColor = 6;
		public static final int GraphView_xScaleTextMarginTop = 15;
		public static final int GraphView_xScaleTextSize = 4;
		public static final int GraphView_xScaleTitleColor = 12;
		public static final int GraphView_yDivisionLineColor = 10;
		public static final int GraphView_yDivisionLineSize = 32;
		public static final int GraphView_yLineColor = 13;
		public static final int GraphView_yMax = 21;
		public static final int GraphView_yMin = 22;
		public static final int GraphView_yPortionCount = 23;
		public static final int GraphView_yScaleProportion = 24;
		public static final int GraphView_yScaleTextAlignParentLeft = 26;
		public static final int GraphView_yScaleTextAlignParentRight = 25;
		public static final int GraphView_yScaleTextColor = 14;
		public static final int GraphView_yScaleTextDisplayable = 27;
		public static final int GraphView_yScaleTextMarginBottom = 30;
		public static final int GraphView_yScaleTextMarginLeft = 31;
		public static final int GraphView_yScaleTextMarginRight = 28;
		public static final int GraphView_yScaleTextMarginTop = 29;
		public static final int GraphView_yScaleTextSize = 19;
		public static final int[] GraphView = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 
			0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 
			0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 
			0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 
			0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 
			0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
		};
	}
}

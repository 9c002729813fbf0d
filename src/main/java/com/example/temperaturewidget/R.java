package com.example.temperaturewidget;

public final class R {
    public static final class attr {
        public static final int maxValue = 2130772003;
        public static final int minValue = 2130772006;
        public static final int showMaxValue = 2130772004;
        public static final int showMinValue = 2130772005;
    }

    public static final class drawable {
        public static final int disc = 2130837572;
        public static final int disc1 = 2130837573;
        public static final int disc2 = 2130837574;
        public static final int disc3 = 2130837575;
        public static final int empty_pointert = 2130837608;
        public static final int ic_launcher = 2130837630;
        public static final int pointer = 2130837706;
        public static final int pointer2 = 2130837707;
    }

    public static final class id {
        public static final int commont_title_layout = 2131427440;
        public static final int imageview_disc = 2131427574;
        public static final int pointer = 2131427573;
    }

    public static final class layout {
        public static final int temperature = 2130903109;
        public static final int temperature2 = 2130903110;
    }

    public static final class string {
        public static final int app_name = 2131165184;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }

    public static final class styleable {
        public static final int[] TemperatureView = new int[]{2130772003, 2130772004, 2130772005, 2130772006};
        public static final int TemperatureView_maxValue = 0;
        public static final int TemperatureView_minValue = 3;
        public static final int TemperatureView_showMaxValue = 1;
        public static final int TemperatureView_showMinValue = 2;
    }
}

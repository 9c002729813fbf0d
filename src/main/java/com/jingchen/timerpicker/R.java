package com.jingchen.timerpicker;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837630;
    }

    public static final class id {
        public static final int action_settings = 2131427578;
        public static final int minute_tv = 2131427413;
        public static final int second_tv = 2131427415;
    }

    public static final class layout {
        public static final int activity_main = 2130903053;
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
}

package com.example.switchbutton;

public final class R {
    public static final class attr {
        public static final int animationVelocity = 2130772021;
        public static final int insetBottom = 2130772027;
        public static final int insetLeft = 2130772024;
        public static final int insetRight = 2130772025;
        public static final int insetTop = 2130772026;
        public static final int measureFactor = 2130772023;
        public static final int offColor = 2130772018;
        public static final int offDrawable = 2130772008;
        public static final int onColor = 2130772017;
        public static final int onDrawable = 2130772007;
        public static final int radius = 2130772022;
        public static final int thumbColor = 2130772019;
        public static final int thumbDrawable = 2130772009;
        public static final int thumbPressedColor = 2130772020;
        public static final int thumb_height = 2130772016;
        public static final int thumb_margin = 2130772010;
        public static final int thumb_marginBottom = 2130772012;
        public static final int thumb_marginLeft = 2130772013;
        public static final int thumb_marginRight = 2130772014;
        public static final int thumb_marginTop = 2130772011;
        public static final int thumb_width = 2130772015;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837630;
        public static final int md_back_off = 2130837673;
        public static final int md_back_on = 2130837674;
        public static final int md_switch_thumb_disable = 2130837675;
        public static final int md_switch_thumb_off_normal = 2130837676;
        public static final int md_switch_thumb_off_pressed = 2130837677;
        public static final int md_switch_thumb_on_normal = 2130837678;
        public static final int md_switch_thumb_on_pressed = 2130837679;
        public static final int md_thumb = 2130837680;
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
        public static final int MD = 2131296258;
    }

    public static final class styleable {
        public static final int[] SwitchButton = new int[]{2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027};
        public static final int SwitchButton_animationVelocity = 14;
        public static final int SwitchButton_insetBottom = 20;
        public static final int SwitchButton_insetLeft = 17;
        public static final int SwitchButton_insetRight = 18;
        public static final int SwitchButton_insetTop = 19;
        public static final int SwitchButton_measureFactor = 16;
        public static final int SwitchButton_offColor = 11;
        public static final int SwitchButton_offDrawable = 1;
        public static final int SwitchButton_onColor = 10;
        public static final int SwitchButton_onDrawable = 0;
        public static final int SwitchButton_radius = 15;
        public static final int SwitchButton_thumbColor = 12;
        public static final int SwitchButton_thumbDrawable = 2;
        public static final int SwitchButton_thumbPressedColor = 13;
        public static final int SwitchButton_thumb_height = 9;
        public static final int SwitchButton_thumb_margin = 3;
        public static final int SwitchButton_thumb_marginBottom = 5;
        public static final int SwitchButton_thumb_marginLeft = 6;
        public static final int SwitchButton_thumb_marginRight = 7;
        public static final int SwitchButton_thumb_marginTop = 4;
        public static final int SwitchButton_thumb_width = 8;
    }
}

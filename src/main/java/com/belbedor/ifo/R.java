package com.belbedor.ifo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int dfu_app_file_browser=0x7f080000;
        public static final int dfu_app_file_browser_action=0x7f080001;
        public static final int device_names=0x7f080002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int dfu_feature_title_long_margin=0x7f060002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02007e;
        public static final int stat_dfu=0x7f020107;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int dfu_about_text=0x7f070035;
        public static final int dfu_action_select_file=0x7f07000f;
        public static final int dfu_action_upload=0x7f070013;
        public static final int dfu_action_upload_cancel=0x7f070015;
        public static final int dfu_action_upload_help=0x7f070014;
        public static final int dfu_alert_no_filebrowser_message=0x7f070011;
        public static final int dfu_alert_no_filebrowser_title=0x7f070010;
        public static final int dfu_confirmation_dialog_exit_message=0x7f070031;
        public static final int dfu_confirmation_dialog_title=0x7f070030;
        public static final int dfu_default_name=0x7f07002f;
        public static final int dfu_example_files_created=0x7f070003;
        public static final int dfu_example_new_files_created=0x7f070004;
        public static final int dfu_feature_title_long=0x7f070002;
        public static final int dfu_file_name_label=0x7f070006;
        public static final int dfu_file_size_label=0x7f070008;
        public static final int dfu_file_size_text=0x7f07000a;
        public static final int dfu_file_status_invalid=0x7f07000d;
        public static final int dfu_file_status_invalid_message=0x7f07000e;
        public static final int dfu_file_status_label=0x7f070009;
        public static final int dfu_file_status_no_file=0x7f07000c;
        public static final int dfu_file_status_ok=0x7f07000b;
        public static final int dfu_file_type_label=0x7f070007;
        public static final int dfu_help_message=0x7f070034;
        public static final int dfu_help_title=0x7f070033;
        public static final int dfu_section_application_header=0x7f070005;
        public static final int dfu_section_dfu_header=0x7f070012;
        public static final int dfu_settings_dfu=0x7f070027;
        public static final int dfu_settings_dfu_about=0x7f07002a;
        public static final int dfu_settings_dfu_about_summary=0x7f07002b;
        public static final int dfu_settings_dfu_number_of_packets_label=0x7f070029;
        public static final int dfu_settings_dfu_packets_receipt_notification_label=0x7f070028;
        public static final int dfu_settings_title=0x7f070001;
        public static final int dfu_status_abored=0x7f07001d;
        public static final int dfu_status_aborted_msg=0x7f070024;
        public static final int dfu_status_completed=0x7f07001c;
        public static final int dfu_status_completed_msg=0x7f070023;
        public static final int dfu_status_connecting=0x7f070017;
        public static final int dfu_status_connecting_msg=0x7f07001f;
        public static final int dfu_status_disconnecting=0x7f07001b;
        public static final int dfu_status_disconnecting_msg=0x7f070025;
        public static final int dfu_status_error=0x7f07001e;
        public static final int dfu_status_error_msg=0x7f070026;
        public static final int dfu_status_initializing=0x7f070016;
        public static final int dfu_status_starting=0x7f070018;
        public static final int dfu_status_starting_msg=0x7f070020;
        public static final int dfu_status_uploading=0x7f070019;
        public static final int dfu_status_uploading_msg=0x7f070021;
        public static final int dfu_status_validating=0x7f07001a;
        public static final int dfu_status_validating_msg=0x7f070022;
        public static final int dfu_upload_dialog_cancel_message=0x7f070032;
        public static final int dfu_uploading_label=0x7f07002c;
        public static final int dfu_uploading_percentage=0x7f07002e;
        public static final int dfu_uploading_percentage_label=0x7f07002d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}

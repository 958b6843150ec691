package com.brimelix.mobility;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int alert_color=0x7f050001;
        public static final int cancel_button_color=0x7f050004;
        public static final int form_label_text=0x7f050002;
        public static final int ok_button_color=0x7f050003;
        public static final int survey_button_bg=0x7f050006;
        public static final int title_color=0x7f050005;
        public static final int whitebox_bg=0x7f050000;
    }
    public static final class dimen {
        public static final int padding_large=0x7f060002;
        public static final int padding_medium=0x7f060001;

        /**
         * default values for padding
         */
        public static final int padding_small=0x7f060000;
    }
    public static final class drawable {
        public static final int action_overflow_icon=0x7f020000;
        public static final int background=0x7f020001;
        public static final int bg_bar=0x7f020002;
        public static final int borders=0x7f020003;
        public static final int cancel=0x7f020004;
        public static final int cancel_button=0x7f020005;
        public static final int customer_logo=0x7f020006;
        public static final int enter_text_bar=0x7f020007;
        public static final int form_background=0x7f020008;
        public static final int grid_bar=0x7f020009;
        public static final int ic_action_search=0x7f02000a;
        public static final int ic_launcher=0x7f02000b;
        public static final int login_bg=0x7f02000c;
        public static final int nav_bar=0x7f02000d;
        public static final int ok=0x7f02000e;
        public static final int ok_big=0x7f02000f;
        public static final int ok_button=0x7f020010;
        public static final int os_icon=0x7f020011;
        public static final int round_button=0x7f020012;
        public static final int round_rect=0x7f020013;
        public static final int round_rect_button=0x7f020014;
        public static final int save_button=0x7f020015;
        public static final int setting=0x7f020016;
        public static final int text_bg=0x7f020017;
        public static final int transperent=0x7f020018;
    }
    public static final class id {
        public static final int DownLoad_Assets_TextView=0x7f0a0011;
        public static final int Download_cancel_button=0x7f0a0022;
        public static final int Download_complete_button=0x7f0a0021;
        public static final int TitleTextView=0x7f0a000f;
        public static final int act_serverurledittext=0x7f0a0019;
        public static final int api_serverurledittext=0x7f0a0017;
        public static final int api_serverurltextview=0x7f0a0018;
        public static final int cancel=0x7f0a0007;
        public static final int cancel_button=0x7f0a000e;
        public static final int confirmation_title_bottombar=0x7f0a000b;
        public static final int dialog_message=0x7f0a000c;
        public static final int dialog_title=0x7f0a000a;
        public static final int download=0x7f0a002b;
        public static final int download_Percent_textview=0x7f0a001f;
        public static final int download_asset_progressBar=0x7f0a001e;
        public static final int download_message_TextView=0x7f0a001d;
        public static final int download_status_textView=0x7f0a0020;
        public static final int etActivationCode=0x7f0a0004;
        public static final int etUserName=0x7f0a0002;
        public static final int linearLayout1=0x7f0a0005;
        public static final int linearLayout2=0x7f0a0001;
        public static final int linearLayout3=0x7f0a0013;
        public static final int linearLayout4=0x7f0a0016;
        public static final int linearLayoutbutton=0x7f0a001a;
        public static final int llSurveys=0x7f0a0029;
        public static final int mainscroolview=0x7f0a001c;
        public static final int menu_btn=0x7f0a0009;
        public static final int menu_settings=0x7f0a002a;
        public static final int ok_button=0x7f0a000d;
        public static final int relativeLayout2=0x7f0a0010;
        public static final int relativeLayout4=0x7f0a0000;
        public static final int rl_server_url=0x7f0a0014;
        public static final int saveActivationCode=0x7f0a0006;
        public static final int saveServerUrl=0x7f0a0012;
        public static final int serverurlsavebutton=0x7f0a001b;
        public static final int serverurltextview=0x7f0a0015;
        public static final int spacer=0x7f0a0003;
        public static final int survey_round=0x7f0a0024;
        public static final int surveys_title_tv=0x7f0a0028;
        public static final int textView1=0x7f0a0008;
        public static final int txtLayoutSpacer=0x7f0a0027;
        public static final int upload=0x7f0a002c;
        public static final int upload_download_menus=0x7f0a0026;
        public static final int webview=0x7f0a0025;
        public static final int webview_container=0x7f0a0023;
    }
    public static final class layout {
        public static final int activation=0x7f030000;
        public static final int confirm_dialog=0x7f030001;
        public static final int message_dialog=0x7f030002;
        public static final int setting=0x7f030003;
        public static final int survey_download=0x7f030004;
        public static final int view_question=0x7f030005;
        public static final int view_surveys=0x7f030006;
    }
    public static final class menu {
        public static final int activation_menu=0x7f090000;
        public static final int upload_download_menu=0x7f090001;
    }
    public static final class raw {
        public static final int ormlite_config=0x7f040000;
        public static final int seed_data=0x7f040001;
    }
    public static final class string {
        public static final int act_code_blank=0x7f07004c;
        public static final int act_progress_msg=0x7f070005;
        public static final int act_server_url=0x7f070006;
        public static final int activation_failed=0x7f07002a;
        public static final int activation_network_alert=0x7f07004e;
        public static final int activation_success=0x7f07000a;
        public static final int alert_activation_url=0x7f07000f;
        public static final int alert_api_url=0x7f070010;
        public static final int all_survey_archived_msg=0x7f070047;
        public static final int app_name=0x7f070000;
        public static final int authentication_network_alert=0x7f07004f;
        public static final int clear_data=0x7f070002;
        public static final int clear_database_confirmation=0x7f070038;
        public static final int clear_database_confirmation_title=0x7f070039;
        public static final int clear_database_failed=0x7f07003a;
        public static final int clear_database_success=0x7f07003b;
        public static final int device_activated=0x7f07000b;
        public static final int down_survey_progress=0x7f07001c;
        public static final int download_confirmation_title=0x7f070030;
        public static final int download_failed=0x7f070014;
        public static final int download_retry_msg=0x7f070019;
        public static final int download_success=0x7f070015;
        public static final int download_survey_confirmation=0x7f070034;
        public static final int download_surveys_title=0x7f070023;
        public static final int downloaded_file=0x7f070012;
        public static final int downloading_file=0x7f070013;
        public static final int exit_app_confirmation=0x7f070033;
        public static final int exit_confirmation_title=0x7f070032;
        public static final int extract_failed=0x7f070017;
        public static final int extract_success=0x7f07001a;
        public static final int extract_survey_progress=0x7f07001d;
        public static final int extracting_survey_files=0x7f070016;
        public static final int insufficient_resp_credit_msg=0x7f070049;
        public static final int invalid_act_server_url=0x7f070029;
        public static final int invalid_api_server_url=0x7f070028;
        public static final int invalid_server_url=0x7f070007;
        public static final int login_failed=0x7f07001e;
        public static final int menu_settings=0x7f070001;
        public static final int no_network_alert=0x7f070004;
        public static final int no_survey_assgined_msg=0x7f07004a;
        public static final int no_survey_assign_msg=0x7f070035;
        public static final int no_survey_ids=0x7f07000e;
        public static final int no_surveys=0x7f07002b;
        public static final int observers_deleted_count=0x7f07003d;
        public static final int please_wait=0x7f070011;
        public static final int populate_survey_success=0x7f070036;
        public static final int populate_survey_wait_msg=0x7f070037;
        public static final int react_confirmation_title=0x7f070051;
        public static final int reactivation_confirmation=0x7f070050;
        public static final int reactivation_failed_msg=0x7f070052;
        public static final int respones_not_found=0x7f07002d;
        public static final int responses_deleted_count=0x7f07003e;
        public static final int save_serverurl_failed=0x7f070027;
        public static final int sd_card_absent=0x7f07003c;
        public static final int sd_card_mount_msg=0x7f070041;
        public static final int server_error_msg=0x7f070009;
        public static final int server_unavailable=0x7f070008;
        public static final int setting_act_server_url=0x7f070021;
        public static final int setting_api_server_url=0x7f070020;
        public static final int setting_server_url_title=0x7f070022;
        public static final int setup_zip_file=0x7f070018;
        public static final int some_survey_archived_msg=0x7f070048;
        public static final int survey_download_cancel_confirm=0x7f070043;
        public static final int survey_download_waiting_msg=0x7f07000d;
        public static final int survey_files_not_found=0x7f070046;
        public static final int survey_loading_failed=0x7f070042;
        public static final int survey_setup_completed=0x7f07001b;
        public static final int surveyed_objects_not_found=0x7f070044;
        public static final int surveys_title=0x7f070045;
        public static final int title=0x7f07001f;
        public static final int title_activity_main=0x7f070003;
        public static final int toast_please_enter_act_serverurl=0x7f070024;
        public static final int toast_please_enter_api_serverurl=0x7f070025;
        public static final int toast_serverurl_saved=0x7f070026;
        public static final int unauth_request_msg=0x7f07000c;
        public static final int unknown_error=0x7f07003f;
        public static final int upload_confirmation_title=0x7f070031;
        public static final int upload_response_success=0x7f07002e;
        public static final int upload_responses_confirm=0x7f07002f;
        public static final int upload_responses_failed=0x7f07002c;
        public static final int uploading_responses_please_wait=0x7f070040;
        public static final int user_name_and_act_code_blank=0x7f07004b;
        public static final int user_name_blank=0x7f07004d;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
        public static final int TitleTV=0x7f080009;
        public static final int actionBarMenu=0x7f08000c;
        public static final int checksSelectLabel=0x7f080003;
        public static final int editTextBox=0x7f080007;
        public static final int formSelectLabel=0x7f080005;
        public static final int formSelectLayout=0x7f080004;
        public static final int formSpacer=0x7f080001;
        public static final int loginButtonLayout=0x7f08000e;
        public static final int loginPannel=0x7f08000d;
        public static final int singleTextField=0x7f080002;
        public static final int titleBarLayout=0x7f08000a;
        public static final int titleBarTV=0x7f08000b;
        public static final int titleLabel=0x7f080006;
        public static final int whiteBox=0x7f080008;
    }
}

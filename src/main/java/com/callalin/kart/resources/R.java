package com.callalin.kart.resources;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int itlogin_fade_enter = 2130772019;
        public static final int itlogin_fade_exit = 2130772020;
        public static final int itlogin_push_enter = 2130772021;
        public static final int itlogin_push_exit = 2130772022;

        private anim() {
        }
    }

    public static final class color {
        public static final int msdk_ad_bg_white = 2131100324;
        public static final int msdk_ad_btn_layout_bg_color = 2131100325;
        public static final int msdk_ad_btn_text_color = 2131100326;
        public static final int msdk_ad_content_text_color = 2131100327;
        public static final int msdk_ad_divide_line_color = 2131100328;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165289;
        public static final int activity_vertical_margin = 2131165290;
        public static final int msdk_ad_btn_divide_width = 2131165841;
        public static final int msdk_ad_btn_layout_height = 2131165842;
        public static final int msdk_ad_btn_layout_margin_bottom = 2131165843;
        public static final int msdk_ad_btn_layout_margin_top = 2131165844;
        public static final int msdk_ad_divide_line_height = 2131165845;
        public static final int msdk_ad_dlg_btn_textsize = 2131165846;
        public static final int msdk_ad_dlg_image_height = 2131165847;
        public static final int msdk_ad_dlg_image_margin_bottom = 2131165848;
        public static final int msdk_ad_dlg_image_margin_top = 2131165849;
        public static final int msdk_ad_dlg_image_width = 2131165850;
        public static final int msdk_ad_dlg_total_width = 2131165851;
        public static final int msdk_ad_three_default_btn_bottom = 2131165852;
        public static final int msdk_ad_three_default_btn_height = 2131165853;
        public static final int msdk_ad_three_default_btn_top = 2131165854;
        public static final int msdk_ad_three_default_padding_left = 2131165855;
        public static final int msdk_ad_three_default_padding_right = 2131165856;
        public static final int msdk_ad_three_default_title_height = 2131165857;
        public static final int msdk_ad_three_default_title_size = 2131165858;
        public static final int msdk_ad_two_default_content_height = 2131165859;
        public static final int msdk_ad_two_default_content_textsize = 2131165860;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int app_icon = 2131230857;
        public static final int com_tencent_msdk_push_icon = 2131231002;
        public static final int images_logo_moa = 2131231289;
        public static final int itlogin_icon_keyboard_down = 2131231296;
        public static final int itlogin_icon_keyboard_normal = 2131231297;
        public static final int itlogin_images_logo_mobile = 2131231298;
        public static final int itlogin_moa = 2131231299;
        public static final int msdk_ad_btn_background = 2131231329;
        public static final int msdk_ad_first_btn_back_bkg = 2131231330;
        public static final int msdk_ad_first_btn_back_bkg_normal = 2131231331;
        public static final int msdk_ad_first_btn_back_bkg_pressed = 2131231332;
        public static final int msdk_ad_second_btn_back_bkg = 2131231333;
        public static final int msdk_ad_second_btn_back_bkg_normal = 2131231334;
        public static final int msdk_ad_second_btn_back_bkg_pressed = 2131231335;
        public static final int msdk_ad_third_btn_back_bkg = 2131231336;
        public static final int msdk_ad_third_btn_back_bkg_normal = 2131231337;
        public static final int msdk_ad_third_btn_back_bkg_pressed = 2131231338;
        public static final int msdk_ad_transparent = 2131231339;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_view_pager = 2131296351;
        public static final int middle_content = 2131296818;
        public static final int msdk_ad_btn_1 = 2131296845;
        public static final int msdk_ad_btn_2 = 2131296846;
        public static final int msdk_ad_btn_3 = 2131296847;
        public static final int msdk_ad_frame = 2131296848;
        public static final int msdk_ad_titleLine = 2131296849;

        private id() {
        }
    }

    public static final class layout {
        public static final int msdk_ad_pause_three_default = 2131492970;
        public static final int msdk_ad_pause_three_show = 2131492971;
        public static final int msdk_ad_pause_two_default = 2131492972;
        public static final int msdk_ad_pause_two_show = 2131492973;
        public static final int msdk_ad_stop_three_default = 2131492974;
        public static final int msdk_ad_stop_three_show = 2131492975;
        public static final int msdk_ad_stop_two_default = 2131492976;
        public static final int msdk_ad_stop_two_show = 2131492977;

        private layout() {
        }
    }

    public static final class raw {
        public static final int custom_sound_1 = 2131755010;
        public static final int custom_sound_2 = 2131755011;

        private raw() {
        }
    }

    public static final class string {
        public static final int amazon_api_key = 2131820637;
        public static final int amazon_client_id = 2131820638;
        public static final int amazon_game_id = 2131820639;
        public static final int app_id = 2131820795;
        public static final int app_name = 2131820796;
        public static final int default_web_client_id = 2131822582;
        public static final int facebook_app_id = 2131822592;
        public static final int facebook_client_token = 2131822593;
        public static final int fb_login_protocol_scheme = 2131822597;
        public static final int firebase_database_url = 2131822599;
        public static final int gcm_defaultSenderId = 2131822629;
        public static final int google_api_key = 2131822634;
        public static final int google_app_id = 2131822635;
        public static final int google_storage_bucket = 2131822637;
        public static final int gplus_app_id = 2131822638;
        public static final int hello_world = 2131822639;
        public static final int kakao_app_key = 2131822663;
        public static final int kakao_scheme = 2131822664;
        public static final int kakaolink_host = 2131822665;
        public static final int kakaostory_host = 2131822666;
        public static final int kakaotalk_host = 2131822667;
        public static final int line_login_channel_id = 2131822670;
        public static final int menu_settings = 2131822712;
        public static final int msdk_ad_pause_btn1_text = 2131822714;
        public static final int msdk_ad_pause_btn2_text = 2131822715;
        public static final int msdk_ad_pause_btn3_text = 2131822716;
        public static final int msdk_ad_pause_content = 2131822717;
        public static final int msdk_ad_pause_header = 2131822718;
        public static final int msdk_ad_stop_btn1_text = 2131822719;
        public static final int msdk_ad_stop_btn2_text = 2131822720;
        public static final int msdk_ad_stop_btn3_text = 2131822721;
        public static final int msdk_ad_stop_content = 2131822722;
        public static final int msdk_ad_stop_header = 2131822723;
        public static final int naver_client_id = 2131822786;
        public static final int naver_client_name = 2131822787;
        public static final int naver_client_secret = 2131822788;
        public static final int project_id = 2131823435;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131886088;
        public static final int AppTheme = 2131886089;
        public static final int ToyTheme_Light_NoTitleBar = 2131886920;
        public static final int UnityThemeSelector = 2131886953;
        public static final int itloginfadestyle = 2131887311;
        public static final int itloginpushstyle = 2131887312;

        private style() {
        }
    }

    public static final class xml {
        public static final int filepaths = 2132017154;

        private xml() {
        }
    }
}

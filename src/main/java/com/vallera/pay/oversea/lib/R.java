package com.vallera.pay.oversea.lib;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int unipay_abort_channel_bg_color = 0x7f060396;
        public static final int unipay_abort_link_color = 0x7f060397;
        public static final int unipay_abroad_container_bg = 0x7f060398;
        public static final int unipay_abroad_dark_bg = 0x7f060399;
        public static final int unipay_abroad_em1 = 0x7f06039a;
        public static final int unipay_abroad_em2 = 0x7f06039b;
        public static final int unipay_abroad_thin1 = 0x7f06039c;
        public static final int unipay_abroad_thin2 = 0x7f06039d;
        public static final int unipay_abroad_trans = 0x7f06039e;
        public static final int unipay_abroad_transparent = 0x7f06039f;
        public static final int unipay_btn_color = 0x7f0603a0;
        public static final int unipay_btn_high1_color = 0x7f0603a1;
        public static final int unipay_country_list_color = 0x7f0603a2;

        private color() {
        }
    }

    public static final class dimen {
        public static final int unipay_abroad_hori_simplegrid_space = 0x7f07049f;
        public static final int unipay_abroad_horizontal_padding = 0x7f0704a0;
        public static final int unipay_abroad_item_space = 0x7f0704a1;
        public static final int unipay_abroad_size1 = 0x7f0704a2;
        public static final int unipay_activity_horizontal_margin = 0x7f0704a3;
        public static final int unipay_activity_vertical_margin = 0x7f0704a4;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int unipay_abroad_drawable_btn = 0x7f080303;
        public static final int unipay_abroad_drawable_embtn = 0x7f080304;
        public static final int unipay_abroad_drawable_embtn1 = 0x7f080305;
        public static final int unipay_abroad_drawable_embtn2 = 0x7f080306;
        public static final int unipay_abroad_drawable_loading = 0x7f080307;
        public static final int unipay_abroad_drawable_net_refresh_50dp = 0x7f080308;
        public static final int unipay_abroad_drawable_thinbtn = 0x7f080309;
        public static final int unipay_abroad_drawable_topbg = 0x7f08030a;
        public static final int unipay_abroad_embtn = 0x7f08030b;
        public static final int unipay_abroad_embtn_h = 0x7f08030c;
        public static final int unipay_abroad_iconback = 0x7f08030d;
        public static final int unipay_abroad_iconclose = 0x7f08030e;
        public static final int unipay_abroad_iconloading = 0x7f08030f;
        public static final int unipay_abroad_iconsuc = 0x7f080310;
        public static final int unipay_abroad_iconwarn = 0x7f080311;
        public static final int unipay_abroad_pic_embtnbg = 0x7f080312;
        public static final int unipay_abroad_pic_embtnbg_high = 0x7f080313;
        public static final int unipay_abroad_pic_thinbtnbg = 0x7f080314;
        public static final int unipay_abroad_pic_thinbtnbg_high = 0x7f080315;
        public static final int unipay_abroad_tipsbg = 0x7f080316;
        public static final int unipay_abroad_toastbg = 0x7f080317;

        private drawable() {
        }
    }

    public static final class id {
        public static final int progressBar = 0x7f090324;
        public static final int unipay_dialog_clear = 0x7f09042d;
        public static final int unipay_dialog_content = 0x7f09042e;
        public static final int unipay_dialog_message_content = 0x7f09042f;
        public static final int unipay_dialog_sure = 0x7f090430;
        public static final int unipay_head_release = 0x7f090431;
        public static final int unipay_head_release_image = 0x7f090432;
        public static final int unipay_head_release_title = 0x7f090433;
        public static final int unipay_head_test = 0x7f090434;
        public static final int unipay_head_test_subTitle = 0x7f090435;
        public static final int unipay_head_test_title = 0x7f090436;
        public static final int unipay_id_DialogCancel = 0x7f090437;
        public static final int unipay_id_DialogEnsure = 0x7f090438;
        public static final int unipay_id_DialogLayout = 0x7f090439;
        public static final int unipay_id_DialogMessage = 0x7f09043a;
        public static final int unipay_id_DialogNeutral = 0x7f09043b;
        public static final int unipay_id_DialogTittle = 0x7f09043c;
        public static final int unipay_id_LoadingTxt = 0x7f09043d;
        public static final int unipay_id_apToastImg = 0x7f09043e;
        public static final int unipay_id_apToastText = 0x7f09043f;
        public static final int unipay_id_changeq = 0x7f090440;
        public static final int unipay_id_close = 0x7f090441;
        public static final int unipay_id_h5_close = 0x7f090442;
        public static final int unipay_id_h5_err_content = 0x7f090443;
        public static final int unipay_id_h5_err_refresh = 0x7f090444;
        public static final int unipay_id_h5_refresh_layout = 0x7f090445;
        public static final int unipay_id_h5_title = 0x7f090446;
        public static final int unipay_id_h5_webview_container = 0x7f090447;
        public static final int unipay_id_name = 0x7f090448;
        public static final int unipay_id_succnum = 0x7f090449;
        public static final int unipay_progress = 0x7f09044a;
        public static final int unipay_webview_container = 0x7f09044b;

        private id() {
        }
    }

    public static final class layout {
        public static final int unipay_abroad_layout_custom_dialog = 0x7f0c014d;
        public static final int unipay_abroad_layout_h5 = 0x7f0c014e;
        public static final int unipay_abroad_layout_mdialog = 0x7f0c014f;
        public static final int unipay_abroad_layout_web = 0x7f0c0150;
        public static final int unipay_abroad_loadding = 0x7f0c0151;
        public static final int unipay_abroad_tips_fail = 0x7f0c0152;
        public static final int unipay_abroad_tips_suc = 0x7f0c0153;
        public static final int unipay_abroad_toast_custom = 0x7f0c0154;

        private layout() {
        }
    }

    public static final class string {
        public static final int unipay_abroad_iconsuc = 0x7f110be3;
        public static final int unipay_abroad_iconwarn = 0x7f110be4;
        public static final int unipay_abroad_warnpic = 0x7f110be5;
        public static final int unipay_buy = 0x7f110be6;
        public static final int unipay_cancel = 0x7f110be7;
        public static final int unipay_clear = 0x7f110be8;
        public static final int unipay_clear_hind = 0x7f110be9;
        public static final int unipay_country_AC = 0x7f110bea;
        public static final int unipay_country_AD = 0x7f110beb;
        public static final int unipay_country_AE = 0x7f110bec;
        public static final int unipay_country_AF = 0x7f110bed;
        public static final int unipay_country_AG = 0x7f110bee;
        public static final int unipay_country_AI = 0x7f110bef;
        public static final int unipay_country_AL = 0x7f110bf0;
        public static final int unipay_country_AM = 0x7f110bf1;
        public static final int unipay_country_AN = 0x7f110bf2;
        public static final int unipay_country_AO = 0x7f110bf3;
        public static final int unipay_country_AR = 0x7f110bf4;
        public static final int unipay_country_AT = 0x7f110bf5;
        public static final int unipay_country_AU = 0x7f110bf6;
        public static final int unipay_country_AZ = 0x7f110bf7;
        public static final int unipay_country_BA = 0x7f110bf8;
        public static final int unipay_country_BB = 0x7f110bf9;
        public static final int unipay_country_BD = 0x7f110bfa;
        public static final int unipay_country_BE = 0x7f110bfb;
        public static final int unipay_country_BF = 0x7f110bfc;
        public static final int unipay_country_BG = 0x7f110bfd;
        public static final int unipay_country_BH = 0x7f110bfe;
        public static final int unipay_country_BI = 0x7f110bff;
        public static final int unipay_country_BJ = 0x7f110c00;
        public static final int unipay_country_BM = 0x7f110c01;
        public static final int unipay_country_BN = 0x7f110c02;
        public static final int unipay_country_BO = 0x7f110c03;
        public static final int unipay_country_BR = 0x7f110c04;
        public static final int unipay_country_BS = 0x7f110c05;
        public static final int unipay_country_BT = 0x7f110c06;
        public static final int unipay_country_BW = 0x7f110c07;
        public static final int unipay_country_BY = 0x7f110c08;
        public static final int unipay_country_BZ = 0x7f110c09;
        public static final int unipay_country_CA = 0x7f110c0a;
        public static final int unipay_country_CF = 0x7f110c0b;
        public static final int unipay_country_CG = 0x7f110c0c;
        public static final int unipay_country_CH = 0x7f110c0d;
        public static final int unipay_country_CI = 0x7f110c0e;
        public static final int unipay_country_CK = 0x7f110c0f;
        public static final int unipay_country_CL = 0x7f110c10;
        public static final int unipay_country_CM = 0x7f110c11;
        public static final int unipay_country_CN = 0x7f110c12;
        public static final int unipay_country_CO = 0x7f110c13;
        public static final int unipay_country_CR = 0x7f110c14;
        public static final int unipay_country_CU = 0x7f110c15;
        public static final int unipay_country_CV = 0x7f110c16;
        public static final int unipay_country_CY = 0x7f110c17;
        public static final int unipay_country_CZ = 0x7f110c18;
        public static final int unipay_country_DE = 0x7f110c19;
        public static final int unipay_country_DJ = 0x7f110c1a;
        public static final int unipay_country_DK = 0x7f110c1b;
        public static final int unipay_country_DM = 0x7f110c1c;
        public static final int unipay_country_DO = 0x7f110c1d;
        public static final int unipay_country_DZ = 0x7f110c1e;
        public static final int unipay_country_EC = 0x7f110c1f;
        public static final int unipay_country_EE = 0x7f110c20;
        public static final int unipay_country_EG = 0x7f110c21;
        public static final int unipay_country_ER = 0x7f110c22;
        public static final int unipay_country_ES = 0x7f110c23;
        public static final int unipay_country_ET = 0x7f110c24;
        public static final int unipay_country_FI = 0x7f110c25;
        public static final int unipay_country_FJ = 0x7f110c26;
        public static final int unipay_country_FM = 0x7f110c27;
        public static final int unipay_country_FR = 0x7f110c28;
        public static final int unipay_country_GA = 0x7f110c29;
        public static final int unipay_country_GB = 0x7f110c2a;
        public static final int unipay_country_GD = 0x7f110c2b;
        public static final int unipay_country_GE = 0x7f110c2c;
        public static final int unipay_country_GF = 0x7f110c2d;
        public static final int unipay_country_GH = 0x7f110c2e;
        public static final int unipay_country_GI = 0x7f110c2f;
        public static final int unipay_country_GM = 0x7f110c30;
        public static final int unipay_country_GN = 0x7f110c31;
        public static final int unipay_country_GQ = 0x7f110c32;
        public static final int unipay_country_GR = 0x7f110c33;
        public static final int unipay_country_GT = 0x7f110c34;
        public static final int unipay_country_GU = 0x7f110c35;
        public static final int unipay_country_GW = 0x7f110c36;
        public static final int unipay_country_GY = 0x7f110c37;
        public static final int unipay_country_HN = 0x7f110c38;
        public static final int unipay_country_HR = 0x7f110c39;
        public static final int unipay_country_HT = 0x7f110c3a;
        public static final int unipay_country_HU = 0x7f110c3b;
        public static final int unipay_country_ID = 0x7f110c3c;
        public static final int unipay_country_IE = 0x7f110c3d;
        public static final int unipay_country_IL = 0x7f110c3e;
        public static final int unipay_country_IN = 0x7f110c3f;
        public static final int unipay_country_IQ = 0x7f110c40;
        public static final int unipay_country_IR = 0x7f110c41;
        public static final int unipay_country_IS = 0x7f110c42;
        public static final int unipay_country_IT = 0x7f110c43;
        public static final int unipay_country_JM = 0x7f110c44;
        public static final int unipay_country_JO = 0x7f110c45;
        public static final int unipay_country_JP = 0x7f110c46;
        public static final int unipay_country_KE = 0x7f110c47;
        public static final int unipay_country_KG = 0x7f110c48;
        public static final int unipay_country_KH = 0x7f110c49;
        public static final int unipay_country_KI = 0x7f110c4a;
        public static final int unipay_country_KM = 0x7f110c4b;
        public static final int unipay_country_KP = 0x7f110c4c;
        public static final int unipay_country_KR = 0x7f110c4d;
        public static final int unipay_country_KT = 0x7f110c4e;
        public static final int unipay_country_KW = 0x7f110c4f;
        public static final int unipay_country_KY = 0x7f110c50;
        public static final int unipay_country_KZ = 0x7f110c51;
        public static final int unipay_country_LA = 0x7f110c52;
        public static final int unipay_country_LB = 0x7f110c53;
        public static final int unipay_country_LC = 0x7f110c54;
        public static final int unipay_country_LI = 0x7f110c55;
        public static final int unipay_country_LK = 0x7f110c56;
        public static final int unipay_country_LR = 0x7f110c57;
        public static final int unipay_country_LS = 0x7f110c58;
        public static final int unipay_country_LT = 0x7f110c59;
        public static final int unipay_country_LU = 0x7f110c5a;
        public static final int unipay_country_LV = 0x7f110c5b;
        public static final int unipay_country_LY = 0x7f110c5c;
        public static final int unipay_country_MA = 0x7f110c5d;
        public static final int unipay_country_MC = 0x7f110c5e;
        public static final int unipay_country_MD = 0x7f110c5f;
        public static final int unipay_country_MG = 0x7f110c60;
        public static final int unipay_country_MH = 0x7f110c61;
        public static final int unipay_country_MK = 0x7f110c62;
        public static final int unipay_country_ML = 0x7f110c63;
        public static final int unipay_country_MM = 0x7f110c64;
        public static final int unipay_country_MN = 0x7f110c65;
        public static final int unipay_country_MP = 0x7f110c66;
        public static final int unipay_country_MQ = 0x7f110c67;
        public static final int unipay_country_MR = 0x7f110c68;
        public static final int unipay_country_MS = 0x7f110c69;
        public static final int unipay_country_MT = 0x7f110c6a;
        public static final int unipay_country_MU = 0x7f110c6b;
        public static final int unipay_country_MV = 0x7f110c6c;
        public static final int unipay_country_MW = 0x7f110c6d;
        public static final int unipay_country_MX = 0x7f110c6e;
        public static final int unipay_country_MY = 0x7f110c6f;
        public static final int unipay_country_MZ = 0x7f110c70;
        public static final int unipay_country_NA = 0x7f110c71;
        public static final int unipay_country_NE = 0x7f110c72;
        public static final int unipay_country_NG = 0x7f110c73;
        public static final int unipay_country_NI = 0x7f110c74;
        public static final int unipay_country_NL = 0x7f110c75;
        public static final int unipay_country_NO = 0x7f110c76;
        public static final int unipay_country_NP = 0x7f110c77;
        public static final int unipay_country_NR = 0x7f110c78;
        public static final int unipay_country_NZ = 0x7f110c79;
        public static final int unipay_country_OM = 0x7f110c7a;
        public static final int unipay_country_PA = 0x7f110c7b;
        public static final int unipay_country_PE = 0x7f110c7c;
        public static final int unipay_country_PF = 0x7f110c7d;
        public static final int unipay_country_PG = 0x7f110c7e;
        public static final int unipay_country_PH = 0x7f110c7f;
        public static final int unipay_country_PK = 0x7f110c80;
        public static final int unipay_country_PL = 0x7f110c81;
        public static final int unipay_country_PR = 0x7f110c82;
        public static final int unipay_country_PS = 0x7f110c83;
        public static final int unipay_country_PT = 0x7f110c84;
        public static final int unipay_country_PW = 0x7f110c85;
        public static final int unipay_country_PY = 0x7f110c86;
        public static final int unipay_country_QA = 0x7f110c87;
        public static final int unipay_country_RE = 0x7f110c88;
        public static final int unipay_country_RO = 0x7f110c89;
        public static final int unipay_country_RU = 0x7f110c8a;
        public static final int unipay_country_RW = 0x7f110c8b;
        public static final int unipay_country_SA = 0x7f110c8c;
        public static final int unipay_country_SB = 0x7f110c8d;
        public static final int unipay_country_SC = 0x7f110c8e;
        public static final int unipay_country_SD = 0x7f110c8f;
        public static final int unipay_country_SE = 0x7f110c90;
        public static final int unipay_country_SG = 0x7f110c91;
        public static final int unipay_country_SI = 0x7f110c92;
        public static final int unipay_country_SK = 0x7f110c93;
        public static final int unipay_country_SL = 0x7f110c94;
        public static final int unipay_country_SM = 0x7f110c95;
        public static final int unipay_country_SN = 0x7f110c96;
        public static final int unipay_country_SO = 0x7f110c97;
        public static final int unipay_country_SR = 0x7f110c98;
        public static final int unipay_country_ST = 0x7f110c99;
        public static final int unipay_country_SV = 0x7f110c9a;
        public static final int unipay_country_SY = 0x7f110c9b;
        public static final int unipay_country_SZ = 0x7f110c9c;
        public static final int unipay_country_TD = 0x7f110c9d;
        public static final int unipay_country_TG = 0x7f110c9e;
        public static final int unipay_country_TH = 0x7f110c9f;
        public static final int unipay_country_TJ = 0x7f110ca0;
        public static final int unipay_country_TM = 0x7f110ca1;
        public static final int unipay_country_TN = 0x7f110ca2;
        public static final int unipay_country_TO = 0x7f110ca3;
        public static final int unipay_country_TR = 0x7f110ca4;
        public static final int unipay_country_TT = 0x7f110ca5;
        public static final int unipay_country_TV = 0x7f110ca6;
        public static final int unipay_country_TZ = 0x7f110ca7;
        public static final int unipay_country_UA = 0x7f110ca8;
        public static final int unipay_country_UG = 0x7f110ca9;
        public static final int unipay_country_US = 0x7f110caa;
        public static final int unipay_country_UY = 0x7f110cab;
        public static final int unipay_country_UZ = 0x7f110cac;
        public static final int unipay_country_VA = 0x7f110cad;
        public static final int unipay_country_VC = 0x7f110cae;
        public static final int unipay_country_VE = 0x7f110caf;
        public static final int unipay_country_VN = 0x7f110cb0;
        public static final int unipay_country_VU = 0x7f110cb1;
        public static final int unipay_country_WS = 0x7f110cb2;
        public static final int unipay_country_YE = 0x7f110cb3;
        public static final int unipay_country_YU = 0x7f110cb4;
        public static final int unipay_country_ZA = 0x7f110cb5;
        public static final int unipay_country_ZM = 0x7f110cb6;
        public static final int unipay_country_ZR = 0x7f110cb7;
        public static final int unipay_country_ZW = 0x7f110cb8;
        public static final int unipay_dlg_tip = 0x7f110cb9;
        public static final int unipay_error = 0x7f110cba;
        public static final int unipay_error_network_not_connected = 0x7f110cbb;
        public static final int unipay_error_not_installed = 0x7f110cbc;
        public static final int unipay_error_sub_owned_diffuser = 0x7f110cbd;
        public static final int unipay_error_sub_owned_sameuser = 0x7f110cbe;
        public static final int unipay_error_sub_upgrade_purchase_null = 0x7f110cbf;
        public static final int unipay_gw_pay_error_account = 0x7f110cc0;
        public static final int unipay_gw_pay_error_device = 0x7f110cc1;
        public static final int unipay_gw_pay_error_item_owned = 0x7f110cc2;
        public static final int unipay_gw_pay_error_null_data = 0x7f110cc3;
        public static final int unipay_hints = 0x7f110cc4;
        public static final int unipay_jlz_query_productinfo_error = 0x7f110cc5;
        public static final int unipay_key_time_error = 0x7f110cc6;
        public static final int unipay_network_error_1 = 0x7f110cc7;
        public static final int unipay_network_error_2 = 0x7f110cc8;
        public static final int unipay_network_error_3 = 0x7f110cc9;
        public static final int unipay_network_error_4 = 0x7f110cca;
        public static final int unipay_network_error_5 = 0x7f110ccb;
        public static final int unipay_no_charge_hints = 0x7f110ccc;
        public static final int unipay_no_sim = 0x7f110ccd;
        public static final int unipay_order_release_tip = 0x7f110cce;
        public static final int unipay_order_sanbox_tip = 0x7f110ccf;
        public static final int unipay_pay_busy = 0x7f110cd0;
        public static final int unipay_pay_buy = 0x7f110cd1;
        public static final int unipay_pay_error_tip = 0x7f110cd2;
        public static final int unipay_pay_fortumo_tip = 0x7f110cd3;
        public static final int unipay_pay_no_goods = 0x7f110cd4;
        public static final int unipay_pay_send_explain = 0x7f110cd5;
        public static final int unipay_pay_send_once = 0x7f110cd6;
        public static final int unipay_pay_unkwon = 0x7f110cd7;
        public static final int unipay_payment_successful = 0x7f110cd8;
        public static final int unipay_sure = 0x7f110cd9;
        public static final int unipay_tip_setting = 0x7f110cda;
        public static final int unipay_try_again = 0x7f110cdb;
        public static final int unipay_waiting = 0x7f110cdc;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f120008;
        public static final int unipay_CustomProgressDialog = 0x7f1204d2;
        public static final int unipay_abroad_btn = 0x7f1204d3;
        public static final int unipay_abroad_btn_cancel_style = 0x7f1204d4;
        public static final int unipay_abroad_btn_ok_style = 0x7f1204d5;
        public static final int unipay_abroad_btn_wrap = 0x7f1204d6;
        public static final int unipay_abroad_embtn = 0x7f1204d7;
        public static final int unipay_abroad_fill = 0x7f1204d8;
        public static final int unipay_abroad_fill_bg = 0x7f1204d9;
        public static final int unipay_abroad_h1 = 0x7f1204da;
        public static final int unipay_abroad_head = 0x7f1204db;
        public static final int unipay_abroad_linear = 0x7f1204dc;
        public static final int unipay_abroad_linear_ver = 0x7f1204dd;
        public static final int unipay_abroad_result_txt = 0x7f1204de;
        public static final int unipay_abroad_result_txt_sub = 0x7f1204df;
        public static final int unipay_abroad_result_txt_sub_em = 0x7f1204e0;
        public static final int unipay_abroad_text = 0x7f1204e1;
        public static final int unipay_abroad_text_em = 0x7f1204e2;
        public static final int unipay_abroad_text_em2 = 0x7f1204e3;
        public static final int unipay_abroad_text_middle = 0x7f1204e4;
        public static final int unipay_abroad_topiccn = 0x7f1204e5;
        public static final int unipay_abroad_wrap = 0x7f1204e6;
        public static final int unipay_abroad_wrap_iconfail = 0x7f1204e7;
        public static final int unipay_abroad_wrap_iconsuc = 0x7f1204e8;
        public static final int unipay_btn = 0x7f1204e9;
        public static final int unipay_btn_thinbtn = 0x7f1204ea;
        public static final int unipay_customDialog = 0x7f1204eb;
        public static final int unipay_dialog = 0x7f1204ec;
        public static final int unipay_dialog_land = 0x7f1204ed;
        public static final int unipay_dialog_linearLayout = 0x7f1204ee;
        public static final int unipay_iconwarn = 0x7f1204ef;
        public static final int unipay_tiptitle = 0x7f1204f0;
        public static final int unipay_tiptitle_sub = 0x7f1204f1;
        public static final int unipay_toast = 0x7f1204f2;

        private style() {
        }
    }
}

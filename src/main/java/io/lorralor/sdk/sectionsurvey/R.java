package io.lorralor.sdk.sectionsurvey;

public final class R {
  private R() {}

  public static final class dimen {
    public static final int ring_progress_size_for_recording=0x7f07043d;

    private dimen() {}
  }

  public static final class drawable {
    public static final int android_progress_horizontal=0x7f080088;

    public static final int bg_ring_progress=0x7f0800a8;

    public static final int bg_seekbar_progress=0x7f0800a9;

    public static final int bg_stroke_10_clear_blue_oval=0x7f0800d1;

    public static final int bg_stroke_10_pale_grey_two_oval=0x7f0800d2;

    public static final int bg_stroke_all_background_pale_grey_eight=0x7f0800d3;

    public static final int bg_stroke_all_background_white=0x7f0800d4;

    public static final int bg_stroke_start_top_end_background_pale_grey_eight=0x7f0800dc;

    public static final int bg_stroke_start_top_end_background_white=0x7f0800dd;

    public static final int bg_stroke_top_end_background_pale_grey_eight=0x7f0800de;

    public static final int bg_stroke_top_end_background_white=0x7f0800df;

    public static final int bg_stroke_top_end_bottom_background_pale_grey_eight=0x7f0800e0;

    public static final int bg_stroke_top_end_bottom_background_white=0x7f0800e1;

    public static final int bluey_grey_two_circle_button=0x7f0800e9;

    public static final int btn_close_charcoal_grey=0x7f0800f2;

    public static final int btn_image_remove_charcoal_grey_32=0x7f0800f3;

    public static final int btn_image_upload=0x7f0800f4;

    public static final int btn_recording_answer=0x7f0800f9;

    public static final int btn_recording_answer_disabled=0x7f0800fa;

    public static final int btn_recording_answer_normal=0x7f0800fb;

    public static final int btn_scroll_down=0x7f0800fc;

    public static final int btn_scroll_up=0x7f0800fd;

    public static final int ic_complete_clear_blue_32=0x7f0801e1;

    public static final int ic_play_white=0x7f0801fa;

    public static final int ic_seekbar_dot=0x7f080208;

    public static final int ic_video_interview_video_active_white=0x7f08022f;

    public static final int img_seekbar_dot=0x7f08023f;

    public static final int layout_round_top_white=0x7f080244;

    public static final int ring_progress_foreground_for_video=0x7f0802fe;

    public static final int smiley_icon_bg=0x7f0802ff;

    private drawable() {}
  }

  public static final class id {
    public static final int attached_image_view=0x7f090087;

    public static final int attached_video_thumbnail=0x7f090088;

    public static final int btn_confirm=0x7f0900c1;

    public static final int btn_open_grid_answer=0x7f0900c2;

    public static final int btn_submit=0x7f0900c3;

    public static final int button_container_layout=0x7f0900c8;

    public static final int cell_multiple_choice_main_layout=0x7f0900ce;

    public static final int checkbox=0x7f0900d7;

    public static final int choice_image_view=0x7f0900de;

    public static final int choice_text=0x7f0900df;

    public static final int circular_loading=0x7f0900e4;

    public static final int complete_button=0x7f090109;

    public static final int complete_button_container=0x7f09010a;

    public static final int complete_loading_spinner=0x7f09010b;

    public static final int complete_loading_spinner_container=0x7f09010c;

    public static final int constant_sum_container=0x7f090113;

    public static final int control_container=0x7f09011a;

    public static final int dot_layout=0x7f09014e;

    public static final int ev_number=0x7f090175;

    public static final int expanding_edit_text=0x7f090179;

    public static final int five_scale_layout=0x7f090186;

    public static final int fl_camera_container=0x7f09018a;

    public static final int grids_container=0x7f0901a0;

    public static final int high_label=0x7f0901ae;

    public static final int image_and_choice_container=0x7f0901bf;

    public static final int item_constant_sum=0x7f0901cb;

    public static final int iv_front_cam=0x7f0901cf;

    public static final int iv_rear_cam=0x7f0901d0;

    public static final int iv_record_btn=0x7f0901d1;

    public static final int iv_record_btn_video=0x7f0901d2;

    public static final int iv_record_btn_voice=0x7f0901d3;

    public static final int iv_refresh_btn=0x7f0901d4;

    public static final int iv_start_audio=0x7f0901d5;

    public static final int iv_start_video=0x7f0901d6;

    public static final int iv_stop_record=0x7f0901d7;

    public static final int iv_thumbnail=0x7f0901d8;

    public static final int label_container_five=0x7f0901db;

    public static final int last_text_entry=0x7f0901e1;

    public static final int likert_container_seven=0x7f0901e9;

    public static final int ll_before_record=0x7f0901f8;

    public static final int ll_cam_direction=0x7f0901f9;

    public static final int ll_column_container=0x7f0901fa;

    public static final int ll_completed_container=0x7f0901fb;

    public static final int ll_front_cam=0x7f0901fc;

    public static final int ll_image_list=0x7f0901fd;

    public static final int ll_main_container=0x7f0901fe;

    public static final int ll_rear_cam=0x7f0901ff;

    public static final int ll_recorded=0x7f090200;

    public static final int ll_text_container=0x7f090201;

    public static final int ll_wheel=0x7f090202;

    public static final int low_label=0x7f09020e;

    public static final int main_container=0x7f090211;

    public static final int middle_label=0x7f090233;

    public static final int multiple_choice_container=0x7f090295;

    public static final int navigation_buttons=0x7f09029e;

    public static final int next_button=0x7f0902c3;

    public static final int num_layout=0x7f0902dc;

    public static final int pb_camera=0x7f090308;

    public static final int pb_record=0x7f090309;

    public static final int pb_submit=0x7f09030a;

    public static final int prev_button=0x7f09031e;

    public static final int question_action_button_container=0x7f09032c;

    public static final int radio_button=0x7f09032e;

    public static final int radio_button_container_five=0x7f09032f;

    public static final int rank_box_layout=0x7f090330;

    public static final int rank_number=0x7f090331;

    public static final int rank_order_container=0x7f090332;

    public static final int reset_button=0x7f090339;

    public static final int rv_cell_list=0x7f090349;

    public static final int scroll_view=0x7f090354;

    public static final int seek_bar=0x7f090360;

    public static final int seek_bar_layout=0x7f090361;

    public static final int seeker_bar_container=0x7f090364;

    public static final int seven_scale_layout=0x7f09036d;

    public static final int short_form_container=0x7f09036f;

    public static final int skip_button=0x7f09037c;

    public static final int smiley_container=0x7f09037f;

    public static final int toolbar_layout=0x7f0903ea;

    public static final int tv_answer=0x7f09041c;

    public static final int tv_cancel=0x7f09041d;

    public static final int tv_description=0x7f09041e;

    public static final int tv_front_cam=0x7f09041f;

    public static final int tv_prefix=0x7f090420;

    public static final int tv_question_guide_description=0x7f090421;

    public static final int tv_question_num=0x7f090422;

    public static final int tv_question_title=0x7f090423;

    public static final int tv_rear_cam=0x7f090424;

    public static final int tv_record_sec=0x7f090425;

    public static final int tv_record_status=0x7f090426;

    public static final int tv_status=0x7f090427;

    public static final int tv_submit=0x7f090428;

    public static final int tv_suffix=0x7f090429;

    public static final int tv_totalNumber=0x7f09042a;

    public static final int upload_button=0x7f090450;

    public static final int upload_button_layout=0x7f090451;

    public static final int view_front_bar=0x7f09045d;

    public static final int view_pager=0x7f09045f;

    public static final int view_rear_bar=0x7f090460;

    public static final int view_root=0x7f090461;

    public static final int view_scroll=0x7f090462;

    private id() {}
  }

  public static final class layout {
    public static final int activity_grid_question=0x7f0c001c;

    public static final int activity_scroll_survey=0x7f0c001f;

    public static final int button_container_for_section=0x7f0c0022;

    public static final int dialog_video_bottom_sheet=0x7f0c0038;

    public static final int dialog_voice_bottom_sheet=0x7f0c0039;

    public static final int item_asset_view_holder=0x7f0c003c;

    public static final int item_constant_sum_cell=0x7f0c003d;

    public static final int item_constant_sum_view_holder=0x7f0c003e;

    public static final int item_grid_view_holder=0x7f0c003f;

    public static final int item_image_upload_view_holder=0x7f0c0040;

    public static final int item_info_view_holder=0x7f0c0041;

    public static final int item_likert_view_holder=0x7f0c0042;

    public static final int item_multiple_choice_cell=0x7f0c0043;

    public static final int item_multiple_choice_view_holder=0x7f0c0044;

    public static final int item_openend_view_holder=0x7f0c0045;

    public static final int item_question_header=0x7f0c0046;

    public static final int item_range_view_holder=0x7f0c0047;

    public static final int item_rank_order_view_holder=0x7f0c0048;

    public static final int item_section_view_holder=0x7f0c0049;

    public static final int item_smiley_view_holder=0x7f0c004a;

    public static final int item_video_view_holder=0x7f0c004b;

    public static final int item_voice_view_holder=0x7f0c004c;

    public static final int item_wheel_view_holder=0x7f0c004d;

    public static final int mtk_range_seeker_bar_layout=0x7f0c0081;

    private layout() {}
  }

  public static final class style {
    public static final int GridQuestionActivityTheme=0x7f12011a;

    public static final int QuestionDialogAnimation=0x7f120180;

    public static final int SeekbarStyle=0x7f120192;

    private style() {}
  }
}

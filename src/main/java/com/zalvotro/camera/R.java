package com.zalvotro.camera;

public final class R {
	public static final class anim {
		public static final int focusview_show = 2131034130;
	}
	public static final class attr {
		public static final int focus_fail_id = 2130772185;
		public static final int focus_focusing_id = 2130772183;
		public static final int focus_success_id = 2130772184;
	}
	public static final class dimen {
		public static final int activity_vertical_margin = 2131427405;
		public static final int info_activity_horizontal_margin = 2131427354;
	}
	public static final class drawable {
		public static final int bg_idcard_back = 2130837582;
		public static final int bg_idcard_front = 2130837583;
		public static final int bg_idcard_withcard = 2130837584;
		public static final int fotocekicon = 2130837688;
		public static final int focus_focus_failed = 2130837685;
		public static final int focus_focused = 2130837686;
		public static final int focus_focusing = 2130837687;
		public static final int ic_ac_cancel = 2130837700;
		public static final int ic_ac_done = 2130837701;
		public static final int ic_action_info = 2130837702;
		public static final int ico_camera = 2130837705;
		public static final int ico_camera_cancel = 2130837706;
		public static final int ico_camera_change = 2130837707;
		public static final int ico_camera_openligt = 2130837708;
		public static final int tile = 2130837988;
	}
	public static final class id {
		public static final int RelativeLayout1 = 2131755277;
		public static final int btn_camera_cancle = 2131755662;
		public static final int btn_camera_ok = 2131755661;
		public static final int btn_swicamera = 2131755272;
		public static final int camera_fragment = 2131755267;
		public static final int focusImageView = 2131755269;
		public static final int ibtn_camera_take = 2131755278;
		public static final int ibtn_cancle = 2131755271;
		public static final int ibtn_open_light = 2131755273;
		public static final int image_photo = 2131755660;
		public static final int islem_value_textView = 2131755276;
		public static final int iv_camera_bg = 2131755268;
		public static final int preview = 2131755266;
		public static final int progressBar1 = 2131755275;
		public static final int progress_layout = 2131755274;
		public static final int tv_take_tip = 2131755270;
	}
	public static final class layout {
		public static final int activity_camera = 2130968608;
		public static final int activity_photopre = 2130968663;
	}
	public static final class string {
		public static final int app_name = 2131296407;
		public static final int can_not_get_camera = 2131296423;
		public static final int get_camera_error = 2131296464;
		public static final int photo_ok = 2131296771;
		public static final int photo_retry = 2131296772;
		public static final int take_camera_ok = 2131296915;
		public static final int take_camera_tip = 2131296916;
		public static final int take_camera_title = 2131296917;
		public static final int take_camera_withcard_tip = 2131296918;
	}
	public static final class styleable {
		public static final int[] FocusImageView = { 2130772183, 2130772184, 2130772185 };
		public static final int FocusImageView_focus_fail_id = 2;
		public static final int FocusImageView_focus_focusing_id = 0;
		public static final int FocusImageView_focus_success_id = 1;
	}
}

package com.galsatix.pilotbrothers1.google.full;

/**
 * Resource IDs for the resources located in the folder "res".
 */
public final class R
{
	public static final class string
	{
		public static final int achievement_a_grade_electrician         = 2131099648;
		public static final int achievement_access_granted              = 2131099649;
		public static final int achievement_attendant_not_needed        = 2131099650;
		public static final int achievement_bring_it_to_bay             = 2131099651;
		public static final int achievement_business_before_pleasure    = 2131099652;
		public static final int achievement_case_closed                 = 2131099653;
		public static final int achievement_crocodile_hunter            = 2131099654;
		public static final int achievement_dry_shoes                   = 2131099655;
		public static final int achievement_go_right__go_left           = 2131099656;
		public static final int achievement_great_safecracker           = 2131099657;
		public static final int achievement_in_the_footsteps_of_wild_animals = 2131099658;
		public static final int achievement_let_there_be_light          = 2131099659;
		public static final int achievement_novice_climber              = 2131099660;
		public static final int achievement_on_the_edge                 = 2131099661;
		public static final int achievement_pacifist                    = 2131099662;
		public static final int achievement_plumber                     = 2131099663;
		public static final int achievement_professional_climber        = 2131099664;
		public static final int achievement_push_through                = 2131099665;
		public static final int achievement_rat_whisperer               = 2131099666;
		public static final int achievement_ready_to_take_off           = 2131099667;
		public static final int achievement_red_light__no_way_out       = 2131099668;
		public static final int achievement_smooth_landing              = 2131099669;
		public static final int achievement_storekeeper                 = 2131099670;
		public static final int achievement_winter_fun                  = 2131099671;
		public static final int app_id                                  = 2131099672;
		public static final int app_name                                = 2131099673;
		public static final int ga_trackingId                           = 2131099674;
		public static final int gamehelper_app_misconfigured            = 2131099675;
		public static final int gamehelper_license_failed               = 2131099676;
		public static final int gamehelper_sign_in_failed               = 2131099677;
		public static final int gamehelper_unknown_error                = 2131099678;
	}
	public static final class raw
	{
		public static final int final1                               = 2131034112;
		public static final int start_de                               = 2131034113;
		public static final int start_en                               = 2131034114;
		public static final int start_fr                               = 2131034115;
		public static final int start_it                               = 2131034116;
		public static final int start_ru                               = 2131034117;
	}
	public static final class layout
	{
		public static final int crashhandler = 2130968576;
		public static final int dialog       = 2130968577;
		public static final int video        = 2130968578;
	}
	public static final class id
	{
		public static final int buttonBar          = 2130903040;
		public static final int close              = 2130903041;
		public static final int content            = 2130903042;
		public static final int dialogBarLayout    = 2130903043;
		public static final int dialogLayout       = 2130903044;
		public static final int dialogText         = 2130903045;
		public static final int forget             = 2130903046;
		public static final int leftBarSpacer      = 2130903047;
		public static final int mainLayout         = 2130903048;
		public static final int report             = 2130903049;
		public static final int rightBarSpacer     = 2130903050;
		public static final int scrollView         = 2130903051;
		public static final int titleDivider       = 2130903052;
		public static final int txtView            = 2130903053;
		public static final int videoSurface       = 2130903054;
		public static final int video_down         = 2130903055;
		public static final int video_down_1       = 2130903056;
		public static final int video_left         = 2130903057;
		public static final int video_right        = 2130903058;
		public static final int video_tap_text     = 2130903059;
		public static final int video_text         = 2130903060;
		public static final int video_text_scroll  = 2130903061;
		public static final int video_up           = 2130903062;
		public static final int video_vertical_center = 2130903063;
		public static final int videoback          = 2130903064;
	}
	public static final class drawable
	{
		public static final int icon             = 2130837504;
		public static final int splash_1cwireless = 2130837505;
		public static final int tap_en           = 2130837506;
		public static final int tile             = 2130837507;
		public static final int videoback        = 2130837508;
	}
	public static final class bool
	{
		public static final int ga_autoActivityTracking  = 2130771968;
		public static final int ga_debug                 = 2130771969;
		public static final int ga_reportUncaughtExceptions = 2130771970;
	}

}

/*
 * Exposes the generated R resource ids through static getters and arrays, so other classes in this
 * package can use layouts, views, drawables and strings without importing R themselves. Every id
 * is a compile-time constant of the generated class, and its numeric value may change between
 * builds, so callers should use it only at run time and never store it. The getters fall into
 * groups: the splash and tile drawables, the crash handler dialog layout and its views, the video
 * screen layout and its controls, and the generic dialog layout.
 */
package com.g5e.pilotbr1;

import com.galsatix.pilotbrothers1.google.full.R;

public class ResPack {
	/**
	 * Returns the splash_1cwireless drawable; the getter name and the resource name differ, so
	 * search by the resource name.
	 */
	public static int getDrawableSplash1swireless() {
		return R.drawable.splash_1cwireless;
	}

	public static int getDrawableTile() {
		return R.drawable.tile;
	}

	/**
	 * The crash handler layout; the view ids from here to getIdClose are looked up inside it.
	 */
	public static int getLayoutCrashhandler() {
		return R.layout.crashhandler;
	}

	public static int getIdDialogBarLayout() {
		return R.id.dialogBarLayout;
	}

	public static int getIdLeftBarSpacer() {
		return R.id.leftBarSpacer;
	}

	public static int getIdButtonBar() {
		return R.id.buttonBar;
	}

	public static int getIdRightBarSpacer() {
		return R.id.rightBarSpacer;
	}

	public static int getIdScrollView() {
		return R.id.scrollView;
	}

	public static int getIdDialogText() {
		return R.id.dialogText;
	}

	public static int getIdReport() {
		return R.id.report;
	}

	public static int getIdForget() {
		return R.id.forget;
	}

	public static int getIdClose() {
		return R.id.close;
	}

	/**
	 * Returns the id of a string resource, not the tracking text; the caller must resolve it
	 * through Resources.getString.
	 */
	public static int getGaTrackingId() {
		return R.string.ga_trackingId;
	}

	/**
	 * Holds 24 achievement title strings, indices 0 to 23. Inserting or reordering an entry
	 * changes which title any index-based caller gets.
	 */
	public static int[] achievement_names = new int[] { R.string.achievement_push_through,
			R.string.achievement_access_granted,
			R.string.achievement_go_right__go_left,
			R.string.achievement_in_the_footsteps_of_wild_animals,
			R.string.achievement_bring_it_to_bay,
			R.string.achievement_red_light__no_way_out,
			R.string.achievement_rat_whisperer,
			R.string.achievement_dry_shoes,
			R.string.achievement_great_safecracker,
			R.string.achievement_crocodile_hunter,
			R.string.achievement_let_there_be_light,
			R.string.achievement_novice_climber,
			R.string.achievement_on_the_edge,
			R.string.achievement_plumber,
			R.string.achievement_winter_fun,
			R.string.achievement_a_grade_electrician,
			R.string.achievement_attendant_not_needed,
			R.string.achievement_pacifist,
			R.string.achievement_storekeeper,
			R.string.achievement_ready_to_take_off,
			R.string.achievement_smooth_landing,
			R.string.achievement_professional_climber,
			R.string.achievement_case_closed,
			R.string.achievement_business_before_pleasure,
	};

	public static final int KEY1 = 945812;
	public static final int[] KEY2 = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Ids of the views on the video screen, which getLayoutVideo inflates.
	 */
	public static int getIdVideo_left() {
		return R.id.video_left;
	}

	public static int getIdVideo_text() {
		return R.id.video_text;
	}

	public static int getIdVideo_right() {
		return R.id.video_right;
	}

	public static int getIdVideo_tap_text() {
		return R.id.video_tap_text;
	}

	public static int getIdVideo_down() {
		return R.id.video_down;
	}

	public static int getIdVideoSurface() {
		return R.id.videoSurface;
	}

	public static int getIdVideoback() {
		return R.id.videoback;
	}

	public static int getIdVideo_up() {
		return R.id.video_up;
	}

	public static int getLayoutVideo() {
		return R.layout.video;
	}

	public static int getDrawableVideoback() {
		return R.drawable.videoback;
	}

	/**
	 * The scroll container that holds video_text.
	 */
	public static int getIdVideoTextScroll() {
		return R.id.video_text_scroll;
	}

	/**
	 * The layout used for general dialogs, separate from the crash handler layout.
	 */
	public static int getLayoutDialog() {
		return R.layout.dialog;
	}
}

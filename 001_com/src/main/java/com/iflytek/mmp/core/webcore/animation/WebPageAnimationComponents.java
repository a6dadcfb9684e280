/*
 * Parses a style string sent by the page and builds from it either a pair of out and in animations
 * for going forward and another pair for going back, or a flip-page duration and direction. exec
 * takes the first element of a JSON array, hands it to setAnimation and turns JSON and number
 * errors into error results; any other action does nothing. The results live in the public arrays
 * and fields, and each setAnimation call replaces all of them. A type the code does not handle
 * therefore leaves both arrays holding nulls.
 */
package com.iflytek.mmp.core.webcore.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.iflytek.common.log.DebugLog;
import com.iflytek.mmp.core.componentsManager.Components;
import com.iflytek.mmp.core.componentsManager.ComponentsResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Component "WebPageAnimation": lets the page choose the animation played between two local
 * pages. Index 0 of the arrays is used going forward, index 1 going back; flipPageDuration -1
 * means no flip-page animation.
 * Action "setAnimation", args ["css style string"] where the style string is
 * "animation-type:translate;animation-translate-duration:300;..." (see AnimationSytleSheet).
 * Types: alpha, translate, scale, rotate, flipPage, none.
 */
public class WebPageAnimationComponents implements Components {

	private static final String tag = WebPageAnimationComponents.class.getSimpleName();

	/**
	 * Index 0 holds the forward animation and index 1 the back one; an entry is null for none,
	 * flipPage or an unhandled type.
	 */
	public Animation[] commonOutAnimations = new Animation[2];
	public Animation[] commonInAnimations = new Animation[2];
	/**
	 * -1 whenever the current type is not flipPage.
	 */
	public int flipPageDuration = -1;
	/** true: the page turns from right to left */
	public boolean flipPageDirection = true;

	@Override
	public void init(Context context, Object componentsManager) {
	}

	@Override
	public ComponentsResult exec(String action, String args) {
		DebugLog.debug(tag, "exec start, aciton is " + action + " ,args is " + args);
		// Only setAnimation is handled; any other action returns an empty result without touching
		// the animations.
		if ("setAnimation".equals(action)) {
			try {
				String style = new JSONArray(args).getString(0);
				setAnimation(style);
				return new ComponentsResult();
			} catch (JSONException e) {
				DebugLog.debug(tag, "exec error", e);
				return new ComponentsResult("JSON error", "");
			} catch (NumberFormatException e) {
				DebugLog.debug(tag, "exec error", e);
				// Number errors from the style values get a different message from JSON errors, so
				// the page can tell the two apart.
				return new ComponentsResult("Error", "");
			}
		}
		return new ComponentsResult();
	}

	/**
	 * Builds the forward and backward animations from a css style string.
	 */
	public void setAnimation(String style) {
		AnimationSytleSheet sheet = new AnimationSytleSheet();
		// Splitting on ';' gives name:value pairs such as animation-type:alpha, which parseStyle
		// stores in the sheet fields read below.
		sheet.parseStyle(style.split(";"));
		String type = sheet.animation_type == null ? "" : sheet.animation_type.trim();
		// The arrays and the duration are reset before the type test, so a new style never mixes
		// with the previous one.
		commonOutAnimations = new Animation[2];
		commonInAnimations = new Animation[2];
		flipPageDuration = -1;
		if ("flipPage".equalsIgnoreCase(type)) {
			// The duration is read as an int; a non-numeric value throws NumberFormatException,
			// which exec catches.
			flipPageDuration = Integer.parseInt(sheet.animation_flipPage_duration.trim());
			// Any value other than leftToRight, in any letter case, gives true.
			flipPageDirection = !"leftToRight".equalsIgnoreCase(sheet.animation_flipPage_direction.trim());
			return;
		}
		// i is 0 for forward and 1 for back, matching the index rule of the arrays.
		for (int i = 0; i < 2; i++) {
			boolean back = i == 1;
			Animation out = create(type, sheet, back, true);
			Animation in = create(type, sheet, back, false);
			commonOutAnimations[i] = out;
			commonInAnimations[i] = in;
		}
	}

	/**
	 * The out animation runs the style as written; the in animation runs it the other way round
	 * (to -> from); going back swaps the two.
	 */
	private Animation create(String type, AnimationSytleSheet s, boolean back, boolean out) {
		// For example, out false and back true gives true, so the in animation for going back
		// plays from -> to, while out true and back true gives false.
		boolean forward = out != back;
		Animation a;
		if ("alpha".equalsIgnoreCase(type)) {
			float from = toFloat(s.animation_alpha_from);
			float to = toFloat(s.animation_alpha_to);
			a = forward ? new AlphaAnimation(from, to) : new AlphaAnimation(to, from);
			a.setDuration(toLong(s.animation_alpha_duration));
		} else if ("translate".equalsIgnoreCase(type)) {
			float xf = toFloat(s.animation_translate_x_from), xt = toFloat(s.animation_translate_x_to);
			float yf = toFloat(s.animation_translate_y_from), yt = toFloat(s.animation_translate_y_to);
			if (!out) { // the new page comes in from the other side
				// For x from 0 to -1 (the out page slides left), the in page runs from 1 to 0: it
				// starts one width to the right and ends in place. Translate ignores forward and
				// sets its direction from out and back.
				xf = xf - xt;
				xt = 0;
				yf = yf - yt;
				yt = 0;
			}
			// Going back mirrors every offset, so in the example above the in page runs from -1 to
			// 0 and the out page from 0 to 1, and the motion reverses.
			if (back) {
				xf = -xf;
				xt = -xt;
				yf = -yf;
				yt = -yt;
			}
			// RELATIVE_TO_SELF makes the values fractions of the view's own size, so 1 means one
			// full width or height.
			a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, xf, Animation.RELATIVE_TO_SELF, xt,
					Animation.RELATIVE_TO_SELF, yf, Animation.RELATIVE_TO_SELF, yt);
			a.setDuration(toLong(s.animation_translate_duration));
		} else if ("scale".equalsIgnoreCase(type)) {
			float xf = toFloat(s.animation_scale_x_from), xt = toFloat(s.animation_scale_x_to);
			float yf = toFloat(s.animation_scale_y_from), yt = toFloat(s.animation_scale_y_to);
			a = forward ? new ScaleAnimation(xf, xt, yf, yt, Animation.RELATIVE_TO_SELF, toFloat(s.animation_scale_center_x),
					Animation.RELATIVE_TO_SELF, toFloat(s.animation_scale_center_y))
					: new ScaleAnimation(xt, xf, yt, yf, Animation.RELATIVE_TO_SELF, toFloat(s.animation_scale_center_x),
					Animation.RELATIVE_TO_SELF, toFloat(s.animation_scale_center_y));
			a.setDuration(toLong(s.animation_scale_duration));
		} else if ("rotate".equalsIgnoreCase(type)) {
			float from = toFloat(s.animation_rotate_degrees_from), to = toFloat(s.animation_rotate_degrees_to);
			a = forward ? new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, toFloat(s.animation_rotate_center_x),
					Animation.RELATIVE_TO_SELF, toFloat(s.animation_rotate_center_y))
					: new RotateAnimation(to, from, Animation.RELATIVE_TO_SELF, toFloat(s.animation_rotate_center_x),
					Animation.RELATIVE_TO_SELF, toFloat(s.animation_rotate_center_y));
			a.setDuration(toLong(s.animation_rotate_duration));
		} else {
			// none and any unhandled type return null here, and setAnimation stores that null as
			// it is.
			return null;
		}
		// The set shares its interpolator with the inner animation and takes the inner animation's
		// duration.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(a);
		set.setDuration(a.getDuration());
		return set;
	}

	private static float toFloat(String value) {
		// Values may carry surrounding spaces, e.g. " 300 "; a non-number throws
		// NumberFormatException, which exec catches.
		return Float.parseFloat(value.trim());
	}

	private static long toLong(String value) {
		return Long.parseLong(value.trim());
	}

	@Override
	public void onDestroy() {
	}
}

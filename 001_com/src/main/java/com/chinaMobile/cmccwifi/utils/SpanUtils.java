/*
 * Builds styled text by appending segments to one SpannableStringBuilder and attaching Android
 * spans to each segment. A SpanBuilder holds the current segment's text plus pending style
 * settings. setText and build both flush that segment through applySpans. applySpans appends the
 * text, attaches one span per pending setting over only that segment's range, then clears those
 * settings so they do not carry into the next segment. The caller must call build to flush the
 * last segment.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class SpanUtils {

	/**
	 * The context is kept for image spans built from a bitmap, URI or resource.
	 */
	public static SpanBuilder newBuilder(CharSequence text, Context context) {
		return new SpanBuilder(text, context);
	}

	public static class SpanBuilder {
		/**
		 * Sentinel meaning no colour was chosen; colour fields hold it until set, so a colour
		 * equal to this value would be treated as unset.
		 */
		private int unsetColor = 301989888;
		/**
		 * Flags for most setSpan calls; reset to SPAN_EXCLUSIVE_EXCLUSIVE after each segment, so a
		 * different flag applies to one segment only.
		 */
		private int spanFlags;
		private int foregroundColor;
		private int backgroundColor;
		private boolean leadingMarginSet;
		private int leadingMarginFirst;
		private int leadingMarginRest;
		private int quoteColor;
		private boolean bulletSet;
		private int bulletGapWidth;
		private int bulletColor;
		private float relativeSize;
		private float scaleX;
		private boolean strikethroughSet;
		private boolean underlineSet;
		private boolean superscriptSet;
		private boolean subscriptSet;
		private boolean boldSet;
		private boolean italicSet;
		private boolean boldItalicSet;
		private String typefaceName;
		private Layout.Alignment alignment;
		private boolean imageBitmapSet;
		private Bitmap imageBitmap;
		private boolean imageDrawableSet;
		private Drawable imageDrawable;
		private boolean imageUriSet;
		private Uri imageUri;
		private boolean imageResSet;
		private int imageResId;
		private ClickableSpan clickableSpan;
		private String url;
		private boolean blurSet;
		private float blurRadius;
		private BlurMaskFilter.Blur blurStyle;

		private CharSequence text;
		private SpannableStringBuilder spannable;
		private Context context;

		/**
		 * Starts with an empty builder; the given text is appended only when setText or build
		 * flushes it.
		 */
		private SpanBuilder(CharSequence text, Context context) {
			this.text = text;
			this.context = context;
			spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
			foregroundColor = unsetColor;
			backgroundColor = unsetColor;
			quoteColor = unsetColor;
			// -1 marks relativeSize and scaleX as unset.
			relativeSize = -1.0f;
			scaleX = -1.0f;
			spannable = new SpannableStringBuilder();
		}

		/**
		 * The given span object itself is attached to the next flushed segment, then dropped from
		 * the builder.
		 */
		public SpanBuilder setClickableSpan(ClickableSpan clickableSpan) {
			this.clickableSpan = clickableSpan;
			return this;
		}

		/**
		 * Flushes the pending segment with its styles first, so settings made after this call
		 * apply to the new text. Example: text A with bold set, then setText(B), gives A bold and
		 * B plain unless bold is set again.
		 */
		public SpanBuilder setText(CharSequence text) {
			applySpans();
			this.text = text;
			return this;
		}

		/**
		 * The text field is not cleared by applySpans, so each call appends the current text
		 * again.
		 */
		public SpannableStringBuilder build() {
			applySpans();
			return spannable;
		}

		private void applySpans() {
			// start and end bound only this segment: with AB already built and text CD, start is 2
			// and end is 4, so spans never touch earlier segments.
			int start = spannable.length();
			spannable.append(text);
			int end = spannable.length();

			if (foregroundColor != unsetColor) {
				spannable.setSpan(new ForegroundColorSpan(foregroundColor), start, end, spanFlags);
				foregroundColor = unsetColor;
			}
			if (backgroundColor != unsetColor) {
				spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, spanFlags);
				backgroundColor = unsetColor;
			}
			if (leadingMarginSet) {
				spannable.setSpan(new LeadingMarginSpan.Standard(leadingMarginFirst, leadingMarginRest), start, end, spanFlags);
				leadingMarginSet = false;
			}
			if (quoteColor != unsetColor) {
				// Quote and bullet spans are attached with flags 0 instead of spanFlags.
				spannable.setSpan(new QuoteSpan(quoteColor), start, end, 0);
				quoteColor = unsetColor;
			}
			if (bulletSet) {
				spannable.setSpan(new BulletSpan(bulletGapWidth, bulletColor), start, end, 0);
				bulletSet = false;
			}
			if (relativeSize != -1.0f) {
				spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, spanFlags);
				relativeSize = -1.0f;
			}
			if (scaleX != -1.0f) {
				spannable.setSpan(new ScaleXSpan(scaleX), start, end, spanFlags);
				scaleX = -1.0f;
			}
			if (strikethroughSet) {
				spannable.setSpan(new StrikethroughSpan(), start, end, spanFlags);
				strikethroughSet = false;
			}
			if (underlineSet) {
				spannable.setSpan(new UnderlineSpan(), start, end, spanFlags);
				underlineSet = false;
			}
			if (superscriptSet) {
				spannable.setSpan(new SuperscriptSpan(), start, end, spanFlags);
				superscriptSet = false;
			}
			if (subscriptSet) {
				spannable.setSpan(new SubscriptSpan(), start, end, spanFlags);
				subscriptSet = false;
			}
			if (boldSet) {
				spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
				boldSet = false;
			}
			if (italicSet) {
				spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
				italicSet = false;
			}
			if (boldItalicSet) {
				spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
				boldItalicSet = false;
			}
			if (typefaceName != null) {
				spannable.setSpan(new TypefaceSpan(typefaceName), start, end, spanFlags);
				typefaceName = null;
			}
			if (alignment != null) {
				spannable.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
				alignment = null;
			}

			// At most one image span is attached per segment, chosen in the order bitmap,
			// drawable, URI, resource; any other image flags that were also set stay set and apply
			// to the next segment.
			if (imageBitmapSet || imageDrawableSet || imageUriSet || imageResSet) {
				if (imageBitmapSet) {
					spannable.setSpan(new ImageSpan(context, imageBitmap), start, end, spanFlags);
					imageBitmap = null;
					imageBitmapSet = false;
				} else if (imageDrawableSet) {
					spannable.setSpan(new ImageSpan(imageDrawable), start, end, spanFlags);
					imageDrawable = null;
					imageDrawableSet = false;
				} else if (imageUriSet) {
					spannable.setSpan(new ImageSpan(context, imageUri), start, end, spanFlags);
					imageUri = null;
					imageUriSet = false;
				} else {
					spannable.setSpan(new ImageSpan(context, imageResId), start, end, spanFlags);
					imageResId = 0;
					imageResSet = false;
				}
			}

			if (clickableSpan != null) {
				spannable.setSpan(clickableSpan, start, end, spanFlags);
				clickableSpan = null;
			}

			if (url != null) {
				spannable.setSpan(new URLSpan(url), start, end, spanFlags);
				url = null;
			}
			if (blurSet) {
				// Only the flag is cleared below; blurRadius and blurStyle keep their values.
				spannable.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), start, end, spanFlags);
				blurSet = false;
			}

			spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		}
	}
}

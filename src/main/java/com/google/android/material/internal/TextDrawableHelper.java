/*
 * Measures and styles text for a drawable: a single TextPaint is set up from a TextAppearance, and
 * the measured width is cached until something marks it dirty. The delegate, held weakly, is told
 * when size or state may have changed. A font that loads later counts as such a change and also
 * marks the width dirty.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class TextDrawableHelper {

	public interface TextDrawableDelegate {
		void onTextSizeChange();
		boolean onStateChange(int[] state);
		int[] getState();
	}

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Weak, so the helper never keeps the delegate alive; every use checks get() for null.
	 */
	private WeakReference<TextDrawableDelegate> delegate;

	private TextAppearance textAppearance;

	private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {

		@Override
		public void onFontRetrieved(Typeface font, boolean fontResolvedSynchronously) {
			// A font resolved synchronously is already applied by the setTextAppearance call that
			// requested it, and that call marks the width dirty and notifies the delegate itself.
			if (fontResolvedSynchronously) {
				return;
			}
			TextDrawableHelper.this.textWidthDirty = true;
			TextDrawableDelegate delegate = TextDrawableHelper.this.delegate.get();
			if (delegate != null) {
				delegate.onTextSizeChange();
			}
		}

		@Override
		public void onFontRetrievalFailed(int reason) {
			TextDrawableHelper.this.textWidthDirty = true;
			TextDrawableDelegate delegate = TextDrawableHelper.this.delegate.get();
			if (delegate != null) {
				delegate.onTextSizeChange();
			}
		}
	};

	private float textWidth;
	// the cached width has to be measured again
	private boolean textWidthDirty = true;

	public TextDrawableHelper(TextDrawableDelegate delegate) {
		this.setDelegate(delegate);
	}

	private float calculateTextWidth(CharSequence text) {
		return text == null ? 0 : textPaint.measureText(text, 0, text.length());
	}

	/**
	 * The cache is keyed only on the dirty flag, not on the text: once measured, any text returns
	 * the same width until setTextWidthDirty(true) or a new appearance. A null text measures as 0.
	 */
	public float getTextWidth(String text) {
		if (!textWidthDirty) {
			return textWidth;
		}
		textWidth = calculateTextWidth(text);
		textWidthDirty = false;
		return textWidth;
	}

    public TextAppearance getTextAppearance() {
        return textAppearance;
    }

    public void updateTextPaintDrawState(Context context) {
    	// Needs a text appearance set first; with none, this throws NullPointerException.
    	this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
	}

	public void setTextAppearance(TextAppearance textAppearance, Context context) {
		// Compared by identity, so setting the same instance again does nothing; setting null
		// still notifies the delegate.
		if (this.textAppearance != textAppearance) {
		    this.textAppearance = textAppearance;

			if (textAppearance != null) {
				textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
				TextDrawableDelegate delegate = this.delegate.get();
				if (delegate != null) {
					// Set between the measure and draw updates so the draw state can pick colors
					// for the delegate's current state.
					this.textPaint.drawableState = delegate.getState();
				}
				textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
				this.textWidthDirty = true;
			}

			TextDrawableDelegate delegate = this.delegate.get();
			if (delegate != null) {
				delegate.onTextSizeChange();
				delegate.onStateChange(delegate.getState());
			}
		}
	}

	public void setDelegate(TextDrawableDelegate delegate) {
		this.delegate = new WeakReference<>(delegate);
	}

	public void setTextWidthDirty(boolean dirty) {
		this.textWidthDirty = dirty;
	}

	public TextPaint getTextPaint() {
		return textPaint;
	}
}

package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import c.t.t.FontLoadCallback;
import c.t.t.TextAppearanceSpec;

import java.lang.ref.WeakReference;

public class f {

	public interface b {
		void a();
		boolean onStateChange(int[] state);
		int[] getState();
	}

	private final TextPaint a = new TextPaint(1);

	private WeakReference<b> e;

	private TextAppearanceSpec f_3;

	private final FontLoadCallback b = new FontLoadCallback() {

		@Override
		public void onFontLoaded(Typeface font, boolean fontResolvedSynchronously) {
			if (fontResolvedSynchronously) {
				return;
			}
			f.this.d = true;
			b delegate = f.this.e.get();
			if (delegate != null) {
				delegate.a();
			}
		}

		@Override
		public void onFontLoadFailed(int reason) {
			f.this.d = true;
			b delegate = f.this.e.get();
			if (delegate != null) {
				delegate.a();
			}
		}
	};

	private float c;
	// the cached width has to be measured again
	private boolean d = true;

	public f(b delegate) {
		this.a(delegate);
	}

	private float a(CharSequence text) {
		return text == null ? 0 : a.measureText(text, 0, text.length());
	}

	public float a(String text) {
		if (!d) {
			return c;
		}
		c = a((CharSequence) text);
		d = false;
		return c;
	}

    public TextAppearanceSpec a() {
        return f_3;
    }

    public void a(Context context) {
    	this.f_3.applyDrawState(context, this.a, this.b);
	}

	public void a(TextAppearanceSpec textAppearance, Context context) {
		if (this.f_3 != textAppearance) {
		    this.f_3 = textAppearance;

			if (textAppearance != null) {
				textAppearance.applyMeasureState(context, this.a, this.b);
				b delegate = this.e.get();
				if (delegate != null) {
					this.a.drawableState = delegate.getState();
				}
				textAppearance.applyDrawState(context, this.a, this.b);
				this.d = true;
			}

			b delegate = this.e.get();
			if (delegate != null) {
				delegate.a();
				delegate.onStateChange(delegate.getState());
			}
		}
	}

	public void a(b delegate) {
		this.e = new WeakReference<>(delegate);
	}

	public void a(boolean dirty) {
		this.d = dirty;
	}

	public TextPaint b() {
		return a;
	}
}

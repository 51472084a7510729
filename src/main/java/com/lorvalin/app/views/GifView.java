/*
 * Draws a Movie decoded from a raw resource, sizing itself to the movie and asking for another
 * draw after each frame while not paused.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Plays a GIF from a raw resource, in a loop until paused. */
public class GifView extends View {

	private Movie movie;
	private long startTime;
	private boolean paused;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		startTime = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(movie.width(), movie.height());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// A startTime of 0 marks a fresh movie; setMovieResource resets it so playback restarts
		// from the first frame.
		if (startTime == 0) {
			startTime = now;
		}
		// A movie reporting no duration gets 1000 ms so the modulo never divides by zero; with
		// 1000 ms, 2500 ms after start shows frame time 500.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		if (!paused) {
			movie.setTime((int) ((now - startTime) % duration));
		}
		movie.draw(canvas, 0, 0);
		if (!paused) {
			invalidate();
		}
	}
}

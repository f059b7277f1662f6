/*
 * Draws an animated GIF from assets using android.graphics.Movie. setGifImage decodes the file and
 * resets the start time. onMeasure sizes the view to the movie, and onDraw picks the frame from
 * the elapsed time, then invalidates itself to keep animating.
 */
package cn.bralenor.pizza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF animation from the app's assets (name without ".gif").
 */
public class GifView extends View {

	private Movie movie;
	private long movieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(String name) {
		// Cleared first, so a failed open leaves the view empty rather than showing the previous
		// GIF.
		movie = null;
		try {
			InputStream in = new BufferedInputStream(getContext().getAssets().open(name + ".gif"));
			try {
				movie = Movie.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			movie = null;
		}
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no movie the view measures as a plain View.
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// The start time is taken at the first draw, so playback begins when the view is first
		// drawn, not when the image was set.
		if (movieStart == 0) {
			movieStart = now;
		}
		// A duration of 0 becomes 1000 ms so the modulo never divides by zero; for example, 2500
		// ms into a 1000 ms GIF shows frame time 500.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		movie.draw(canvas, 0, 0);
		// Requests another draw every frame while a movie is set.
		invalidate();
	}
}

/*
 * Decodes a GIF resource into a Movie, sizes itself to it and redraws continuously: each onDraw
 * picks the frame from the time since the first draw and schedules the next draw while visible.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop through android.graphics.Movie. Movie needs software
 * drawing.
 */
public class GifMovieView extends View {

    private Movie movie;
    private long movieStart;

    public GifMovieView(Context context) {
        this(context, null);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor path reaches this one, so the software layer is always set.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The resource is read as a raw stream, so it must be a .gif file, not an XML drawable.
     */
    public void setMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        // Returns null for data it cannot decode, which onDraw then treats as nothing to show.
        movie = Movie.decodeStream(is);
        try {
            is.close();
        } catch (Exception e) {
        }
        // Restarts timing so the new GIF begins at its first frame.
        movieStart = 0;
        // Layout runs again because the measured size follows the movie's size.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        // Some GIFs report no duration; 1000 avoids a modulo by zero.
        if (duration <= 0) {
            duration = 1000;
        }
        movie.setTime((int) ((now - movieStart) % duration));
        float scale = 1f;
        if (movie.width() > 0 && movie.height() > 0) {
            // Fits inside while keeping the aspect: a 200x100 view and a 100x100 movie give min(2,
            // 1) = 1.
            scale = Math.min(getWidth() * 1f / movie.width(), getHeight() * 1f / movie.height());
        }
        canvas.save();
        canvas.scale(scale, scale);
        // The offsets are in scaled units, hence the division: with scale 1 the x offset is (200 -
        // 100) / 2 = 50.
        movie.draw(canvas, (getWidth() / scale - movie.width()) / 2f, (getHeight() / scale - movie.height()) / 2f);
        canvas.restore();
        // Drawing goes on frame by frame only while the view is visible.
        if (getVisibility() == View.VISIBLE) {
            invalidate();
        }
    }
}

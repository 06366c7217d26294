/*
 * Draws one small circle per page of a ViewPager and fills the one for the current page, as a
 * passive indicator. setViewPager links it to a pager. The pager's page-change callbacks update
 * currentPage and are passed on to an optional outer listener, and adapter swaps re-read the
 * current item. The page count is read from the pager's adapter on every measure and draw, so a
 * change in count needs a new layout, which both setViewPager and the adapter listener request.
 */
package com.brinevan.ion.uiobjects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinevan.ion.R;

/**
 * A row of dots, one per page of the ViewPager given to setViewPager, with the current page's dot
 * filled. It ignores touches; the pager's page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class UntouchableCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Outline for the other pages' dots and solid fill for the current one, both in the primary
     * colour.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, 4 dp: with density 2 it is 8 px, and the stroke is then 2 px wide.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the filled dot, kept in step with the pager by onPageSelected and by the adapter
     * listener.
     */
    private int currentPage;

    public UntouchableCirclePageIndicator(Context context) {
        this(context, null);
    }

    public UntouchableCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        int color = ContextCompat.getColor(context, R.color.PrimaryColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 4);
        strokePaint.setColor(color);
        fillPaint.setColor(color);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                // A new adapter may bring a different count and selection, so both the current
                // item and the size are read again.
                currentPage = pager.getCurrentItem();
                requestLayout();
                invalidate();
            }
        });
        currentPage = viewPager.getCurrentItem();
        // The width depends on the page count, so a fresh measure is needed and not just a redraw.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** The number of dots: the pager's page count, or 0 before a pager with an adapter is set. */
    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected position moves the filled dot; scroll offsets are passed on but change
        // nothing here.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the views behind or to the parent, so tapping the
        // dots never changes pages.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // From outer edge to outer edge the dots span (count * 4 - 2) radii. Half a radius is
        // added so the stroke, which reaches radius / 8 past each outer dot, isn't clipped.
        // Example: radius 8 px and 3 pages give 80 + 4 = 84 px plus padding. With no pages only
        // the half radius remains.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + Math.max(0, count * 4 - 2) * radius + radius / 2);
        // The height is the 2-radius dot plus half a radius, so 20 px at radius 8.
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2.5f * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dots are 2 radii wide with 2 radii between them, centred in the view.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * 4 - 2) * radius) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * 4 * radius;
            // If currentPage lies outside 0..count-1, no dot is filled.
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }
}

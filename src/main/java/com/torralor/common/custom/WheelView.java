/*
 * Draws a vertical wheel of adapter items around a highlighted centre row and moves the current
 * item by whole rows when a drag ends. During a drag, mScrollOffset only shifts the drawing. On
 * release, the drag distance plus any fling from the last movement becomes a row count that is
 * passed to setCurrentItem, which wraps indices in cyclic mode and clamps them otherwise. Row
 * height is fixed from the text size at construction, and measurement sizes the view to the
 * visible row count and the widest item.
 */
package com.torralor.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.torralor.adapter.WheelAdapter;

/**
 * 滚轮选择控件: 上下拖动按整项切换当前项, 当前项显示在中间并高亮.
 * <p>行高 = 字号 * 2, 控件高 = 可见项数 * 行高 (+ 上下padding).
 */
public class WheelView extends View {

	private static final int TEXT_SIZE_SP = 18;
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** 快速滑动: 每达到这个速度(dp/s)多走一项 */
	private static final int FLING_STEP_DP = 1000;

	private WheelAdapter mAdapter;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean mCyclic;
	private int mCurrentItem;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint();
	private int mItemHeight;
	private float mFlingStep;

	// 拖动状态
	private float mDownY;
	private float mLastY;
	private long mLastTime;
	private boolean mLastWasMove;
	private float mScrollOffset;	// 拖动中的像素偏移, 只用于绘制

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setTextSize(textSize);
		mCurrentPaint.setColor(Color.BLACK);
		mCurrentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint.setColor(0x3300A0E9);
		// 行高由字号决定, 不依赖布局后的高度
		mItemHeight = Math.max(1, (int) (textSize * 2));
		mFlingStep = FLING_STEP_DP * context.getResources().getDisplayMetrics().density;
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		int count = getCount();
		// Clamps only when the new adapter is shorter; an empty adapter leaves the current item at
		// 0.
		if (mCurrentItem >= count) {
			mCurrentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/**
	 * 设置当前项: 循环时取模, 否则限制在0..count-1; 没有数据时忽略
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// The double modulo keeps negative indices in range: with 5 items, -1 gives ((-1 % 5)
			// + 5) % 5 = 4.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		mCurrentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** 行高(像素) */
	public int getItemHeight() {
		return mItemHeight;
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	// ---------------- 测量和绘制 ----------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = mVisibleItems * mItemHeight + getPaddingTop() + getPaddingBottom();
		float maxText = 0;
		for (int i = 0; i < getCount(); i++) {
			String text = mAdapter.getItem(i);
			if (text != null) {
				maxText = Math.max(maxText, mCurrentPaint.measureText(text));
			}
		}
		// One row height is added to the widest text as horizontal margin; the height is visible
		// rows times row height, so 5 * 72 = 360 px before padding.
		int width = (int) maxText + mItemHeight + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int top = getPaddingTop();
		int contentHeight = getHeight() - top - getPaddingBottom();
		float centerY = top + contentHeight / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

		// 中间的高亮条
		canvas.drawRect(getPaddingLeft(), centerY - mItemHeight / 2f,
				getWidth() - getPaddingRight(), centerY + mItemHeight / 2f, mCenterPaint);

		int count = getCount();
		if (count == 0) {
			return;
		}
		// 拖动中的整项偏移和余下的像素偏移
		int shift = (int) (mScrollOffset / mItemHeight);
		float rest = mScrollOffset - shift * mItemHeight;
		// One extra row beyond each half is drawn so that partly scrolled edge rows appear; with 5
		// visible, i runs from -3 to 3 and the clip trims the rest.
		int half = mVisibleItems / 2 + 1;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + contentHeight);
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem - shift + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			float rowCenter = centerY + i * mItemHeight + rest;
			// Whichever row lies within half a row of the centre is drawn bold, so the highlight
			// follows the drag.
			Paint paint = Math.abs(rowCenter - centerY) < mItemHeight / 2f ? mCurrentPaint : mTextPaint;
			float baseline = rowCenter - (paint.ascent() + paint.descent()) / 2f;
			canvas.drawText(text, centerX, baseline, paint);
		}
		canvas.restore();
	}

	// ---------------- 拖动 ----------------

	/**
	 * 拖动结束时移动 round(-dy / 行高) 项(向上拖 = 后面的项);
	 * 最后一段移动很快时(快速滑动)再多走几项.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mLastY = y;
			mLastTime = event.getEventTime();
			mLastWasMove = false;
			mScrollOffset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			mLastY = y;
			mLastTime = event.getEventTime();
			mLastWasMove = true;
			mScrollOffset = y - mDownY;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Dragging up 100 px with 72 px rows gives round(100 / 72) = 1, which selects the next
			// item.
			int items = Math.round(-(y - mDownY) / mItemHeight);
			long dt = event.getEventTime() - mLastTime;
			// Only a last move within 100 ms of release counts as a fling, and the velocity uses
			// just that final segment. For example, 20 px up in 10 ms is -2000 px/s, which adds
			// one item at a step of 2000.
			if (mLastWasMove && dt > 0 && dt <= 100) {
				float velocity = (y - mLastY) * 1000f / dt;
				items += (int) (-velocity / mFlingStep);
			}
			mScrollOffset = 0;
			setCurrentItem(mCurrentItem + items);
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mScrollOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}

/*
 * Wraps a ListView in a vertical layout, with a pull-down header above it and a tappable footer
 * below. A long enough downward drag becomes onRefresh and a footer tap becomes onMore.
 * initHeaderViewAndFooterViewAndListView has to run first; before it, no pull can start and the
 * header and footer updates return early. The view takes over a gesture from the list only when it
 * moves down past the touch slop, the list is at its top and no refresh is running. The
 * mRefreshing and mLoadingMore flags block repeat requests until the caller reports completion
 * through a notify method.
 */
package com.torralor.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torralor.trust.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、点击底部加载更多的ListView容器.
 * <p>从上到下依次为: 头部(下拉时显示)、ListView、底部"更多".
 * 头部不加到ListView里, 所以ListView的item位置不受影响.
 */
public class PullDownView extends LinearLayout {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnPullDownListener {
		void onRefresh(PullDownView view);

		void onMore(PullDownView view);
	}

	/** 下拉超过这个距离(dp)松手才刷新 */
	private static final int PULL_THRESHOLD_DP = 60;

	private static final String FOOTER_MORE = "更多";
	private static final String FOOTER_LOADING = "加载中...";

	private View mHeaderView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderLoading;
	private TextView mHeaderText;
	private TextView mHeaderDate;

	private View mFooterView;
	private TextView mFooterText;
	private ProgressBar mFooterLoading;

	private ListView mListView;
	private OnPullDownListener mOnPullDownListener;

	private final int mThreshold;
	private final int mTouchSlop;

	private float mDownY;
	private boolean mPulling;		// 正在下拉
	private boolean mRefreshing;	// 头部正在刷新
	private boolean mLoadingMore;	// 底部正在加载(包括第一页)

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Rounds the dp threshold to whole pixels; at density 1.5, 60 * 1.5 + 0.5 = 90.5 truncates
		// to 90 px.
		mThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		// Downward movement up to this slop counts as a tap or jitter, so a pull starts only
		// beyond it.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 创建头部、ListView和底部. 第一页加载中显示底部的加载状态, 直到notifyDidLoad
	 */
	public void initHeaderViewAndFooterViewAndListView() {
		// A second call would add a second set of children, so later calls return at once.
		if (mListView != null) {
			return;
		}
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部
		mHeaderView = inflater.inflate(R.layout.pulldown_header, this, false);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.pulldown_header_arrow);
		mHeaderLoading = (ProgressBar) mHeaderView.findViewById(R.id.pulldown_header_loading);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pulldown_header_text);
		mHeaderDate = (TextView) mHeaderView.findViewById(R.id.pulldown_header_date);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// ListView占满剩余空间
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		// 底部: 点击加载更多
		mFooterView = inflater.inflate(R.layout.pulldown_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setClickable(true);
		mFooterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		resetHeader();
		// 第一页加载中
		mLoadingMore = true;
		showFooter(true);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/** 第一页加载完 */
	public void notifyDidLoad() {
		rest();
	}

	/** 刷新完, 记下刷新时间 */
	public void notifyDidRefresh() {
		rest();
		if (mHeaderDate != null) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
			mHeaderDate.setText("更新于: " + time);
		}
	}

	/** 加载更多完 */
	public void notifyDidMore() {
		rest();
	}

	/** 去掉底部, 不再有"更多" */
	public void removeFooterView() {
		if (mFooterView != null) {
			// Clearing the footer references makes showFooter do nothing afterwards, and resetting
			// mLoadingMore leaves nothing waiting on a footer that no longer exists.
			removeView(mFooterView);
			mFooterView = null;
			mFooterText = null;
			mFooterLoading = null;
		}
		mLoadingMore = false;
	}

	// ---------------- 触摸 ----------------

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Records where the gesture began while the children still receive it; the pull
			// distance is measured from here.
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 只拦截在列表顶部的向下拉, 其他交给ListView
			if (!mPulling && canStartPull(ev.getY() - mDownY)) {
				mPulling = true;
				updatePull(ev.getY() - mDownY);
			}
			break;
		}
		// Returning true once a pull starts takes the rest of the gesture from the ListView, which
		// then receives a cancel.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			// Claiming the down event lets this view receive the following moves when no child
			// took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && canStartPull(dy)) {
				mPulling = true;
			}
			if (mPulling) {
				updatePull(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				// A release at or beyond the threshold refreshes; a shorter pull just hides the
				// header again.
				if (dy >= mThreshold) {
					refresh();
				} else {
					resetHeader();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				resetHeader();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 向下拉过了touchSlop, 列表在顶部, 且没有在刷新 */
	private boolean canStartPull(float dy) {
		return mListView != null && !mRefreshing && dy > mTouchSlop && isListAtTop();
	}

	private boolean isListAtTop() {
		// An empty list, or one with no laid-out rows yet, counts as being at the top, so a pull
		// can still start.
		if (mListView.getCount() == 0 || mListView.getChildCount() == 0) {
			return true;
		}
		// The first row must be adapter position 0 and must not be scrolled partly above the
		// list's top edge.
		return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0;
	}

	/** 下拉中: 未过阈值显示"下拉刷新", 过了显示"松开刷新" */
	private void updatePull(float dy) {
		if (mHeaderView == null) {
			return;
		}
		mHeaderView.setVisibility(View.VISIBLE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderLoading.setVisibility(View.GONE);
		if (dy >= mThreshold) {
			mHeaderArrow.setRotation(180);
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
		} else {
			mHeaderArrow.setRotation(0);
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	// ---------------- 状态 ----------------

	private void refresh() {
		mRefreshing = true;
		mHeaderView.setVisibility(View.VISIBLE);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderLoading.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onRefresh(this);
		}
	}

	private void loadMore() {
		// Ignores taps while a page or a refresh is in progress, so onMore fires at most once
		// between completions.
		if (mLoadingMore || mRefreshing) {
			return;
		}
		mLoadingMore = true;
		showFooter(true);
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onMore(this);
		}
	}

	/** 头部和底部都回到静止状态 */
	private void rest() {
		// Every notify method funnels here, so finishing a load-more also clears any refresh
		// state, and finishing a refresh also clears any load-more state.
		mRefreshing = false;
		mLoadingMore = false;
		mPulling = false;
		resetHeader();
		showFooter(false);
	}

	private void resetHeader() {
		if (mHeaderView == null) {
			return;
		}
		mHeaderView.setVisibility(View.GONE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.setRotation(0);
		mHeaderLoading.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	private void showFooter(boolean loading) {
		if (mFooterView == null) {
			return;
		}
		mFooterLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterText.setText(loading ? FOOTER_LOADING : FOOTER_MORE);
	}
}

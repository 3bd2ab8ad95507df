// Stand-in for the andbase library's AbPullToRefreshView, written from this app's calls.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds one scrolling child (from XML) between a header and a footer. A drag down while the child
 * is at its top, released past the threshold, refreshes; a drag up while it is at its bottom loads
 * more. While either runs, pulls and headerRefreshing() are ignored until the matching finish call.
 */
public class AbPullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private final AbListViewHeader mHeaderView;
	private final AbListViewFooter mFooterView;
	private final int mTouchSlop;
	private final int mThreshold;
	private View mTarget;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterLoadListener mFooterListener;
	private boolean mPullRefreshEnable = true;
	private boolean mLoadMoreEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private int mPullMode = PULL_NONE;
	private float mStartY;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderView = new AbListViewHeader(context);
		mFooterView = new AbListViewFooter(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTarget = getChildAt(0);
		if (mTarget != null) {
			mTarget.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPullMode = PULL_NONE;
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPullMode == PULL_NONE
				&& startPull(ev.getY() - mStartY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mStartY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPullMode = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullMode != PULL_NONE || startPull(dy)) {
				int state = Math.abs(dy) >= mThreshold ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL;
				(mPullMode == PULL_DOWN ? mHeaderView : mFooterView).setState(state);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (release && mPullMode == PULL_DOWN && dy >= mThreshold) {
				startRefresh();
			} else if (release && mPullMode == PULL_UP && -dy >= mThreshold) {
				mLoading = true;
				mFooterView.setState(AbListViewHeader.STATE_REFRESHING);
				mFooterListener.onFooterLoad(this);
			} else if (mPullMode != PULL_NONE) {
				(mPullMode == PULL_DOWN ? mHeaderView : mFooterView).setVisibility(GONE);
			}
			mPullMode = PULL_NONE;
			break;
		}
		return true;
	}

	/** Starts a pull in dy's direction when it is allowed; false leaves the touch to the child. */
	private boolean startPull(float dy) {
		if (mRefreshing || mLoading || mTarget == null || Math.abs(dy) < mTouchSlop) {
			return false;
		}
		if (dy > 0 && mPullRefreshEnable && mHeaderListener != null && !mTarget.canScrollVertically(-1)) {
			mPullMode = PULL_DOWN;
		} else if (dy < 0 && mLoadMoreEnable && mFooterListener != null && !mTarget.canScrollVertically(1)) {
			mPullMode = PULL_UP;
		} else {
			return false;
		}
		AbListViewHeader view = mPullMode == PULL_DOWN ? mHeaderView : mFooterView;
		view.setState(AbListViewHeader.STATE_NORMAL);
		// Shows the header or footer at full size at once; andbase instead moves them with the
		// finger as the pull goes on.
		view.setVisibility(VISIBLE);
		return true;
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisibility(VISIBLE);
		mHeaderListener.onHeaderRefresh(this);
	}

	/** Shows the header refreshing and calls the header listener, unless a refresh or load runs. */
	public void headerRefreshing() {
		if (!mRefreshing && !mLoading && mHeaderListener != null) {
			startRefresh();
		}
	}

	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	public void onFooterLoadFinish() {
		mLoading = false;
		mFooterView.setVisibility(GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mFooterListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}
}

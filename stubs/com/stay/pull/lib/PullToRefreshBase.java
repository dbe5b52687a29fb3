// Stands in for the pull-to-refresh library's PullToRefreshBase: a LinearLayout holding a view whose pull past its top asks for a refresh.
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private final T refreshableView;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float pullStartY;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	// Whether the view shows its top, so that a further drag down is a pull.
	protected abstract boolean isAtTop();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	// A pull counts from where the finger was when the view last showed its top; one refresh until
	// onRefreshComplete.
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || !isAtTop()) {
			pullStartY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE && !refreshing
				&& event.getY() - pullStartY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			// Fires mid-drag once past the touch slop, with no header, unlike the library, which
			// refreshes on release.
			refreshing = true;
			onRefreshListener.onRefresh();
		}
		return super.dispatchTouchEvent(event);
	}
}

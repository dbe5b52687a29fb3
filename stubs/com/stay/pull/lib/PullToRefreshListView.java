// Stands in for the pull-to-refresh library's PullToRefreshListView: a ListView refreshed by a pull, with a back-to-top image.
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private ImageView backToTopView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// AbsListView calls onScrollChanged on every item scroll, whatever OnScrollListener is set.
	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (backToTopView != null) {
					backToTopView.setVisibility(getFirstVisiblePosition() > 0 ? View.VISIBLE : View.INVISIBLE);
				}
			}
		};
	}

	@Override
	protected boolean isAtTop() {
		ListView list = getRefreshableView();
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	// Shown once the list is scrolled down; a tap takes the list back to its top.
	public void setBackToTopView(ImageView view) {
		backToTopView = view;
		view.setVisibility(View.INVISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRefreshableView().setSelection(0);
			}
		});
	}
}

/*
 * A list row whose second child slides left over its first child to reveal it.
 * onInterceptTouchEvent claims a gesture once it moves past the touch slop more horizontally than
 * vertically. From then on, onTouchEvent moves the top view with the finger, kept between minus
 * the bottom view's width and 0. On release the row opens if it was dragged past half that width
 * and closes otherwise; mOpened ensures the delegate hears only real changes of state. onLayout
 * pins the bottom view to the right edge, at the top view's height, after the normal
 * RelativeLayout pass.
 */
package com.elneno.yqapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

/**
 * 可侧滑删除的列表行。子 view 的顺序（布局 list_store_item 即如此）：
 * 第一个子 view 是底层的删除 view（tv_item_swipe_delete，宽度取自它自己的测量，摆在右边，
 * 与内容同高），第二个子 view 是上层的内容 view（整行）。
 * 向左滑动内容 view 露出删除 view，向右滑回或 closeWithAnim() 关闭。
 * The content view takes the taps and long presses and hands them to the list this row is in,
 * as the list itself would (item click / item long click).
 */
public class BGASwipeItemLayout extends RelativeLayout {

	public interface BGASwipeItemLayoutDelegate {
		void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

		void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);
	}

	private BGASwipeItemLayoutDelegate mDelegate;
	private View mBottomView;
	private View mTopView;
	private boolean mOpened = false;
	private boolean mDragging = false;
	/**
	 * mStartTranslation is the top view's offset at the down event, so a drag that begins on an
	 * open row continues from the open position instead of jumping back to 0.
	 */
	private float mDownX, mDownY, mStartTranslation;
	private int mTouchSlop;

	public BGASwipeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mBottomView = getChildAt(0);
		mTopView = getChildAt(1);
		// The delete view stays hidden until a horizontal drag or openWithAnim shows it.
		mBottomView.setVisibility(INVISIBLE);
		mTopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdapterView<?> list = getParentList();
				if (list != null) {
					// The position is looked up for this row layout, because it, and not the top
					// view, is the list's direct child.
					int position = list.getPositionForView(BGASwipeItemLayout.this);
					list.performItemClick(BGASwipeItemLayout.this, position, list.getItemIdAtPosition(position));
				}
			}
		});
		mTopView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AdapterView<?> list = getParentList();
				// Returning false when the list has no long-click listener leaves the long press
				// unconsumed.
				if (list == null || list.getOnItemLongClickListener() == null) {
					return false;
				}
				int position = list.getPositionForView(BGASwipeItemLayout.this);
				return list.getOnItemLongClickListener().onItemLongClick(list, BGASwipeItemLayout.this, position,
						list.getItemIdAtPosition(position));
			}
		});
	}

	/**
	 * Walks up through the parents until it finds an AdapterView; when there is none, taps and
	 * long presses on the content do nothing.
	 */
	private AdapterView<?> getParentList() {
		View v = this;
		while (v.getParent() instanceof View) {
			v = (View) v.getParent();
			if (v instanceof AdapterView) {
				return (AdapterView<?>) v;
			}
		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 删除 view 贴右边，高度与内容 view 相同
		int width = mBottomView.getMeasuredWidth();
		mBottomView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mTopView.getHeight(), MeasureSpec.EXACTLY));
		// Coordinates are relative to this layout: with r - l = 720 and a delete view 160 wide, it
		// spans x 560 to 720, level with the content view.
		mBottomView.layout(r - l - width, mTopView.getTop(), r - l, mTopView.getBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = mTopView.getTranslationX();
			// Each new gesture starts undecided, so a tap after a drag is not stolen.
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// For example, with a slop of 16, a move of 20 across and 5 down starts a drag; 20
			// across and 25 down does not.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				// 横向滑动：由本行处理，列表不再拦截
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				mBottomView.setVisibility(VISIBLE);
			}
			break;
		}
		// The down event itself is never intercepted, so the content view still gets taps. Once
		// dragging, later events come to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that never became a drag get the default handling.
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		int width = mBottomView.getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float translation = mStartTranslation + ev.getX() - mDownX;
			// The offset is clamped to [-width, 0]: with a width of 160, a drag of -200 stops at
			// -160 and a drag of +50 stops at 0.
			mTopView.setTranslationX(Math.max(-width, Math.min(0, translation)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// -width / 2 is integer division. With a width of 160, an offset of -100 opens the row
			// and -60 closes it.
			if (mTopView.getTranslationX() < -width / 2) {
				openWithAnim();
			} else {
				closeWithAnim();
			}
			break;
		}
		return true;
	}

	private void openWithAnim() {
		mBottomView.setVisibility(VISIBLE);
		// The row may already be open, for example when the drag started open; the delegate is
		// called only when mOpened actually flips.
		mTopView.animate().translationX(-mBottomView.getWidth());
		if (!mOpened) {
			mOpened = true;
			if (mDelegate != null) {
				mDelegate.onBGASwipeItemLayoutOpened(this);
			}
		}
	}

	public void closeWithAnim() {
		// The delete view is hidden only if the row is still closed when the animation ends, so an
		// open started during the slide keeps it visible.
		mTopView.animate().translationX(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!mOpened) {
					mBottomView.setVisibility(INVISIBLE);
				}
			}
		});
		// closeWithAnim on a row that is already closed still animates to 0 but does not call the
		// delegate.
		if (mOpened) {
			mOpened = false;
			if (mDelegate != null) {
				mDelegate.onBGASwipeItemLayoutClosed(this);
			}
		}
	}
}

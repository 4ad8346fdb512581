/*
 * ListView that filters its own touch stream. Move events are swallowed, and a press counts only
 * when it is lifted on the same row where it started. Otherwise the pressed state is cleared and
 * an optional TextView set through setTextView is hidden.
 */
package com.dev.yqx.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Description：自定义ListView控件完成Menu的事件处理 <br/>
 */
public class SideBarListView extends ListView  {
    private TextView mTextDialog;
    /**
     * Row under the finger at the last ACTION_DOWN, compared on release.
     */
    private int mPosition;

    
    public SideBarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBarListView(Context context) {
        super(context);
    }

    public SideBarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }	
	/**
	 * @param mTextDialog 要设置的 mTextDialog  
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	/** (非 Javadoc) 
	 * <p>Title: dispatchTouchEvent</p> 
	 * <p>Description: 通过dispatchTouchEvent()方法来获取Touch事件</p> 
	 * @param ev
	 * @return 
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent) 
	 */ 
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			ret = super.dispatchTouchEvent(ev);
			return ret;
		// Returning true without calling super consumes every move, so the list does not scroll
		// and its children never see moves.
		case MotionEvent.ACTION_MOVE:
			// 移动事件直接消费,不向下分发
			return ret;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 判断抬起位置是否与按下位置在同一项中,否则取消按下状态
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Pressing row 3 and lifting on row 5, or off any row where pointToPosition gives
			// INVALID_POSITION, fails this check; the release is then consumed and no click fires.
			if (position != mPosition) {
				this.setPressed(false);
				invalidate();
				if (mTextDialog != null) {
					mTextDialog.setVisibility(View.INVISIBLE);
				}
				return ret;
			} else {
				return super.dispatchTouchEvent(ev);
			}
		}
		// Other actions, such as secondary pointers, pass through unchanged.
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}
}

/*
 * Title bar view that inflates its own layout into itself and exposes the left image, title and
 * right text children for callers to fill. setBackgroundColor is redirected to the inner
 * RelativeLayout, so the color lands on the inflated bar rather than on the outer frame.
 */
package com.dev.yqx.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.yqx.R;

/**
 * Description：个人中心头部布局 <br/>
 */
public class MyTopTitleLayout extends FrameLayout {

    private ImageView leftImage;
    private TextView titleText;
    private TextView rightText;
    private RelativeLayout mainLyt;

    public MyTopTitleLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout directly, so the lookups below find
        // its children.
        View v = LayoutInflater.from(context).inflate(
                R.layout.fragment_my_top_title, this);
        leftImage = (ImageView) v.findViewById(R.id.my_title_image);
        titleText = (TextView) v.findViewById(R.id.my_title_text);
        rightText = (TextView) v.findViewById(R.id.my_title_right);
        mainLyt = (RelativeLayout) v.findViewById(R.id.my_title_rly_main);
    }

    public void setLeftImage(int pic) {
        leftImage.setImageResource(pic);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * The frame's own background stays untouched; only the inner layout is colored.
     */
    @Override
    public void setBackgroundColor(int color) {

        mainLyt.setBackgroundColor(color);
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getRightText() {
        return rightText;
    }

    /**
     * Replaces only the stored reference that getRightText returns; the inflated view stays in the
     * layout.
     */
    public void setRightText(TextView rightText) {
        this.rightText = rightText;
    }

}

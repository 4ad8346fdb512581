/*
 * Shows a full-screen alert dialog built on PopupWindow, with a title, a content text and two
 * buttons. The constructor inflates the layout, looks up those views and sets the window to be
 * focusable, outside-touchable and match-parent in both directions. Callers fill in the texts
 * through the setters, attach their own listeners to the buttons obtained from the getters, then
 * call showWindow to show or hide it. A tap on the layout's root dismisses the window.
 */
package com.dev.yqx.override;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.yqx.R;

public class AlertWindow extends PopupWindow {
    private TextView tvTitle,tvContent;
    private Context context;
    private RelativeLayout ll_pop;
    private Button btnLeft,btnRight;

    public AlertWindow(Activity context, ViewGroup parentView) {
        View view = context.getLayoutInflater().inflate(R.layout.alert_popwind, parentView, false);
        // 获取所需控件
        ll_pop = (RelativeLayout) view.findViewById(R.id.alert_ll_popup);
        tvTitle = (TextView) view.findViewById(R.id.alert_tv_title);
        tvContent = (TextView) view.findViewById(R.id.alert_tv_content);
        btnLeft = (Button) view.findViewById(R.id.alert_btn_left);
        btnRight = (Button) view.findViewById(R.id.alert_btn_right);

        /*
         * 设置弹窗的宽度和高度
         */
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        /*
         * 点击事件
         */
        setOutsideTouchable(true);
        // A BitmapDrawable around a null bitmap draws nothing but gives the popup a background,
        // which older PopupWindow versions need before outside touches or the back key will
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.alert_rl_popwind);
        // The root fills the whole screen, so a tap on it closes the dialog, and any animation on
        // the inner panel is stopped.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                ll_pop.clearAnimation();
            }
        });
    }

    /**
     * Shows the window only when isShow is true and parentView is non-null; otherwise it is
     * dismissed.
     */
    public void showWindow(ViewGroup parentView, boolean isShow) {
        if(isShow && parentView != null) {
            // 显示窗口
            showAtLocation(parentView, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
        } else {
            dismiss();
        }
    }

    public void setTitleText(String titleText){
        tvTitle.setText(titleText);
    }

    public void setTitleFontSize(float fontSize){
        tvTitle.setTextSize(fontSize);
    }

    public void setContentText(String contentText){
        tvContent.setText(contentText);
    }

    public void setContentFontSize(float fontSize){
        tvContent.setTextSize(fontSize);
    }

    public void setContentMinLine(int minLine){
        tvContent.setMinLines(minLine);
    }

    public void setBtnLeftText(String leftText){
        btnLeft.setText(leftText);
    }

    public void setBtnRightText(String rightText){
        btnRight.setText(rightText);
    }

    /**
     * No listener is set on either button here, so clicking one does not close the window unless
     * the caller's listener does.
     */
    public Button getBtnLeft(){
        return this.btnLeft;
    }

    public Button getBtnRight(){
        return this.btnRight;
    }
}

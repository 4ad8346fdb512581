/*
 * Reusable title bar that inflates its layout into itself and offers a left image, centre text and
 * right image, each inside its own container. Each setter makes its container visible if it was
 * GONE before setting the content, so a section the layout hides appears once it is used. Getters
 * return the child views for further changes, such as adding click listeners.
 */
package com.dev.libs.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.libs.R;

/**
 * 共用标题
 *
 */
public class TopTitleView extends RelativeLayout{

	/**
	 * Containers whose visibility the setters switch; the image and text views below sit inside
	 * them.
	 */
	private LinearLayout lytLeft;
	private LinearLayout lytCenter;
	private LinearLayout lytRight;
	private ImageView ivLeft = null;
	private TextView tvTitle = null;
	private ImageView ivRight = null;


	public TopTitleView(Context context) {
		super(context);
		init();
	}

	public TopTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this, so all six fields are set before any setter runs; the ids must
	 * exist in R.layout.top_title or the lookups return null.
	 */
	private void init(){
		inflate(getContext(), R.layout.top_title, this);
		lytLeft = (LinearLayout) findViewById(R.id.title_lyt_left);
		lytCenter = (LinearLayout) findViewById(R.id.title_lyt_center);
		lytRight = (LinearLayout) findViewById(R.id.title_lyt_right);
		ivLeft = (ImageView) findViewById(R.id.title_img_left);
		tvTitle = (TextView)findViewById(R.id.title_tv_center);
		ivRight = (ImageView) findViewById(R.id.title_img_right);
	}
	/** 设置标题 */
	public void setTitle(String title){
		// Only GONE is reversed; a container left INVISIBLE stays hidden.
		if(lytCenter.getVisibility() == View.GONE){
			lytCenter.setVisibility(View.VISIBLE);
		}
		tvTitle.setText(title);
	}

	/** 获取标题 */
	public TextView getTitle(){
		return tvTitle;
	}
	/** 设置左侧图片 */
	public void setImgLeft(int icon){
		if(lytLeft.getVisibility() == View.GONE){
			lytLeft.setVisibility(View.VISIBLE);
		}
		// icon must be a drawable resource id; the image is set on ivLeft inside lytLeft.
		ivLeft.setImageDrawable(getResources().getDrawable(icon));
	}

	/** 获取左侧图片 */
	public ImageView getImgLeft(){
		return ivLeft;
	}
	/** 设置右侧图片 */
	public void setImgRight(int icon){
		if(lytRight.getVisibility() == View.GONE){
			lytRight.setVisibility(View.VISIBLE);
		}
		ivRight.setImageDrawable(getResources().getDrawable(icon));
	}
	/** 获取右侧图片 */
	public ImageView getImgRight(){
		return ivRight;
	}
}

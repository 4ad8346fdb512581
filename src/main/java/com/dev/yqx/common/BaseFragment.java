/*
 * Base fragment for home sections; onAttach keeps the application object as appBean for
 * subclasses.
 */
package com.dev.yqx.common;

import android.app.Activity;
import android.app.Fragment;

import com.dev.yqx.AppBean;

/**
 * 类描述：主页各栏目(Fragment)的基类
 */
public abstract class BaseFragment extends Fragment {

	protected AppBean appBean;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appBean = (AppBean) activity.getApplication();
	}
}

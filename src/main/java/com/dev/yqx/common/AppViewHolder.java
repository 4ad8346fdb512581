package com.dev.yqx.common;

import android.view.View;

/** Holds the views of one list row; it is kept as the row's tag. */
public class AppViewHolder {

	protected final View itemView;

	public AppViewHolder(View itemView) {
		this.itemView = itemView;
	}

	/** The given view when it is set, else the row's view with that id. */
	protected View findView(View current, int id) {
		return current != null ? current : itemView.findViewById(id);
	}
}

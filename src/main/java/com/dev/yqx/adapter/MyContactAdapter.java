/*
 * Shows a contact list sorted by sortLetter. A letter header appears on the first row of each
 * letter group, followed by avatar, name and online text. Deleting goes through shared state: the
 * caller's setSelectItem stores a row index and the friend's id and name, getView shows the delete
 * button on that row, and a click opens the confirm dialog. Confirming posts a delete request, and
 * its success callback messages the handler, which removes the row and clears the selection.
 * updateListView can swap the shown list for a search result while all keeps the constructor's
 * list.
 */
package com.dev.yqx.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dev.libs.override.CircleImageView;
import com.dev.yqx.R;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.http.MyContactRequest;
import com.dev.yqx.utils.HttpUtil;

import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.y;

public class MyContactAdapter extends BaseAdapter {
	private List<Map<String, Object>> list = null;
	/** The full list the adapter was made with; list may be a search's part of it. */
	private List<Map<String, Object>> all;

	private Context mContext;
	/**
	 * Message code for a finished delete, used between delFriend and the handler.
	 */
	private static final int DELETE_FRIENDS_SUCCESS = 0x001;
	/**
	 * Index into list of the row showing the delete button; -1 means none.
	 */
	private int selectItem;
	private TextView tvName;
	private Button btnDelConfirm;
	private Button btnDelCancel;
	private AlertDialog dialog;
	private Window window;
	/**
	 * The friend's id and name from setSelectItem, read by the confirm dialog and the delete
	 * request.
	 */
	private String delUserId;
	private String delUserNm;

	/**
	 * Map keys and status labels used when binding rows.
	 */
	private String userNm = "userNm";
	private String userId = "userId";
	private String avatarUid = "avatarUid";
	private String onlineFlag = "onlineFlag";
	private String sortLetter = "sortLetter";
	private String outLine = "离线";
	private String onLine = "在线";

	/**
	 * The delete view of the most recently bound row, overwritten on each getView, so it is not
	 * tied to the selected row.
	 */
	private View delView;

	/**
	 * Created with the no-argument constructor, so it runs on the constructing thread's Looper and
	 * the delete result is applied there, not in the HTTP callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_FRIENDS_SUCCESS:
				dialog.cancel();
				// Removes whatever row selectItem points at when the message is handled, so
				// selectItem must still hold the deleted friend's row; it goes from the full list
				// too, and no row stays selected.
				all.remove(list.remove(selectItem));
				selectItem = -1;
				MyContactAdapter.this.notifyDataSetChanged();
				break;

			default:
				break;
			}

		};
	};

	public View getView(final int position, View convertView, ViewGroup arg2) {
		LinkInfoHolder holder;
		Map<String, Object> map = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_my_contact_content_item, null);
			holder = new LinkInfoHolder();
			holder.letterView = (TextView) convertView.findViewById(R.id.letter);
			holder.headImage = (CircleImageView) convertView.findViewById(R.id.link_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.link_name);
			holder.infoText = (TextView) convertView.findViewById(R.id.link_info);
			holder.deleteText = (TextView) convertView.findViewById(R.id.link_delete);
			holder.userIdText = (TextView) convertView.findViewById(R.id.link_delete_id);
			convertView.setTag(holder);
		} else {
			holder = (LinkInfoHolder) convertView.getTag();
		}

		holder.userIdText.setText(map.get(userId).toString());

		// Header test, e.g. sortLetter values "A","A","B": position 1 gives section 65, whose
		// first position is 0, so no header; position 2 maps to 2, so its header shows.
		int section = getFirstWord(position);
		if (position == getPositionForSection(section)) {
			holder.letterView.setVisibility(View.VISIBLE);
			// The header shows the whole sortLetter value, which must be non-null like userId,
			// userNm and onlineFlag.
			holder.letterView.setText(map.get(sortLetter).toString());
		} else {
			holder.letterView.setVisibility(View.GONE);
		}

		// 头像
		if (map.get(avatarUid) != null && !TextUtils.isEmpty(map.get(avatarUid).toString())) {
			y.image().displayImage(FileRequest.parserImageUrl(map.get(avatarUid).toString()), holder.headImage);
		} else {
			holder.headImage.setImageResource(R.drawable.my_photo);
		}
		// 姓名
		holder.nameText.setText(map.get(userNm).toString());
		// 显示信息
		String flag = map.get(onlineFlag).toString();
		// onlineFlag "0" shows offline, "1" shows online, and any other value leaves the text
		// empty.
		String infos = "";
		if ("0".equals(flag)) {
			infos = outLine;
		} else if ("1".equals(flag)) {
			infos = onLine;
		}
		holder.infoText.setText(infos);
		// 删除
		delView = holder.deleteText;

		// The delete button shows only on the selected row, and its click listener is set again
		// each time that row is bound.
		if (position == selectItem) {
			holder.deleteText.setVisibility(View.VISIBLE);
			holder.deleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// show() comes first so the custom layout set next replaces the content the
					// dialog installs when shown.
					dialog.show();
					window.setContentView(R.layout.fragment_my_contact_delete);
					btnDelConfirm = (Button) window.findViewById(R.id.my_contact_btn_confirm);
					btnDelCancel = (Button) window.findViewById(R.id.my_contact_btn_cancel);
					tvName = (TextView) window.findViewById(R.id.my_contact_tv_name);
					// The name comes from setSelectItem, not from this row's map.
					tvName.setText(delUserNm);

					btnDelConfirm.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Deletes the id stored by setSelectItem; the row is removed only when
							// the request succeeds.
							delFriend(delUserId);
						}
					});
					btnDelCancel.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Cancelling leaves the selection and the delete button in place.
							dialog.cancel();
						}
					});

				}
			});
		} else {
			holder.deleteText.setVisibility(View.GONE);
		}

		return convertView;
	}

	public MyContactAdapter(List<Map<String, Object>> list, Context mContext) {
		// Starts with no selection, and with list and all the same object until updateListView
		// swaps list.
		this.selectItem = -1;
		this.list = list;
		this.all = list;
		this.mContext = mContext;
		// One dialog is created here and reused for every delete.
		dialog = new AlertDialog.Builder(mContext).create();
		window = dialog.getWindow();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * Returns the char code of sortLetter's first character without upper-casing it, e.g. "A"
	 * gives 65.
	 */
	public int getFirstWord(int position) {
		return list.get(position).get("sortLetter").toString().charAt(0);
	}

	/**
	 * Linear scan for the first row whose upper-cased first sortLetter character equals section,
	 * or -1 if none; getView calls it for every row.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).get("sortLetter").toString();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Stores the selection without notifying, so the caller must refresh for the button to appear.
	 */
	public void setSelectItem(int selectItem, String userId, String userNm) {
		this.selectItem = selectItem;
		this.delUserId = userId;
		this.delUserNm = userNm;
	}

	public View getDeleteView() {
		return delView;
	}

	/**
	 * 刷新好友列表
	 *
	 * @param list
	 */
	public void updateListView(List<Map<String, Object>> list) {
		// Replaces only the shown list; all keeps the constructor's list, and selectItem is not
		// reset, so it now indexes the new list.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * ClassName: LinkInfoHolder
	 * @Description: 列表控件集合
	 */
	static final class LinkInfoHolder {
		TextView letterView;

		CircleImageView headImage;

		TextView nameText;

		TextView infoText;

		TextView deleteText;

		TextView userIdText;
	}

	/**
	 * Sends the current user's id and the friend's id as a delete-friend request; errors show the
	 * exception message in a toast.
	 */
	private void delFriend(final String fId) {
		MyContactRequest contact = MyContactRequest.deleteFriend();
		contact.setUserId(UserInfo.getInstance().getUserId());
		contact.setFriendId(fId);
		HttpUtil.post(contact, new DataCallback<Map<String, Object>>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
			}

			@Override
			public void onSuccess(Map<String, Object> result) {
				ToastUtil.showMessageForCenterShort("删除好友成功");
				// The row is removed by the handler rather than here, so the list changes on the
				// handler's thread.
				handler.obtainMessage(DELETE_FRIENDS_SUCCESS).sendToTarget();
			}
		});
	}
}

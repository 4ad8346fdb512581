/*
 * Lets the user type a name, shows it as the search result, and sends a friend request for it. The
 * "search" sends nothing: it copies the typed text into toAddUsername and reveals the result row.
 * Tapping add posts a request with the current user's id and toAddUsername, and shows the server's
 * error or a confirmation as a toast.
 */
package com.dev.yqx.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.MyContactRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.Map;

import org.pridetra.common.utils.ToastUtil;

public class MyChatFriendsAddActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout searchedUserLayout;
	private MyTopTitleLayout titleLayout;
    private EditText etName;
    private TextView nameText;
    private Button addBtn;
    /**
     * Holds the text captured at the last search. It is null until the first search.
     */
    private String toAddUsername;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_chat_friends_add);
        initView();
        initData();
        initListener();
    }
    
	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.chat_addfd_main_title);
		etName = (EditText) findViewById (R.id.chat_addfd_et_user);
		searchedUserLayout = (LinearLayout) findViewById (R.id.chat_addfd_ll_user);
		nameText = (TextView) findViewById (R.id.chat_addfd_name);
		addBtn = (Button) findViewById (R.id.chat_addfd_indicator);
		
		titleLayout.setTitleText("添加好友");
        titleLayout.getRightText().setText("查找");
        titleLayout.getRightText().setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		titleLayout.getRightText().setOnClickListener(this);
		addBtn.setOnClickListener(this);
	}
	
	public void searchContact() {
        // The text is not trimmed or checked, so empty input is shown and kept as is.
        String name = etName.getText().toString();
        toAddUsername = name;
        // show the user info with add button
        searchedUserLayout.setVisibility(View.VISIBLE);
        nameText.setText(toAddUsername);
    }
	
	@Override
	public void onClick(View view) {
		// The back image closes the screen, the title's right text runs the search, and the add
		// button sends the request.
		switch (view.getId()) {
		case R.id.my_title_image:
			finish();
			break;
		case R.id.my_title_right:
			searchContact();
			break;
		case R.id.chat_addfd_indicator:
			addFriend();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The friend id is the searched one shown, toAddUsername, even if the field was edited since.
	 */
	private void addFriend() {
		MyContactRequest request = MyContactRequest.addFriend();
		request.setUserId(UserInfo.getInstance().getUserId());
		request.setFriendId(toAddUsername);
      	// The reply only produces a toast. The screen stays open and the result row stays visible.
      	HttpUtil.post(request, new org.pridetra.common.Callback.DataCallback<Map<String, Object>>() {
      		@Override
      		public void onError(Throwable ex, boolean isOnCallback) {
      			ToastUtil.showMessageForCenterShort(ex.getMessage());
      		}
      		@Override
      		public void onSuccess(Map<String, Object> result) {
      			ToastUtil.showMessageForCenterShort("申请成功，等待好友确认");
      		}
      	});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back finishes the activity and returns false, instead of passing the key to the
            // default handling.
            finish();
            return false;
        default:
        }
        return super.onKeyDown(keyCode, event);
    }
}

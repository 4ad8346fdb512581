/*
 * Shows the discovery screen: two rows open the teacher-search and nearby-people screens, and a
 * third invites friends by sharing an app-intro link through the share SDK's board. The share is
 * only offered once checkLogin passes; otherwise the login screen is opened instead. Views are
 * looked up in initView, filled in initData and wired in initListener, in that order, from
 * onActivityCreated. Share and authorisation results come back through the two listener fields,
 * and onActivityResult must forward results to UMShareAPI for those callbacks to complete.
 */
package com.dev.yqx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.override.TopTitleView;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.FindNearByActivity;
import com.dev.yqx.activity.FindTeacherActivity;
import com.dev.yqx.activity.LoginActivity;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseVFragment;
import com.umeng.Um;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Map;

import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;

public class FindFragment extends BaseVFragment implements View.OnClickListener {
    /**
     * Cached fragment handed out by getInstance until releaseInstance clears it; newInstance never
     * touches it.
     */
    private static FindFragment instance;
    private LinearLayout lytTeacher, lytNearby, lytFriend;//老师, 附近的人, 邀请朋友
    private TextView tvVersion;
    /**
     * Reused by each navigation click; it holds only the most recently built intent.
     */
    private Intent intent;

    /**
     * Synchronized so two threads calling at once both get the same lazily created fragment.
     */
    public static synchronized FindFragment getInstance() {
        if (instance == null) {
            instance = new FindFragment();
        }
        return instance;
    }

    public static FindFragment newInstance() {
        FindFragment newFragment = new FindFragment();
        return newFragment;
    }

    /**
     * After this, the next getInstance call builds a fresh fragment instead of returning the old
     * one.
     */
    public static void releaseInstance() {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_find, container, false);

        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initData and initListener use the views found here, and getView is only non-null after
        // onCreateView has returned, so this is the earliest point these calls can run.
        initView();

        initData();

        initListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK, which needs it to finish authorisation or
        // sharing begun from this fragment.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //找老师
            case R.id.find_lyt_teacher:
                intent = new Intent();
                intent.setClass(getActivity(), FindTeacherActivity.class);
                startActivity(intent);
                break;

            //附近的人
            case R.id.find_lyt_nearby:
                intent = new Intent();
                intent.setClass(getActivity(), FindNearByActivity.class);
                startActivity(intent);
                break;

            //邀请朋友
            case R.id.find_lyt_friend:
                // When the user is not logged in, checkLogin has already opened the login screen,
                // so nothing is shared.
                if (checkLogin()) {
                    StringBuilder shareUrl = new StringBuilder();
                    // The invite link is the server base URL plus the intro page path; no image
                    // URL is passed, so the launcher icon is used as the picture.
                    shareUrl.append(AppConstant.REQUEST_SERVER_URL);
                    shareUrl.append("/static/app-intro/index.html");

                    String text = "名师评点、优质选课、海量视频教学 ";
                    String title = "名师在线作品免费评点，快来点击下载吧！";

                    onClickUmShare(text, title, shareUrl.toString(), null);
                }

                break;

        }

    }

    @Override
    protected void initView() {
        // mTitleView comes from BaseVFragment and is given its title and colours here.
        mTitleView = (TopTitleView) getView().findViewById(R.id.find_main_title);
        mTitleView.setTitle(getString(R.string.find_tv_title));
        mTitleView.getTitle().setTextColor(getResources().getColor(R.color.white));
        mTitleView.setBackgroundColor(getResources().getColor(R.color.top_bg_all));

        lytTeacher = (LinearLayout) getView().findViewById(R.id.find_lyt_teacher);
        lytNearby = (LinearLayout) getView().findViewById(R.id.find_lyt_nearby);
        lytFriend = (LinearLayout) getView().findViewById(R.id.find_lyt_friend);
        tvVersion = (TextView) getView().findViewById(R.id.find_tv_version);

    }

    @Override
    protected void initData() {
        // appBean comes from the base class; for example, a version name of 2.1 shows as the app
        // name followed by " v2.1".
        tvVersion.setText(getString(R.string.app_name) + " v" + appBean.getVersionName());

    }

    @Override
    protected void initListener() {
        lytTeacher.setOnClickListener(this);
        lytNearby.setOnClickListener(this);
        lytFriend.setOnClickListener(this);

    }

    public void onClickShare(String url, String shareTitle) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, shareTitle));
    }

    /**
     * Opens the share board limited to Um.DISPLAY_LIST; the actual share is only built once the
     * user picks a platform in the board callback.
     */
    private void onClickUmShare(final String shareContent,
                                final String shareTitle,
                                final String shareUrl,
                                final String shareImageUrl) {
        new ShareAction(getActivity()).setDisplayList(Um.DISPLAY_LIST).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                //图片
                UMImage localImage;
                // A null image URL falls back to the bundled launcher icon, so every share carries
                // a picture.
                if (shareImageUrl == null) {
                    localImage = new UMImage(getActivity(), R.drawable.ic_launcher);
                } else {
                    localImage = new UMImage(getActivity(), shareImageUrl);
                }

                //授权管理器
                if (share_media.equals(SHARE_MEDIA.SINA)) {
                    Log.d("--邀请朋友localImage= " + localImage);
                    SHARE_MEDIA sina = SHARE_MEDIA.SINA;
                    UMShareAPI.get(getActivity()).doOauthVerify(getActivity(),
                            sina,
                            umAuthListener);

                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(umShareListener)
                            .withMedia(localImage)
                            .withText((new StringBuilder()).append(shareContent).append(shareUrl).toString())
                            .share();
                } else {
                    // Every other platform gets text, title, picture and link as separate fields.
                    new ShareAction(getActivity()).setPlatform(share_media)
                            .setCallback(umShareListener)
                            .withText(shareContent)
                            .withMedia(localImage)
                            .withTitle(shareTitle)
                            .withTargetUrl(shareUrl)
                            .share();
                }
            }
        }).open();
    }

    /**
     * 授权回调
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        // The authorisation outcomes are only logged; the SINA share has already been started
        // whatever the result.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d("---友盟分享，授权成功啦  --");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.e("---友盟分享，授权失败啦  --" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.d("---友盟分享，授权取消啦  --");
        }
    };

    /**
     * Each share outcome shows a short centred toast naming the platform; errors are also logged.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showMessageForCenterShort(platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showMessageForCenterShort(platform + " 分享失败啦");
            Log.e("---分享失败啦  --" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showMessageForCenterShort(platform + " 分享取消了");
        }
    };

    /**
     * 登录校验
     */
    public boolean checkLogin() {
        // Returns true unless the cached client status equals STATUS_LOGIN_FALSE, in which case it
        // starts LoginActivity from the host activity and returns false.
        boolean flag = true;

        if (CacheBean.getClient().getStatus() == BaseVFragment.STATUS_LOGIN_FALSE) {//未登录, 状态为0
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            flag = false;
        }

        return flag;
    }
}

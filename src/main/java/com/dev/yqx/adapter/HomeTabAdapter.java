/*
 * Backs the home tab list with three row layouts, chosen by the runtime class of each item:
 * RecmdInfo items use the top layout, AdModel items the center layout and CircleNotes items the
 * bottom layout. getView asks getItemViewType for the type and then inflates or recycles a row. It
 * keeps a holder in the row's tag and sends the work through onCreateViewHolder and
 * onBindViewHolder to the create and bind method for that type. Note rows connect their controls
 * to HttpUtil requests (pris toggle, save, delete), to a popup of extra actions, and to the share,
 * detail, image and profile screens. Those actions change dataList in place at positions captured
 * at bind time, then call notifyDataSetChanged.
 */
package com.dev.yqx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.ImageViewActivity;
import com.dev.yqx.activity.LoginActivity;
import com.dev.yqx.activity.MainActivity;
import com.dev.yqx.activity.MyDetailActivity;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.AppViewHolder;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.AdModel;
import com.dev.yqx.entity.CircleNotes;
import com.dev.yqx.entity.RecmdInfo;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.utils.HttpUtil;
import com.dev.yqx.utils.ParamsUtil;
import com.umeng.Um;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.image.ImageOptions;
import org.pridetra.y;

/**
 * Extends BaseAdapter directly, so view-type dispatch and holder reuse are done by hand in getView
 * rather than by a recycler framework.
 */
public class HomeTabAdapter extends BaseAdapter {
    
    /**
     * Used as a plain Context, and also cast to Activity in onClickUmShare and to MainActivity in
     * loadDetail, so the adapter must be built with a MainActivity.
     */
    public Context ctx = null;

    public LayoutInflater inflater = null;

    /**
     * Key read from the data map of the pris and save responses; its value is compared with FLAG_A
     * and FLAG_R.
     */
    private static final String FLAG_KEY = "operateFlag";

    /**
     * In prisNote this flag sets prisFlag to "1"; in the save callback it selects the first of the
     * two toast strings.
     */
    private static final String FLAG_A = "A";

    /**
     * In prisNote this flag sets prisFlag to "0"; in the save callback it selects the other toast
     * string.
     */
    private static final String FLAG_R = "R";

    /**
     * Recommendation types from RecmdInfo.getRecmdType: TYPE_R selects the ic_r icon and TYPE_S
     * selects ic_e; any other value leaves the recycled icon as it was.
     */
    private static final String TYPE_S = "S";

    private static final String TYPE_R = "R";

    /**
     * Holds the holder of the row that getView most recently created or recycled; it is only
     * meaningful inside one getView call.
     */
    private AppViewHolder appViewHolder = null;

    /**
     * Mixed item list. After the constructor it is the same list object the caller passed in, so
     * updateData, addData, the click handlers and the network callbacks all change the caller's
     * list too.
     */
    private List<Object> dataList = new ArrayList<Object>();

    /**
     * Replaced on every showMore call; the dismiss handlers refer to this field and popupWindow,
     * so they always act on the latest popup.
     */
    LinearLayout ll_popup;

    private PopupWindow popupWindow = null;

    /**
     * Image options shared by all rows. Each TopViewHolder and BottomViewHolder constructor
     * overwrites it, so loadImage uses the options of whichever holder was built last.
     */
    private ImageOptions options;

    /**
     * The popup buttons are kept as fields so the network callbacks in showMore can re-enable them
     * and relabel them after a request ends; the next showMore call rebinds them to the new popup.
     */
    private Button btnCollect;

    private TextView tvLine;

    private Button btnDelete;

    /**
     * View type ids returned by getItemViewType. They stay within 0 to 2 to match
     * getViewTypeCount; -1 marks an item of no known class.
     */
    private static final int TYPE_TOP = 0;

    private static final int TYPE_CENTER = 1;

    private static final int TYPE_BOTTOM = 2;

    /**
     * Share payload filled by the share button in showMore and read by onClickUmShare when a
     * platform is picked; clearData resets it before each fill.
     */
    private String shareUrl = "";

    private String shareTitle = "";

    private String shareContent = "";

    /**
     * Stays null when a note has no picture resource; onClickUmShare then uses the launcher icon
     * instead.
     */
    private String shareImageUrl = null;

    /**
     * Authorization callbacks, used only for the SINA platform in onClickUmShare; each one only
     * logs.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {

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
     * Result callbacks attached to every ShareAction; each outcome shows a short centered toast
     * naming the platform.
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
     * Keeps the caller's list reference instead of copying it, so both sides see the same items.
     */
    public HomeTabAdapter(Context context, List<Object> dataList) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(ctx);
        this.dataList = dataList;
    }

    /**
     * Replaces every item with the contents of tmpList and redraws. Example: a list of 3 items and
     * a tmpList of 5 leaves exactly those 5, in tmpList's order.
     */
    public void updateData(List<? extends Object> tmpList) {
        // The null check only guards the clear; addAll below runs regardless, so dataList must be
        // non-null when this is called.
        if (dataList != null) {
            dataList.clear();
        }
        dataList.addAll(tmpList);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the caller must trigger the redraw
     * itself.
     */
    public void clear() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    /**
     * Inserts a note at index i and shifts later items down by one; i may equal the current size
     * to append at the end.
     */
    public void addData(int i, CircleNotes data) {
        dataList.add(i, data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever an item is inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stays null when getItemViewType returns -1, so an item of unknown class produces a null
        // row.
        View view = null;
        final int type = getItemViewType(position);
        if (type != -1) {
            // The ListView only hands back a convertView inflated for the same view type, so the
            // holder in its tag matches the cast made in onBindViewHolder.
            if (null == convertView) {
                switch (type) {
                    case TYPE_TOP:
                        // Inflating with a null parent means the root element's layout params in
                        // the XML are not applied.
                        convertView = inflater.inflate(R.layout.fragment_home_view_tab_top, null);
                        break;
                    case TYPE_CENTER:
                        convertView = inflater.inflate(R.layout.fragment_home_view_tab_center, null);
                        break;
                    case TYPE_BOTTOM:
                        convertView = inflater.inflate(R.layout.fragment_home_view_tab_bottom, null);
                        break;
                }
                // The holder finds the child views once and is stored in the row's tag, so
                // recycled rows skip those lookups.
                appViewHolder = onCreateViewHolder(convertView, type);
                convertView.setTag(appViewHolder);
            } else {
                appViewHolder = (AppViewHolder) convertView.getTag();
            }
            // Binding runs for both new and recycled rows, so each bind method must set every view
            // it touches, or a row keeps the previous item's content.
            onBindViewHolder(appViewHolder, type, position);
            view = convertView;
        }
        return view;
    }

    /**
     * 刷新指定View
     * 
     * @param listview
     * @param info
     * @param index
     */
    public void refreshSingleRow(ListView listview, CircleNotes info, int index) {
        // Replaces the item at index with info and redraws, but only when a CircleNotes with the
        // same noteId is visible between the first and last visible positions; otherwise nothing
        // changes. The visible match only gates the update: the slot replaced is index, so the
        // caller must pass the note's position in dataList. Example: visible 4 to 9, matching note
        // at 6, index 6 means dataList[6] becomes info.
        if (listview != null) {
            int start = listview.getFirstVisiblePosition();
            int last = listview.getLastVisiblePosition();
            for (int i = start; i <= last; i++) {
                // Recommendation and ad rows fail the instanceof check and are skipped.
                if (listview.getItemAtPosition(i) instanceof CircleNotes) {
                    CircleNotes cnote = (CircleNotes) listview.getItemAtPosition(i);
                    if (cnote != null && info.getNoteId().equals(cnote.getNoteId())) {
                        dataList.remove(index);
                        dataList.add(index, info);
                        this.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Maps a view type to a new holder for the row just inflated; type -1 never gets here because
     * getView checks it first.
     */
    public AppViewHolder onCreateViewHolder(View view, int viewType) {
        AppViewHolder holder = null;
        switch (viewType) {
            case TYPE_TOP:
                holder = onCreateTopViewHolder(view);
                break;
            case TYPE_CENTER:
                holder = onCreateCenterViewHolder(view);
                break;
            case TYPE_BOTTOM:
                holder = onCreateBottomViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * The instanceof checks keep a holder of the wrong class from being cast; such a row is left
     * unbound.
     */
    public void onBindViewHolder(AppViewHolder viewHolder, int viewType, int pos) {
        switch (viewType) {
            case TYPE_TOP:
                if (viewHolder instanceof TopViewHolder) {
                    onBindTopViewHolder((TopViewHolder) viewHolder, pos);
                }
                break;
            case TYPE_CENTER:
                if (viewHolder instanceof CenterViewHolder) {
                    onBindCenterViewHolder((CenterViewHolder) viewHolder, pos);
                }
                break;
            case TYPE_BOTTOM:
                if (viewHolder instanceof BottomViewHolder) {
                    onBindBottomViewHolder((BottomViewHolder) viewHolder, pos);
                }
                break;
        }
    }

    public TopViewHolder onCreateTopViewHolder(View view) {
        TopViewHolder mViewHolder = new TopViewHolder(view);
        return mViewHolder;
    }

    public CenterViewHolder onCreateCenterViewHolder(View view) {
        CenterViewHolder mViewHolder = new CenterViewHolder(view);
        return mViewHolder;
    }

    public BottomViewHolder onCreateBottomViewHolder(View view) {
        BottomViewHolder mViewHolder = new BottomViewHolder(view);
        return mViewHolder;
    }

    /**
     * Fills a recommendation row. The icon comes from the recmd type, and a title longer than 20
     * characters is cut. Example: a 25-character title shows its first 20 characters followed by
     * six dots; a title of exactly 20 characters shows in full.
     */
    public void onBindTopViewHolder(TopViewHolder holder, int position) {
        // The cast relies on getItemViewType having returned TYPE_TOP, which means the item is a
        // RecmdInfo.
        RecmdInfo info = (RecmdInfo) dataList.get(position);
        if (info != null) {
            if (!TextUtils.isEmpty(info.getRecmdType())) {
                switch (info.getRecmdType()) {
                    case TYPE_R:
                        holder.iv.setImageResource(R.drawable.ic_r);
                        break;
                    case TYPE_S:
                        holder.iv.setImageResource(R.drawable.ic_e);
                        break;
                }
            }
            if (!TextUtils.isEmpty(info.getTitle())) {
                String tmpString = info.getTitle();
                if (tmpString.length() > 20) {
                    tmpString = tmpString.substring(0, 20) + "......";
                }
                holder.tv.setText(tmpString);
            }
        }
    }

    /**
     * Ad rows get nothing bound, so the center layout shows exactly as inflated.
     */
    public void onBindCenterViewHolder(CenterViewHolder holder, int position) {
        
    }

    /**
     * Binds a note row: author fields, review markers, text, the reply and pris counters with
     * their click actions, the media area and the avatar. The click handlers capture position at
     * bind time and use that index when they later run.
     */
    public void onBindBottomViewHolder(BottomViewHolder holder, final int position) {
        final CircleNotes info = (CircleNotes) dataList.get(position);
        // When the note or its author is null, the whole bind is skipped.
        if (info != null && info.getAuthor() != null) {
            //上传人姓名
            if (holder.name != null && info.getAuthor() != null) {
                // The display name falls back from getName to getUserNm to getUserName; if all
                // three are empty, null is set, which clears the text.
                String name = null;
                if (!TextUtils.isEmpty(info.getAuthor().getName())) {
                    name = info.getAuthor().getName();
                } else if (!TextUtils.isEmpty(info.getAuthor().getUserNm())) {
                    name = info.getAuthor().getUserNm();
                } else if (!TextUtils.isEmpty(info.getAuthor().getUserName())) {
                    name = info.getAuthor().getUserName();
                }
                holder.name.setText(name);
            }
            //上传日期
            if (holder.time != null && !TextUtils.isEmpty(info.getSendTime())) {
                // An empty send time clears the text, so a recycled row does not show the previous
                // note's time.
                holder.time.setText(info.getSendTime());
            } else {
                holder.time.setText("");
            }
            //用户级别
            if (holder.type != null && info.getAuthor() != null) {
                // The level label prefers getTitle over getTitleNm; when both are empty, null
                // clears it.
                String title = null;
                if (!TextUtils.isEmpty(info.getAuthor().getTitle())) {
                    title = info.getAuthor().getTitle();
                } else if (!TextUtils.isEmpty(info.getAuthor().getTitleNm())) {
                    title = info.getAuthor().getTitleNm();
                }
                holder.type.setText(title);
            }
            //区域
            if (holder.location != null && !TextUtils.isEmpty(info.getAuthor().getArea())) {
                holder.location.setText(info.getAuthor().getArea());
            } else {
                holder.location.setText("");
            }
            //评点
            if (holder.has != null && !TextUtils.isEmpty(info.getReviewFlag()) && "1".equals(info.getReviewFlag())) {
                // Both review markers show only when getReviewFlag is exactly "1"; any other value
                // hides both.
                holder.has.setVisibility(View.VISIBLE);
                holder.hasComment.setVisibility(View.VISIBLE);
            } else {
                holder.has.setVisibility(View.GONE);
                holder.hasComment.setVisibility(View.GONE);
            }
            //内容
            if (holder.say != null && !TextUtils.isEmpty(info.getNoteDesc())) {
                holder.say.setText(info.getNoteDesc());
                holder.say.setVisibility(View.VISIBLE);
            } else if (holder.say != null) {
                holder.say.setVisibility(View.GONE);
            }
            //回复数目
            if (info.getReplyTimes() > 0) {
                // The reply counter is drawn as selected when the note has at least one reply.
                holder.aboutSay.setSelected(true);
            } else {
                holder.aboutSay.setSelected(false);
            }
            String tmpStr = "";
            // Counts above 10000 are shown as whole units of 10000 (integer division) followed by
            // 万. For example, 25000 gives "2万" and 19999 gives "1万", while exactly 10000 stays
            // "10000".
            if (info.getReplyTimes() > 10000) {
                tmpStr = (info.getReplyTimes() / 10000) + "万";
            } else {
                tmpStr = String.valueOf(info.getReplyTimes());
            }
            holder.aboutSay.setText(tmpStr);
            holder.aboutSay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening the detail from the reply counter needs a login; when checkLogin
                    // returns true, the login screen has already been started and nothing else
                    // happens.
                    if (!checkLogin()) {
                        loadDetail(position);
                    }
                }
            });
            //钉赞
            if ("1".equals(info.getPrisFlag()))
                holder.aboutDz.setSelected(true);
            else
                holder.aboutDz.setSelected(false);
            // The pris counter uses the same format as replies, for example 123456 shows "12万";
            // its selected state above mirrors prisFlag "1", which prisNote updates after the
            // server answers.
            String tag = "";
            if (info.getPrisTimes() > 10000) {
                tag = (info.getPrisTimes() / 10000) + "万";
            } else {
                tag = String.valueOf(info.getPrisTimes());
            }
            holder.aboutDz.setText(tag);
            holder.aboutDz.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The counter is disabled before the request so repeated taps cannot send
                    // overlapping requests; both prisNote callbacks enable it again.
                    if (!checkLogin()) {
                        final TextView view = (TextView) v;
                        v.setClickable(false);
                        v.setEnabled(false);
                        prisNote(position, view);
                    }
                }
            });
            //更多
            if (holder.aboutMore != null) {
                holder.aboutMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!checkLogin()) {
                            showMore(position, v, info);
                        }
                    }
                });
            }
            //加载详情
            holder.content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the body opens the detail without a login check; loadDetail then
                    // leaves userId out of the URL for a logged-out user.
                    loadDetail(position);
                }
            });

            //图片
            if (info.getResources() != null) {
                // Clears the picture and avatar to placeholders and hides audio, picture and grid,
                // so the branches below only turn on what this note needs.
                this.resetView(holder);
                // A single resource is shown either as an audio clip or as one picture, never in
                // the grid.
                if (info.getResources().size() == 1) {//只有一个图片或者音频
                    Map<String, Object> tmp = info.getResources().get(0);
                    if (tmp != null && tmp.containsKey("resourceUid")) {
                        final String uri = String.valueOf(tmp.get("resourceUid"));
                        double dis = 0D;
                        // sizeX is cast to String before parsing, so it must arrive as a numeric
                        // string; it is treated as seconds, for example "12.5" becomes 12500 ms
                        // below.
                        if (tmp.containsKey("sizeX")) {
                            dis = Double.valueOf((String) tmp.get("sizeX"));
                        }
                        // A resource counts as audio when its uid contains "audio/"; every other
                        // resource is handled as a picture.
                        if (!TextUtils.isEmpty(uri) && uri.indexOf("audio/") != -1) {//音频
                            holder.audio.setVisibility(View.VISIBLE);
                            holder.pics.setVisibility(View.GONE);
                            // Seconds become whole milliseconds, for example "3.2" gives 3200. A
                            // missing sizeX leaves 0, which shows the dashed placeholder.
                            int s = (int) (dis * 1000);
                            if (s > 0) {
                                holder.audio.setText(ParamsUtil.millisecondsToStr(s));
                            } else {
                                holder.audio.setText("----:----:----");
                            }
                        } else {//图片
                            // The row shows the thumbnail URL, while the click opens the full-size
                            // image URL built from the same uid.
                            final String cUri = FileRequest.parserThumbImageUrl(uri);
                            holder.pic.setVisibility(View.VISIBLE);
                            holder.pics.setVisibility(View.GONE);
                            loadImage(holder.pic, cUri, position);
                            holder.pic.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent ii = new Intent(ctx, ImageViewActivity.class);
                                    final String cUri = FileRequest.parserImageUrl(uri);
                                    ii.putExtra("uri", cUri);
                                    ctx.startActivity(ii);
                                }
                            });
                        }
                    }
                } else if (info.getResources().size() > 1) {//有多个图片或不止一个图片 也可能包含音频
                    // Audio entries set the audio label as they are met, so with several clips the
                    // last clip's duration is shown; picture entries are collected into mlist.
                    final ArrayList<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < info.getResources().size(); i++) {
                        Map<String, Object> tmp = info.getResources().get(i);
                        if (tmp != null && tmp.containsKey("resourceUid")) {
                            String uri = String.valueOf(tmp.get("resourceUid"));
                            double dis = 0D;
                            if (tmp.containsKey("sizeX")) {
                                dis = Double.valueOf((String) tmp.get("sizeX"));
                            }
                            if (!TextUtils.isEmpty(uri) && uri.indexOf("audio/") != -1) {//音频
                                holder.audio.setVisibility(View.VISIBLE);
                                int s = (int) (dis * 1000);
                                if (s > 0) {
                                    holder.audio.setText(ParamsUtil.millisecondsToStr(s));
                                } else {
                                    holder.audio.setText("----:----:----");
                                }
                            } else {
                                mlist.add(tmp);
                            }
                        }
                    }
                    // Exactly one picture among several resources uses the single-picture view, as
                    // in the one-resource case. Any other count, including zero when every entry
                    // is audio, goes to the grid.
                    if (mlist.size() == 1) {
                        final String uri = FileRequest.parserImageUrl(mlist.get(0).get("resourceUid"));
                        final String cUri = FileRequest.parserThumbImageUrl(mlist.get(0).get("resourceUid"));
                        holder.pic.setVisibility(View.VISIBLE);
                        holder.pics.setVisibility(View.GONE);
                        loadImage(holder.pic, cUri, position);
                        holder.pic.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent ii = new Intent(ctx, ImageViewActivity.class);
                                ii.putExtra("uri", uri);
                                ctx.startActivity(ii);
                            }
                        });
                    } else {//显示图片列表
                        // A new grid adapter is built on every bind from this note's picture list.
                        HomeTabImgGridItemAdapter mGridViewAdapter = new HomeTabImgGridItemAdapter(ctx, mlist);
                        holder.pics.setAdapter(mGridViewAdapter);
                        holder.pic.setVisibility(View.GONE);
                        holder.pics.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty resource list shows no media.
                    holder.pics.setVisibility(View.GONE);
                }
            } else {
                this.resetView(holder);
            }
            //用户头像
            if (info.getAuthor() != null) {
                // The avatar loads only when an avatar uid exists; otherwise the placeholder set
                // by resetView stays.
                if (!TextUtils.isEmpty(info.getAuthor().getAvatarUid())) {
                    String uri = FileRequest.parserThumbImageUrl(info.getAuthor().getAvatarUid());
                    y.image().displayImage(uri, holder.photo);
                }
                // Opens the author's profile, passing the id as a string and the target extra
                // "nearby".
                holder.photo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, MyDetailActivity.class);
                        intent.putExtra("userId", String.valueOf(info.getAuthor().getId()));
                        intent.putExtra("target", "nearby");
                        ctx.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 2:发布内容列表 1:中间广告 0:推荐
     * 
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The type depends only on the item's class, not on its position; an item of any other
        // class gives -1, and getView then returns null.
        int type = -1;
        if (dataList != null) {
            if (dataList.get(position) instanceof RecmdInfo) {
                type = TYPE_TOP;
            } else if (dataList.get(position) instanceof CircleNotes) {
                type = TYPE_BOTTOM;
            } else if (dataList.get(position) instanceof AdModel) {
                type = TYPE_CENTER;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants so the ListView keeps one recycle pool per
        // layout.
        return 3;
    }

    /**
     * Detaching each drawable's callback before replacing it stops an old drawable from
     * invalidating a recycled view. Setting the error and avatar placeholders keeps the previous
     * note's images off the row.
     */
    private void resetView(BottomViewHolder holder) {
        if (holder.pic.getDrawable() != null) {
            holder.pic.getDrawable().setCallback(null);
        }
        holder.pic.setImageDrawable(null);
        holder.pic.setBackgroundDrawable(null);
        holder.pic.setImageResource(R.drawable.pic_load_error);

        if (holder.photo.getDrawable() != null) {
            holder.photo.getDrawable().setCallback(null);
        }
        holder.photo.setImageDrawable(null);
        holder.photo.setBackgroundDrawable(null);
        holder.photo.setImageResource(R.drawable.my_photo);

        // All three media views start hidden; onBindBottomViewHolder then shows the one each note
        // needs.
        holder.audio.setVisibility(View.GONE);
        holder.pic.setVisibility(View.GONE);
        holder.pics.setVisibility(View.GONE);
    }

    /**
     * Loads uri into view with the shared options field, which holds whatever the last holder
     * constructor set.
     */
    private void loadImage(ImageView view, final String uri, final int pos) {
        y.image().displayImage(uri, view, options);
    }

    /**
     * 钉赞
     * 
     * @param pos 下标
     */
    private void prisNote(final int pos, final TextView tag) {
        // Reads the note at pos when the request starts. The callback writes back to that same
        // index later, so the list must not be reordered while the request is running.
        final CircleNotes info = (CircleNotes) dataList.get(pos);
        NoteRequest request = NoteRequest.prisNote();
        // The current user id is sent as the priser.
        request.setPriserId(CacheBean.getClient().getUserId());
        request.setNoteId(info.getNoteId());
        request.setNoteType(info.getNoteType());
        HttpUtil.post(request, new Callback.DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                String operateFlag = "";
                int times = 0;
                // The fields are applied only when data holds both operateFlag and prisTimes;
                // otherwise the item stays unchanged, but the counter is still redrawn and
                // re-enabled below.
                if (result.containsKey("data") && result.get("data") != null) {
                    Map<String, Object> map = (Map<String, Object>) result.get("data");
                    if (map != null && map.containsKey(FLAG_KEY) && map.containsKey("prisTimes")) {
                        operateFlag = String.valueOf(map.get(FLAG_KEY));
                        // prisTimes is parsed from its string form, so both an integer and a
                        // numeric string are accepted.
                        times = Integer.parseInt(String.valueOf(map.get("prisTimes")));

                        // Removing and re-adding the same object at pos keeps its position while
                        // the new count and flag take effect. Example: operateFlag "A" with
                        // prisTimes "8" gives prisFlag "1", and after the redraw the counter shows
                        // "8" and is selected.
                        dataList.remove(pos);
                        info.setPrisTimes(times);
                        if (FLAG_A.equals(operateFlag))
                            info.setPrisFlag("1");
                        else if (FLAG_R.equals(operateFlag))
                            info.setPrisFlag("0");
                        dataList.add(pos, info);
                    }
                }
                // The redraw and re-enable run together in one Runnable, so the counter becomes
                // tappable again only along with the new state.
                y.task().autoPost(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        tag.setClickable(true);
                        tag.setEnabled(true);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the message is logged and shown as a toast; the counter is
                // re-enabled, but its count and flag stay as they were.
                Log.e(ex.getMessage());
                y.task().autoPost(new Runnable() {

                    @Override
                    public void run() {
                        tag.setClickable(true);
                        tag.setEnabled(true);
                    }
                });
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });
    }

    /**
     * 检查登录状态
     * 
     * @return true--没有登录，弹出登录界面
     */
    public boolean checkLogin() {
        // Returns true, after starting LoginActivity, only when the cached client status equals
        // STATUS_LOGIN_FALSE; callers run their action only when it returns false.
        boolean flag = false;
        if (CacheBean.getClient().getStatus() == BaseVFragment.STATUS_LOGIN_FALSE) {
            Intent intent = new Intent(ctx, LoginActivity.class);
            ctx.startActivity(intent);
            flag = true;
        }
        return flag;
    }

    /**
     * Builds and shows a new popup of note actions: share, collect or uncollect, and delete for
     * the note's own author. Each button dismisses the popup before doing its work.
     */
    private void showMore(final int index, View rootView, final CircleNotes info) {
        popupWindow = new PopupWindow(ctx);
        View view = inflater.inflate(R.layout.fragment_home_more_popwind, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.home_more_ll_popup);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with focusable and outside-touchable lets a tap outside
        // the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.home_more_popwind);
        Button btnShare = (Button) view.findViewById(R.id.home_more_btn_share);
        btnCollect = (Button) view.findViewById(R.id.home_more_btn_collect);
        tvLine = (TextView) view.findViewById(R.id.home_more_tv_line);
        btnDelete = (Button) view.findViewById(R.id.home_more_btn_detele);
        Button btnCancel = (Button) view.findViewById(R.id.home_more_btn_cancel);
        // Tapping the popup's backdrop dismisses it the same way as Cancel.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ll_popup.clearAnimation();

                // The fields are reset before being filled, so a note without a picture does not
                // reuse the image of the note shared before it.
                clearData();
                shareTitle = info.getNoteDesc() + "【专业老师在线免费点评】";
                // The link adds shareFlag=1 to the same detail URL that loadDetail builds and
                // leaves out userId. Example: noteId 42 and noteType T give
                // "?noteId=42&shareFlag=1&noteType=T" after the detail path.
                shareUrl = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL + "?noteId=" + info.getNoteId() + "&shareFlag=1&noteType="
                        + info.getNoteType();
                // Same name fallback as the row binding; if all three names are empty,
                // concatenation puts the string "null" at the start of the share text.
                String name = null;
                if (!TextUtils.isEmpty(info.getAuthor().getName())) {
                    name = info.getAuthor().getName();
                } else if (!TextUtils.isEmpty(info.getAuthor().getUserNm())) {
                    name = info.getAuthor().getUserNm();
                } else if (!TextUtils.isEmpty(info.getAuthor().getUserName())) {
                    name = info.getAuthor().getUserName();
                }
                shareContent = name + " 在向艺葵上传了优秀的帖子，快来围观吧！";
                // The share image is the first resource whose resourceType is "P" and whose uid is
                // non-null, turned into a full-size URL; a note with only audio leaves it null.
                List<Map<String, Object>> tmpList = info.getResources();
                if (tmpList != null && tmpList.size() > 0) {
                    int z = tmpList.size();
                    for (int j = 0; j < z; j++) {
                        if (tmpList.get(j).containsKey("resourceType") && "P".equals(tmpList.get(j).get("resourceType").toString()) && tmpList.get(j).containsKey("resourceUid")
                                && tmpList.get(j).get("resourceUid") != null) {
                            shareImageUrl = FileRequest.parserImageUrl(tmpList.get(j).get("resourceUid"));
                            break;
                        }
                    }
                }
                onClickUmShare();
            }
        });

        // The label reflects saveFlag "1" when the popup opens; after a save, the callback flips
        // the label text and saveFlag together.
        if ("1".equals(info.getSaveFlag()))
            btnCollect.setText(R.string.view_web_tv_collect_msg_false);
        else
            btnCollect.setText(R.string.collect);
        btnCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ll_popup.clearAnimation();

                // The button stays disabled until one of the callbacks below enables it again.
                btnCollect.setClickable(false);
                btnCollect.setEnabled(false);

                NoteRequest saveNoteRequest = NoteRequest.saveNote();
                saveNoteRequest.setNoteId(info.getNoteId());
                saveNoteRequest.setNoteType(info.getNoteType());
                saveNoteRequest.setUserId(CacheBean.getClient().getUserId());
                HttpUtil.post(saveNoteRequest, new Callback.DataCallback<Map<String, Object>>() {

                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        if ("data".equals("data")) {
                            // operateFlag is read from data. A null data gives null, which matches
                            // neither flag, so no toast appears, but the label is still flipped
                            // below.
                            String operateFlag = result.get("data") == null ? null : (String) ((Map<String, Object>) result.get("data")).get(FLAG_KEY);
                            if (FLAG_A.equals(operateFlag))
                                ToastUtil.showMessageForCenterShort(ctx.getString(R.string.view_web_tv_collect_msg_true));
                            else if (FLAG_R.equals(operateFlag))
                                ToastUtil.showMessageForCenterShort(ctx.getString(R.string.view_web_tv_collect_msg_false));
                            y.task().post(new Runnable() {

                                @Override
                                public void run() {
                                    // The new state comes from the button's current label, not
                                    // from operateFlag. A label equal to the collect string means
                                    // the note was not saved, so it becomes saved with saveFlag
                                    // "1"; otherwise it becomes unsaved with "0".
                                    if (ctx.getString(R.string.collect).equals(btnCollect.getText().toString())) {
                                        info.setSaveFlag("1");
                                        btnCollect.setText(R.string.view_web_tv_collect_msg_false);
                                    } else {
                                        info.setSaveFlag("0");
                                        btnCollect.setText(R.string.collect);
                                    }
                                    btnCollect.setClickable(true);
                                    btnCollect.setEnabled(true);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.showMessageForCenterShort(ex.getMessage());
                        y.task().post(new Runnable() {

                            @Override
                            public void run() {
                                btnCollect.setClickable(true);
                                btnCollect.setEnabled(true);
                            }
                        });
                    }
                });

            }
        });
        // Delete shows only when the note has no author or the author's id, as a string, equals
        // the current user id; in every other case the button and its divider line are hidden.
        if (info.getAuthor() != null && !String.valueOf(info.getAuthor().getId()).equals(CacheBean.getClient().getUserId())) {
            btnDelete.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        } else {
            btnDelete.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    ll_popup.clearAnimation();

                    btnDelete.setClickable(false);
                    btnDelete.setEnabled(false);

                    NoteRequest delNoteRequest = NoteRequest.delNote();
                    delNoteRequest.setNoteId(info.getNoteId());
                    delNoteRequest.setNoteType(info.getNoteType());
                    // The current user is sent as the operator.
                    delNoteRequest.setOperaterId(CacheBean.getClient().getUserId());
                    HttpUtil.post(delNoteRequest, new Callback.DataCallback<Map<String, Object>>() {

                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            ToastUtil.showMessageForCenterShort("删除成功");
                            y.task().post(new Runnable() {

                                @Override
                                public void run() {
                                    popupWindow.dismiss();
                                    // index is the position captured when the row was bound; the
                                    // item there is removed and the list redrawn, so the list must
                                    // not have shifted since the popup opened.
                                    dataList.remove(index);
                                    btnDelete.setClickable(true);
                                    btnDelete.setEnabled(true);
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtil.showMessageForCenterShort(ex.getMessage());
                            y.task().post(new Runnable() {

                                @Override
                                public void run() {
                                    btnDelete.setClickable(true);
                                    btnDelete.setEnabled(true);
                                }
                            });
                        }
                    });
                }
            });
        }
        // Gravity.CENTER with zero offsets centers the popup in the window that holds rootView.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the note detail page in ViewWebActivity for a result with request code 1000, passing
     * the title, the URL, the noteId and the row position as extras.
     */
    private void loadDetail(int position) {
        CircleNotes notes = (CircleNotes) dataList.get(position);
        // Example: noteId 42 and noteType T give REQUEST_SERVER_URL + REQUEST_NOTE_DETAIL +
        // "?noteId=42&noteType=T"; for a logged-in user "&userId=" and the user's id are appended.
        String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL + "?noteId=" + notes.getNoteId() + "&noteType=" + notes.getNoteType();
        if (CacheBean.getClient().getStatus() != BaseVFragment.STATUS_LOGIN_FALSE) {
            url += "&userId=" + CacheBean.getClient().getUserId();
        }
        // ctx is later cast to MainActivity to start the activity for a result, so this only works
        // when the adapter was built with a MainActivity.
        Intent i = new Intent(ctx, ViewWebActivity.class);
        i.putExtra("title", ctx.getString(R.string.view_web_tv_title));
        i.putExtra("loadUrl", url);
        i.putExtra("noteId", notes.getNoteId());
        i.putExtra("position", position);
        ((MainActivity) ctx).startActivityForResult(i, 1000);
    }

    /**
     * 调用友盟组件进行分享
     */
    private void onClickUmShare() {
        // Opens the share board; the platform the user picks decides how the share fields are
        // used, and every branch attaches umShareListener.
        new ShareAction((Activity) ctx).setDisplayList(Um.DISPLAY_LIST).setShareboardclickCallback(new ShareBoardlistener() {

            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                UMImage localImage = null;
                // A null shareImageUrl, left by clearData when the note has no picture, falls back
                // to the launcher icon.
                if (shareImageUrl == null) {
                    localImage = new UMImage(ctx, R.drawable.ic_launcher);
                } else {
                    localImage = new UMImage(ctx, shareImageUrl);
                }
                // SINA gets an authorization request first and then a post whose text is the
                // content followed by the URL; the share call is made right away, not from inside
                // umAuthListener.
                if (share_media.equals(SHARE_MEDIA.SINA)) {// 微博分享前先授权
                    Log.d("--分享localImage= " + localImage);
                    SHARE_MEDIA platform = SHARE_MEDIA.SINA;
                    UMShareAPI.get((Activity) ctx).doOauthVerify((Activity) ctx, platform, umAuthListener);
                    new ShareAction((Activity) ctx).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withText(shareContent + shareUrl).withMedia(localImage)
                            .share();
                } else if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {// 微信朋友圈以分享内容作标题，无需授权
                    // WEIXIN_CIRCLE uses shareContent as both the text and the title, with
                    // shareUrl as the link.
                    new ShareAction((Activity) ctx).setPlatform(share_media).setCallback(umShareListener).withText(shareContent).withMedia(localImage)
                            .withTitle(shareContent).withTargetUrl(shareUrl).share();
                } else {
                    // Other platforms use shareTitle as the title, shareContent as the text and
                    // shareUrl as the link.
                    new ShareAction((Activity) ctx).setPlatform(share_media).setCallback(umShareListener).withText(shareContent).withMedia(localImage)
                            .withTitle(shareTitle).withTargetUrl(shareUrl).share();
                }
            }
        }).open();
    }

    /**
     * Text fields go back to empty strings and the image to null, which onClickUmShare reads as
     * "no picture".
     */
    private void clearData() {
        shareUrl = "";
        shareTitle = "";
        shareContent = "";
        shareImageUrl = null;
    }

    /**
     * Holds the recommendation icon and title views for a top row.
     */
    class TopViewHolder extends AppViewHolder {

        public ImageView iv = null;

        public TextView tv = null;

        public TopViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) findView(iv, R.id.home_list_push_article_iv);
            // Overwrites the adapter's shared options with ALPHA_8 bitmaps sized from iv's
            // measured size, read right after inflation, plus the loading and failure
            // placeholders.
            options = new ImageOptions.Builder().setConfig(Bitmap.Config.ALPHA_8).setSize(iv.getMeasuredWidth(), iv.getMeasuredHeight())
                    .setLoadingDrawableId(R.drawable.pic_load).setFailureDrawableId(R.drawable.pic_load_error).build();
            tv = (TextView) findView(tv, R.id.home_list_push_article_tv);
        }
    }

    /**
     * Ad rows bind nothing, so this holder adds no views to the base holder.
     */
    class CenterViewHolder extends AppViewHolder {
        public CenterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every view of a note row once, when that row is inflated.
     */
    class BottomViewHolder extends AppViewHolder {

        public LinearLayout content = null;

        public LinearLayout bottom = null;
        
        public ImageView photo = null;

        public TextView name = null;

        public TextView time = null;

        public TextView type = null;

        public TextView location = null;

        public TextView hasComment = null;

        public ImageView has = null;

        public TextView say = null;

        public TextView audio = null;

        public ImageView pic = null;

        public GridView pics = null;

        public TextView aboutSay = null;

        public TextView aboutDz = null;

        public ImageView aboutMore = null;
        
        public BottomViewHolder(View itemView) {
            super(itemView);
            content = (LinearLayout) findView(content, R.id.home_item_topic_lyt_content);
            bottom = (LinearLayout) findView(bottom, R.id.home_item_topic_lyt_bottom);
            photo = (ImageView)findView(photo, R.id.home_item_topic_photo);
            name = (TextView) findView(name, R.id.home_item_topic_name);
            time = (TextView) findView(time, R.id.home_item_topic_time);
            type = (TextView) findView(type, R.id.home_item_topic_type);
            location = (TextView) findView(location, R.id.home_item_topic_location);
            hasComment = (TextView) findView(hasComment, R.id.home_item_topic_commen);
            has = (ImageView) findView(has, R.id.home_item_topic_has);
            say = (TextView) findView(say, R.id.home_item_topic_say);
            audio = (TextView) findView(audio, R.id.home_item_topic_audio);
            pic = (ImageView) findView(pic, R.id.home_item_topic_pic);
            // Also overwrites the shared options, with 150 by 150 ALPHA_8 bitmaps and the same
            // placeholders; loadImage uses these for note thumbnails.
            options = new ImageOptions.Builder().setConfig(Bitmap.Config.ALPHA_8).setSize(150, 150)
                    .setLoadingDrawableId(R.drawable.pic_load).setFailureDrawableId(R.drawable.pic_load_error).build();
            pics = (GridView) findView(pics, R.id.home_item_topic_grid);
            aboutSay = (TextView) findView(aboutSay, R.id.home_item_topic_about_say);
            aboutDz = (TextView) findView(aboutDz, R.id.home_item_topic_about_dz);
            aboutMore = (ImageView) findView(aboutMore, R.id.home_item_topic_about_more);
        }
    }
}

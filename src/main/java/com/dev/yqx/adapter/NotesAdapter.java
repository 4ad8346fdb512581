/*
 * Binds a list of CircleNotes into feed rows. Each row shows the author, time, title, area, review
 * mark, text, reply and like counts, and an audio label, a single image or an image grid. Taps
 * open the note detail page, like the note, or open a popup with share, collect and delete
 * actions. The like, collect and delete actions post requests and then rewrite dataList or the
 * button state in their callbacks, re-enabling the disabled button on success and on error. The
 * share action fills the shared share* fields first, and the share board callback reads them
 * later.
 */
package com.dev.yqx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.dev.yqx.activity.MyCollectActivity;
import com.dev.yqx.activity.MyDetailActivity;
import com.dev.yqx.activity.MyNotesActivity;
import com.dev.yqx.activity.ViewWebActivity;
import com.dev.yqx.common.AppBaseAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.AppViewHolder;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.CircleNotes;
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
 * Rows are built through the AppBaseAdapter hooks onInflateView, onCreateViewHolder and
 * onBindViewHolder, with dataList, ctx and inflater inherited from that base class.
 */
public class NotesAdapter extends AppBaseAdapter<CircleNotes, NotesAdapter.ViewHolder> {

	/**
	 * Key looked up in the response data map of the like and collect requests; its value is
	 * compared with FLAG_A and FLAG_R to pick the new state.
	 */
	private static final String FLAG_KEY = "operateFlag";
	/**
	 * On a like response this sets prisFlag to "1"; on a collect response it shows the
	 * view_web_tv_collect_msg_true toast.
	 */
	private static final String FLAG_A = "A";
	/**
	 * On a like response this sets prisFlag to "0"; on a collect response it shows the
	 * view_web_tv_collect_msg_false toast.
	 */
	private static final String FLAG_R = "R";
	/**
	 * Replaced by a new window on every showMore call, so the dismiss calls in the listeners act
	 * on the most recently opened popup.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * The four share fields are reset by clearData, filled by the share button handler, and read
	 * afterwards by the share board click callback in onClickUmShare.
	 */
	private String shareUrl  = "";
	private String shareTitle = "";
	private String shareContent = "";
	/**
	 * When this stays null, the share image falls back to the launcher icon.
	 */
	private String shareImageUrl = null;
	String savePath = null;
	/**
	 * Looks up the row's views once per inflated row through findView. Some bind steps null-check
	 * these fields before use and others do not.
	 */
	class ViewHolder extends AppViewHolder {
		public LinearLayout content;
		public LinearLayout bottom;
		public ImageView photo;
		public TextView name;
		public TextView time;
		public TextView type;
		public TextView location;

		public ImageView has;
		public TextView say;
		public TextView audio;
		public ImageView pic;
		public TextView hasComment;
		/**
		 * Made visible only when a note is bound with several non-audio resources, or with a
		 * multi-resource list that holds no image.
		 */
		public GridView pics;
		
		public TextView aboutSay;
		public TextView aboutDz;
		public ImageView aboutMore;

		public ViewHolder(View itemView) {
			super(itemView);

			content = (LinearLayout) findView(content,
					R.id.home_item_topic_lyt_content);
			bottom = (LinearLayout) findView(bottom,
					R.id.home_item_topic_lyt_bottom);

			photo = (ImageView) findView(photo, R.id.home_item_topic_photo);
			name = (TextView) findView(name, R.id.home_item_topic_name);
			time = (TextView) findView(time, R.id.home_item_topic_time);
			type = (TextView) findView(type, R.id.home_item_topic_type);
			location = (TextView) findView(location,
					R.id.home_item_topic_location);
			has = (ImageView) findView(has, R.id.home_item_topic_has);
			say = (TextView) findView(say, R.id.home_item_topic_say);

			audio = (TextView) findView(audio, R.id.home_item_topic_audio);
			pic = (ImageView) findView(pic, R.id.home_item_topic_pic);
			hasComment = (TextView) findView(hasComment,
					R.id.home_item_topic_commen);

			// Assigns the adapter-level options field, not a holder field, so loadImage uses
			// whichever holder set it last. It decodes 150x150 ALPHA_8 bitmaps with loading and
			// error placeholders.
			options = new ImageOptions.Builder()
					.setConfig(Bitmap.Config.ALPHA_8).setSize(150, 150)
					.setLoadingDrawableId(R.drawable.pic_load)// 加载中默认显示图片
					.setFailureDrawableId(R.drawable.pic_load_error)// 加载失败后默认显示图片
					.build();

			pics = (GridView) findView(pics, R.id.home_item_topic_grid);
			
			aboutSay = (TextView)findView(aboutSay, R.id.home_item_topic_about_say);
			aboutDz = (TextView)findView(aboutDz, R.id.home_item_topic_about_dz);
			aboutMore = (ImageView)findView(aboutMore, R.id.home_item_topic_about_more);
			
		}
	}

	/**
	 * Shared by all rows and set from the ViewHolder constructor.
	 */
	private ImageOptions options;

	public NotesAdapter(Context context, List<CircleNotes> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		// A null dataList is reported as zero rows.
		return (null == dataList ? 0 : dataList.size());
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change whenever rows are inserted or removed.
		return position;
	}

	/**
	 * Refills the existing list object in place instead of replacing it, then redraws. The
	 * incoming list must be non-null.
	 */
	public void refreshAdapter(List<CircleNotes> list) {
		if (dataList != null) {
			dataList.clear();
		}
		dataList.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Returns true after starting LoginActivity when the client status is STATUS_LOGIN_FALSE.
	 * Click handlers return on true, so the tapped action does nothing further.
	 */
	public boolean checkLogin() {
		boolean flag = false;
		if (CacheBean.getClient().getStatus() == BaseVFragment.STATUS_LOGIN_FALSE) {
			Intent intent = new Intent(ctx, LoginActivity.class);
			ctx.startActivity(intent);
			flag = true;
		}
		return flag;
	}

	@Override
	protected View onInflateView(int type, int position, ViewGroup parent) {
		// Inflated with a null root, so the parent's layout params are not applied to the row.
		return inflater.inflate(R.layout.fragment_home_list_topic_item, null);
	}

	@Override
	protected ViewHolder onCreateViewHolder(View convertView, int type) {
		return new ViewHolder(convertView);
	}

	@Override
	protected void onBindViewHolder(final ViewHolder holder, int type,
			final int position) {

		final CircleNotes info = dataList.get(position);
		final int pos = position;
		// Rows whose item or author is null are left without binding.
		if (info == null || info.getAuthor() == null) {
			return;
		}

		if (holder.name != null && info.getAuthor() != null) {
			// Name fallback order is name, then userNm, then userName. If all three are empty,
			// null is set and the TextView shows empty text.
			String displayName = null;
			if (!TextUtils.isEmpty(info.getAuthor().getName())) {
				displayName = info.getAuthor().getName();
			} else if (!TextUtils.isEmpty(info.getAuthor().getUserNm())) {
				displayName = info.getAuthor().getUserNm();
			} else if (!TextUtils.isEmpty(info.getAuthor().getUserName())) {
				displayName = info.getAuthor().getUserName();
			}
			holder.name.setText(displayName);
		}

		if (holder.time != null && !TextUtils.isEmpty(info.getSendTime())) {
			holder.time.setText(info.getSendTime());
		} else {
			holder.time.setText("");
		}

		if (holder.type != null && info.getAuthor() != null) {
			// Title falls back from title to titleNm, and the view is set to empty text when both
			// are empty.
			String title = null;
			if (!TextUtils.isEmpty(info.getAuthor().getTitle())) {
				title = info.getAuthor().getTitle();
			} else if (!TextUtils.isEmpty(info.getAuthor().getTitleNm())) {
				title = info.getAuthor().getTitleNm();
			}
			holder.type.setText(title);
		}
		if (holder.location != null
				&& !TextUtils.isEmpty(info.getAuthor().getArea())) {
			holder.location.setText(info.getAuthor().getArea());
		} else {
			holder.location.setText("");
		}
		// Only reviewFlag "1" shows both the review icon and the comment label; any other value
		// hides both.
		if (holder.has != null && !TextUtils.isEmpty(info.getReviewFlag())
				&& "1".equals(info.getReviewFlag())) {
			holder.has.setVisibility(View.VISIBLE);
			holder.hasComment.setVisibility(View.VISIBLE);
		} else {
			holder.has.setVisibility(View.GONE);
			holder.hasComment.setVisibility(View.GONE);
		}

		if (holder.say != null && !TextUtils.isEmpty(info.getNoteDesc())) {
			holder.say.setText(info.getNoteDesc());
			holder.say.setVisibility(View.VISIBLE);
		} else if (holder.say != null) {
			holder.say.setVisibility(View.GONE);
		}

		String about_say_text;
		// The reply view is drawn as selected whenever there is at least one reply.
		if (info.getReplyTimes() > 0) {
			holder.aboutSay.setSelected(true);
		} else {
			holder.aboutSay.setSelected(false);
		}
		// Counts above 10000 are shown in whole units of ten thousand with integer division, e.g.
		// 25678 becomes "2万". Exactly 10000 is still shown as "10000".
		if(info.getReplyTimes() > 10000){
			about_say_text = (info.getReplyTimes()/10000) + "万";
		} else {
			about_say_text = String.valueOf(info.getReplyTimes());
		}
		holder.aboutSay.setText(about_say_text);
		holder.aboutSay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the detail page from the reply count requires login, while tapping the
				// content area below does not.
				if(checkLogin())		return;
				loadDetail(pos);
			}
		});

		String about_dz_text;
		if ("1".equals(info.getPrisFlag())) {
			holder.aboutDz.setSelected(true);
		} else {
			holder.aboutDz.setSelected(false);
		}
		
		if(info.getPrisTimes() > 10000){
			about_dz_text = (info.getPrisTimes()/10000) + "万";
		} else {
			about_dz_text = String.valueOf(info.getPrisTimes());
		}
		holder.aboutDz.setText(about_dz_text);
		holder.aboutDz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkLogin())		return;
				// The like view stays disabled until prisNote's success or error callback turns it
				// back on, which blocks repeated taps while a request is in flight.
				final TextView tag = (TextView) v;
				v.setClickable(false);
				v.setEnabled(false);
				prisNote(pos, tag);
			}
			
		});

		if(holder.aboutMore != null){
			holder.aboutMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkLogin())		return;
					showMore(pos,v,info);
				}
			});
			 
		}
		
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDetail(pos);
			}
		});

		// resetView hides the audio label, single image and grid and sets the placeholders first,
		// so each branch below only turns on what it needs.
		if (info.getResources() != null) {
			resetView(holder);

			// A single resource is either audio, when its uid contains "audio/", or one image with
			// a tap-to-enlarge viewer.
			if (info.getResources().size() == 1) {
				Map<String, Object> mediaMap = info.getResources().get(0);
				if (mediaMap != null && mediaMap.containsKey("resourceUid")) {

					String content = String.valueOf(mediaMap
							.get("resourceUid"));
					// sizeX is read as seconds and turned into milliseconds, e.g. "2.5" gives 2500
					// ms for millisecondsToStr.
					double timeLength = 0;
					if (mediaMap.containsKey("sizeX")) {
						timeLength = Double.valueOf((String) mediaMap
								.get("sizeX"));
					}
					if (!TextUtils.isEmpty(content)
							&& content.indexOf("audio/") != -1) {
						holder.audio.setVisibility(View.VISIBLE);
						holder.pics.setVisibility(View.GONE);
						int duration = (int) (timeLength * 1000);
						if (duration > 0) {
							holder.audio.setText(ParamsUtil
									.millisecondsToStr(duration));
						}else{
							// A missing or zero duration shows this dashed placeholder instead of
							// a time.
							holder.audio.setText("----:----:----");
						}
					} else {
						// The full-size URL goes to the viewer, while the row itself loads only
						// the thumbnail URL.
						final String uri = FileRequest.parserImageUrl(content);
						final String cUri = FileRequest
								.parserThumbImageUrl(content);
						holder.pic.setVisibility(View.VISIBLE);
						holder.pics.setVisibility(View.GONE);
						loadImage(holder.pic, cUri, position);
						holder.pic.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ctx,
										ImageViewActivity.class);
								intent.putExtra("uri", uri);
								ctx.startActivity(intent);
							}
						});
					}
				}
			} else if (info.getResources().size() > 1) {
				// Audio entries only update the audio label, so with several audio entries the
				// last one sets the text. All other entries with a uid are gathered as images.
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < info.getResources().size(); i++) {
					Map<String, Object> mediaMap = info.getResources().get(i);
					if (mediaMap != null && mediaMap.containsKey("resourceUid")) {

						String content = String.valueOf(mediaMap
								.get("resourceUid"));
						double timeLength = 0;
						if (mediaMap.containsKey("sizeX")) {
							timeLength = Double.valueOf((String) mediaMap
									.get("sizeX"));
						}
						if (!TextUtils.isEmpty(content)
								&& content.indexOf("audio/") != -1) {
							holder.audio.setVisibility(View.VISIBLE);
							int duration = (int) (timeLength * 1000);
							if (duration > 0) {
								holder.audio.setText(ParamsUtil
										.millisecondsToStr(duration));
							}else{
								holder.audio.setText("----:----:----");
							}
						} else {
							list.add(mediaMap);
						}

					}
				}

				// Exactly one image is shown as the single picture. Any other count, zero
				// included, goes to the grid adapter.
				if (list.size() == 1) {
					final String uri = FileRequest.parserImageUrl(list.get(0)
							.get("resourceUid"));
					final String cUri = FileRequest
							.parserThumbImageUrl(list.get(0).get("resourceUid"));
					holder.pic.setVisibility(View.VISIBLE);
					holder.pics.setVisibility(View.GONE);
					loadImage(holder.pic, cUri, position);
					holder.pic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx,
									ImageViewActivity.class);
							intent.putExtra("uri", uri);
							ctx.startActivity(intent);
						}
					});
				} else {
					HomeTabImgGridItemAdapter gridItemAdapter = new HomeTabImgGridItemAdapter(
							ctx, list);
					holder.pics.setAdapter(gridItemAdapter);
					holder.pic.setVisibility(View.GONE);
					holder.pics.setVisibility(View.VISIBLE);
				}
			} else {
				// An empty resource list leaves everything hidden by resetView.
				holder.pics.setVisibility(View.GONE);
			}

		} else {
			resetView(holder);
		}

		// Without an avatarUid, resetView's my_photo placeholder stays and no profile click
		// listener is set on this bind.
		if (info.getAuthor() != null
				&& !TextUtils.isEmpty(info.getAuthor().getAvatarUid())) {
			y.image().displayImage(
					FileRequest.parserImageUrl(info.getAuthor().getAvatarUid()),
					holder.photo);

			holder.photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ctx, MyDetailActivity.class);
					intent.putExtra("userId",
							String.valueOf(info.getAuthor().getId()));
					// Extras for MyDetailActivity: the author id as a string and the "nearby"
					// target.
					intent.putExtra("target", "nearby");
					ctx.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 刷新单行
	 * 
	 * @param listView
	 */
	public void refreshSingleRow(final ListView listView,
			final CircleNotes info, final int position) {
		// listView可见区域开始
		if (listView != null) {
			// Scans only the visible rows for one whose noteId equals info's noteId. On a match,
			// the item at the given position is replaced and the list redrawn. With no visible
			// match, nothing changes. info's noteId must be non-null.
			int start = listView.getFirstVisiblePosition();
			// listView可见区域结束
			int j = listView.getLastVisiblePosition();
			for (int i = start; i <= j; i++) {
				if (listView.getItemAtPosition(i) instanceof CircleNotes) {
					CircleNotes cnote = (CircleNotes) listView
							.getItemAtPosition(i);
					if (cnote != null
							&& info.getNoteId().equals(cnote.getNoteId())) {
						dataList.remove(position);
						dataList.add(position, info);
						notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}
	

	/**
	 * Clears a recycled row's media state and placeholders before a new note is bound.
	 */
	private void resetView(ViewHolder holder) {
		holder.pic.setImageResource(R.drawable.pic_load_error);
		holder.photo.setImageResource(R.drawable.my_photo);
		holder.audio.setVisibility(View.GONE);
		holder.pic.setVisibility(View.GONE);
		holder.pics.setVisibility(View.GONE);
	}

	/**
	 * Loads the thumbnail with the shared options, so the loading and error placeholders apply.
	 */
	private void loadImage(ImageView view, String uri, int pos) {
		y.image().displayImage(uri, view, options);
	}

	/**
	 * 点赞
	 */
	private void prisNote(final int pos, final TextView tag) {
		// The item is captured now and written back at the same pos when the response arrives.
		final CircleNotes info = dataList.get(pos);
		NoteRequest prisNote = NoteRequest.prisNote();
		prisNote.setPriserId(CacheBean.getClient().getUserId());
		prisNote.setNoteId(info.getNoteId());
		prisNote.setNoteType(info.getNoteType());
		HttpUtil.post(prisNote, new Callback.DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				// Only updates the item when the data map holds both operateFlag and prisTimes;
				// prisTimes is parsed from its string form, e.g. "12" gives 12.
				if(result.containsKey("data") && result.get("data") != null){
					Map<String, Object> map = (Map<String, Object>) result
							.get("data");					
					if(map != null && map.containsKey(FLAG_KEY) && map.containsKey("prisTimes")){
						String flag = String.valueOf(map.get(FLAG_KEY));
						int prisTimes = Integer.parseInt(String.valueOf(map.get("prisTimes")));
						// Removing and reinserting the same object at pos keeps the list order. A
						// flag other than A or R keeps the old prisFlag but still stores the new
						// count.
						dataList.remove(pos);
						info.setPrisTimes(prisTimes);
						if(FLAG_A.equals(flag)){
							info.setPrisFlag("1");
						}else if(FLAG_R.equals(flag)){
							info.setPrisFlag("0");
						}
						dataList.add(pos,info);
					}
				}
				// Runs on every success, including responses without the expected fields, so the
				// like view is always re-enabled and the list redrawn.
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
	 * Popup views are held in fields and overwritten by each showMore call; the collect and delete
	 * callbacks use these fields when they run.
	 */
	private Button btnCollect;
	private Button btnDelete;
	LinearLayout ll_popup;
	private TextView tvLine;
	
	private void showMore(final int index,View rootView,final CircleNotes info){



		// A new popup and a newly inflated layout are built on every tap.
		popupWindow = new PopupWindow(ctx);
		View view = inflater.inflate(
				R.layout.fragment_home_more_popwind, null);
		ll_popup = (LinearLayout) view
				.findViewById(R.id.home_more_ll_popup);

		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// Setting a background along with focusable and outside-touchable lets a touch outside the
		// popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.home_more_popwind);
		Button bt1 = (Button) view
				.findViewById(R.id.home_more_btn_share);
		btnCollect = (Button) view
				.findViewById(R.id.home_more_btn_collect);
		tvLine = (TextView)view.findViewById(R.id.home_more_tv_line);
		btnDelete = (Button) view
				.findViewById(R.id.home_more_btn_detele);
		Button bt3 = (Button) view
				.findViewById(R.id.home_more_btn_cancel);
		// The backdrop and the cancel button both just close the popup.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				ll_popup.clearAnimation();
				// Resets the previous share values first, so an earlier note's image cannot carry
				// over to a note without pictures.
				clearData();
				shareTitle = info.getNoteDesc()+"【专业老师在线免费点评】";
				// The shared link is the detail path with noteId, shareFlag=1 and noteType as
				// query parameters.
				shareUrl = AppConstant.REQUEST_SERVER_URL+NoteRequest.REQUEST_NOTE_DETAIL+"?noteId="+info.getNoteId()+"&shareFlag=1&"+"noteType="+info.getNoteType();
				String name = null;
				if(!TextUtils.isEmpty(info.getAuthor().getName())){
					name = info.getAuthor().getName();
				}else if(!TextUtils.isEmpty(info.getAuthor().getUserNm())){
					name = info.getAuthor().getUserNm();
				}else if(!TextUtils.isEmpty(info.getAuthor().getUserName())){
					name = info.getAuthor().getUserName();
				}
				shareContent = name+ " 在向艺葵上传了优秀的帖子，快来围观吧！";
				List<Map<String, Object>> list = info.getResources();
				if(list != null && list.size() > 0){
					int size = list.size();
					for(int m =0;m< size;m++){
						// The first resource with resourceType "P" and a non-null uid becomes the
						// share image. If there is none, shareImageUrl stays null and the launcher
						// icon is used.
						if(list.get(m).containsKey("resourceType") && "P".equals(list.get(m).get("resourceType").toString())
								&& list.get(m).containsKey("resourceUid") && list.get(m).get("resourceUid") != null) {
							shareImageUrl  = FileRequest.parserImageUrl(list.get(m).get("resourceUid")); 
							break;
						}
					}
				}
				onClickUmShare();
			}
		});
		
		// The button label reflects saveFlag; after a successful request it is toggled by
		// comparing this label text.
		if ("1".equals(info.getSaveFlag())) {
			btnCollect.setText(R.string.view_web_tv_collect_msg_false);
		} else {
			btnCollect.setText(R.string.collect);
		}

		btnCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				ll_popup.clearAnimation();

				// Disabled until the request's success or error callback re-enables it.
				btnCollect.setClickable(false);
				btnCollect.setEnabled(false);

				NoteRequest saveNote = NoteRequest.saveNote();
				saveNote.setNoteId(info.getNoteId());
				saveNote.setNoteType(info.getNoteType());
				saveNote.setUserId(CacheBean.getClient().getUserId());
				HttpUtil.post(saveNote, new Callback.DataCallback<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> result) {
						if ("data".equals("data")) {
							// The flag comes from the data map's operateFlag. Null data, or a flag
							// other than A or R, shows no toast.
							String flag = result.get("data") == null ? null : (String)((Map)result.get("data")).get(FLAG_KEY);
							if(FLAG_A.equals(flag)){
								ToastUtil.showMessageForCenterShort(ctx
										.getString(R.string.view_web_tv_collect_msg_true));
							}else if(FLAG_R.equals(flag)){
								ToastUtil.showMessageForCenterShort(ctx
										.getString(R.string.view_web_tv_collect_msg_false));
							}
							
							y.task().post(new Runnable() {

								@Override
								public void run() {
									// The new saved state is derived from the current label, not
									// from the response flag: a label equal to the collect string
									// means the note becomes saved ("1"), and the label flips.
									if (ctx.getString(R.string.collect).equals(
											btnCollect.getText().toString())) {
										info.setSaveFlag("1");
										btnCollect
												.setText(R.string.view_web_tv_collect_msg_false);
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

		
		// Delete and its divider are shown only when the author id, as a string, equals the
		// current user id. A note with a null author also shows delete.
		if(info.getAuthor() != null && !String.valueOf(info.getAuthor().getId()).equals(CacheBean.getClient().getUserId())){
			btnDelete.setVisibility(View.GONE);
			tvLine.setVisibility(View.GONE);
		}else{
			btnDelete.setVisibility(View.VISIBLE);
			tvLine.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					ll_popup.clearAnimation();

					btnDelete.setClickable(false);
					btnDelete.setEnabled(false);

					NoteRequest delNote = NoteRequest.delNote();
					delNote.setNoteId(info.getNoteId());
					delNote.setNoteType(info.getNoteType());
					delNote.setOperaterId(CacheBean.getClient().getUserId());
					HttpUtil.post(delNote, new Callback.DataCallback<Map<String, Object>>() {

						@Override
						public void onSuccess(Map<String, Object> result) {
							ToastUtil.showMessageForCenterShort("删除成功");
							y.task().post(new Runnable() {
								
								@Override
								public void run() {
									popupWindow.dismiss();
									// Removes the row at the index captured when the popup was
									// opened, then redraws.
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
		
		
		// Shown centered on the window that holds the tapped view.
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	
	}
		
	/**
	 * The userId parameter is appended only when logged in. The detail screen is started for a
	 * result only from MyNotesActivity (request 1001) or MyCollectActivity (request 1002); from
	 * any other context nothing starts. The position extra lets the result be matched to its row.
	 */
	private void loadDetail(int position){
		final CircleNotes notes = dataList.get(position);
		String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL+"?noteId="+notes.getNoteId()+"&noteType="+notes.getNoteType();
		if(CacheBean.getClient().getStatus() != BaseVFragment.STATUS_LOGIN_FALSE){
			url +="&userId="+ CacheBean.getClient().getUserId();
		}
		Intent intent = new Intent(ctx,ViewWebActivity.class);
		intent.putExtra("title", ctx.getString(R.string.view_web_tv_title));
		intent.putExtra("loadUrl", url);
		intent.putExtra("noteId",notes.getNoteId());
		intent.putExtra("noteType",notes.getNoteType());
		intent.putExtra("position", position);
		if(ctx instanceof MyNotesActivity){
			((MyNotesActivity)ctx).startActivityForResult(intent, 1001);			
		}else if(ctx instanceof MyCollectActivity){
			((MyCollectActivity)ctx).startActivityForResult(intent, 1002);
		}
	}

	private void onClickUmShare() {
			// ctx is cast to Activity here, so sharing requires the adapter to be built with an
			// Activity context.
			ShareAction shareAction = new ShareAction((Activity) ctx);
			shareAction.setDisplayList(Um.DISPLAY_LIST);
			shareAction.setShareboardclickCallback(new ShareBoardlistener() {

					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						Log.d("--分享share_media="+share_media);
						UMImage localImage;
						// The image is chosen when a platform is tapped, from whatever
						// shareImageUrl holds at that moment.
						if (shareImageUrl == null) {
							localImage = new UMImage(ctx,R.drawable.ic_launcher);
						} else {
							localImage = new UMImage(ctx,shareImageUrl);
						}
						// SINA runs an auth check first and sends the content with the URL
						// appended as text. WEIXIN_CIRCLE uses shareContent as the title. All
						// other platforms use shareTitle with a target URL.
						if (share_media.equals(SHARE_MEDIA.SINA)) {
							Log.d("--分享localImage= "+localImage);
							SHARE_MEDIA type = SHARE_MEDIA.SINA;
							UMShareAPI.get((Activity) ctx).doOauthVerify((Activity) ctx, type,umAuthListener);
							new ShareAction((Activity) ctx).setPlatform(SHARE_MEDIA.SINA)
									.setCallback(umShareListener)
									.withText(shareContent + shareUrl)
									.withMedia(localImage)
									.share();
						} else if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
							new ShareAction((Activity) ctx).setPlatform(share_media)
									.setCallback(umShareListener)
									.withText(shareContent)
									.withMedia(localImage)
									.withTitle(shareContent)
									.withTargetUrl(shareUrl)
									.share();
						} else {
							new ShareAction((Activity) ctx).setPlatform(share_media)
									.setCallback(umShareListener)
									.withText(shareContent)
									.withMedia(localImage)
									.withTitle(shareTitle)
									.withTargetUrl(shareUrl)
									.share();
						}
					}
				});
			// The board is opened only after the display list and click callback are set.
			shareAction.setListenerList();
			shareAction.open();
		}
	
		/**
		 * Reports share success, failure and cancel with centered toasts; a failure is also
		 * logged.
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
		 * Used only by the SINA auth call; it logs the outcome and does nothing else.
		 */
		private UMAuthListener umAuthListener = new UMAuthListener() {

			@Override
			public void onComplete(SHARE_MEDIA platform, int action,
					Map<String, String> data) {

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
		 * Restores the initial values of the share fields: empty strings, with a null image URL.
		 */
		private void clearData() {
			shareUrl = "";
			shareTitle = "";
			shareContent = "";
			shareImageUrl = null;
		}
}

/*
 * Binds Video entities to rows of the video choice layout by filling in the hooks of the app's
 * base adapter. onInflateView supplies the row, the holder constructor looks up its views, and
 * onBindViewHolder writes one video's image, title, uploader, upload time, duration and play
 * count. The shared image options are built in the holder constructor and used by loadImage.
 * updateData replaces the whole list, while refreshSingleRow swaps in one updated video when a row
 * with the same note id is on screen.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.common.AppBaseAdapter;
import com.dev.yqx.common.AppViewHolder;
import com.dev.yqx.entity.Video;

import java.util.List;

import org.pridetra.image.ImageOptions;
import org.pridetra.y;

public class VideoChoiceAdapter extends AppBaseAdapter<Video, VideoChoiceAdapter.ViewHolder> {

    public VideoChoiceAdapter(Context context, List<Video> data) {
        super(context, data);
    }

    @Override
    protected View onInflateView(int viewType, int position, ViewGroup parent) {
        // Every row uses the same layout, whatever the viewType and position.
        return inflater.inflate(R.layout.fragment_video_list_choice_item, null);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view, int viewType) {
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int type, int position) {
        Video choiceItem = dataList.get(position);
        if (choiceItem != null) {
            // The photo is loaded only for a non-empty image URL; otherwise the view is left as it
            // was.
            if (!TextUtils.isEmpty(choiceItem.getImgUrl())) {
            	loadImage(holder.photo, choiceItem.getImgUrl(),position);
            }
            if (!TextUtils.isEmpty(choiceItem.getTitle())) {
                holder.title.setText(choiceItem.getTitle());
            }else{
            	holder.title.setText("");
            }
            // A missing uploader, upload time or duration still shows its label with nothing after
            // it, e.g. "时长:" for no duration.
            if(!TextUtils.isEmpty(choiceItem.getUploader())){
            	holder.desc.setText("上传者:"+choiceItem.getUploader());
            }else{
            	holder.desc.setText("上传者:");
            }

            if(!TextUtils.isEmpty(choiceItem.getUploadTime())){
            	holder.time.setText("上传时间:"+choiceItem.getUploadTime());
            }else{
            	holder.time.setText("上传时间:");
            }
            if(!TextUtils.isEmpty(choiceItem.getDuration())){
            	holder.videoTime.setText("时长:"+choiceItem.getDuration());
            }else{
            	holder.videoTime.setText("时长:");
            }
            holder.count.setText(String.valueOf(choiceItem.getPlayTimes())+"次播放量");
           
        }
    }

    /**
     * Set in every ViewHolder constructor rather than here, so it is null until the first holder
     * is built, and each later holder rebuilds the same 150 by 150 settings.
     */
    private ImageOptions options;
    
    private void loadImage(ImageView view, String uri,int pos) {
    	y.image().displayImage(uri, view, options);
    }

    /**
     * Clears and refills the inherited list in place, then notifies the view to redraw.
     */
    public void updateData(List<Video> tmpList) {
        if (dataList != null) {
            dataList.clear();
        }
        dataList.addAll(tmpList);
        this.notifyDataSetChanged();
    }

    class ViewHolder extends AppViewHolder {
        public ImageView photo;
        public TextView title;
        public TextView desc;
        public TextView videoTime;
        public TextView time;
        public TextView count;

        public ViewHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.video_item_choice_item_photo);
            options = new ImageOptions.Builder()
            		.setSize(150, 150)
                    .setLoadingDrawableId(R.drawable.pic_load)//加载中默认显示图片
                    .setFailureDrawableId(R.drawable.pic_load_error)//加载失败后默认显示图片
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            title = (TextView) view.findViewById(R.id.video_item_choice_item_title);
            desc = (TextView) view.findViewById(R.id.video_item_choice_item_desc);
            videoTime = (TextView) view.findViewById(R.id.video_item_choice_item_video_time);
            time = (TextView) view.findViewById(R.id.video_item_choice_item_time);
            count = (TextView) view.findViewById(R.id.video_item_choice_item_count);

        }
    }
    
    public void refreshSingleRow(ListView listView, Video info, int position) {
		if (null != listView) {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			// Only on-screen positions are scanned, so nothing changes when no visible row has
			// info's note id. On a match, the entry at the given position, not at i, is replaced:
			// with rows 3 to 8 visible, a match at 5 and position 5, entry 5 is replaced. info and
			// its note id must be non-null, as equals is called on the note id.
			for (int i = start; i <= end; i++) {
				if (listView.getItemAtPosition(i) instanceof Video) {
					Video cnote = (Video) listView.getItemAtPosition(i);
					if (null != cnote	&& info.getNoteId().equals(cnote.getNoteId())) {
						dataList.remove(position);
						dataList.add(position, info);
						this.notifyDataSetChanged();
						break;
					}
				}
			}

		}
	}
}

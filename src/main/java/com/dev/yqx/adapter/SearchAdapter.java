/*
 * Feeds one search result list that mixes video rows and user rows, each a map of string keys. For
 * each row, getView picks a layout from which id key is present and inflates a fresh view and a
 * fresh holder. Only the chosen layout's holder fields get set, and the rest stay null. Every
 * later block checks its field for null, so one pass fills whichever layout was built. updateData
 * refills the held list in place and notifies the view.
 */
package com.dev.yqx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.http.FileRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.y;

public class SearchAdapter extends BaseAdapter {

    /**
     * Held as given, not copied; a null list reads as empty in getCount.
     */
    private List<Map<String,Object>> dataList;
    private LayoutInflater inflater;
    private Context ctx;
	
   public SearchAdapter(Context context,List<Map<String,Object>> data){
	   this.ctx = context;
	   inflater = LayoutInflater.from(ctx);
	   this.dataList = data;
   }
    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
	 * 提供给外部调用的接口，刷新列表集合的数据。
	 */
	public void updateData(List<Map<String, Object>> tmpList) {
		// The list from the constructor is cleared and refilled in place; tmpList is copied first,
		// so it may be that same list. Without a list from the constructor a new one is made.
		tmpList = new ArrayList<Map<String, Object>>(tmpList);
		if (dataList != null) {
			dataList.clear();
		} else {
			dataList = new ArrayList<Map<String, Object>>();
		}
		dataList.addAll(tmpList);
		// Tells the list to re-read getCount and getView for the new contents.
		this.notifyDataSetChanged();
	}

	@Override
    public View getView(int position, View view, final ViewGroup parent) {
       // The passed view is never reused: each call inflates a new row, so nothing is left over
       // from an earlier item.
       ViewHolder holder = new ViewHolder();
       Map<String,Object> data = dataList.get(position);
       // A key counts as present when its value's text is non-empty. String.valueOf turns a null
       // value into "null", so videoId mapped to null still selects the video layout. videoId is
       // checked before userId, so a row with both is shown as a video.
       if(data.containsKey("videoId") 
    		   && !TextUtils.isEmpty(String.valueOf(data.get("videoId")))){
    	   view = inflater.inflate(R.layout.fragment_video_list_choice_item, null);	   
    	   holder.photo = (ImageView) view.findViewById(R.id.video_item_choice_item_photo);
           holder.title = (TextView) view.findViewById(R.id.video_item_choice_item_title);
           holder.time = (TextView) view.findViewById(R.id.video_item_choice_item_time);
           holder.desc = (TextView) view.findViewById(R.id.video_item_choice_item_desc);
           holder.videoTime = (TextView) view.findViewById(R.id.video_item_choice_item_video_time);
           holder.count = (TextView) view.findViewById(R.id.video_item_choice_item_count);
       }else if(data.containsKey("userId") 
    		   && !TextUtils.isEmpty(String.valueOf(data.get("userId")))){
    	   view = inflater.inflate(R.layout.activity_fragment_find_teacher_list_item, null);
    	   holder.photo = (ImageView) view.findViewById(R.id.find_teacher_list_item_iv);
           holder.name = (TextView) view.findViewById(R.id.find_teacher_list_item_tv);
           holder.goodat = (TextView) view.findViewById(R.id.find_teacher_list_hobby);
           holder.location = (TextView) view.findViewById(R.id.find_teacher_list_item_distance);
           holder.num = (TextView) view.findViewById(R.id.find_teacher_list_item_num);
           holder.lytIcon = (LinearLayout) view.findViewById(R.id.find_teacher_icon);
       }
        
        view.setTag(holder);
        // Text fields get a label prefix when the value is present and are cleared otherwise. For
        // example, playTimes 35 shows "35次播放量", and a missing uploader leaves the description
        // empty.
        if(holder.title != null){
        	if(data.containsKey("title") 
 	    		   && !TextUtils.isEmpty(String.valueOf(data.get("title")))){
 	    		holder.title.setText(String.valueOf(data.get("title")));
 	    	}else{
 	    		holder.title.setText("");
 	    	}
        }

        if(holder.time != null){
	    	if(data.containsKey("uploadTime") 
	    		   && !TextUtils.isEmpty(String.valueOf(data.get("uploadTime")))){
	    		holder.time.setText("上传时间:"+data.get("uploadTime"));
	    	}else{
	    		holder.time.setText("");
	    	}
        }
        if(holder.videoTime != null){
	    	if(data.containsKey("duration") 
				   && !TextUtils.isEmpty(String.valueOf(data.get("duration")))){
				holder.videoTime.setText("时长:"+data.get("duration"));
			}else{
				holder.videoTime.setText("");
			}
        }
        if(holder.count != null){
	    	if(data.containsKey("playTimes") 
	    		   && !TextUtils.isEmpty(String.valueOf(data.get("playTimes")))){
	    		holder.count.setText(String.valueOf(data.get("playTimes"))+"次播放量");
	    	}else{
	    		holder.count.setText("");
	    	}
        }
        if(holder.desc != null){
	    	if(data.containsKey("uploader") 
	    		   && !TextUtils.isEmpty(String.valueOf(data.get("uploader")))){
	    		holder.desc.setText("上传者:"+data.get("uploader"));
	    	}else{
	    		holder.desc.setText("");
	    	}
        }
        
        if(holder.name != null){
	    	if(data.containsKey("userNm") 
	    		   && !TextUtils.isEmpty(String.valueOf(data.get("userNm")))){
	    		holder.name.setText(String.valueOf(data.get("userNm")));
	    	}else{
	    		holder.name.setText("");
	    	}
        }
        if(holder.goodat != null){
	    	if(data.containsKey("goodat") 
	    		   && !TextUtils.isEmpty(String.valueOf(data.get("goodat")))){
	    		String goodat = String.valueOf(data.get("goodat"));
	    		holder.goodat.setText("擅长:"+goodat);
	    	}else{
	    		holder.goodat.setText("");
	    	}
        }

        // Only the user layout has location and lytIcon. There, a distance shows the text and its
        // icon row, and no distance hides the icon row. For video rows both fields are null, so
        // nothing happens.
        if(holder.location != null && data.containsKey("distance") 
        		&& !TextUtils.isEmpty(String.valueOf(data.get("distance")))){
        	holder.location.setText(String.valueOf(data.get("distance")));
        	holder.lytIcon.setVisibility(View.VISIBLE);
        }else if(holder.lytIcon != null){
        	holder.lytIcon.setVisibility(View.GONE);
        }
        // The fans count view is hidden entirely when fansNum is absent, rather than left showing
        // an empty label.
        if(holder.num != null){
	    	if(data.containsKey("fansNum") 
	    		   && !TextUtils.isEmpty(String.valueOf(data.get("fansNum")))){
	    		holder.num.setVisibility(View.VISIBLE);
	    		holder.num.setText("粉丝:"+data.get("fansNum"));
	    	}else{
	    		holder.num.setVisibility(View.GONE);
	    		holder.num.setText("");
	    	}
        }

        // avatarUid is preferred and goes through FileRequest.parserImageUrl before display, while
        // imgUrl is displayed as given; with neither, the photo keeps what the freshly inflated
        // layout shows.
        if(holder.photo != null){
            if(data.containsKey("avatarUid") 
            		&& !TextUtils.isEmpty(String.valueOf(data.get("avatarUid")))){
            	if(data.containsKey("avatarUid")){
            		y.image().displayImage(FileRequest.parserImageUrl(data.get("avatarUid")), holder.photo);
            	}else{
            		holder.photo.setImageResource(R.drawable.my_photo);
            	}
            }else if(data.containsKey("imgUrl")
            		&& !TextUtils.isEmpty(String.valueOf(data.get("imgUrl")))){
            	y.image().displayImage(String.valueOf(data.get("imgUrl")), holder.photo); //List加载图片
            }	
        }
       
       return view;

    }

    /**
     * One holder type serves both layouts; which fields are non-null tells getView which layout
     * the row uses.
     */
    class ViewHolder {
        public TextView title;
        public TextView desc;
        public TextView videoTime;
        public TextView time;
        public TextView count;
        public ImageView photo;

        public TextView name;
        public TextView location;
        public TextView goodat;
        public TextView num;
        
        public TextView type;
		public LinearLayout lytIcon;
    }
}

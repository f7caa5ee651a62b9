/*
 * Binds a list of PushDoc items to list rows, reusing row views through a ViewHolder stored in
 * each row's tag. getView fills the title, summary, source, class name, click count, an optional
 * picture and a relative or absolute publish time. It then looks up read state in ReadDocInsideDao
 * for every row to pick the title and source colours. A shared AbImageDownloader configured in the
 * constructor loads row pictures.
 */
package com.elneno.yqapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.ab.bitmap.AbImageDownloader;
import com.elneno.yqapp.bean.PushDoc;
import com.elneno.yqapp.bean.ReadDoc;
import com.elneno.yqapp.dao.ReadDocInsideDao;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class PushDocListAdapter extends BaseAdapter{
	
	private static String TAG = "ImageListAdapter";
    
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private List<PushDoc> mData;
	
	private AbImageDownloader mAbImageDownloader = null;
    
    private ReadDocInsideDao readDao;
	
	/**
	 * Unlike a flag-driven adapter, this one has no read-gray switch, so read colouring is applied
	 * to every row.
	 */
	public PushDocListAdapter(Context context, List<PushDoc> data){
		this.mContext = context;
		this.mData = data;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mAbImageDownloader = new AbImageDownloader(context);
		//设置图片的显示最小尺寸
		mAbImageDownloader.setWidth(80);
		mAbImageDownloader.setHeight(60);
		//设置默认图片
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		
		// Queried once for each row bound in getView.
		readDao = new ReadDocInsideDao(context);
	}
	

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A ViewHolder keeps references to children views to avoid unnecessary
        // calls
        // to findViewById() on each row.
	
		if (convertView == null) {
			// Rows use the push layout; the view ids looked up below must all exist in it or the
			// holder fields stay null.
			convertView = mInflater.inflate(R.layout.list_push_items, parent, false);
			// Creates a ViewHolder and stores references to the child
            // views.
            holder = new ViewHolder();

            holder.itemsTitle = (TextView) convertView.findViewById(R.id.itemsTitle);
            holder.itemsText = (TextView) convertView.findViewById(R.id.itemsText);
            holder.itemsSource = (TextView) convertView.findViewById(R.id.itemsSource);
            holder.itemPublictime = (TextView) convertView.findViewById(R.id.itemPublictime);
            holder.itemsClassName = (TextView) convertView.findViewById(R.id.itemClass);
            holder.itemsClickCount = (TextView) convertView.findViewById(R.id.itemClickCount);
            holder.itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
            holder.toolTipImg = (ImageView) convertView.findViewById(R.id.toolTipImg);
     
            convertView.setTag(holder);
		} else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
		}
		
		PushDoc itemsinfo = mData.get(position);
		
		String itemTitle = itemsinfo.title;
		holder.itemsTitle.setTag(itemsinfo);
		holder.itemsText.setText(Html.fromHtml(itemsinfo.summary));
		holder.itemsSource.setText(itemsinfo.site_name);
		// The class label comes straight from class_name, with no colour chosen by type.
		holder.itemsClassName.setText(itemsinfo.class_name);
		holder.itemsClickCount.setText("点击数:"+itemsinfo.click_count);
		
		// A non-empty pictures string shows the picture and hides the summary; an empty one shows
		// only the summary.
		if(itemsinfo.pictures.length() > 0) {
			holder.itemImageView.setVisibility(View.VISIBLE);
			holder.itemsText.setVisibility(View.GONE);
			mAbImageDownloader.display(holder.itemImageView, itemsinfo.pictures);
		}else {
			holder.itemsText.setVisibility(View.VISIBLE);
			holder.itemImageView.setVisibility(View.GONE);
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		// Now is shifted forward by 28,800,000 ms (eight hours) before subtracting the publish
		// time read back in GMT.
		currentTimeMillis = currentTimeMillis+8*60*60*1000;
		
		
		try {
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			String stringDate = sdf.format(itemsinfo.publish_time);
			
			// Formatting then parsing in GMT truncates the publish time to whole seconds.
			long old = sdf.parse(stringDate).getTime();
			// Example: a difference of 150,000 ms is 150 s, which is not under 60, but 2 minutes,
			// giving "2分钟前".
			long time = currentTimeMillis-old;
			if(time<0) {
				// Drops the final ":ss" so the shown date ends at minutes.
				if(stringDate.length()>3) {
					stringDate = stringDate.substring(0,stringDate.length()-3);
				}
				holder.itemPublictime.setText(stringDate);
			}else if(time/1000 < 60) {
				holder.itemPublictime.setText((time/1000)+"秒前");
			}else if(time/1000/60 < 60) {
				holder.itemPublictime.setText((time/1000/60)+"分钟前");
			}else if(time/1000/60/60 < 24) {
				holder.itemPublictime.setText((time/1000/60/60)+"小时前");
			}else {
				if(stringDate.length()>3) {
					stringDate = stringDate.substring(0,stringDate.length()-3);
				}
				holder.itemPublictime.setText(stringDate);
			}
			holder.toolTipImg.setVisibility(View.GONE);
			// A pinned item gets the HTML label; otherwise a picture-less item under 24 hours old,
			// including one with a negative difference, gets the inline icon.
			if(itemsinfo.is_top) {
				// 如果文章帖子置顶，则显示置顶文字，不用图片
				itemTitle = "<font color=\"#4484f6\">[置顶]</font>&nbsp;"+itemTitle;
			}else if(time/1000/60/60 < 24 && itemsinfo.pictures.length() <= 0) {
				// 如果文章帖子24小时内，则显示图标
				itemTitle = "<img src=\"2130837679\"/>&nbsp;"+itemTitle;
			}
		} catch (ParseException e) {
			// On a parse failure the time text and title prefix are not set, and the title is
			// still rendered below without a prefix.
			e.printStackTrace();
		}
		
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String id) {
				// Treats the img src as an integer resource id; a non-numeric value throws here.
				int rId = Integer.parseInt(id);
				Drawable drawable = mContext.getResources().getDrawable(rId);
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		// 显示htmlTitle
		holder.itemsTitle.setText(Html.fromHtml(itemTitle, imageGetter, null));
		
		// 如果文章帖子被阅读过，则将其字体颜色调灰色
		boolean hasRead = false;
		// Any non-empty result for the item's uid marks it read; null or empty means unread.
		List<ReadDoc> readDocList = readDao.queryDataByUidId(itemsinfo.uid);

		if(readDocList != null && readDocList.size() > 0) {
			hasRead = true;
		}else {
			hasRead = false;
		}
		if(hasRead) {
			holder.itemsTitle.setTextColor(mContext.getResources().getColor(R.color.list_item_abstract));
			holder.itemsSource.setTextColor(mContext.getResources().getColor(R.color.list_item_abstract));
		}else {
			holder.itemsTitle.setTextColor(mContext.getResources().getColor(R.color.list_item_title));
			holder.itemsSource.setTextColor(mContext.getResources().getColor(R.color.list_item_title));
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView itemsTitle;
		TextView itemsText;
		TextView itemsSource;
		TextView itemPublictime;
		TextView itemsClassName;
		TextView itemsClickCount;
		ImageView  itemsIcon;
		ImageButton itemsBtn;
		ImageView itemImageView;
		ImageView toolTipImg;
	}

}

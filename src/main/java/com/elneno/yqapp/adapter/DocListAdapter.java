/*
 * Binds a list of Doc items to list rows, recycling row views through a ViewHolder kept in each
 * row's tag. getView fills the title, summary, source, click count, an optional picture, a
 * relative or absolute publish time and a coloured category label for each row. A shared
 * AbImageDownloader, set up once in the constructor, loads row pictures. When the read-gray flag
 * is set, a per-row ReadDocInsideDao lookup decides whether the title and source are drawn in the
 * read or unread colour.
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
import com.elneno.yqapp.bean.Doc;
import com.elneno.yqapp.bean.ReadDoc;
import com.elneno.yqapp.dao.ReadDocInsideDao;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class DocListAdapter extends BaseAdapter{
	
	private static String TAG = "ImageListAdapter";
    
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private List<Doc> mData;
	/**
	 * When false, getView skips the read lookup and does not set the title or source text colours
	 * at all.
	 */
	private boolean mIsReadGray = false;
	
	private AbImageDownloader mAbImageDownloader = null;
    
    private ReadDocInsideDao readDao;
	
	public DocListAdapter(Context context, List<Doc> data, boolean isReadGray){
		this.mContext = context;
		this.mData = data;
		this.mIsReadGray = isReadGray;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// One downloader serves every row, so its size, mode and placeholder images are fixed here
		// before any display call in getView.
		mAbImageDownloader = new AbImageDownloader(context);
		//设置图片的显示最小尺寸
		mAbImageDownloader.setWidth(80);
		mAbImageDownloader.setHeight(60);
		//设置默认图片
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		
		// Queried once per bound row when the read-gray flag is on.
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
		// The id is only the row position, so it does not follow an item if the list data is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A ViewHolder keeps references to children views to avoid unnecessary
        // calls
        // to findViewById() on each row.
	
		if (convertView == null) {
			// Inflated with the parent for layout params but not attached, because the list adds
			// the row itself.
			convertView = mInflater.inflate(R.layout.list_items, parent, false);
			// Creates a ViewHolder and stores references to the child
            // views.
            holder = new ViewHolder();

            holder.itemsTitle = (TextView) convertView.findViewById(R.id.itemsTitle);
            holder.itemsText = (TextView) convertView.findViewById(R.id.itemsText);
            holder.itemsSource = (TextView) convertView.findViewById(R.id.itemsSource);
            holder.itemPublictime = (TextView) convertView.findViewById(R.id.itemPublictime);
            holder.itemClass = (TextView) convertView.findViewById(R.id.itemClass);
            holder.itemClickCount = (TextView) convertView.findViewById(R.id.itemClickCount);
            holder.itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
            holder.toolTipImg = (ImageView) convertView.findViewById(R.id.toolTipImg);
     
            // Storing the holder in the tag lets the else branch recover the child views of a
            // recycled row without searching again.
            convertView.setTag(holder);
		} else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
		}
		
		Doc itemsinfo = mData.get(position);
		
		String itemTitle = itemsinfo.title;
		// The row's Doc is kept as the title view's tag so code holding only that view can get the
		// item back.
		holder.itemsTitle.setTag(itemsinfo);
		holder.itemsText.setText(Html.fromHtml(itemsinfo.summary));
		holder.itemsSource.setText(itemsinfo.site_name);
		holder.itemClickCount.setText("点击数:"+itemsinfo.click_count);
		
		// A non-empty pictures string switches the row to the picture layout and hides the
		// summary; an empty string shows the summary instead.
		if(itemsinfo.pictures.length() > 0) {
			holder.itemImageView.setVisibility(View.VISIBLE);
			holder.itemsText.setVisibility(View.GONE);
			mAbImageDownloader.display(holder.itemImageView, itemsinfo.pictures);
		}else {
			holder.itemsText.setVisibility(View.VISIBLE);
			holder.itemImageView.setVisibility(View.GONE);
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		// Moves "now" forward by 8*60*60*1000 = 28,800,000 ms before it is compared with the
		// publish time, which is formatted and reparsed in GMT below.
		currentTimeMillis = currentTimeMillis+8*60*60*1000;
		
		try {
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			String stringDate = sdf.format(itemsinfo.publish_time);
			
			// The format-then-parse round trip in GMT drops any fraction of a second, so old is in
			// whole seconds.
			long old = sdf.parse(stringDate).getTime();
			// Worked example: a difference of 5,400,000 ms is 5,400 s, which is 90 minutes and so
			// not under 60, but 1 hour, giving "1小时前"; a negative difference falls back to the
			// absolute date.
			long time = currentTimeMillis-old;
			if(time<0) {
				if(stringDate.length()>3) {
					// Cuts the trailing ":ss", so the absolute form reads yyyy-MM-dd HH:mm.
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
			// The prefix is HTML because the title is later rendered with Html.fromHtml; a pinned
			// item gets the label and never the icon.
			if(itemsinfo.is_top) {
				// 如果文章帖子置顶，则显示置顶文字，不用图片
				itemTitle = "<font color=\"#4484f6\">[置顶]</font>&nbsp;"+itemTitle;
			}else if(time/1000/60/60 < 24 && itemsinfo.pictures.length() <= 0) {
				// 如果文章帖子24小时内，则显示图标
				itemTitle = "<img src=\"2130837679\"/>&nbsp;"+itemTitle;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String id) {
				// The img src is parsed as an integer resource id, so a non-numeric src in a title
				// throws NumberFormatException here.
				int rId = Integer.parseInt(id);
				Drawable drawable = mContext.getResources().getDrawable(rId);
	            // Html needs explicit bounds, and the drawable's own size is used.
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		
		// 显示htmlTitle
		holder.itemsTitle.setText(Html.fromHtml(itemTitle, imageGetter, null));
		
		// 根据文章类型显示相应的类型名称和颜色
		switch (itemsinfo.media_class) {
		// Each case sets a fixed label first, then replaces it with media_class_name when that is
		// non-null, and picks the background colour by class.
		case 1:
			holder.itemClass.setText("通知");
			if(itemsinfo.media_class_name != null) {
				holder.itemClass.setText(itemsinfo.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources().getColor(R.color.global_blue));
			break;
		case 2:
			holder.itemClass.setText("法规");
			if(itemsinfo.media_class_name != null) {
				holder.itemClass.setText(itemsinfo.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources().getColor(R.color.global_green));
			break;
		case 3:
			holder.itemClass.setText("资讯");
			if(itemsinfo.media_class_name != null) {
				holder.itemClass.setText(itemsinfo.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources().getColor(R.color.global_red));
			break;
		case 4:
			holder.itemClass.setText("需求");
			if(itemsinfo.media_class_name != null) {
				holder.itemClass.setText(itemsinfo.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources().getColor(R.color.global_purple));
			break;

		// Any unlisted class is shown like class 1, with the same label and blue background.
		default:
			holder.itemClass.setText("通知");
			if(itemsinfo.media_class_name != null) {
				holder.itemClass.setText(itemsinfo.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources().getColor(R.color.global_blue));
			break;
		}
		
		if(mIsReadGray) {
			// 如果文章帖子被阅读过，则将其字体颜色调灰色
			boolean hasRead = false;
			// The item counts as read when at least one stored record matches its uid; a null or
			// empty result counts as unread.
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
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView itemsTitle;
		TextView itemsText;
		TextView itemsSource;
		TextView itemPublictime;
		TextView itemClass;
		TextView itemClickCount;
		ImageView  itemsIcon;
		ImageButton itemsBtn;
		ImageView itemImageView;
		ImageView toolTipImg;
	}

}

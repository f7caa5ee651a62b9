/*
 * Binds a list of Doc records to rows of the list_store_item layout. Each row shows the summary or
 * a thumbnail, a relative publish time, a category badge and a swipe-to-delete button. getView
 * inflates a new row or reuses a recycled one through the ViewHolder kept in the view's tag, then
 * fills it from mData at the given position. At most one swiped-open row is tracked in mOpenedSil:
 * the swipe delegate closes the previous row when another opens, and every getView call closes it
 * too. The delete button passes clicks to the listener given in the constructor and carries its
 * row position under R.id.position.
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
import com.elneno.yqapp.widget.BGASwipeItemLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class StoreDocListAdapter extends BaseAdapter {
	private static String TAG = "StoreDocListAdapter";
	private Context mContext;
	/**
	 * Configured once in the constructor and shared by every row, so all thumbnails use the same
	 * size and placeholder images.
	 */
	private AbImageDownloader mAbImageDownloader = null;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is held rather than copied, so getCount and getItem read it live.
	 */
	private List<Doc> mData;
	View.OnClickListener mClickListener;

	public StoreDocListAdapter(Context context, List<Doc> data,
			View.OnClickListener clickListener) {
		mContext = context;
		mData = data;
		mClickListener = clickListener;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The 80 by 60 target size and the loading, error and no-image drawables apply to every
		// display call made in getView.
		mAbImageDownloader = new AbImageDownloader(context);
		mAbImageDownloader.setWidth(80);
		mAbImageDownloader.setHeight(60);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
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
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row has its child views looked up once and stored as the tag, and a recycled row
		// reads them back, so binding skips repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_store_item, parent,
					false);
			holder = new ViewHolder();
			holder.itemsTitle = (TextView) convertView
					.findViewById(R.id.itemsTitle);
			holder.itemsText = (TextView) convertView
					.findViewById(R.id.itemsText);
			holder.itemsSource = (TextView) convertView
					.findViewById(R.id.itemsSource);
			holder.itemPublictime = (TextView) convertView
					.findViewById(R.id.itemPublictime);

			holder.itemClass = (TextView) convertView
					.findViewById(R.id.itemClass);
			holder.itemClickCount = (TextView) convertView
					.findViewById(R.id.itemClickCount);
			holder.itemImageView = (ImageView) convertView
					.findViewById(R.id.itemImageView);
			holder.toolTipImg = (ImageView) convertView
					.findViewById(R.id.toolTipImg);

			holder.swipeDeleteTv = (TextView) convertView
					.findViewById(R.id.tv_item_swipe_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Closing the tracked open row on every bind keeps a recycled view from showing another
		// item half-swiped.
		closeOpenedSwipeItemLayoutWithAnim();
		BGASwipeItemLayout swipeItemLayout = (BGASwipeItemLayout) convertView
				.findViewById(R.id.sil_item_swipe_root);
		// A fresh delegate is set on each bind, replacing the one left on a recycled row.
		swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
			@Override
			public void onBGASwipeItemLayoutOpened(
					BGASwipeItemLayout swipeItemLayout) {
				// Only one row may stay open: the previously open row is animated shut before this
				// one is recorded.
				closeOpenedSwipeItemLayoutWithAnim();
				mOpenedSil = swipeItemLayout;
			}

			@Override
			public void onBGASwipeItemLayoutClosed(
					BGASwipeItemLayout swipeItemLayout) {
				mOpenedSil = null;
			}
		});

		Doc doc = mData.get(position);
		String title = doc.title;
		// The title view's tag holds this row's Doc.
		holder.itemsTitle.setTag(doc);
		holder.itemsText.setText(Html.fromHtml(doc.summary));
		holder.itemsSource.setText(doc.site_name);
		holder.itemClickCount.setText("点击数:" + doc.click_count);
		// pictures is used as an image address; when it is non-empty the thumbnail replaces the
		// summary. Both branches set both visibilities because a recycled row may still hold the
		// other state.
		if (doc.pictures.length() > 0) {
			// 显示图片的配置
			holder.itemImageView.setVisibility(View.VISIBLE);
			holder.itemsText.setVisibility(View.GONE);
			//using ablibrary download and display image from url
			mAbImageDownloader.display(holder.itemImageView, doc.pictures);
		} else {
           holder.itemsText.setVisibility(View.VISIBLE);
           holder.itemImageView.setVisibility(View.GONE);
		}
		long now = System.currentTimeMillis();
		// now is moved forward by 8 hours before it is compared with publish_time, which is
		// formatted and parsed in GMT.
		now = now + 8 * 60 * 60 * 1000;
		try {
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Formatting and then parsing back truncates publish_time to whole seconds.
			String date = sdf.format(doc.publish_time);
			long time = sdf.parse(date).getTime();
			long diffTime = now - time;
			// Future times and times more than a day old show the formatted date with its last
			// three characters cut, turning the "yyyy-MM-dd HH:mm:ss" pattern into "yyyy-MM-dd
			// HH:mm".
			if (diffTime < 0L) {
				if (date.length() > 3) {
					date = date.substring(0, date.length() - 3);
				}
				holder.itemPublictime.setText(date);
			} else if (diffTime / 1000l < 60L) {
				holder.itemPublictime.setText(diffTime / 1000l + "秒前");
			} else if (diffTime / 1000l / 60L < 60L) {
				holder.itemPublictime.setText(diffTime / 1000l / 60L + "分钟前");
			} else if (diffTime / 1000l / 60L / 60L < 24L) {
				holder.itemPublictime.setText(diffTime / 1000l / 60L / 60L
						+ "小时前");
			} else {
				if (date.length() > 3) {
					date = date.substring(0, date.length() - 3);
				}
				holder.itemPublictime.setText(date);
			}

			holder.toolTipImg.setVisibility(View.GONE);

			// Pinned docs get a blue text prefix. Otherwise, a doc from the last 24 hours that has
			// no picture gets an inline image, and this includes future times because their
			// diffTime is negative. The image's src is the drawable resource id written as decimal
			// text and is resolved by imageGetter below.
			if (doc.is_top) {
				title = "<font color=\"#4484f6\">[置顶]</font>&nbsp;" + title;
			} else if (diffTime / 1000l / 60L / 60L < 24L
					&& doc.pictures.length() <= 0) {
				title = "<img src=\""
						+ R.drawable.statusbar_notificationpanel_shaow + "\"/>&nbsp;"
						+ title;
			}

		} catch (ParseException e) {
			// On a ParseException the time text, the title prefix and the toolTipImg visibility
			// are all skipped, and those views keep whatever the recycled row last showed.
			e.printStackTrace();
		}

		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Expects src to be a decimal resource id, as built into the title prefix above.
				int rId = Integer.parseInt(source);
				Drawable drawable = mContext.getResources().getDrawable(rId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			}
		};

		// The title is rendered as HTML so the font tag, the &nbsp; and the img prefix take
		// effect.
		holder.itemsTitle.setText(Html.fromHtml(title, imageGetter, null));

		// Each known media_class sets a fallback label and a badge colour. A non-null
		// media_class_name replaces the label but not the colour, and unknown classes are shown
		// like class 1.
		switch (doc.media_class) {
		case 1:
			holder.itemClass.setText("通知");
			if (doc.media_class_name != null) {
				holder.itemClass.setText(doc.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources()
					.getColor(R.color.global_blue));
			break;
		case 2:
			holder.itemClass.setText("法规");
			if (doc.media_class_name != null) {
				holder.itemClass.setText(doc.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources()
					.getColor(R.color.global_green));
			break;
		case 3:
			holder.itemClass.setText("资讯");
			if (doc.media_class_name != null) {
				holder.itemClass.setText(doc.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources()
					.getColor(R.color.global_red));
			break;
		case 4:
			holder.itemClass.setText("需求");
			if (doc.media_class_name != null) {
				holder.itemClass.setText(doc.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources()
					.getColor(R.color.global_purple));
			break;
		default:
			holder.itemClass.setText("通知");
			if (doc.media_class_name != null) {
				holder.itemClass.setText(doc.media_class_name);
			}
			holder.itemClass.setBackgroundColor(mContext.getResources()
					.getColor(R.color.global_blue));
			break;
		}

		holder.swipeDeleteTv.setOnClickListener(mClickListener);
		// The position is stored under R.id.position so the shared listener can tell which row's
		// delete was tapped.
		holder.swipeDeleteTv.setTag(R.id.position, position);
		return convertView;
	}

	/**
	 * The only reference to the currently open swipe row; the delegate sets it when a row opens
	 * and clears it when that row closes.
	 */
	private BGASwipeItemLayout mOpenedSil;

	/**
	 * Animates the tracked row shut and forgets it; does nothing when no row is open.
	 */
	public void closeOpenedSwipeItemLayoutWithAnim() {
		if (mOpenedSil != null) {
			mOpenedSil.closeWithAnim();
			mOpenedSil = null;
		}
	}

	/**
	 * Holds one row's child views so a recycled row is rebound without fresh lookups.
	 */
	static class ViewHolder {
		TextView itemsTitle;
		TextView itemsText;
		TextView itemsSource;
		TextView itemPublictime;
		TextView itemClass;
		TextView itemClickCount;
		ImageView itemsIcon;
		ImageButton itemsBtn;
		ImageView itemImageView;
		ImageView toolTipImg;

		// delete
		TextView swipeDeleteTv;

	}
}

/*
 * Binds comment objects to rows of layout_comment_item, reusing row views through a ViewHolder
 * cached in each view's tag. Each row shows the author name, HTML-rendered content, a rounded
 * avatar and a relative publish time. When a comment carries a quoted comment in userNewsComment,
 * that block is shown with the same time formatting; otherwise it is hidden. The reply button
 * stores the comment's id in the static CommentListActivity.reCommentId and moves focus and the
 * soft keyboard to the EditText passed into the constructor.
 */
package com.elneno.yqapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.ab.bitmap.AbImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elneno.yqapp.activity.CommentListActivity;
import com.elneno.yqapp.bean.Comment;
import com.elneno.yqapp.dao.ReadDocInsideDao;
import com.elneno.yqapp.utils.ImageLoadOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * 评论列表适配器
 * 
 */
public class CommentListAdapter extends BaseAdapter {

	private static String TAG = "ImageListAdapter";

	private LayoutInflater mInflater;

	private Context mContext;

	/**
	 * Backed directly by the caller's list; getCount and getItem read it on every call.
	 */
	private List<Comment> mData;

	/**
	 * Shared input box that every row's reply button focuses.
	 */
	private EditText edit;
	private AbImageDownloader mAbImageDownloader = null;
	private ReadDocInsideDao readDao;

	public CommentListAdapter(Context context, EditText edit, List<Comment> data) {
		mContext = context;
		mData = data;
		this.edit = edit;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mAbImageDownloader = new AbImageDownloader(context);
		mAbImageDownloader.setWidth(80);
		mAbImageDownloader.setHeight(60);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		readDao = new ReadDocInsideDao(mContext);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView itemImageView;
		TextView itemsTitle;
		TextView itemsText;
		TextView itemPublictime;
		TextView reItemsTitle;
		TextView reItemPublictime;
		TextView reItemsText;
		TextView reItemsSource;
		ImageButton reCommentBtn;
		LinearLayout reItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Passing parent with false uses the parent's layout params without attaching the row,
			// which the ListView does itself.
			convertView = mInflater.inflate(R.layout.layout_comment_item, parent, false);
			holder = new ViewHolder();
			holder.itemImageView = (ImageView) convertView
					.findViewById(R.id.itemImageView);
			holder.itemsTitle = (TextView) convertView
					.findViewById(R.id.itemsTitle);
			holder.itemsText = (TextView) convertView
					.findViewById(R.id.itemsText);
			holder.itemPublictime = (TextView) convertView
					.findViewById(R.id.itemPublictime);
			holder.reCommentBtn = (ImageButton) convertView
					.findViewById(R.id.reCommentBtn);
			holder.reItems = (LinearLayout) convertView
					.findViewById(R.id.reItems);
			holder.reItemsTitle = (TextView) convertView
					.findViewById(R.id.reItemsTitle);
			holder.reItemPublictime = (TextView) convertView
					.findViewById(R.id.reItemPublictime);
			holder.reItemsText = (TextView) convertView
					.findViewById(R.id.reItemsText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Comment comment = mData.get(position);
		String title = comment.user_name;
		holder.itemsTitle.setText(title);
		// The comment is also attached to the reply button as its tag.
		holder.reCommentBtn.setTag(comment);
		holder.itemsText.setText(Html.fromHtml(comment.comment_content));
		// Avatar loading goes through the shared ImageLoader with rounded-picture options.
		ImageLoader.getInstance().displayImage(comment.head_pic,
				holder.itemImageView, ImageLoadOptions.getPicRounded(mContext));
		// The current time is shifted by 28,800,000 ms (eight hours) before the difference is
		// taken.
		long now = System.currentTimeMillis()+28800000;
		long create;
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Formatting and re-parsing in the same GMT format drops the milliseconds, so the
			// difference is counted from whole seconds.
			String createTime = format.format(comment.publish_time);
			create = format.parse(createTime).getTime();
			long diffTime=now - create;
			// A negative difference means the publish time lies ahead of the shifted clock, so the
			// absolute time is shown instead of a relative one.
			if (diffTime < 0) {
				if(createTime.length()>3){
					// Cutting the last three characters turns "yyyy-MM-dd HH:mm:ss" into
					// "yyyy-MM-dd HH:mm".
					createTime=createTime.substring(0, createTime.length()-3);
				}
				holder.itemPublictime.setText(createTime);
			} else if ((diffTime / 1000) < 60) {
				holder.itemPublictime.setText((diffTime / 1000) + "秒前");
			} else if ((diffTime / 1000 / 60) < 60) {
				holder.itemPublictime.setText((diffTime / 1000 / 60) + "分钟前");
			} else if ((diffTime / 1000 / 60 / 60) < 24) {
				holder.itemPublictime.setText((diffTime / 1000 / 60 / 60) + "小时前");
			} else {
				if(createTime.length()>3){
					createTime=createTime.substring(0, createTime.length()-3);
				}
				holder.itemPublictime.setText(createTime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Comment re = comment.userNewsComment;
		// The quoted block's visibility is set on every bind, so a recycled row never keeps a
		// previous comment's quote.
		if (re != null) {
			holder.reItems.setVisibility(View.VISIBLE);
			holder.reItemsTitle.setText(re.user_name);
			holder.reItemsText.setText(Html.fromHtml(re.comment_content));

			// Same relative-time rules as the main comment, applied to the quoted comment's
			// publish time.
			long renow = System.currentTimeMillis()+28800000;
			long recreate;
			try {
				DateFormat reformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				reformat.setTimeZone(TimeZone.getTimeZone("GMT"));
				String recreateTime = reformat.format(re.publish_time);
				recreate = reformat.parse(recreateTime).getTime();
				long rediffTime=renow - recreate;
				if (rediffTime < 0) {
					if(recreateTime.length()>3){
						recreateTime=recreateTime.substring(0, recreateTime.length()-3);
					}
					holder.reItemPublictime.setText(recreateTime);
				} else if ((rediffTime / 1000) < 60) {
					holder.reItemPublictime.setText((rediffTime / 1000) + "秒前");
				} else if ((rediffTime / 1000 / 60) < 60) {
					holder.reItemPublictime.setText((rediffTime / 1000 / 60) + "分钟前");
				} else if ((rediffTime / 1000 / 60 / 60) < 24) {
					holder.reItemPublictime
							.setText((rediffTime / 1000 / 60 / 60) + "小时前");
				} else {
					if(recreateTime.length()>3){
						recreateTime=recreateTime.substring(0, recreateTime.length()-3);
					}
					holder.reItemPublictime.setText(recreateTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			holder.reItems.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled row's button replies to its current
		// comment, captured as final above.
		holder.reCommentBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The static field holds the target of the next reply until a later click replaces
				// it.
				CommentListActivity.reCommentId = comment.id;
				edit.setFocusable(true);
				edit.setFocusableInTouchMode(true);
				edit.requestFocus();
				edit.findFocus();

				InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard if it is hidden and hides it if it is already
				// shown.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		return convertView;
	}


}

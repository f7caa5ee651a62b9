/*
 * Holds one comment on a news item. Most fields default to zero, an empty string or the current
 * time. userNewsComment nests the comment being replied to, so replies form a chain of Comment
 * objects.
 */
package com.elneno.yqapp.bean;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class Comment implements Serializable {
	
	/**
	 * ID
	 */
	public Integer id;
	/**
	 * 新闻ID
	 */
	public Long news_id;
	/**
	 * 楼层
	 */
	public Integer comment_floor = 0;
	/**
	 * 评论文本
	 */
	public String comment_content = "";
	/**
	 * 用户ID
	 */	
	public Integer user_id = 0;
	/**
	 * 用户昵称
	 */
	public String user_name = "";
	/**
	 * 回复评论ID
	 */
	public Integer reply_comment_id = 0;
	/**
	 * 是否删除 0 未删除  1 删除
	 */
	public Integer is_delete = 0;
	/**
	 * 评论时间
	 */
	public Date publish_time = new Date();
	/**
	 * 用户头像
	 */
	public String head_pic = "";
	/**
	 * 回复评论
	 */
	public Comment userNewsComment;
}

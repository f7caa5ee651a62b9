/*
 * Turns a JSON response into a list of Comment beans held in info, using Jackson's ObjectMapper.
 */
package com.elneno.yqapp.bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class CommentList extends Entity {

	/**
	 * Empty by default, so callers get an empty list rather than null when the JSON lacks info.
	 */
	private List<Comment> info = new ArrayList<Comment>();

	public static CommentList parseJson(String strResult)
			throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// 设置 检测到不属于类的成员的行为。这里是不检测
		objectMapper.getDeserializationConfig().set(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		// Jackson reads a top-level object and calls setInfo with the array under its info key. A
		// new ObjectMapper is built on each call.
		CommentList commentList = objectMapper.readValue(strResult,
				CommentList.class);
		return commentList;
	}

	public List<Comment> getInfo() {
		return info;
	}

	public void setInfo(List<Comment> info) {
		this.info = info;
	}

}

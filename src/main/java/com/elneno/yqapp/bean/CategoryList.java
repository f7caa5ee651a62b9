/*
 * Turns a JSON response into a list of Category beans held in info, using Jackson's ObjectMapper.
 */
package com.elneno.yqapp.bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class CategoryList extends Entity {

	/**
	 * Starts empty, so getInfo returns an empty list rather than null when the response has no
	 * info key.
	 */
	private List<Category> info = new ArrayList<Category>();

	/**
	 * 解析分类json数据
	 * 
	 * @return CategoryList
	 */
	public static CategoryList parseJson(String strResult)
			throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// 设置 检测到不属于类的成员的行为。这里是不检测
		objectMapper.getDeserializationConfig().set(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		// Jackson expects a top-level object and fills info through setInfo from its info key.
		// Parse and mapping errors reach the caller as the declared exceptions.
		CategoryList categoryList = objectMapper.readValue(strResult,
				CategoryList.class);
		return categoryList;
	}

	public List<Category> getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            要设置的 info
	 */
	public void setInfo(List<Category> info) {
		this.info = info;
	}

}

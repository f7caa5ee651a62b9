/*
 * Turns a JSON response into a list of StoreDoc beans held in info, using Jackson's ObjectMapper.
 */
package com.elneno.yqapp.bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class StoreDocList extends Entity {

	/**
	 * Starts empty, so getInfo returns an empty list rather than null when the response has no
	 * info key.
	 */
	private List<StoreDoc> info = new ArrayList<StoreDoc>();

	/**
	 * 解析收藏json数据
	 * 
	 * @return StoreDocList
	 */
	public static StoreDocList parseJson(String strResult)
			throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// 设置 检测到不属于类的成员的行为。这里是不检测
		objectMapper.getDeserializationConfig().set(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		// Jackson reads a top-level object and calls setInfo with its info array. Parse and
		// mapping errors propagate to the caller.
		StoreDocList newsList = objectMapper.readValue(strResult,
				StoreDocList.class);
		return newsList;
	}

	public List<StoreDoc> getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            要设置的 info
	 */
	public void setInfo(List<StoreDoc> info) {
		this.info = info;
	}

}

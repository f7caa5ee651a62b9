/*
 * Turns a JSON response into a list of PushDoc beans held in info, using Jackson's ObjectMapper.
 */
package com.elneno.yqapp.bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PushDocList extends Entity {

	/**
	 * Starts empty, so getInfo returns an empty list rather than null when the response has no
	 * info key.
	 */
	private List<PushDoc> info = new ArrayList<PushDoc>();

	/**
	 * 解析新闻json数据
	 * 
	 * @return PushDocList
	 */
	public static PushDocList parseJson(String strResult)
			throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// 设置 检测到不属于类的成员的行为。这里是不检测
		objectMapper.getDeserializationConfig().set(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		// Jackson reads a top-level object and calls setInfo with its info array. Parse and
		// mapping errors propagate to the caller.
		PushDocList pushList = objectMapper.readValue(strResult,
				PushDocList.class);
		return pushList;
	}

	public List<PushDoc> getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            要设置的 info
	 */
	public void setInfo(List<PushDoc> info) {
		this.info = info;
	}

}

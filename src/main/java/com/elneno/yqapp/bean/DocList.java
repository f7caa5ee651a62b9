/*
 * Turns a JSON response into a list of Doc beans held in info, using Jackson's ObjectMapper.
 */
package com.elneno.yqapp.bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class DocList extends Entity {

	/**
	 * Starts empty, so getInfo returns an empty list rather than null when the response has no
	 * info key.
	 */
	private List<Doc> info = new ArrayList<Doc>();

	/**
	 * 解析新闻json数据
	 * 
	 * @return DocList
	 */
	public static DocList parseJson(String strResult)
			throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// 设置 检测到不属于类的成员的行为。这里是不检测
		objectMapper.getDeserializationConfig().set(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		// Jackson reads a top-level object and calls setInfo with its info array. Parse and
		// mapping errors propagate to the caller.
		DocList docList = objectMapper.readValue(strResult,
				DocList.class);
		return docList;
	}

	public List<Doc> getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            要设置的 info
	 */
	public void setInfo(List<Doc> info) {
		this.info = info;
	}

}

/*
 * API response holding version data: it inherits code and msg from Entity and adds an info object.
 * parseJson maps a JSON string onto it with Jackson's ObjectMapper, and properties the class does
 * not declare are ignored instead of failing.
 */
package com.elneno.yqapp.bean;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class VersionInfo extends Entity {

	private Version info;

	/**
	 * 解析版本json数据
	 * 
	 * @return VersionInfo
	 */
	public static VersionInfo parseJson(String strResult)
			throws JsonParseException, JsonMappingException, IOException {
		// A new mapper is built on every call, so parses never share configuration.
		ObjectMapper objectMapper = new ObjectMapper();
		// 设置 检测到不属于类的成员的行为。这里是不检测
		objectMapper.getDeserializationConfig().set(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		// Jackson fills the inherited public code and msg fields directly and sets info through
		// setInfo. Malformed JSON is thrown to the caller as one of the declared exceptions.
		VersionInfo versionInfo = objectMapper.readValue(strResult,
				VersionInfo.class);
		return versionInfo;
	}

	public Version getInfo() {
		return info;
	}

	public void setInfo(Version info) {
		this.info = info;
	}

}

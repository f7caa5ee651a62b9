/*
 * Holds URL helpers built on the two scheme prefixes.
 */
package com.elneno.yqapp.bean;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * URL集合
 * 
 */
public class URLs implements Serializable {

	// HTTP请求
	private static final String HTTP = "http://";

	// HTTPS请求
	private static final String HTTPS = "https://";


	private static final String formatURL(String url) {
		if (url.startsWith(HTTP) || url.startsWith(HTTPS))
			return url;
		return HTTP + URLEncoder.encode(url);
	}
}

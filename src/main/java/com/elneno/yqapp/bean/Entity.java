/*
 * Common status fields of an API response, a result code and message, kept public so JSON mapping
 * can fill them.
 */
package com.elneno.yqapp.bean;

/**
 * 接口返回的公共部分：状态码和消息
 */
public class Entity {
	public int code;
	public String msg;
}

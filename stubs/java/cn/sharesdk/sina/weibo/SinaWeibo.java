package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo.SinaWeibo): only its name.
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}

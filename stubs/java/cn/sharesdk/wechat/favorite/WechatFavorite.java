package cn.sharesdk.wechat.favorite;

/**
 * Stand-in for ShareSDK's WechatFavorite platform (cn.sharesdk.wechat.favorite.WechatFavorite): only its name.
 */
public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}

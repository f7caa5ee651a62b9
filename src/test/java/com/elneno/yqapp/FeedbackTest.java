package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.Button;
import android.widget.EditText;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.FeedbackActivity;

public class FeedbackTest extends AppTestBase {

	@Test
	public void sendIsEnabledByContentAndFeedbackReachesTheServer() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		Button send = feedback.findViewById(R.id.btn_feedback_post);
		EditText content = feedback.findViewById(R.id.edt_feedback_content);
		assertFalse(send.isEnabled());
		content.setText("希望增加夜间模式");
		assertTrue(send.isEnabled());
		content.setText("");
		assertFalse(send.isEnabled());

		// 只有空格：服务器拒绝，显示它的提示
		content.setText("  ");
		send.performClick();
		assertFalse(send.isEnabled());
		waitFor(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));

		// 连不上：提示并可再次发送
		content.setText("希望增加夜间模式");
		((EditText) feedback.findViewById(R.id.edt_feedback_contact)).setText("13800000001");
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		send.performClick();
		waitFor(() -> send.isEnabled());
		assertEquals("网络连接失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.data().path("feedback").size());

		System.setProperty("http.proxyPort", port);
		send.performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("您的意见已反馈!", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间模式", server.data().get("feedback").get(0).path("content").asText());
		assertEquals("13800000001", server.data().get("feedback").get(0).path("contact").asText());
	}
}

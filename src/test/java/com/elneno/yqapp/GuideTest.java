/*
 * Walks the user-info guide from My to SelfInfo to the first guide page. That page checks the name
 * and company against the server's company list, uploads a licence photo returned by
 * SelectPictureActivity, and posts the user's info. The second page shows server categories as
 * check boxes and sends the ticked ones before opening Main. Each activity is built from the
 * intent the previous one started, so the chain follows the app's own navigation.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.MainActivity;
import com.elneno.yqapp.activity.MyActivity;
import com.elneno.yqapp.activity.SelectPictureActivity;
import com.elneno.yqapp.activity.SelfInfoActivity;
import com.elneno.yqapp.activity.UserInfoGuideFirstActivity;
import com.elneno.yqapp.activity.UserInfoGuideSecondActivity;

public class GuideTest extends AppTestBase {

	/**
	 * Fills both fields and presses confirm. With a refusal given, the latest toast must be that
	 * message; with null, the caller waits on the server instead.
	 */
	private static void send(UserInfoGuideFirstActivity guide, String trueName, String company, String refusal) {
		((EditText) guide.findViewById(R.id.username_edit)).setText(trueName);
		((EditText) guide.findViewById(R.id.entity_name_edit)).setText(company);
		guide.findViewById(R.id.makesure_button).performClick();
		if (refusal != null) {
			assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void guideSendsTheInfoPhotoAndCategoriesAndEndsInMain() throws Exception {
		loginAsSeedUser();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.myInfo).performClick();
		SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class, startedBy(my)).setup().get();
		self.findViewById(R.id.truenameLayout).performClick();
		UserInfoGuideFirstActivity first = Robolectric.buildActivity(UserInfoGuideFirstActivity.class, startedBy(self)).setup().get();

		ListAdapter companies = ((AutoCompleteTextView) first.findViewById(R.id.entity_name_edit)).getAdapter();
		// The company list arrives from the server asynchronously, and the field's adapter ends up
		// holding three names.
		waitFor(() -> companies.getCount() == 3);
		assertEquals("创新材料股份有限公司", companies.getItem(1));
		send(first, "", "创新材料股份有限公司", "真实姓名不能为空");
		send(first, "李四", "", "单位名称不能为空");
		// A name that is only the start of a listed company is refused, so a full listed name is
		// needed.
		send(first, "李四", "创新材料", "单位名称不存在,请重新输入！");

		// the photo as SelectPictureActivity hands it back
		first.findViewById(R.id.licence_layout).performClick();
		// The picker request is taken here so it can be passed back to receiveResult.
		IntentForResult pick = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(SelectPictureActivity.class.getName(), startedBy(first).getComponent().getClassName());
		File photo = new File(first.getCacheDir(), "photo.png");
		// An 8x6 PNG is written to the cache dir and handed back under filePath, the way the
		// picker returns it.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(first).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));
		// The upload is done once the server logs a size, and that size must match the file's
		// length.
		waitFor(() -> server.data().path("uploads").path(0).has("size"));
		JsonNode upload = server.data().get("uploads").get(0);
		assertEquals(photo.length(), upload.get("size").asLong());
		ImageView licence = first.findViewById(R.id.licence_imageview);
		// The licence image counts as set once its bitmap is 8 pixels wide, like the file.
		waitFor(() -> licence.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) licence.getDrawable()).getBitmap().getWidth() == 8);
		licence.performClick();
		// Tapping the licence opens a viewer with the URL the server gave the upload.
		assertEquals("http://app-host.example/public/upload/1.png", startedBy(first).getStringExtra("url"));

		((RadioButton) first.findViewById(R.id.radioWoMan)).setChecked(true);
		// The female radio button is sent as sex 2. company_id 2 comes from the chosen company's
		// entry in the server list.
		send(first, "李四", "创新材料股份有限公司", null);
		waitFor(() -> "李四".equals(server.data().get("users").get(0).get("contact_name").asText()));
		JsonNode user = server.data().get("users").get(0);
		assertEquals("创新材料股份有限公司", user.get("entity_name").asText());
		assertEquals(2, user.get("company_id").asInt());
		assertEquals("2", user.get("sex").asText());
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent next = startedBy(first);
		assertEquals(UserInfoGuideSecondActivity.class.getName(), next.getComponent().getClassName());

		UserInfoGuideSecondActivity second = Robolectric.buildActivity(UserInfoGuideSecondActivity.class, next).setup().get();
		CheckBox[] boxes = { second.findViewById(R.id.checkBox1), second.findViewById(R.id.checkBox2), second.findViewById(R.id.checkBox4),
				second.findViewById(R.id.checkBox6), second.findViewById(R.id.checkBox9) };
		// The check box labels come from the server. The ids skip numbers, so the array names only
		// the boxes used here.
		waitFor(() -> boxes[0].getText().length() > 0);
		assertEquals("人工智能", boxes[0].getText().toString());
		assertEquals("航空航天", boxes[3].getText().toString());
		assertEquals("智能装备", boxes[4].getText().toString());
		boxes[1].performClick();
		boxes[2].performClick();
		second.findViewById(R.id.makesure_button).performClick();
		waitFor(() -> my.isFinishing());
		// Ticking the second and third boxes sends category ids [2,4] under user:1. Finishing the
		// guide also finishes My.
		assertEquals("[2,4]", server.data().get("marks").get("user:1").toString());
		assertEquals(MainActivity.class.getName(), startedBy(second).getComponent().getClassName());
	}

	@Test
	public void skipOpensTheSecondGuide() {
		loginAsSeedUser();
		UserInfoGuideFirstActivity first = Robolectric.buildActivity(UserInfoGuideFirstActivity.class).setup().get();
		first.findViewById(R.id.skip_button).performClick();
		assertEquals(UserInfoGuideSecondActivity.class.getName(), startedBy(first).getComponent().getClassName());
		assertTrue(first.isFinishing());
	}
}

package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.SelectPictureActivity;

public class ScratchPicTest extends AppTestBase {
	@Test
	public void album() throws Exception {
		SelectPictureActivity pick = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
		pick.findViewById(R.id.choose_album).performClick();
		IntentForResult album = shadowOf(pick).getNextStartedActivityForResult();
		System.err.println("ALBUM " + album.intent);
		File src = new File(pick.getFilesDir(), "x.png");
		Files.write(src.toPath(), new byte[] {1,2,3,4,5});
		shadowOf(pick).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
		System.err.println("FIN " + pick.isFinishing() + " " + shadowOf(pick).getResultCode() + " " + shadowOf(pick).getResultIntent());
		String path = shadowOf(pick).getResultIntent().getStringExtra("filePath");
		System.err.println("PATH " + path + " " + new File(path).length());
	}
}

/*
 * A single run builds each screen in turn, waits for its data to appear, and hands it to show.
 * show lays the window out at the display size, prints tab titles and visible list rows, and draws
 * the decor view into a PNG under screens. Tab activities are built from the intent and class
 * stored by tag in MainActivity's TabHost specs. rowsOnScreen, collectRows and texts walk the view
 * tree recursively, keeping only views that are shown and have a visible rectangle. Because
 * rowsOnScreen lays the window out itself, it can be polled by waitFor.
 */
package com.elneno.yqapp;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elneno.yqapp.activity.HomeActivity;
import com.elneno.yqapp.activity.MainActivity;
import com.elneno.yqapp.activity.WelcomeActivity;
import com.elneno.yqapp.widget.AbPullListView;

/**
 * Starts the app as a user does, against the backend replacement: the splash, MainActivity and
 * its tabs' activities (Robolectric does not start a TabHost's activities: they are built from
 * the tabs' intents). Prints the tab titles and the rows on screen, and writes a PNG of each
 * screen to the build directory's screens/ folder (target/screens by default).
 * Run by: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartExample extends AppTestBase {

	/**
	 * Set at the start of start and read by show as the output folder.
	 */
	private File screens;

	@Test
	public void start() throws Exception {
		Properties config = new Properties();
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		// The test config names the resource APK, and the screens folder is made beside it.
		screens = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
		screens.mkdirs();

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show("welcome", welcome);
		// The splash finishes after starting MainActivity, and that start intent is reused below.
		waitFor(welcome::isFinishing);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, startedBy(welcome)).setup().get();
		show("main", main);

		TabHost tabHost = main.getTabHost();
		// Home's class is known, so only its intent is taken from the tab; the other tabs also
		// resolve their class from the intent.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tabIntent(tabHost, "Home")).setup().get();
		// 推荐列表：列表头（轮播图）之后有了文档行
		waitFor(() -> rowsOnScreen(home).size() > 1);
		show("home", home);

		Activity notice = Robolectric.buildActivity(tabActivity(tabHost, "Notice"), tabIntent(tabHost, "Notice")).setup().get();
		// Notice rows come from the server, so the test waits for at least one.
		waitFor(() -> !rowsOnScreen(notice).isEmpty());
		show("notice", notice);

		Activity my = Robolectric.buildActivity(tabActivity(tabHost, "my"), tabIntent(tabHost, "my")).setup().get();
		show("my", my);
	}

	private static Intent tabIntent(TabHost tabHost, String tag) {
		// The tab spec's content is an intent, which the shadow exposes.
		return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> tabActivity(TabHost tabHost, String tag) throws ClassNotFoundException {
		// The component class name of the tab's intent names the activity to build; the cast is
		// unchecked because forName returns Class<?>.
		return (Class<? extends Activity>) Class.forName(tabIntent(tabHost, tag).getComponent().getClassName());
	}

	/** Lays the screen out, prints its tab titles and rows, and writes its PNG. */
	private void show(String name, Activity activity) throws Exception {
		View decor = layout(activity);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		List<String> tabs = new ArrayList<String>();
		collectTabs(decor, tabs);
		if (!tabs.isEmpty()) {
			System.out.println("tabs: " + String.join(" | ", tabs));
		}
		for (String row : rowsOnScreen(activity)) {
			System.out.println("  " + row);
		}
		// The bitmap takes the size layout gave the decor view, the full display width and height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(screens, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	private static View layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// The display size follows the config qualifiers: at mdpi, 480 by 800 dp is 480 by 800 px.
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		return decor;
	}

	/** The texts of each list row that is on screen. */
	private static List<String> rowsOnScreen(Activity activity) {
		List<String> rows = new ArrayList<String>();
		collectRows(layout(activity), rows);
		return rows;
	}

	private static void collectRows(View view, List<String> rows) {
		// A view that is not shown or lies wholly off screen contributes no rows, and neither do
		// its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Only a ListView's current children count as rows. Rows out of view fail the
			// visible-rectangle check, and rows without text are left out.
			for (int i = 0; i < list.getChildCount(); i++) {
				String texts = texts(list.getChildAt(i));
				if (!texts.isEmpty() && list.getChildAt(i).getGlobalVisibleRect(new Rect())) {
					rows.add(texts);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectRows(((ViewGroup) view).getChildAt(i), rows);
			}
		}
	}

	/** The texts of the shown TextViews under a view, joined by " | ". */
	private static String texts(View view) {
		if (!view.isShown()) {
			return "";
		}
		if (view instanceof TextView) {
			// Object-replacement and no-break space characters become plain spaces before
			// trimming.
			return ((TextView) view).getText().toString().replaceAll("[\uFFFC\u00A0]", " ").trim();
		}
		String all = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = texts(((ViewGroup) view).getChildAt(i));
				if (!t.isEmpty()) {
					// Non-empty texts are joined with " | ", with no separator before the first.
					all += (all.isEmpty() ? "" : " | ") + t;
				}
			}
		}
		return all;
	}

	/** Tab titles: the bottom radio buttons of MainActivity and the top tab strip of HomeActivity. */
	private static void collectTabs(View view, List<String> tabs) {
		// A radio group or horizontal scroll view is taken as one tab bar, with its texts as the
		// titles, and its children are not searched further.
		if (view instanceof android.widget.RadioGroup || view instanceof android.widget.HorizontalScrollView) {
			tabs.add(texts(view));
		} else if (view instanceof ViewGroup && !(view instanceof AbPullListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTabs(((ViewGroup) view).getChildAt(i), tabs);
			}
		}
	}
}

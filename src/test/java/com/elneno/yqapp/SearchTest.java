/*
 * Tests the search screen against the default seed plus eleven documents that match 储能. It also
 * provides helpers used by other test classes: reading the default seed, starting a server with
 * extra templated docs, laying a list out so its rows exist, and scrolling one to its end to load
 * the next page. The tests cover hot keywords, keyword search over full text or titles only,
 * opening a result, the back key, keyboard search with paging, clearing old rows on an empty
 * result, and the offline state.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.DocDetailActivity;
import com.elneno.yqapp.activity.SearchActivity;
import com.elneno.yqapp.widget.AbPullListView;

import backend.BackendServer;

public class SearchTest extends AppTestBase {

	/** The default seed, for a test class to change before it starts its server. */
	static ObjectNode defaultSeed() throws Exception {
		// The seed is read anew from the resource on every call, so one caller's changes do not
		// reach another.
		return (ObjectNode) new ObjectMapper().readTree(AppTestBase.class.getResourceAsStream("/backend/seed.json"));
	}

	/** The default seed with n more docs made from template (String.format, %1$d numbers them from 101). */
	static BackendServer startWithDocs(int n, String template) throws Exception {
		ObjectNode seed = defaultSeed();
		// Ids run from 101 to 100 + n, and each is put into the template: n = 11 gives 101 to 111.
		for (int i = 101; i <= 100 + n; i++) {
			((ArrayNode) seed.get("docs")).add(new ObjectMapper().readTree(String.format(template, i)));
		}
		return BackendServer.start(seed.toString());
	}

	/** Lays the list out at a phone's width, tall enough to show every row. */
	static void layOut(ListView list) {
		// Without a measure and layout pass the list has no child views. A height of 4000 px is
		// enough here for every row, so getChildAt reaches each one.
		list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 4000);
	}

	/** Lays the whole list out and lets it stop at its end, as after a user's fling: it asks for more. */
	static void scrollToEnd(AbPullListView list) {
		layOut(list);
		// Reporting the idle scroll state with the last row laid out makes the list ask for the
		// next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Override
	protected BackendServer startServer() throws Exception {
		// Eleven matches for 储能 give a first page of ten (count 12 with the two fixed views) and
		// one more after scrolling to the end.
		return startWithDocs(11, "{\"id\": %1$d, \"uid\": \"5%1$d\", \"title\": \"储能电站项目%1$d\", \"summary\": \"储能项目进展。\","
				+ " \"site_name\": \"能源网\", \"pictures\": \"\", \"media_class\": 3, \"click_count\": 1, \"age_min\": %1$d, \"class_id\": 2}");
	}

	@Test
	public void hotKeywordsSearchAllOrTitlesAndOpenAResult() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		TextView first = search.findViewById(R.id.TextView01);
		waitFor(() -> "人工智能".equals(first.getText().toString()));
		// Each batch of hot keywords is saved as a comma-joined property. The change button
		// fetches the next batch, and the second press brings back the first.
		assertEquals("人工智能,芯片,电池,融资,光伏,机器人,自动驾驶", app.getProperty("hotkeywords"));
		search.findViewById(R.id.ChangeButton).performClick();
		waitFor(() -> "新能源汽车".equals(first.getText().toString()));
		assertEquals("新能源汽车,5G,税收优惠", app.getProperty("hotkeywords"));
		// 再次打开时先显示保存的热词
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("新能源汽车", ((TextView) again.findViewById(R.id.TextView01)).getText().toString());
		search.findViewById(R.id.ChangeButton).performClick();
		waitFor(() -> "人工智能".equals(first.getText().toString()));

		// 关键词“电池”：全文两篇，仅标题一篇
		TextView battery = search.findViewById(R.id.TextView03);
		battery.performClick();
		AbPullListView list = search.findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.GONE, search.findViewById(R.id.RecommendSearchLayout).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchItemLayout).getVisibility());
		// rangeTitle reruns the same keyword on titles only.
		search.findViewById(R.id.rangeTitle).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		layOut(list);
		// Position 1 is the first result after the header.
		shadowOf(list).performItemClick(1);
		Intent detail = startedBy(search);
		assertEquals(DocDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1014", detail.getStringExtra("doc_id"));

		// 返回键回到热门词，再由键盘搜索输入的文字，结果加载更多
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, search.findViewById(R.id.RecommendSearchLayout).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		EditText text = search.findViewById(R.id.EditText);
		text.setText("储能");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getAdapter().getCount() == 12);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 13);

		// A single space is refused as empty with a toast, without any request.
		text.setText(" ");
		search.findViewById(R.id.search_button).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		// The first back press leaves the results and the second finishes the screen.
		search.findViewById(R.id.back_button).performClick();
		search.findViewById(R.id.back_button).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void keyboardSearchWithoutResultsLeavesNoOldRows() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AbPullListView list = search.findViewById(R.id.mListView);
		EditText text = search.findViewById(R.id.EditText);
		text.setText("储能");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getCount() == 12);
		// 向下翻看结果后，再搜一个没有结果的词
		list.setSelection(6);
		waitFor(() -> !list.isLayoutRequested());
		text.setText("无此内容");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Count 2 is only the fixed views, so the old rows are gone from the adapter and the list
		// alike.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getCount());
	}

	@Test
	public void offlineShowsTheNoNetworkPictureAndNoticeInsteadOfResults() {
		// With no active network the screen starts in its offline state.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.VISIBLE, search.findViewById(R.id.img_404_msg).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.RecommendSearchLayout).getVisibility());
		((EditText) search.findViewById(R.id.EditText)).setText("电池");
		search.findViewById(R.id.search_button).performClick();
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
	}
}

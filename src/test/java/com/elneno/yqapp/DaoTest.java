/*
 * Exercises the four local DAOs against the app context. Categories are saved in batches and read
 * back split by selection flag and app_id. Document, read-mark and favourite rows are saved,
 * queried and deleted by their keys. The static builders fill only the fields each query keys on,
 * and uids reduces a query result to its uid order so that order can be compared.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.elneno.yqapp.bean.Category;
import com.elneno.yqapp.bean.Doc;
import com.elneno.yqapp.bean.ReadDoc;
import com.elneno.yqapp.bean.StoreDoc;
import com.elneno.yqapp.dao.CategoryInsideDao;
import com.elneno.yqapp.dao.DocInsideDao;
import com.elneno.yqapp.dao.ReadDocInsideDao;
import com.elneno.yqapp.dao.StoreDocInsideDao;

public class DaoTest extends AppTestBase {

	/** Stored as the category sync stores them; read back as the home tabs and the custom categories page read them. */
	@Test
	public void categoriesSplitBySelectionAndApp() {
		CategoryInsideDao dao = new CategoryInsideDao(app);
		// Three batches mix app_id and selection. The expected lists show that each query filters
		// by isselect and, for unselected rows, by app_id 1 or 2, and that it keeps save order
		// within each group.
		dao.saveList(Arrays.asList(category(1, 11, true), category(2, 21, true)));
		dao.saveList(Arrays.asList(category(2, 22, false)));
		dao.saveList(Arrays.asList(category(1, 12, false), category(1, 13, false)));
		assertEquals(Arrays.asList(category(1, 11, true), category(2, 21, true)), dao.querySelectData());
		assertEquals(Arrays.asList(category(1, 12, false), category(1, 13, false)), dao.queryUnSelecKjkxtData());
		assertEquals(Arrays.asList(category(2, 22, false)), dao.queryUnSelecCykxtData());
	}

	/** A category feed's cache: newest first, replaced per class_id; read marks once per uid; favourites deleted by news_id. */
	@Test
	public void cachedRowsOrderedAndDeletedByTheirKeys() {
		DocInsideDao docs = new DocInsideDao(app);
		// Class 5 holds a (1000), d (2000) and b (3000), and the query returns b, d, a, so rows
		// come newest create_time first. Row c of class 6 is left out.
		docs.saveList(Arrays.asList(doc("a", 5, 1000), doc("b", 5, 3000), doc("c", 6, 2000), doc("d", 5, 2000)));
		assertEquals(Arrays.asList("b", "d", "a"), uids(docs.queryDataByClassId("5")));
		// Deleting class 5 must leave class 6's row, so the delete is scoped to class_id.
		docs.delByClassId("5");
		assertTrue(docs.queryDataByClassId("5").isEmpty());
		assertEquals(Arrays.asList("c"), uids(docs.queryDataByClassId("6")));

		ReadDocInsideDao read = new ReadDocInsideDao(app);
		assertTrue(read.saveData(new ReadDoc("a", "标题")));
		// A second save of uid a returns false and adds no row, so read marks never duplicate.
		assertFalse(read.saveData(new ReadDoc("a", "标题")));
		assertEquals(1, read.queryDataByUidId("a").size());

		StoreDocInsideDao store = new StoreDocInsideDao(app);
		store.saveData(storeDoc(7));
		store.saveData(storeDoc(8));
		// delData takes the news_id as a string. Only the row with news_id 7 goes and 8 stays, and
		// queryDataByUid looks rows up by that same id.
		store.delData("7");
		assertTrue(store.queryDataByUid("7").isEmpty());
		assertEquals(1, store.queryDataByUid("8").size());
	}

	private static Category category(int appId, int classId, boolean selected) {
		Category c = new Category();
		c.app_id = appId;
		c.class_id = classId;
		c.class_name = "分类" + classId;
		c.isselect = selected;
		return c;
	}

	private static Doc doc(String uid, long classId, long time) {
		Doc d = new Doc();
		d.uid = uid;
		d.class_id = classId;
		d.create_time = new Date(time);
		return d;
	}

	private static StoreDoc storeDoc(long newsId) {
		StoreDoc s = new StoreDoc();
		s.news_id = newsId;
		return s;
	}

	private static List<String> uids(List<Doc> rows) {
		List<String> uids = new ArrayList<String>();
		for (Doc d : rows) {
			uids.add(d.uid);
		}
		return uids;
	}
}

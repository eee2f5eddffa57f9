/*
 * Drives both query screens end to end under Robolectric, against the database that the main
 * screen extracts. open() taps a main-list row, checks which screen the started intent names and
 * builds that screen from the intent. query() and tap() then fill in the fields and press buttons,
 * idling the main looper so posted work runs. The tests check the header, rows, station info and
 * page label for both queries: paging limits, empty results, pinyin picking, and a station name
 * contained in another.
 */
package com.talvelor;

import static com.talvelor.TalvelorActivityTest.idle;
import static com.talvelor.TalvelorActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvelor.model.TalvelorInfo;
import com.talvelor.utils.DBHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {

	/** Taps that row of the main list and starts the screen it asks for. */
	static QueryActivity open(int row) throws Exception {
		TalvelorActivity main = start();
		ListView lv = (ListView) main.findViewById(R.id.lvselect);
		lv.performItemClick(null, row, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Row 0 of the main list is 站站查询 and row 1 is 车站查询.
		Class<? extends Activity> screen = row == 0 ? Zhan_ZhanActivity.class : CheZhanActivity.class;
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup() runs create, start and resume, so the views are bound before the test types.
		return (QueryActivity) Robolectric.buildActivity(screen, next).setup().get();
	}

	static void query(QueryActivity a, String... stations) {
		((EditText) a.findViewById(R.id.etcz)).setText(stations[0]);
		// Only the station-to-station layout has etzh, so pass a second station only to that
		// screen.
		if (stations.length > 1)
			((EditText) a.findViewById(R.id.etzh)).setText(stations[1]);
		tap(a, R.id.btnquery);
	}

	static void tap(QueryActivity a, int button) {
		a.findViewById(button).performClick();
		// Idling afterwards lets the assertions see the screen once any posted work has run.
		idle();
	}

	static String text(QueryActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView rows(QueryActivity a) {
		return (ListView) a.findViewById(R.id.lvresult);
	}

	/** Adds 天津西, whose name holds 天津, with no 酒店 value in its header or its departure. */
	static void addTianjinxi(QueryActivity a) {
		SQLiteDatabase db = a.helper.getdb();
		// Both rows leave c6 null; the row checks show that column as empty, between two-space
		// separators.
		db.execSQL("insert into talvelor(c1, c2, c3, c4, c5, c6, c7) values"
				+ " ('4_天津西发车站', '到达站', '发车时间', '票价', '车型', null, '订票'),"
				+ " ('4_天津西', '北京', '09:00', '35元', '大型高一', null, '有票')");
		// Later queries still work after this close because query() calls getdb() again.
		db.close();
	}

	@Test
	public void stationQueryListsDeparturesUnderTheHeader() throws Exception {
		QueryActivity a = open(1);
		query(a, "北京");
		assertEquals("北京发车站  到达站  发车时间  票价  车型  订票", text(a, R.id.tvhead));
		assertEquals("北京  天津  06:00  35元  大型高一    预订", rows(a).getItemAtPosition(0));
		assertTrue(text(a, R.id.tvinfo).startsWith("北京  地址:北京市丰台区"));
		assertEquals("1/2", text(a, R.id.tvpage));
	}

	@Test
	public void stationPagesLeaveTheHeaderOutAndStayInBounds() throws Exception {
		QueryActivity a = open(1);
		query(a, "北京");
		// 27 rows match: the header and 26 departures; page 1 shows 19 of them, page 2 the other 7.
		assertEquals(19, rows(a).getCount());
		// On page 1, 上一页 leaves the label at 1/2.
		tap(a, R.id.btnprev);
		assertEquals("1/2", text(a, R.id.tvpage));
		tap(a, R.id.btnnext);
		assertEquals("2/2", text(a, R.id.tvpage));
		assertEquals(7, rows(a).getCount());
		// Position 6 is the last of page 2's seven rows.
		assertEquals("北京  济南  18:30  120元  大型高二    有票", rows(a).getItemAtPosition(6));
		// 下一页 on the last page is ignored and the label stays 2/2.
		tap(a, R.id.btnnext);
		assertEquals("2/2", text(a, R.id.tvpage));
		tap(a, R.id.btnprev);
		assertEquals(19, rows(a).getCount());
	}

	@Test
	public void pinyinLettersOfferTheStationsToPick() throws Exception {
		QueryActivity a = open(1);
		// The single letter s matches two stations, which are offered in the order the helper
		// returns them.
		query(a, "s");
		ShadowAlertDialog pick = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "石家庄", "上海" }, pick.getItems());
		query(a, "bj");
		// Picking the first station that bj matches fills in 北京 and queries its page 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("北京", text(a, R.id.etcz));
		assertEquals(19, rows(a).getCount());
	}

	@Test
	public void stationWithoutDeparturesShowsNoRows() throws Exception {
		QueryActivity a = open(1);
		query(a, "北京");
		// Because 北京 was queried first, this empty result must replace the earlier rows, header
		// and info instead of leaving them.
		query(a, "拉萨");
		assertEquals(0, rows(a).getCount());
		assertEquals("", text(a, R.id.tvhead));
		assertEquals("", text(a, R.id.tvinfo));
		// With no departures the page total still comes back as 1, so the label reads 1/1.
		assertEquals("1/1", text(a, R.id.tvpage));
	}

	@Test
	public void stationNamedWithinAnotherAndEmptyColumns() throws Exception {
		QueryActivity a = open(1);
		addTianjinxi(a);
		query(a, "天津");
		// 天津西's header row is left out as 天津's is, and none of 天津's departures with it.
		assertEquals("天津  北京  06:00  35元  大型高一    预订", rows(a).getItemAtPosition(0));
		assertEquals(6, rows(a).getCount());
		// Queried by its full name, 天津西 gets its own header row.
		query(a, "天津西");
		assertEquals("天津西发车站  到达站  发车时间  票价  车型  订票", text(a, R.id.tvhead));
	}

	@Test
	public void stationToStationListsDeparturesWithoutBooking() throws Exception {
		QueryActivity a = open(0);
		query(a, "北京", "天津");
		assertEquals("北京发车站  到达站  发车时间  票价  车型  订票", text(a, R.id.tvhead));
		// Page 1 of the pair query holds 20 rows, against 19 for the station query; page 2 has the
		// other 2.
		assertEquals(20, rows(a).getCount());
		// The booking column is empty here, so the line ends in trailing spaces.
		assertEquals("北京  天津  06:00  35元  大型高一    ", rows(a).getItemAtPosition(0));
		// tvinfo holds one line for each station of the pair.
		assertEquals(2, text(a, R.id.tvinfo).split("\n").length);
		assertEquals("1/2", text(a, R.id.tvpage));
		tap(a, R.id.btnnext);
		assertEquals("2/2", text(a, R.id.tvpage));
		assertEquals(2, rows(a).getCount());
	}

	@Test
	public void stationPairWithoutDeparturesShowsNoRows() throws Exception {
		QueryActivity a = open(0);
		// 天津 to 上海 has no departures, so the list is empty and the label reads 1/1.
		query(a, "天津", "上海");
		assertEquals(0, rows(a).getCount());
		assertEquals("1/1", text(a, R.id.tvpage));
		addTianjinxi(a);
		// The inserted pair shows in both the rows and the header.
		query(a, "天津西", "北京");
		assertEquals("天津西  北京  09:00  35元  大型高一    有票", rows(a).getItemAtPosition(0));
		assertEquals("天津西发车站  到达站  发车时间  票价  车型  订票", text(a, R.id.tvhead));
	}

	@Test
	public void routesByTwoStationsMatchPartOfEachName() throws Exception {
		// Calls the helper directly, without any screen. selectByZZ matches part of each name, so
		// 京 and 津 find 22 routes, and the first keeps the 1_ prefix on its station.
		DBHelper helper = new DBHelper(start());
		ArrayList<TalvelorInfo> routes = helper.selectByZZ("京", "津", helper.getdb());
		assertEquals(22, routes.size());
		assertEquals("1_北京", routes.get(0).getFachezhan());
		assertEquals("天津", routes.get(0).getZhongdianzhan());
	}
}

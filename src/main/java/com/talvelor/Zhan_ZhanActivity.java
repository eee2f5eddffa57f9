/*
 * Runs the station-to-station query on top of QueryActivity. It adds a second station field, etzh,
 * looked up after super.onCreate has set the layout, because findViewById needs the content view
 * first. query() passes both stations to DBHelper's two-station page, count, station info and
 * header queries, then hands the results to show().
 */
package com.talvelor;

import android.os.Bundle;
import android.widget.EditText;

import com.talvelor.model.TalvelorInfo;

import java.util.ArrayList;

/**
 * 站站查询: the departures from one station to another, 20 a page.
 */
public class Zhan_ZhanActivity extends QueryActivity {

	EditText etzh;

	@Override
	int layout() {
		return R.layout.zhan_zhan;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		etzh = (EditText) findViewById(R.id.etzh);
	}

	@Override
	void query(int page) {
		String cz = etcz.getText().toString();
		String zh = etzh.getText().toString();
		// getTableHead reads the id that the page-1 query stored, so it runs after selectByCZ.
		ArrayList<TalvelorInfo> rows = helper.selectByCZ(cz, zh, helper.getdb(), page);
		show(page, helper.getPageTotal(cz, zh, helper.getdb()),
				helper.selectCheZhan(cz, zh, helper.getdb()), helper.getTableHead(helper.getdb()), rows);
	}
}

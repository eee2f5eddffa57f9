/*
 * Runs the station query screen on top of QueryActivity. search() turns typed pinyin into a list
 * of station names to pick from, or queries the text as typed. query() gathers one page of
 * departures, the page count, the station info and the header from DBHelper, and passes them all
 * to show().
 */
package com.talvelor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talvelor.model.TalvelorInfo;

import java.util.ArrayList;

/**
 * 车站查询: a station's departures, 20 a page.
 */
public class CheZhanActivity extends QueryActivity {

	@Override
	int layout() {
		return R.layout.chezhan;
	}

	/**
	 * Pinyin letters such as "bj" offer the station names they match to pick; any other text is
	 * queried as typed.
	 */
	@Override
	void search() {
		final ArrayList<String> names = helper.getCZByPinyin(etcz.getText().toString(), helper.getdb());
		// An empty list means the text matched no station's pinyin, so page 1 is queried with the
		// text as typed.
		if (names.isEmpty()) {
			query(1);
			return;
		}
		new AlertDialog.Builder(this).setTitle("选择车站")
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The chosen name goes into etcz first, because query() reads the station
						// from that field.
						etcz.setText(names.get(which));
						query(1);
					}
				}).show();
	}

	@Override
	void query(int page) {
		String cz = etcz.getText().toString();
		// getTableHead reads the id that the page-1 query stored, so it runs after selectByCZ.
		ArrayList<TalvelorInfo> rows = helper.selectByCZ(cz, helper.getdb(), page);
		show(page, helper.getPageTotal(cz, helper.getdb()), helper.selectCheZhan(cz, helper.getdb()),
				helper.getTableHead(helper.getdb()), rows);
	}
}

/*
 * Holds the screen logic that the station query and the station-to-station query share. onCreate
 * inflates the subclass's layout() and wires the three buttons to onClick, which sends 查询 to
 * search() and the page buttons to query() with the next or previous page. A subclass's query()
 * fetches its data and calls show(). show() stores the page and page count that bound later taps,
 * then fills the info, the header, the list and the page label.
 */
package com.talvelor;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvelor.model.Chezhan;
import com.talvelor.model.TalvelorInfo;
import com.talvelor.utils.DBHelper;

import java.util.ArrayList;

/**
 * What the station query and the station-to-station query share: the 查询 button, the stations'
 * info, the table header, a row per departure, and the page label with 上一页/下一页.
 */
public abstract class QueryActivity extends Activity implements View.OnClickListener {

	DBHelper helper;
	EditText etcz;
	TextView tvInfo, tvHead, tvPage;
	ListView lvResult;
	/**
	 * Both start at 1 and only show() changes them, so before the first query both page buttons do
	 * nothing.
	 */
	int page = 1, pagetotal = 1;

	abstract int layout();

	/** Queries that page and shows it through show(). */
	abstract void query(int page);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		helper = new DBHelper(this);
		etcz = (EditText) findViewById(R.id.etcz);
		tvInfo = (TextView) findViewById(R.id.tvinfo);
		tvHead = (TextView) findViewById(R.id.tvhead);
		tvPage = (TextView) findViewById(R.id.tvpage);
		lvResult = (ListView) findViewById(R.id.lvresult);
		findViewById(R.id.btnquery).setOnClickListener(this);
		findViewById(R.id.btnprev).setOnClickListener(this);
		findViewById(R.id.btnnext).setOnClickListener(this);
	}

	/** 查询 queries the first page. */
	void search() {
		query(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnquery:
			search();
			break;
		case R.id.btnprev:
			// The bounds use what show() last stored: on page 2 of 2, 下一页 is ignored and 上一页
			// queries page 1.
			if (page > 1)
				query(page - 1);
			break;
		case R.id.btnnext:
			if (page < pagetotal)
				query(page + 1);
			break;
		}
	}

	void show(int page, int total, ArrayList<Chezhan> stations, ArrayList<String> head,
			ArrayList<TalvelorInfo> rows) {
		this.page = page;
		pagetotal = total;
		ArrayList<String> lines = new ArrayList<String>();
		// Each station gives one line, its name and info two spaces apart, for example 北京
		// 地址:北京市丰台区....
		for (Chezhan cz : stations)
			lines.add(cz.getName() + "  " + cz.getInfo());
		tvInfo.setText(TextUtils.join("\n", lines));
		tvHead.setText(TextUtils.join("  ", head));
		lines = new ArrayList<String>();
		for (TalvelorInfo t : rows)
			lines.add(TextUtils.join("  ", new String[] { t.getFachezhan(), t.getZhongdianzhan(),
					t.getInfo3(), t.getInfo4(), t.getInfo5(), t.getInfo6(), t.getInfo7() }));
		// A new adapter replaces the old rows, so an empty result clears the list instead of
		// leaving the previous query's rows.
		lvResult.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		tvPage.setText(page + "/" + total);
	}
}

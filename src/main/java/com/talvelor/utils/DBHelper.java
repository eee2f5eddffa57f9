/*
 * Answers station and route searches from an existing SQLite file: the talvelor table holds route
 * rows and the czinfo table holds station names. Each query method reopens the given database
 * through getdb if it is closed, binds the search text into a LIKE '%text%' pattern and copies
 * cursor rows into model objects. It then closes the cursor and the database before returning, so
 * a handle reused from an earlier call arrives closed and is replaced. Paging uses 20-row pages.
 * selectByCZ stores the first id of page 1 in headid, so selectByCZ must run with page 1 before
 * getTableHead can return anything.
 */
package com.talvelor.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talvelor.model.Chezhan;
import com.talvelor.model.TalvelorInfo;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	static final String DBNAME = "talvelor.db"; // 数据库名称
	static final String TABLECHEZHAN = "czinfo"; // 车站表名
	static final String TABLEKEYUN = "talvelor"; // 客运表名
	/**
	 * Rows per page, shared by the selectByCZ offsets and getPageTotal; page 3 starts at offset
	 * (3-1)*20 = 40.
	 */
	static final int pagesize=20;
	/**
	 * Holds the id of the first row on page 1 of the last selectByCZ call, empty when that call
	 * found none. getTableHead reads it and returns an empty list until such a call has run. The
	 * value is shared by all instances.
	 */
	static String headid="";
	
	/**
	 * With onCreate and onUpgrade empty, a version other than 1 passed to the other constructors
	 * only makes SQLiteOpenHelper call the empty onUpgrade.
	 */
	public DBHelper(Context context) {
		super(context, DBNAME, null, 1);
	}

	public DBHelper(Context context, int version) {
		super(context, DBNAME, null, version);
	}

	public DBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DBNAME, factory, version);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Nothing is created or migrated here, so the talvelor and czinfo tables must already exist in
	 * the opened file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * The stored data is left as it is whatever the old and new versions are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	//查找数据通过出站和终点站
	public ArrayList<TalvelorInfo> selectByZZ(String fachezhan,String zhongdianzhan,SQLiteDatabase db) {
		// The database is closed at the end of every query here, so a reused handle needs
		// reopening.
		if(!db.isOpen())
			db=getdb();
		// Quotes are removed from both search strings, so "a'b" searches as "ab". A null argument
		// throws, so callers must pass non-null text.
		fachezhan=fachezhan.replaceAll("'", "");
		fachezhan=fachezhan.replaceAll("\"", "");
		zhongdianzhan=zhongdianzhan.replaceAll("'", "");
		zhongdianzhan=zhongdianzhan.replaceAll("\"", "");
		ArrayList<TalvelorInfo> cheZhans = new ArrayList<TalvelorInfo>();
		TalvelorInfo cheZhan;
		// An empty search string gives the pattern "%%", which matches every non-null value. Only
		// the first two selected columns are copied into each result.
		Cursor cursor= db.query(TABLEKEYUN, 
				new String[] { "c1", "c2", "c3", "c4","c5" },
				"c1 LIKE ? AND c2 LIKE ?",
				new String[] { "%"+fachezhan+"%", "%"+zhongdianzhan+"%" }, null, null, null);
		while (cursor.moveToNext()) {
			cheZhan=new TalvelorInfo();
			cheZhan.setFachezhan(cursor.getString(0));
			cheZhan.setZhongdianzhan(cursor.getString(1));
			cheZhans.add(cheZhan);
		}
		cursor.close();
		if(db.isOpen())
		{
			db.close();
		}
		return cheZhans;
		
	}
	
	/**
	 * Builds the table header from the station text after the first "_", followed by columns 2 to
	 * 7. Values that are null or contain "null" or "酒店" are skipped. The list is empty unless that
	 * station text contains "发车".
	 */
	public ArrayList<String> getTableHead(SQLiteDatabase db) {
		String fcz = "";
		if(!db.isOpen())
			db=getdb();
		ArrayList<String> list=new ArrayList<String>();
		String sql;
		Cursor cursor = null;
		if(!headid.equals("")){
			// headid came from column 0 of a talvelor row, which this query treats as the id.
			int hid=Integer.parseInt(headid);
			sql = "select * from talvelor WHERE id= "+hid;
			cursor = db.rawQuery(sql, null);
			cursor.moveToLast();
			fcz=cursor.getString(1);
			// If the stored first row is not the header, the header is looked for in the row just
			// before it. For example, if row 101 lacks "发车", row 100 is read.
			if(!fcz.contains("发车"))
			{
				cursor.close();
				sql = "select * from talvelor WHERE id= "+(hid-1);
				cursor = db.rawQuery(sql, null);
				cursor.moveToLast();
				// When no row hid-1 exists, fcz keeps the first row's text, the column loop adds
				// nothing, and the list is cleared below because that text lacks "发车".
				if(cursor.getCount()>0)
					fcz=cursor.getString(1);
			}
			// Everything up to and including the first "_" is dropped, so "a_b" gives "b". Without
			// "_", indexOf is -1 and the whole text is kept.
			int i=fcz.indexOf("_");
			fcz=fcz.substring(i+1);
			list.add(fcz);
			for(int j=2;j<8;j++)
			{
				// String.valueOf turns a null column into "null", so the skip happens before the
				// second contains, which short-circuiting reaches only for non-null values.
				if(cursor.getCount()>0&&!(String.valueOf(cursor.getString(j)).contains("null"))&&!(cursor.getString(j).contains("酒店")))
					list.add(cursor.getString(j));
				
			}
			cursor.close();
		}
		if(db.isOpen())
		{
			db.close();
		}
		if(!fcz.contains("发车"))
			list.clear();
		return list;
		
	}
	
	//查找数据通过车站
	public ArrayList<TalvelorInfo> selectByCZ(String cz,SQLiteDatabase db,int page) {
		if(!db.isOpen())
			db=getdb();
		// Pages are numbered from 1, so page 1 reads from offset 0.
		page=page-1;
		cz=cz.replaceAll("'", "");
		cz=cz.replaceAll("\"", "");
		String sql = "select * from talvelor WHERE c1 LIKE ?  Limit "+pagesize+" Offset "+page*pagesize;
		ArrayList<TalvelorInfo> cheZhans = new ArrayList<TalvelorInfo>();
		TalvelorInfo cheZhan;
		Cursor cursor = db.rawQuery(sql,new String[] { "%"+cz+"%" });
		int j=0;
		// headid is cleared only on page 1, so later pages keep the id recorded from page 1.
		if(page==0)
			headid="";
		while (cursor.moveToNext()) {
			cheZhan=new TalvelorInfo();
			String fa=cursor.getString(1);
			int i=fa.indexOf("_");
			fa=fa.substring(i+1);
			// j counts rows read, so only the first row of page 1 sets headid.
			if(page==0&&j==0)
				headid=cursor.getString(0);
			cheZhan.setFachezhan(fa);
			cheZhan.setZhongdianzhan(cursor.getString(2));
			cheZhan.setInfo3(cursor.getString(3));
			cheZhan.setInfo4(cursor.getString(4));
			cheZhan.setInfo5(cursor.getString(5));
			cheZhan.setInfo6(cursor.getString(6));
			cheZhan.setInfo7(cursor.getString(7));
			cheZhans.add(cheZhan);
			// 第一页的表头行不作为数据
			if(fa.contains("发车")&&page==0)
				cheZhans.remove(cheZhan);
			j++;
		}
		cursor.close();
		if(db.isOpen())
		{
			db.close();
		}
		return cheZhans;
		
	}
		
	/**
	 * This overload filters on both stations and strips "预订" from the info columns. Unlike the
	 * single-station overload, it removes no header row. A null column reads "null", which the
	 * setters store as "".
	 */
	public ArrayList<TalvelorInfo> selectByCZ(String cz,String zh,SQLiteDatabase db,int page) {
		if(!db.isOpen())
			db=getdb();
		page=page-1;
		cz=cz.replaceAll("'", "");
		cz=cz.replaceAll("\"", "");
		String sql = "select * from talvelor WHERE c1 LIKE ? AND c2 LIKE ?  Limit "+pagesize+" Offset "+page*pagesize;
		ArrayList<TalvelorInfo> cheZhans = new ArrayList<TalvelorInfo>();
		TalvelorInfo cheZhan;
		Cursor cursor = db.rawQuery(sql,new String[] { "%"+cz+"%", "%"+zh+"%" });
		int j=0;
		// This overload also resets and records headid, so getTableHead works after it too.
		if(page==0)
			headid="";
		while (cursor.moveToNext()) {
			cheZhan=new TalvelorInfo();
			String fa=cursor.getString(1);
			int i=fa.indexOf("_");
			fa=fa.substring(i+1);
			if(page==0&&j==0)
				headid=cursor.getString(0);
			cheZhan.setFachezhan(fa);
			cheZhan.setZhongdianzhan(cursor.getString(2));
			cheZhan.setInfo3(String.valueOf(cursor.getString(3)).replace("预订", ""));
			cheZhan.setInfo4(String.valueOf(cursor.getString(4)).replace("预订", ""));
			cheZhan.setInfo5(String.valueOf(cursor.getString(5)).replace("预订", ""));
			cheZhan.setInfo6(String.valueOf(cursor.getString(6)).replace("预订", ""));
			cheZhan.setInfo7(String.valueOf(cursor.getString(7)).replace("预订", ""));
			cheZhans.add(cheZhan);
			j++;
		}
		cursor.close();
		if(db.isOpen())
		{
			db.close();
		}
		return cheZhans;
		
	}
	/**
	 * Gives the page count for the single-station selectByCZ filter.
	 */
	public int getPageTotal(String cz,SQLiteDatabase db) {
		if(!db.isOpen())
			db=getdb();
		cz=cz.replaceAll("'", "");
		cz=cz.replaceAll("\"", "");
		int num;
		String sql = "select count(*) from talvelor WHERE c1 LIKE ?";
		Cursor cursor = db.rawQuery(sql,new String[] { "%"+cz+"%" });
		// A count query yields exactly one row, so the last row is also the first.
		cursor.moveToLast();
		num = cursor.getInt(0);
		cursor.close();
		// Rounds up, with at least 1 page: 0 or 20 matches give 1 page and 45 matches give 3.
		int pagenum=(num-1)/pagesize+1;
		if(db.isOpen())
		{
			db.close();
		}
		return pagenum;
		
	}
	
	/**
	 * Uses the same two LIKE filters as the two-station selectByCZ, so its page count lines up
	 * with that method's pages.
	 */
	public int getPageTotal(String cz,String zh,SQLiteDatabase db) {
		if(!db.isOpen())
			db=getdb();
		cz=cz.replaceAll("'", "");
		cz=cz.replaceAll("\"", "");
		int num;
		String sql = "select count(*) from talvelor WHERE c1 LIKE ? AND c2 LIKE ?";
		Cursor cursor = db.rawQuery(sql,new String[] { "%"+cz+"%", "%"+zh+"%" });
		cursor.moveToLast();
		num = cursor.getInt(0);
		cursor.close();
		int pagenum=(num-1)/pagesize+1;
		if(db.isOpen())
		{
			db.close();
		}
		return pagenum;
		
	}
	
	/**
	 * Returns czinfo rows whose name contains cz, followed by those containing zh. A station
	 * matching both appears twice, once in each group.
	 */
	public ArrayList<Chezhan> selectCheZhan(String cz,String zh,SQLiteDatabase db) {
		if(!db.isOpen())
			db=getdb();
		cz=cz.replaceAll("'", "");
		cz=cz.replaceAll("\"", "");
		ArrayList<Chezhan> cheZhans = new ArrayList<Chezhan>();
		Chezhan cheZhan;
		Cursor cursor = db.query(TABLECHEZHAN, 
				new String[] { "id", "cz", "info"},
				"cz LIKE ?",
				new String[] { "%"+cz+"%" }, null, null, null);
		while (cursor.moveToNext()) {
			cheZhan=new Chezhan();
			cheZhan.setId(cursor.getString(0));
			cheZhan.setName(cursor.getString(1));
			Log.d("chezhan-------------------------", cursor.getString(1));
			cheZhan.setInfo(cursor.getString(2));
			cheZhans.add(cheZhan);
		}
		cursor.close();
		// The first cursor is closed before this second query reuses the variable.
		cursor = db.query(TABLECHEZHAN, 
				new String[] { "id", "cz", "info"},
				"cz LIKE ?",
				new String[] { "%"+zh+"%" }, null, null, null);
		while (cursor.moveToNext()) {
			cheZhan=new Chezhan();
			cheZhan.setId(cursor.getString(0));
			cheZhan.setName(cursor.getString(1));
			Log.d("chezhan-------------------------", cursor.getString(1));
			cheZhan.setInfo(cursor.getString(2));
			cheZhans.add(cheZhan);
		}
		cursor.close();
		if(db.isOpen())
		{
			db.close();
		}
		return cheZhans;
		
	}
	
	/**
	 * In SD mode the file must already exist, because openDatabase without CREATE_IF_NECESSARY
	 * throws SQLiteException when it is missing.
	 */
	public SQLiteDatabase getdb()
	{
		SQLiteDatabase db=null;
		// SD mode opens the fixed file path read-write; any other mode uses this helper's own
		// talvelor.db.
		if(INI.DBPATH==INI.SD)
			db=SQLiteDatabase.openDatabase(INI.SDPATH, null,SQLiteDatabase.OPEN_READWRITE);
		else
			db=getReadableDatabase();
		return db;
	}
	
/**
 * Single-station form of the lookup above, with one query and one group of results.
 */
public ArrayList<Chezhan> selectCheZhan(String cz,SQLiteDatabase db) {
		if(!db.isOpen())
			db=getdb();
		cz=cz.replaceAll("'", "");
		cz=cz.replaceAll("\"", "");
		ArrayList<Chezhan> cheZhans = new ArrayList<Chezhan>();
		Chezhan cheZhan;
		Cursor cursor = db.query(TABLECHEZHAN, 
				new String[] { "id", "cz", "info"},
				"cz LIKE ?",
				new String[] { "%"+cz+"%" }, null, null, null);
		while (cursor.moveToNext()) {
			cheZhan=new Chezhan();
			cheZhan.setId(cursor.getString(0));
			cheZhan.setName(cursor.getString(1));
			Log.d("chezhan-------------------------", cursor.getString(1));
			cheZhan.setInfo(cursor.getString(2));
			cheZhans.add(cheZhan);
		}
		cursor.close();
		if(db.isOpen())
		{
			db.close();
		}
		return cheZhans;
		
	}
	
	public ArrayList<String> getCZByPinyin(String pinyin,SQLiteDatabase db) {
		// The converted text is the whole LIKE pattern, with no % added around it as in the other
		// lookups, so it matches pinyin values only as that pattern allows.
		String s=MyStrings.toSelStr(pinyin);
		s=s.replaceAll("'", "");
		s=s.replaceAll("\"", "");
		if(!db.isOpen())
			db=getdb();
		ArrayList<String> list =new ArrayList<String>();
		Cursor cursor = db.query(TABLECHEZHAN, 
				new String[] { "cz" },
				"pinyin LIKE ?",
				new String[] { s }, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		if(db.isOpen())
		{
			db.close();
		}
		return list;
		
	}
}

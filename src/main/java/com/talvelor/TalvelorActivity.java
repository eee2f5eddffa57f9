/*
 * Shows a four-row menu list whose rows open two query screens, an exchange view, or an update
 * check, and offers a home-screen shortcut once per version name. onCreate starts a worker thread
 * running dataBase(), which may delete an old internal talvelor.db and then chooses external
 * storage when mounted, or the internal database directory otherwise. If talvelor.db is missing
 * there, it extracts talvelor.zip from the assets, then records the chosen location in INI. The
 * worker reaches the UI only by sending codes to myHandler, which shows or cancels the one
 * progress dialog created in onCreate.
 */
package com.talvelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.exchange.View.ExchangeViewManager;
import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.talvelor.utils.FileMD5;
import com.talvelor.utils.INI;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengUpdateListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.youmi.android.AdManager;

public class TalvelorActivity extends Activity implements AdapterView.OnItemClickListener {
	
	ListView lvSelect;
	/**
	 * sitem and icons are parallel arrays indexed by list position: getCount uses sitem.length, so
	 * icons needs at least as many entries, and onItemClick's cases 0 to 3 follow this order.
	 */
	String[] sitem = { "站站查询", "车站查询","推荐下载", "检查更新" };
	int[] icons = new int[] { R.drawable.sousuo, R.drawable.sousuo,
			R.drawable.xiazai, R.drawable.jiancha };
	/**
	 * onCreate, addShortcut and checkDB() each reassign appinfo to a different preference file;
	 * spdata holds the "data" file with the "delete" flag read by dataBase().
	 */
	SharedPreferences appinfo,spdata;
	
	//更新解压缩的进度框
	ProgressDialog dialog=null;
	/**
	 * Message codes for myHandler; among the shown methods, only checkDB() without arguments sends
	 * CHECKDATA.
	 */
	static final int SHOW=0;
	static final int CANCEL=1;
	static final int CHECKDATA=2;
	public static int versionCode;
	public static String versionName;
	/**
	 * Mirrors versionName for the About dialog; it stays empty if the package lookup in onCreate
	 * fails.
	 */
	String vername="";
	
	/**
	 * Bound to the main thread's looper because the activity is built there; dataBase() runs on a
	 * worker thread and may touch the progress dialog only by sending SHOW or CANCEL here. Once the
	 * screen is closed, what the worker still sends is dropped.
	 */
	Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          if (isFinishing())
        	  return;
          switch (msg.what) {
          case SHOW:
            // dialog is created in onCreate before the worker thread starts, so it is already set
            // when SHOW arrives.
            dialog.setMessage("正在解压数据库,请稍后...");
            dialog.setCancelable(true);
            dialog.show();
            break;
          case CANCEL:
            dialog.cancel();
            break;
          case CHECKDATA:
        	  new AlertDialog.Builder(TalvelorActivity.this)
				.setTitle("警告!").setMessage("数据库可能损坏!"
						+ "建议重新解压数据库!")
				.setPositiveButton("确定", null).show();
			break;

          }
        }
      };

      @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Must come before setContentView, because Android refuses window features once content
          // has been set.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setContentView(R.layout.main);
          MobclickAgent.onError(this);
          
          UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);
          AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 80, false);
          
          //dialog只初始化一次,相当于单实例
          dialog = new ProgressDialog(this);
    	  // A spinner is used because Unzip reports no amount of progress.
    	  dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	  
          lvSelect = (ListView) findViewById(R.id.lvselect);
          lvSelect.setAdapter(new MainAdapter());
          
          //设置监听器
          lvSelect.setOnItemClickListener(this);
         
          //获取版本名称
          try {
              // The package name is written out here; versionName is static, so code outside this
              // activity can read it after onCreate has run.
              versionName=vername= getPackageManager().getPackageInfo("com.talvelor", 0).versionName;//得到版本名称
          } catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
          }
          
          //创建快捷方式
    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setMessage("是否创建快捷方式")
                 .setCancelable(false)
                 .setPositiveButton("确定",
          new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                TalvelorActivity.this.addShortcut();
                           }
                         })
                 .setNegativeButton("取消",
                   new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                             dialog.cancel();
                         }
                     });
           AlertDialog alert = builder.create();
          // The file name and the key both carry the version name, so each new version name asks
          // again; for version "1.2" both are "isShowIcon1.2". The flag is written before the user
          // answers, so pressing cancel does not bring the question back.
          appinfo = this.getSharedPreferences("isShowIcon"+versionName, MODE_PRIVATE);
		  boolean isShowIcon = appinfo.getBoolean("isShowIcon"+versionName, false);
          
		  if (!isShowIcon) {
	           System.out.println("未创建快捷方式");
			   alert.show();
			   appinfo.edit().putBoolean("isShowIcon"+versionName, true).commit();
		  } else
			   System.out.println("已创建快捷方式");
		  
		  //解压数据库
		  Thread doDatabase=new Thread(new Runnable() {
			
			@Override
			public void run() {
			    dataBase();
			 }
		  });
		  // Extraction and hashing do file work off the main thread; the list is usable meanwhile,
		  // but INI paths are set only when dataBase() ends.
		  doDatabase.start();
    }

      /**
       * 加载menu文件中的资源
       */
      @Override
      public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
         inflater.inflate(R.menu.menu, menu);
         // Returning true lets the inflated menu be displayed.
         return true;
   }
      
      /**
       * 响应菜单项
       */
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) { 
		  //这里的item是我们选中的项  
		   int item_id=item.getItemId();  
		   // Ids come from R.menu.menu; any other id matches no case and still falls through to
		   // return true.
		   switch (item_id) {  
		    case R.id.tuichu:  
		    	// 退出应用程序
		    	exitapp();
		     break;
		    case R.id.fankui:  
		    	UMFeedbackService.openUmengFeedbackSDK(this);
		     break;
		    case R.id.about:  
		    	//显示版本信息
		    	String info = "版本:  " + vername + "\n"
				+ "作者:  appdev" +   "\n"
				+ "邮箱:  appdev@mail.example" ;
		    	
				final TextView textView = new TextView(this);
				// Linkify.ALL turns the mail address in info into a tappable link.
				textView.setAutoLinkMask(Linkify.ALL);
				textView.setTextSize(20);
				textView.setText(info);
				
				textView.setPadding(25, 0, 0, 0);
				 new AlertDialog.Builder(this)
						.setTitle("版本信息").setView(textView)
						.setPositiveButton("确定", null).show();
		     break;
		   }  
		   
		   return true;         
		}
	  
	  /**
		 * 解压缩
		 */
		public void Unzip(String targetDir) {
			try {
				int BUFFER = 4096; // 这里缓冲区我们使用4KB，
				// The archive is read from the app's assets, so nothing is downloaded.
				InputStream fis = getResources().getAssets().open("talvelor.zip");// 已经打开了Assets资产对应的zip文件
				 
				BufferedOutputStream dest = null; // 缓冲输出流
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					// One failing entry is logged, its part-written file closed and removed, and
					// extraction goes on with the next entry.
					try {
						Log.i("Unzip: ", "=" + entry);
						byte[] data = new byte[BUFFER];
						String strEntry = entry.getName();
						// The entry name is appended directly, so targetDir must end with a
						// separator; both callers pass a path ending in "/".
						File entryFile = new File(targetDir + strEntry);
						// Entry names with folders get their parent directories created by mkdirs
						// before the file is opened.
						File entryDir = new File(entryFile.getParent());

						if (!entryDir.exists()) {
							entryDir.mkdirs();
						}

						FileOutputStream fos = new FileOutputStream(entryFile);
						dest = new BufferedOutputStream(fos, BUFFER);
						 
						int count;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so each entry is copied on its own.
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
						dest.close();  
					} catch (Exception ex) {
						ex.printStackTrace();
						try {
							if (dest != null)
								dest.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						new File(targetDir + entry.getName()).delete();
					}
				}
				// Reached once getNextEntry returns null; an error opening the asset or moving to
				// the next entry lands in the outer catch and is only logged.
				zis.close();
			} catch (Exception cwj) {
				cwj.printStackTrace();
			}
		}  
		
	  /**
	     * 创建快捷方式
	     **/  
		private void addShortcut() {  
		  // The launcher action is sent as a broadcast; whether a shortcut appears depends on the
		  // launcher handling it.
		  Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
		  // 快捷方式名称  
		 shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));   

		 // false asks the launcher not to add a second shortcut with the same name.
		 shortcut.putExtra("duplicate", false); // 不允许重复创建  
		  
		 // 快捷方式的动作  
		 ComponentName comp = new ComponentName(this.getPackageName(), TalvelorActivity.class.getName());  
		 Log.d("kuaijiefangshi", "." + this.getLocalClassName());  
		 // Tapping the shortcut starts this activity with ACTION_MAIN.
		 shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));  
		 
		 // 快捷方式的图标  
		 Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);  
		 shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
		 sendBroadcast(shortcut);  
		 // Writes the same versioned file and key as onCreate, so the flag stays true after a
		 // shortcut is made.
		 appinfo=this.getSharedPreferences("isShowIcon"+versionName,MODE_PRIVATE);
         SharedPreferences.Editor isShowIconRef_e=appinfo.edit();
         isShowIconRef_e.putBoolean("isShowIcon"+versionName, true);
         isShowIconRef_e.commit();
		}

		public void checkDB() {
			// This file name carries no version, unlike the one in onCreate.
			appinfo = this.getSharedPreferences("isShowIcon", MODE_PRIVATE);
			String dbpath=getDatabasePath("talvelor.db").getParent() + "/";
			File dbFile = new File(dbpath+"/talvelor.db"); // 找到目标目录文件下的.db文件，如果数据库文件不在这里，那就已经程序出锅。
			// Extracts only when talvelor.db is absent, then stores its MD5 under "md5" in the
			// "isShowIcon" preferences; when present, a different MD5 shows the CHECKDATA warning.
			if (!dbFile.exists()) { 
				myHandler.sendEmptyMessage(SHOW);
				Unzip(dbpath);
				String firstmd5=FileMD5.md5sum(dbpath+"/talvelor.db");
				appinfo.edit().putString("md5", firstmd5).commit();
				Log.d("md5--------------------------", String.valueOf(firstmd5));
				myHandler.sendEmptyMessage(CANCEL);
			} else {
				String md5new=FileMD5.md5sum(dbpath+"/talvelor.db");
				// With no stored hash, md5old is the default value and is compared to the new hash
				// as it stands.
				String md5old=appinfo.getString("md5", "");
				if (!md5old.equals(md5new))
					myHandler.sendEmptyMessage(CHECKDATA);
			}

		}
		
		public void checkDB(String path) {
			// With path ".../.Keyuninfo/" this gives ".../.Keyuninfo//talvelor.db"; File collapses
			// the doubled slash.
			File dbFile = new File(path+"/talvelor.db"); // 找到目标目录文件下的.db文件，如果数据库文件不在这里，那就已经程序出锅。
			// An existing talvelor.db is left untouched, so it is never extracted again.
			if (!dbFile.exists()) { 
				myHandler.sendEmptyMessage(SHOW);
				// The later existence check looks for talvelor.db directly under path, so that is
				// where the archive must place it for later launches to skip extraction.
				Unzip(path);
				String firstmd5=FileMD5.md5sum(path+"/talvelor.db");
				// The hash is only logged here; unlike checkDB(), nothing is stored or compared.
				Log.d("md5--------------------------", String.valueOf(firstmd5));
				myHandler.sendEmptyMessage(CANCEL);
			}	
		}

		class MainAdapter extends BaseAdapter{

			LayoutInflater li;
			
			public MainAdapter(){
				li=LayoutInflater.from(TalvelorActivity.this);
			}
			@Override
			public int getCount() {
				// The row count comes from sitem alone.
				return sitem.length;
			}

			@Override
			public Object getItem(int arg0) {
				// onItemClick works from position, so getItem and getItemId carry no data.
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				// convertView is not reused; each call inflates a fresh row, four in all for this
				// list.
				View view=li.inflate(R.layout.mailitem, null);
				view.setBackgroundColor(Color.TRANSPARENT);
				TextView tvItem=(TextView)view.findViewById(R.id.big);
				ImageView iv=(ImageView)view.findViewById(R.id.itemicon);
				iv.setImageResource(icons[position]);
				tvItem.setText(sitem[position]);
				
				return view;
			}
			
		}

		/**
		 * 列表项点击响应
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,//当前选中的view
				int position, long id) {
			
			// Positions follow sitem: 0 and 1 open the two query activities, 2 the exchange view,
			// 3 the update check.
			switch (position) {
			case 0:
				Intent zz = new Intent(getApplicationContext(),
						Zhan_ZhanActivity.class);
				startActivity(zz);
				break;
			case 1:
				Intent cz = new Intent(getApplicationContext(),
						CheZhanActivity.class);
				startActivity(cz);
				break;
			case 2:
				ExchangeViewManager ExchangeView = new ExchangeViewManager();
				ExchangeView.addView(this,null,7);
				break;
			case 3:
				// Logs each tap on the update row before the check starts.
				Log.d("updaate0000000000000000000000", "daioyong");
                updateApp();
				break;

			}
		}
		public void exitapp() {
			// Exiting needs confirmation: only the positive button calls finish(), and the
			// negative one just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出确认");
			builder.setMessage("您确定要退出吗？");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							//		退出程序	
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					});
			AlertDialog ad = builder.create();
			ad.show();

		}
		
		/**
		 * 更新集成函数
		 */
		public void updateApp() {
           // The update request is made first; the flags and listener are set right after, in this
           // order.
           MobclickAgent.update(this);
           MobclickAgent.updateAutoPopup = false;
           MobclickAgent.setUpdateOnlyWifi(false);
           // With updateAutoPopup false, the listener decides what is shown: status 0 opens the
           // update dialog, 1 and 2 show the same up-to-date toast, 3 a timeout toast, any other
           // value nothing.
           MobclickAgent.setUpdateListener(new UmengUpdateListener() {
               public void onUpdateReturned(int updateStatus) {
                   switch (updateStatus) {
                   case 0:
                       MobclickAgent.showUpdateDialog(TalvelorActivity.this);
                       Log.i("","show dialog");
                       break;
                   case 1:
                       Toast.makeText(TalvelorActivity.this, "现在已是最新版本!",
                               Toast.LENGTH_SHORT).show();
                       break;
                   case 2:
                       Toast.makeText(TalvelorActivity.this, "现在已是最新版本",
                               Toast.LENGTH_SHORT).show();
                       break;
                   case 3:
                       Toast.makeText(TalvelorActivity.this, "连接超时",
                               Toast.LENGTH_SHORT).show();
                       break;
                   }
               }
           });
		}
		
		public void dataBase(){
			// Runs on the worker thread from onCreate, so dialogs are reached only through
			// myHandler.
			spdata=getSharedPreferences("data", MODE_PRIVATE);
			boolean deleted=spdata.getBoolean("delete", false);
			// Ends with "/", and checkDB(String) appends "/talvelor.db", giving a doubled slash
			// that File collapses.
			String moblepath=getDatabasePath("talvelor.db").getParent() + "/";
			// The internal talvelor.db is deleted once; the flag is set only when a file was actually
			// found and deleted, so until then the check repeats on every launch.
			if(!deleted){
			    //删除该文件
			    File dbFile = new File(moblepath+"/talvelor.db"); // 找到目标目录文件下的.db文件，如果数据库文件不在这里，那就已经程序出锅。
			    if (dbFile.exists()) {
			    	dbFile.delete();
			    	// The flag is set after delete() without checking its result.
			    	spdata.edit().putBoolean("delete", true).commit();
			    }
			}
			// External storage is preferred when mounted; the internal directory is the fallback.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {  
				File sd = Environment.getExternalStorageDirectory();
				String sdpath=sd.getPath() + "/.Keyuninfo";
				
				File file = new File(sdpath);  
				  if (!file.exists()) {  
				   // mkdir creates only the last level, so the storage root must already exist.
				   file.mkdir();  
				  } 

				//判断这个数据库文件，如果没有，解压缩
				checkDB(sdpath+"/");
				Log.d("database---------------------", "sd");
				Log.d("sdpath---------------", sdpath);
				//更新数据库路径
				INI.SDPATH=sdpath+"/talvelor.db";
				// Only this branch sets SDPATH; the internal branch changes DBPATH alone.
				INI.DBPATH=INI.SD;
			} else {
				checkDB(moblepath);
				Log.d("database---------------------", "mobile");
				INI.DBPATH=INI.MOBILE;
			}
		 }

		//userstatistics
		@Override
		public void onResume() {
			super.onResume();
			// Paired with MobclickAgent.onPause in onPause so that time on this screen is counted.
			MobclickAgent.onResume(this);//umeng联盟用户行为统计
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The closed screen takes its progress dialog with it.
			dialog.dismiss();
		}
		
}

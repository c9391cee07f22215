/*
 * Holds process-wide static state: the directory paths, the main activity reference and the
 * current ws value. Startup calls prepareDirs and init; init copies label strings and two
 * preferences into global_constants and then restarts the GPS tracking service.
 * ПолучитьИнфоОЗаказе builds an order summary string from the order's item rows in the database.
 */
package org.velravo.presaller.old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.NumberFormat;

import org.velravo.presaller.R;
import org.velravo.presaller.Services.GPSTracker;
import org.velravo.presaller.helpers.iFragmentActivity;
import org.velravo.presaller.helpers.myApplication;

public class globals
{
	static public iFragmentActivity mainActivity; 
	static public String КаталогВременный="";
	static public String КаталогДанных="";
	static public String КаталогЗаказов="";
	static public String current_ws;
	
	/**
	 * Creates Orders and Temp under the app cache directory and Data under the files directory,
	 * then stores their path strings in the static fields. mkdirs is called even when a directory
	 * already exists, and a failed call is not checked here.
	 */
	static public Boolean prepareDirs()
	{
		myApplication    m   = myApplication.getApplication();
		String cache = m.getCacheDir().toString();
		String dirData   = m.getFilesDir().toString();
		
		File directory = new File(cache, "Orders");
		directory.mkdirs();
		КаталогЗаказов=directory.toString();
		
		directory = new File(dirData, "Data");
		directory.mkdirs();
		КаталогДанных=directory.toString();
		
		directory = new File(cache, "Temp");
		directory.mkdirs();
		КаталогВременный=directory.toString();
		
		// Only the Temp directory is checked, so a true result says nothing about whether Orders
		// or Data were created.
		return  directory.exists();
	}
	
	/**
	 * Must run before any screen reads the global_constants labels or flags.
	 */
	static public void init(myApplication m)
	{
		Resources res = m.getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m);
		global_constants.Цена=res.getString(R.string.label_price_);
		global_constants.Остаток=res.getString(R.string.label_in_stock_);
		global_constants.Заказано=res.getString(R.string.label_in_order_);
		global_constants.Отгружено=res.getString(R.string.label_in_Отгружено_);
		global_constants.Метка_Клиент=res.getString(R.string.client_);
		global_constants.Метка_ИнфоОЗаказе=res.getString(R.string.str_order_info);
		global_constants.СкрыватьВыгруженное = prefs.getBoolean("HideSentDocuments",false);
		// The flag is the inverse of the stored preference, so an absent preference (false) makes
		// zero stock rows visible.
		global_constants.ПоказыватьНулевыеОстатки= !prefs.getBoolean("НеПродаватьБольшеДоступного", false);
		ПерезагрузитьСервисы(m);
	}

	/**
	 * Stops and then starts GPSTracker so that each init call leaves one freshly started service;
	 * any failure from the stop is swallowed so the start still runs.
	 */
	private static void ПерезагрузитьСервисы(myApplication m)
	{
		final Intent gi= new Intent(m,GPSTracker.class);
		try
		{
			m.stopService(gi);
		}
		catch (Exception ignored)
		{

		}
		m.startService(gi);
	}

	public static String ПолучитьИнфоОЗаказе(String order,Context c)
	{
		String s_str_order_info =c.getResources().getString(R.string.str_order_info);
		SQLiteDatabase db = myApplication.getDB(false);
		// Groups the order's item rows by owner, giving at most one row: the item count, the sum
		// of Итого and the sum of Сумма.
		Cursor tc= db.rawQuery("Select Владелец, Count(*) as Количество, SUM(Итого) AS Итого, SUM(Сумма) AS Сумма From ЗаказыТовары Where Владелец = ? Group BY Владелец",new String[] { order });
		int Количество=0;
		double Итого=0;
		double Сумма=0;

		if (tc != null)
		{ 
			if (tc.moveToFirst())
			{
				Количество  = tc.getInt(1);
				Итого  = tc.getDouble(2);
				Сумма = tc.getDouble(3);
			}
			if (!tc.isClosed())
				tc.close();
		}
		
		// With grouping off and at most two fraction digits, 1234.567 prints as "1234.57", not
		// "1,234.57".
		NumberFormat nff=NumberFormat.getInstance();
		nff.setGroupingUsed(false);
		nff.setMaximumFractionDigits(2);


	    String ss =s_str_order_info.replace("$1", nff.format(Количество));
	    String sf=nff.format(Итого);
	    // When the two totals differ, both are shown as "Сумма/Итого". For example, Сумма 140 and
	    // Итого 150.5 give "140/150.5". An order with no item rows keeps the zero defaults and
	    // shows "0" for both placeholders.
	    if(Итого!=Сумма) sf=nff.format(Сумма)+"/"+nff.format(Итого); 
	    ss=ss.replace("$2", sf);
					
		return ss;
	}
	
	public static String IsNull(String s)
	{
		return s==null?"":s;
	}
}

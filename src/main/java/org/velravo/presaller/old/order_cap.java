/*
 * An Android activity that edits one order header row, the one matching global.current_order_id in
 * the ЗаказыШапки table, and shows that order's status history on a second action-bar tab.
 * ОбновитьЗаказ queries the header together with its joined reference tables. It then rebuilds
 * текЗаказ row by row through ДобавитьПоле, which also caches the selected identifiers and flags
 * in fields. Tapping a row goes to ВыбранЭлемент, which opens a picker activity, a dialog or a
 * date picker; picker results come back through onActivityResult under the same КЛЮЧ_ request code
 * and are written with обновитьРеквизит before the header is reloaded. While global.is_new is set,
 * the first write inserts the header row through ЗаписатьНовыйЗаказ.
 */
package org.velravo.presaller.old;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.velravo.presaller.R;
import org.velravo.presaller.Services.GPSTracker;
import org.velravo.presaller.helpers.global;
import org.velravo.presaller.helpers.myApplication;

public class order_cap extends AppCompatActivity
{
	/**
	 * Menu item ids for the goods-selection and barcode-scan actions, matched in
	 * onOptionsItemSelected.
	 */
	public static final int IDM_SCAN = 201;
	public static final int IDM_SELECT = 202;
	/**
	 * Tab ids. TAB_current is static, so it keeps its value across instances of this activity in
	 * the same process; ОбновитьДанные and the list click handler both read it.
	 */
	static final int TAB_Шапка = 1;
	static final int TAB_Статусы = 2;
	static int TAB_current = TAB_Шапка;
	SimpleAdapter adapter;
	AdapterOrderStatus adapterStatus;
	/**
	 * Each КЛЮЧ_ value does two jobs. ДобавитьПоле stores it under "Ключ" in the list row, and it
	 * is also the request code given to startActivityForResult, so onActivityResult can tell from
	 * requestCode which field a result belongs to.
	 */
	final int КЛЮЧ_ФИРМА = 1;
	final int КЛЮЧ_КЛИЕНТ = 2;
	final int КЛЮЧ_ДатаСоздания = 3;
	final int КЛЮЧ_ДатаДоставки = 4;
	final int КЛЮЧ_АдресДоставки = 5;
	final int КЛЮЧ_Склад = 6;
	final int КЛЮЧ_Прайс = 7;
	final int КЛЮЧ_ГотовКОтправке = 8;
	final int КЛЮЧ_Отправлен = 9;
	final int КЛЮЧ_ТабличнаяЧасть = 10;
	/**
	 * Request code only: it is used for the quantity dialog opened after a barcode scan and never
	 * appears as a list row.
	 */
	final int КЛЮЧ_ВВОД_КОЛИЧЕСТВА = 11;
	final int КЛЮЧ_ВидЗаявки = 13;
	final int КЛЮЧ_ТипОплаты = 14;
	final int КЛЮЧ_КодЗаказа = 15;
	final int КЛЮЧ_COMMENT = 16;

	/**
	 * Read from the pref_UseOrdersKey preference in onCreate. When true, the КодЗаказа row is
	 * shown and ГотовКОтправке cannot be set until КодЗаказаВведен is true.
	 */
	boolean ТребуетсяПодтверждениеЗаказа = false;
	/**
	 * These flags and identifiers are overwritten by ДобавитьПоле on every ОбновитьЗаказ, so they
	 * describe the header as last loaded from the database.
	 */
	boolean КодЗаказаВведен = false;
	boolean ДокументГотовКОтправке = false;
	boolean ИспользуетсяИндивидуальныйПрайс = false;
	String ИдентификаторФирмы = "";
	String ИдентификаторСклада = "";
	String ИдентификаторПрайса = "";
	/**
	 * Loaded from column 24 of the header query and replaced when a company is picked. It scopes
	 * the single-element lookups and is passed to the picker activities.
	 */
	String Distributor = "";
	String ClientID = "";
	/**
	 * Backing list of adapter. It is cleared and refilled in place because the SimpleAdapter holds
	 * this same list object; assigning a new list would leave the view showing the old rows.
	 */
	private ArrayList<HashMap<String, Object>> текЗаказ = new ArrayList<>();

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_cap);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ТребуетсяПодтверждениеЗаказа = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_UseOrdersKey", false);

		// The Наименование, Значение and Картинка entries of each row map fill the label, value
		// and icon views. The other entries stay in the map for ВыбранЭлемент to read.
		adapter = new SimpleAdapter(this, текЗаказ, R.layout.order_cap_item, 
				new String[] { "Наименование", "Значение", "Картинка" }, new int[] { R.id.textView1, R.id.textView2, R.id.imageView2 });

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab tab1 = getSupportActionBar().newTab();
		tab1.setIcon(R.drawable.fa_calculator_w);
		// Both the selected and the reselected handler set TAB_current before refreshing, so
		// tapping the current tab again also reloads its data.
		tab1.setTabListener(new ActionBar.TabListener(){

				@Override public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
				{
					order_cap.TAB_current = order_cap.TAB_Шапка;
					ОбновитьДанные();
				}

				@Override public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
				{
				}

				@Override public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
				{
					order_cap.TAB_current = order_cap.TAB_Шапка;
					ОбновитьДанные();
				}
					
				
			});
		getSupportActionBar().addTab(tab1, true);

		ActionBar.Tab tab2 = getSupportActionBar().newTab();
		tab2.setIcon(R.drawable.fa_check_square_o_w);
		tab2.setTabListener(new ActionBar.TabListener(){

				@Override public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
				{
					order_cap.TAB_current = order_cap.TAB_Статусы;
					ОбновитьДанные();
				}

				@Override public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
				{
				}

				@Override public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
				{
					order_cap.TAB_current = order_cap.TAB_Статусы;
					ОбновитьДанные();
				}


			});

		getSupportActionBar().addTab(tab2, false);

		AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){

			@Override public void onItemClick(AdapterView<?> list, View v, int position, long id)
			{
				// Only header rows are HashMaps. On the status tab the list is backed by a cursor
				// adapter, so the cast does not apply there and clicks are ignored.
				if(TAB_current == TAB_Шапка)
				{
					HashMap<String, Object> curRecord = (HashMap<String, Object>)list.getItemAtPosition(position);
					ВыбранЭлемент(curRecord);
				}
			}
		};

		ListView wList = this.findViewById(R.id.listView1);
		wList.setOnItemClickListener(mItemClickListener);

		ОбновитьДанные();

	}
	/**
	 * Switches the shared listView1 between the header adapter and the status adapter according to
	 * TAB_current, then reloads the matching data. Any other value leaves the list untouched.
	 */
	protected void ОбновитьДанные()
	{
		switch (TAB_current)
		{
			case TAB_Шапка:
				{
					getSupportActionBar().setTitle(this.getResources().getString(R.string.CapDetails));
					ListView wList = this.findViewById(R.id.listView1);
					wList.setAdapter(adapter);
					ОбновитьЗаказ();
					break;
				}
			case TAB_Статусы:
				{
					getSupportActionBar().setTitle("Statuses");
					ОбновитьСтатусы();
					break;
				}
		}

	}
	/**
	 * The status cursor is queried only once, bound to the value of global.current_order_id at
	 * that moment; later calls only requery it. The joined Statuses row supplies the name and the
	 * error and block flags, and rows come in StatusDate order. The cursor stays open for the
	 * adapter until onDestroy.
	 */
	private void ОбновитьСтатусы()
	{
		if (adapterStatus == null)
		{
			String[] from = { BaseColumns._ID };
			int[] to = { android.R.id.  text1 };
			Cursor curs = myApplication.getDB(false).rawQuery
				("SELECT a._id, a.id ,a.StatusDate ,a.Status ,a.Comment ,a.OwnerId ,b.Name AS StatusName ,b.IsError ,b.IsBlock  FROM OrderStatus a  INNER JOIN Statuses b ON a.Status = b.id AND a.Distributor = b.Distributor   Where a.OwnerId = ?   Order By a.StatusDate   ", 
				new String[]{global.current_order_id});
			adapterStatus = new AdapterOrderStatus(this, android.R.layout.simple_list_item_2, curs, from, to);
		}
		else
		{
			adapterStatus.getCursor().requery();
		}
		ListView wList = this.findViewById(R.id.listView1);
		wList.setAdapter(adapterStatus);

		adapterStatus.notifyDataSetChanged();
	}
	@Override protected void onDestroy()
	{
		// The status cursor exists only if the status tab was shown at least once.
		if (adapterStatus != null) adapterStatus.getCursor().close();
		super.onDestroy();
	}
	/**
	 * Shows one toast for each empty value among ИдентификаторПрайса, ИдентификаторСклада and
	 * ИдентификаторФирмы, so up to three messages can appear. Returns true only when all three are
	 * non-null and non-empty.
	 */
	public boolean ПроверитьЗаполненностьРеквизитов()
	{
		boolean lRetVal = true;
		if (ИдентификаторПрайса == null || "".equals(ИдентификаторПрайса))
		{
			lRetVal = false;
			НовоеСообщение(this.getResources().getString(R.string.Do_not_select_the_price_list));
		}

		if (ИдентификаторСклада == null || "".equals(ИдентификаторСклада))
		{
			lRetVal = false;
			НовоеСообщение(this.getResources().getString(R.string.Not_selected_store));
		}
		if (ИдентификаторФирмы == null || "".equals(ИдентификаторФирмы))
		{
			lRetVal = false;
			НовоеСообщение(this.getResources().getString(R.string.TheCompanyHasNotChosen));
		}
		return lRetVal;
	}
	/**
	 * Opens order_table for the current order with the cached identifiers. This is allowed even
	 * when the document is ready for sending, and that flag is passed along. The result returns
	 * under КЛЮЧ_ТабличнаяЧасть, which onActivityResult handles only by reloading the header.
	 */
	public void ОткрытьТабличнуюЧасть()
	{
		if (!ПроверитьЗаполненностьРеквизитов())
		{
			return;
		}

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		intent.setClass(this, order_table.class);
		intent.putExtra("ИДЗаказа", global.current_order_id);
		intent.putExtra("ИдентификаторПрайса", ИдентификаторПрайса);
		intent.putExtra("ИдентификаторСклада", ИдентификаторСклада);
		intent.putExtra("ДокументГотовКОтправке", ДокументГотовКОтправке);
		intent.putExtra("Distributor", Distributor);
		intent.putExtra("ClientID", ClientID);
		startActivityForResult(intent, КЛЮЧ_ТабличнаяЧасть);
	}
	/**
	 * Opens order_item_select with РежимПоиска false. Unlike the table view, it is refused once
	 * the document is ready for sending. It shares the КЛЮЧ_ТабличнаяЧасть request code, so its
	 * result also just triggers a reload.
	 */
	public void ОткрытьПодборТовара()
	{
		if (ДокументГотовКОтправке)
		{
			НовоеСообщение(this.getResources().getString(R.string.message_document_ready_for_sent));
			return;
		}
		if (!ПроверитьЗаполненностьРеквизитов())
		{
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setClass(this, order_item_select.class);
		intent.putExtra("ИДЗаказа", global.current_order_id);
		intent.putExtra("РежимПоиска", false);
		intent.putExtra("ИдентификаторПрайса", ИдентификаторПрайса);
		intent.putExtra("ИдентификаторСклада", ИдентификаторСклада);
		intent.putExtra("Distributor", Distributor);
		intent.putExtra("ClientID", ClientID);
		startActivityForResult(intent, КЛЮЧ_ТабличнаяЧасть);
	}
	/**
	 * Appends one display row for field aКод to текЗаказ. The three column arguments are positions
	 * in the ОбновитьЗаказ cursor, with -1 meaning "not read", and they are read only when hasRow
	 * is true, which means c sits on the header row. For example, КЛЮЧ_ФИРМА passes 9 and 8, so
	 * the id comes from ИдФирмы and the shown name from Фирма. Several cases also copy the id into
	 * this activity's fields.
	 */
	public void ДобавитьПоле(int aКод, String aНабор
							 , int aКолонкаИдентификатораЭлемента
							 , int aКолонкаНаименованияЭлемента
							 , Boolean hasRow
							 , Cursor c
							 , int aКолонкаВладельца)
	{


		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("Ключ", aКод);
		m.put("Наименование", aНабор);
		int pic = R.drawable.fa_tag;

		String fieldValue = "";
		String fieldId = "";
		String fieldOwner = "";

		if (hasRow)
			{
				if(aКолонкаИдентификатораЭлемента != -1)
					fieldId = c.getString(aКолонкаИдентификатораЭлемента);
				if(aКолонкаНаименованияЭлемента != -1){
					// Date columns hold epoch milliseconds. The delivery date is shown as dd MMM
					// yyyy and the creation date in the locale format. The raw millisecond string
					// becomes the row id, so the date picker in ВыбранЭлемент can parse it back.
					if(aКод == КЛЮЧ_ДатаДоставки || aКод == КЛЮЧ_ДатаСоздания){
						Long dd = c.getLong(aКолонкаНаименованияЭлемента);
						Calendar cd = Calendar.getInstance();
						cd.setTimeInMillis(dd);
						fieldValue = (aКод == КЛЮЧ_ДатаДоставки) ? (new SimpleDateFormat("dd MMM yyyy")).format(cd.getTime()) : cd.getTime().toLocaleString();
						fieldId = c.getString(aКолонкаНаименованияЭлемента);
					} else
						fieldValue = c.getString(aКолонкаНаименованияЭлемента);
				}

				if(aКолонкаВладельца != -1)
					fieldOwner = c.getString(aКолонкаВладельца);
			}

		// Null database values become empty strings, so the checks below and the toString calls in
		// ВыбранЭлемент always get a value.
		if(fieldId == null) fieldId = "";
		if(fieldOwner == null) fieldOwner = "";

		switch (aКод)
		{
			case КЛЮЧ_ФИРМА:
				{
					pic = R.drawable.fa_building_o;
					ИдентификаторФирмы = fieldId;
					break;
				}
			case КЛЮЧ_ВидЗаявки:
				{
					break;
				}
			case КЛЮЧ_АдресДоставки:{
					pic = R.drawable.fa_thumb_tack;
					break;
				}
			case КЛЮЧ_ДатаДоставки:{
					pic = R.drawable.fa_calendar;
					break;
				} 
			case КЛЮЧ_ДатаСоздания:{
					pic = R.drawable.fa_calendar_check_o;
					break;
				}
			case КЛЮЧ_КЛИЕНТ:{
					ClientID = fieldId;
					break;
				}
			case КЛЮЧ_Прайс:
				{
					ИдентификаторПрайса = fieldId;
					if(hasRow){
						// Column 22 is ИндивидуальныйТипЦен, the delivery address's ТипЦен. Any
						// non-empty value marks the price as individual, and ВыбранЭлемент then
						// refuses to change it.
						String indivType = c.getString(22);
						ИспользуетсяИндивидуальныйПрайс = !(indivType == null || indivType.equals(""));
					}
					pic = R.drawable.fa_exclamation_circle;
					break;
				}
			case КЛЮЧ_Склад:
				{
					ИдентификаторСклада = fieldId;
					pic = R.drawable.fa_cubes;
					break;
				}
			case  КЛЮЧ_Отправлен:{

					// An empty id, as on a new order, counts as not sent. Otherwise the stored
					// integer decides: 0 shows bool_false and 1 shows bool_true.
					if ("".equals(fieldId) || Integer.parseInt(fieldId) == 0) { 
						fieldValue = this.getResources().getString(R.string.bool_false);

					} else { 
						fieldValue = this.getResources().getString(R.string.bool_true);

					}
					pic = R.drawable.fa_paper_plane_o;
					break;
				}
			case КЛЮЧ_ГотовКОтправке:{

					// Same 0/non-zero rule as the sent flag, but this case also sets
					// ДокументГотовКОтправке. That flag locks editing in ВыбранЭлемент,
					// ОткрытьПодборТовара and ПоискПоШК.
					if ("".equals(fieldId) || Integer.parseInt(fieldId) == 0) { 
						fieldValue = this.getResources().getString(R.string.bool_false);
						ДокументГотовКОтправке = false;
					} else { 
						fieldValue = this.getResources().getString(R.string.bool_true);
						ДокументГотовКОтправке = true;
					}
					break;
				}
			case КЛЮЧ_ТабличнаяЧасть:{

					pic = R.drawable.fa_file_text_o;
					// This row reads no column. Its text comes from globals.ПолучитьИнфоОЗаказе
					// for the current order, and ОбновитьЗаказ passes hasRow false for it.
					fieldValue = globals.ПолучитьИнфоОЗаказе(global.current_order_id, this); 
					break;

				}
			case КЛЮЧ_ТипОплаты:{
					break;
				}
			case  КЛЮЧ_КодЗаказа:{
					// Only whether a confirmation key exists is shown; a value of only whitespace
					// counts as no key.
					if(fieldId.trim().length() == 0){
						fieldValue = this.getResources().getString(R.string.bool_false);
						КодЗаказаВведен = false;
					} else {
						fieldValue = this.getResources().getString(R.string.bool_true);
						КодЗаказаВведен = true;
					}
					pic = R.drawable.fa_expeditedssl;
					break;
					
				}
			case КЛЮЧ_COMMENT:{
					pic = R.drawable.fa_comment_o;
					break;
				}
			default:
		}

		// ВыбранЭлемент reads back Идентификатор to preselect the current choice and Владелец to
		// limit delivery addresses to the client.
		m.put("Идентификатор", fieldId);
		m.put("Значение", fieldValue);
		m.put("Владелец", fieldOwner);
		m.put("Картинка", pic);
		текЗаказ.add(m);
	}

	/**
	 * Rebuilds the header list from the database. For a new order no query runs, hasRow stays
	 * false and every row shows empty values. The column numbers below count the SELECT list from
	 * 0 for _id. Adding or reordering selected columns shifts them, and every call must match,
	 * including the fixed reads of columns 22, 24 and 25.
	 */
	public void ОбновитьЗаказ(){
		текЗаказ.clear();
		Cursor c = null;
		Boolean hasRow = false;
		if(!global.is_new){
			c = myApplication.getDB(false).rawQuery("Select A._id AS _id, A.Идентификатор as IDЗаказа, A.ДатаСоздания AS ДатаСоздания, A.ДатаДоставки AS ДатаДоставки, A.ГотовКОтправке AS ГотовКотправке, B.Наименование AS Клиент,  A.Клиент AS ИдКлиента, C.Наименование AS АдресДоставки, F.Наименование AS Фирма, A.Фирма AS ИдФирмы, A.АдресДоставки, A.Склад as ИДСклада, S.Наименование AS Склад, A.Прайс AS ИДПрайса, P.Наименование AS Прайс, A.ГотовКОтправке,A.Отправлен, VZ.Идентификатор AS ИдентификаторВидаЗаявки, VZ.Наименование AS НаименованиеВидаЗаявки, TO1.Идентификатор AS ИдентификаторТипОплаты, TO1.Наименование AS НаименованиеТипОплаты,P.ОтображатьВСписке AS ОтображатьТипЦенВСписке, C.ТипЦен AS ИндивидуальныйТипЦен,A.КодПодтверждения,A.Distributor, F.DistributorName, A.comment From ЗаказыШапки AS A Left join Клиенты AS B ON B.Идентификатор = A.Клиент AND B.Distributor = A.Distributor Left join АдресаДоставки AS C ON C.Идентификатор = A.АдресДоставки AND C.Владелец = A.Клиент AND C.Distributor = A.Distributor  Left Join Фирмы AS F ON f.Идентификатор = A.Фирма AND f.Distributor = A.Distributor  Left Join МестаХранения AS S ON S.Идентификатор = A.Склад  AND S.Distributor = A.Distributor  Left Join ТипыЦен AS P ON P.Идентификатор = A.Прайс AND P.Distributor = A.Distributor  Left Join ВидыЗаявок AS VZ ON VZ.Идентификатор = A.ВидЗаявки AND VZ.Distributor = A.Distributor  Left Join ТипыОплат AS TO1 ON TO1.Идентификатор = A.ТипОплаты AND TO1.Distributor = A.Distributor  Where A.Идентификатор = ?", new String[]{global.current_order_id});

			if (c != null && c.moveToFirst()) {
				hasRow = true;
			}
		}
		// The call order here sets the on-screen row order.
		ДобавитьПоле(КЛЮЧ_ДатаСоздания, this.getResources().getString(R.string.DateOfOrder), -1, 2, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_ФИРМА, this.getResources().getString(R.string.company), 9, 8, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_ВидЗаявки, this.getResources().getString(R.string.TypeOfOrder), 17, 18, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_КЛИЕНТ, this.getResources().getString(R.string.client), 6, 5, hasRow, c, -1);
		

		// Column 6 (ИдКлиента) is passed as the owner, so address picking is limited to the
		// selected client.
		ДобавитьПоле(КЛЮЧ_АдресДоставки, this.getResources().getString(R.string.label_AddressOfDelivery), 10, 7, hasRow, c, 6);
		ДобавитьПоле(КЛЮЧ_ДатаДоставки, this.getResources().getString(R.string.DeliveryDate), -1, 3, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_Прайс,this.getResources().getString(R.string.label_price), 13, 14, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_ТипОплаты, this.getResources().getString(R.string.TypeOfPayment), 19, 20, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_Склад, this.getResources().getString(R.string.label_PlaceOfStorage), 11, 12, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_ТабличнаяЧасть, this.getResources().getString(R.string.label_goods), -1, -1, false, c, -1);
		ДобавитьПоле(КЛЮЧ_COMMENT, this.getResources().getString(R.string.comment), -1, 26, hasRow, c, -1);
		if(ТребуетсяПодтверждениеЗаказа)
			ДобавитьПоле(КЛЮЧ_КодЗаказа, this.getResources().getString(R.string.Key), 23, -1, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_ГотовКОтправке, this.getResources().getString(R.string.label_ReadyForSending), 15, -1, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_Отправлен, this.getResources().getString(R.string.label_sent), 16, -1, hasRow, c, -1);

		String lSubtitle = "";
			if (hasRow)

			{
				try
				{
					// Column 24 is the header's Distributor and column 25 the company's
					// DistributorName, which becomes the action-bar subtitle. Read failures are
					// swallowed, leaving Distributor unchanged and the subtitle empty.
					Distributor = c.getString(24);
					if (Distributor == null)
					{Distributor = "";}
				}
				catch (Exception e)
				{}
				try
				{
					lSubtitle = c.getString(25);
					if (lSubtitle == null)
					{
						lSubtitle = "";
					}
				}
				catch (Exception e)
				{}

				c.close();
			}
		getSupportActionBar().setSubtitle(lSubtitle);
		
		adapter.notifyDataSetChanged();
	}
	/**
	 * Short toast centred on screen; every user message in this activity goes through here.
	 */
	public void НовоеСообщение(String text){

		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0); 
		toast.show();         
	}
	public void ВыбранЭлемент(HashMap<String, Object> current){
		int key = Integer.parseInt(current.get("Ключ").toString());
		// Once the order is ready for sending, only the sent flag, the ready flag and the goods
		// table stay reachable; every other row shows the locked message.
		if (ДокументГотовКОтправке && key != КЛЮЧ_Отправлен && key != КЛЮЧ_ГотовКОтправке && key != КЛЮЧ_ТабличнаяЧасть)
		{
			НовоеСообщение(this.getResources().getString(R.string.message_document_ready_for_sent));
			return;
		}
		// Every field except company and comment needs a company first. If exactly one company
		// exists across all distributors, it and its Distributor are written into the header,
		// which also creates a new order, and the tap continues. Otherwise the tap is refused.
		if (ИдентификаторФирмы.equals("") && key != КЛЮЧ_ФИРМА && key != КЛЮЧ_COMMENT)
		{
			if(ПроверитьНаличиеОдиночнойФирмы())
				{
					обновитьРеквизит("Фирма",ИдентификаторФирмы, 0);
					обновитьРеквизит("Distributor",Distributor, 0);
				} else {
					НовоеСообщение(this.getResources().getString(R.string.TheCompanyHasNotChosen));
					return;
				}
			
		} 
		
		// The pickers get the current id under ИД, and their results return under the same КЛЮЧ_
		// request code.
		String fieldId = current.get("Идентификатор").toString();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("Distributor", Distributor);
		switch (key){
			case КЛЮЧ_ФИРМА:{
					intent.setClass(this, ListCompanyActivity.class); 
					intent.putExtra("ИД", fieldId);
					intent.putExtra("Таблица", "Фирмы");
					startActivityForResult(intent, КЛЮЧ_ФИРМА); 
					break;
				}
			case КЛЮЧ_КЛИЕНТ:{
					intent.setClass(this, ListObjectsActivity.class); 
					intent.putExtra("ИД", fieldId);
					intent.putExtra("Таблица", "Клиенты");
					startActivityForResult(intent, КЛЮЧ_КЛИЕНТ);
					break;
				}
			case КЛЮЧ_ДатаСоздания:{
					НовоеСообщение(this.getResources().getString(R.string.message_set_automatically));
					break;
				}
			// fieldId holds the stored milliseconds. A missing, unparsable or zero value starts
			// the dialog at today plus one day.
			case КЛЮЧ_ДатаДоставки:{
					Calendar calendar;
					long dd=0; 
					
					try { 
						dd = Long.parseLong(fieldId);
					} catch (Exception ex) { 
						dd = 0;
					}
					calendar = Calendar.getInstance(); 
					if (dd==0){ 
						calendar.add(Calendar.DAY_OF_MONTH, 1); 
					} else 
						calendar.setTimeInMillis(dd);		

					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener(){
					
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
											  int dayOfMonth) {
							// Calendar.getInstance starts from now, and set changes only year,
							// month and day, so the saved value keeps the current time of day. The
							// header is written and reloaded right away because no activity result
							// follows.
							Calendar cal = Calendar.getInstance();
							cal.set(year, monthOfYear, dayOfMonth);
							long deliveryDate = cal.getTimeInMillis();
							order_cap.this.обновитьРеквизит("ДатаДоставки", deliveryDate, КЛЮЧ_ДатаДоставки);
							order_cap.this.ОбновитьЗаказ();
						}
					};
					
					new DatePickerDialog(this,
										 callBack,
										 year, month, day).show();
					break;
				}
			case КЛЮЧ_ГотовКОтправке:{
					// When confirmation is required, the ready flag cannot be set before a key has
					// been entered.
					if(ТребуетсяПодтверждениеЗаказа && !КодЗаказаВведен)
						{
							НовоеСообщение(this.getResources().getString(R.string.first_enter_the_key_order));
							break;
						}
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(this.getResources().getString(R.string.dialog_select_value));
					// The item index is stored directly. bool_false must stay first (0) and
					// bool_true second (1) to match the 0/non-zero reading in ДобавитьПоле.
					// Choosing 0 also clears КодПодтверждения, so a new key is needed before the
					// order can be marked ready again.
					builder.setItems(new CharSequence[]{this.getResources().getString(R.string.bool_false), this.getResources().getString(R.string.bool_true)},
									 new DialogInterface.OnClickListener() {
										 // обработчик
										 public void onClick(DialogInterface dialog, int which) {
											// which - это индекс выбранного пункта
											order_cap.this.обновитьРеквизит("ГотовКОтправке", which, КЛЮЧ_ГотовКОтправке);
											if(which == 0)
												order_cap.this.обновитьРеквизит("КодПодтверждения", "", КЛЮЧ_КодЗаказа);
											order_cap.this.ОбновитьЗаказ();
										}
									});
					builder.show();
					break;
				}
			case КЛЮЧ_Прайс:{
					// An individual price coming from the delivery address cannot be overridden
					// here; ПроверитьПрайсЛист sets it instead.
					if(ИспользуетсяИндивидуальныйПрайс){
						НовоеСообщение(this.getResources().getString(R.string.Use_the_individual_price));
						return; 
					} 
					intent.setClass(this, ListObjectsActivity.class); 
					intent.putExtra("ИД", fieldId); 
					intent.putExtra("Таблица", "ТипыЦен");
					startActivityForResult(intent, КЛЮЧ_Прайс);
					break;
				}
			case КЛЮЧ_АдресДоставки:{
					// Владелец holds the client id read from column 6, so the address list can be
					// limited to that client.
					String fieldOwner = current.get("Владелец").toString();
					intent.setClass(this, ListObjectsActivity.class); 
					intent.putExtra("ИД", fieldId);
					intent.putExtra("Таблица", "АдресаДоставки"); 
					intent.putExtra("Владелец", fieldOwner); 
					startActivityForResult(intent, КЛЮЧ_АдресДоставки);
					break;
				}
			case КЛЮЧ_Склад:{
					intent.setClass(this, ListObjectsActivity.class); 
					intent.putExtra("ИД", fieldId); 
					intent.putExtra("Таблица", "МестаХранения");
					startActivityForResult(intent, КЛЮЧ_Склад);
					break;
				}
			// Unlike the ready flag, the sent flag has no key check and no key reset.
			case КЛЮЧ_Отправлен:{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(this.getResources().getString(R.string.dialog_select_value));
					builder.setItems(new CharSequence[]{this.getResources().getString(R.string.bool_false), this.getResources().getString(R.string.bool_true)},
									 new DialogInterface.OnClickListener() {
										 // обработчик
										 public void onClick(DialogInterface dialog, int which) {
											// which - это индекс выбранного пункта
											order_cap.this.обновитьРеквизит("Отправлен", which, КЛЮЧ_Отправлен);
											order_cap.this.ОбновитьЗаказ();
										}
									});
					builder.show();
					break;
				}
			case КЛЮЧ_ТабличнаяЧасть:{
					ОткрытьТабличнуюЧасть();
					break;
				}
			case КЛЮЧ_ВидЗаявки:{
					intent.setClass(this, ListObjectsActivity.class); 
					intent.putExtra("ИД", fieldId); 
					intent.putExtra("Таблица", "ВидыЗаявок");
					startActivityForResult(intent, КЛЮЧ_ВидЗаявки);
					break;
				}
			case КЛЮЧ_ТипОплаты:{
					intent.setClass(this, ListObjectsActivity.class); 
					intent.putExtra("ИД", fieldId); 
					intent.putExtra("Таблица", "ТипыОплат");
					startActivityForResult(intent, КЛЮЧ_ТипОплаты);
					break;
				}
			case КЛЮЧ_КодЗаказа:{
					// The key and comment editors use their own intents, so they do not receive
					// Distributor.
					Intent intentKey = new Intent();
					intentKey.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					intentKey.setClass(this, input_box_key_Activity.class);
					startActivityForResult(intentKey, КЛЮЧ_КодЗаказа);
					
					break;
				}
			case КЛЮЧ_COMMENT:{
					Intent intentComment = new Intent();
					intentComment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					String oldComment = "";
					try { 
						// The current comment text is passed in for editing; if the value is
						// missing, the editor starts empty.
						oldComment = current.get("Значение").toString();
					} catch (Exception e) {}
					intentComment.putExtra("text", oldComment);
					intentComment.setClass(this, activity_input_box_text.class);
					startActivityForResult(intentComment, КЛЮЧ_COMMENT);
					break;
				}
			default:

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results from the pickers, editors, scanner and quantity dialog all arrive here. ZXing's
		// parseActivityResult returns non-null only for its own scan request code, so other
		// results skip the scan branch.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

		if (scanningResult != null)
		{
			String scanContent = scanningResult.getContents();
			// A scanned code is looked up through GoodsOrderHelper and opened in InputDialog,
			// whose result comes back under КЛЮЧ_ВВОД_КОЛИЧЕСТВА.
			if (scanContent != null)
			{
				// найденный по штрихкоду товар передаём в диалог ввода количества
				Intent goodIntent = GoodsOrderHelper.НайтиТоварПоШтрихКоду(scanContent, ИдентификаторСклада, ИдентификаторПрайса, global.current_order_id, Distributor,ClientID);
				goodIntent.putExtra("ИдентификаторЗаказа", global.current_order_id);
				goodIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				goodIntent.setClass(this, InputDialog.class);
				startActivityForResult(goodIntent, КЛЮЧ_ВВОД_КОЛИЧЕСТВА);
				return;
			}

			// A scan with no content is treated like a return from the goods table, so it gets
			// past the null-data check below.
			requestCode = КЛЮЧ_ТабличнаяЧасть;
		}

		if (data == null && requestCode != КЛЮЧ_ТабличнаяЧасть)
		{
			return;
		}
		if (resultCode == RESULT_CANCELED)
		{
			return;
		}
		// Most cases take the chosen id from the Идентификатор extra and write it to the matching
		// header column. The ОбновитьЗаказ call at the end reloads the list and the cached fields.
		int currKey = requestCode;
		String id = data.getStringExtra("Идентификатор");
		switch (currKey){
			case КЛЮЧ_ВВОД_КОЛИЧЕСТВА:{
					GoodsOrderHelper.ДобавитьТоварВЗаказ(global.current_order_id, data, Distributor);
					НовоеСообщение(globals.ПолучитьИнфоОЗаказе(global.current_order_id, this));
					// Restarting the scanner here chains scans one item after another until a scan
					// returns no content or the dialog is cancelled.
					ПоискПоШК();
					break;
				}
			case КЛЮЧ_ФИРМА:{
					// Distributor must be set before the single-element lookups below, because
					// they filter by it. ДатаСинхронизацииЦен stores the exchange data
					// OrderExporter returns for this distributor's prices. Order type, payment
					// type and store are then filled in only when the new distributor has exactly
					// one of each.
					Distributor = data.getStringExtra("Distributor");
					обновитьРеквизит("Фирма",id, currKey);
					обновитьРеквизит("Distributor",Distributor, currKey);
					long dataChange = OrderExporter.ПолучитьДанныеОбОбмене(DataTables.ФЛАГ_Таблицы_Цены, Distributor, this);
					обновитьРеквизит("ДатаСинхронизацииЦен",dataChange, currKey);
					// если значение единственное, подставляем его
					id = ПроверитьНаличиеОдиночногоЭлемента(DataTables.ФЛАГ_Таблицы_ВидыЗаявок, null);
					if(!id.equals(""))
						обновитьРеквизит("ВидЗаявки", id, currKey);
					id = ПроверитьНаличиеОдиночногоЭлемента(DataTables.ФЛАГ_Таблицы_ТипыОплат, null);
					if(!id.equals(""))
						обновитьРеквизит("ТипОплаты", id, currKey);
					id = ПроверитьНаличиеОдиночногоЭлемента(DataTables.КЛЮЧ_Склад, null);
					if(!id.equals("")){
						обновитьРеквизит("Склад", id, currKey);
						ИдентификаторСклада = id;
					}
					
					break;
				}
			case КЛЮЧ_Склад:{
					обновитьРеквизит("Склад",id, currKey);
					break;
				}
			case КЛЮЧ_Прайс:{
					обновитьРеквизит("Прайс",id, currKey);
					break;
				}
			case КЛЮЧ_АдресДоставки:{
					обновитьРеквизит("АдресДоставки",id, currKey);
					
					// A new address may carry its own price type, so the price is checked again.
					ПроверитьПрайсЛист();
					break;
				}

			case КЛЮЧ_КЛИЕНТ:{
					обновитьРеквизит("Клиент",id, currKey);
					// The address is reset on every client change: to the client's only address if
					// there is exactly one, and to an empty string otherwise. It must be written
					// before ПроверитьПрайсЛист, which joins on the stored address and client.
					обновитьРеквизит("АдресДоставки",ПроверитьНаличиеОдиночногоЭлемента(DataTables.КЛЮЧ_АдресДоставки, id), КЛЮЧ_АдресДоставки);
					ПроверитьПрайсЛист();
					break;
				}
			case КЛЮЧ_ВидЗаявки:{
					обновитьРеквизит("ВидЗаявки",id, currKey);
					break;
				}
			case КЛЮЧ_ТипОплаты:{
					обновитьРеквизит("ТипОплаты",id, currKey);
					break;
				}
			case КЛЮЧ_КодЗаказа:{
					String result = data.getStringExtra("Значение");
					обновитьРеквизит("КодПодтверждения",result, currKey);
					// A non-empty key also marks the order ready for sending.
					if(!result.trim().equals("") && result != null)
						обновитьРеквизит("ГотовКОтправке", 1, КЛЮЧ_ГотовКОтправке);
					break;
				}
			case КЛЮЧ_COMMENT:{
					String result = data.getStringExtra("text");
					обновитьРеквизит("comment",result, currKey);
					break;
				}
			default:

		}
		ОбновитьЗаказ();
	}
	/**
	 * Keeps the header's Прайс in line with the delivery address. If the current client's address
	 * has a ТипЦен, that becomes the price. Otherwise the current price is kept only when its
	 * ОтображатьВСписке is non-zero. For example, an address without ТипЦен plus a price whose
	 * flag is 0, or no matching price row at all, leaves c at 0 and clears Прайс.
	 */
	private void ПроверитьПрайсЛист(){
		String curPriceId = "";
		int c=0;
		SQLiteDatabase db = myApplication.getDB(false);
			Cursor cc = db.rawQuery("Select s.ТипЦен from АдресаДоставки s  Inner Join ЗаказыШапки z ON z.АдресДоставки = s.Идентификатор AND z.Клиент = s.Владелец  Where z.Идентификатор=?", new String[]{global.current_order_id});
			if(cc != null){
				if (cc.moveToFirst()) {
					curPriceId = cc.getString(0);
				}
				cc.close();
			}
			if (curPriceId == null) {curPriceId = "";}
			if (curPriceId.equals("")) {					
				cc = db.rawQuery("Select s.ОтображатьВСписке from ТипыЦен s  Inner Join ЗаказыШапки z ON z.Прайс = s.Идентификатор  Where z.Идентификатор=?", new String[]{global.current_order_id});
				if(cc != null){
					if (cc.moveToFirst()) {
						c = cc.getInt(0);

					}
					cc.close();
				}
				if (c == 0) {
					обновитьРеквизит("Прайс", "", КЛЮЧ_Прайс);
				}

			} else {
				обновитьРеквизит("Прайс",curPriceId, КЛЮЧ_Прайс);
			}
	}
	/**
	 * Writes one column of the current header row as the string form of value. A new order is
	 * inserted first so that the UPDATE has a row to match.
	 */
	private void обновитьРеквизит(String field, Object value, int codeItem){
		if (global.is_new)
		{
			ЗаписатьНовыйЗаказ();
		}
		SQLiteDatabase db = myApplication.getDB(true);
		ContentValues cv = new ContentValues();
		cv.put(field, value.toString());
		db.update("ЗаказыШапки", cv, "Идентификатор = ?", new String[]{global.current_order_id});
	}
	/**
	 * Returns the id of the only row in the table that DataTables.TableName gives for aТаблица,
	 * within the current Distributor and, when aOwner is given, that Владелец. With no rows or
	 * several it returns an empty string. The loop stops after the third row because further rows
	 * cannot change the answer: 0 rows give count 0, 1 row gives its id, and 2 or more give count
	 * 2 or 3.
	 */
	private String ПроверитьНаличиеОдиночногоЭлемента(int aТаблица, String aOwner){
		String NameTable = DataTables.TableName(aТаблица);
		String curId = "";
		int count = 0;
		String sqlQuery = "Select Идентификатор, Наименование From " + NameTable;
		String[] param;
		sqlQuery = sqlQuery + " Where Distributor = ? ";
		param = new String[]{Distributor};
		if(aOwner != null){
			sqlQuery = sqlQuery + " AND Владелец = ? ";
			param = new String[]{Distributor, aOwner};
		}

		Cursor c = myApplication.getDB(false).rawQuery(sqlQuery, 
													   param);
		if (c != null)
		{
			if (c.moveToFirst()) 
			{	
				do{
					count = count + 1;
					curId = c.getString(0);

				} while (count <= 2 && c.moveToNext());
			}
			if(!c.isClosed())
				c.close();
		}
		
		if(count == 1)
			return curId; else return "";
	}
	/**
	 * Same single-row test over the company table, but without a Distributor filter. On success it
	 * stores the company id and that row's Distributor in the fields, and ВыбранЭлемент then
	 * writes both to the header.
	 */
	private boolean ПроверитьНаличиеОдиночнойФирмы(){
		String NameTable = DataTables.TableName(DataTables.ФЛАГ_Таблицы_Фирмы);
		String curFirmId = "";
		String curDistributor = "";
		int count = 0;
		Cursor c = myApplication.getDB(false).rawQuery("Select Идентификатор, Наименование, Distributor From " + NameTable, null);
		
		if (c != null)
		{
			if (c.moveToFirst()) 
			{	
				do{
					count = count + 1;
					curFirmId = c.getString(0);
					curDistributor = c.getString(2);

				} while (count <= 2 && c.moveToNext());
			}
			if(!c.isClosed())
				c.close();
		}
		
		if(count == 1){
			ИдентификаторФирмы = curFirmId;
			Distributor = curDistributor;
			return true;
		}
			else return false;
	}
	/**
	 * Inserts the header row for global.current_order_id: creation time now, delivery one day
	 * later, both flags and Deleted at 0, and an empty Distributor. The last known location is
	 * recorded, or zeros when there is none. Only a successful insert clears global.is_new; when
	 * insert returns -1 the flag stays set.
	 */
	public Boolean ЗаписатьНовыйЗаказ()
	{
		Calendar cdate = Calendar.getInstance();
		Calendar cdd = Calendar.getInstance();
		cdd.add(Calendar.DATE, 1);
		ContentValues cv = new ContentValues();
		cv.put("Идентификатор", global.current_order_id);
		cv.put("ДатаСоздания", cdate.getTimeInMillis());
		cv.put("ДатаДоставки", cdd.getTimeInMillis());
		Integer iSent = 0;
		cv.put("ГотовКОтправке", iSent);
		cv.put("Отправлен", iSent);
		cv.put("Distributor", "");
		cv.put("Deleted", iSent);
		
		Location curLocation = GPSTracker.получитьПоследниеИзвестныеКоординаты(this);
		if(curLocation != null){
			cv.put("Latitude", curLocation.getLatitude());
			cv.put("Longitude", curLocation.getLongitude());
			cv.put("Accuracy", curLocation.getAccuracy());
			cv.put("Provider", curLocation.getProvider());
		} else{
			cv.put("Latitude", iSent);
			cv.put("Longitude", iSent);
			cv.put("Accuracy", iSent);
			cv.put("Provider", iSent);
		}
		if (myApplication.getDB(true).insert("ЗаказыШапки", null, cv) == -1L)
		{
			return false;
		} else
		{global.is_new = false; return true;}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The action bar call is only made from API 11 on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			menu.add(0, IDM_SELECT, 0, this.getResources().getString(R.string.select)).setIcon(android.R.drawable.ic_menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        else 
        	menu.add(0, IDM_SELECT, 0, this.getResources().getString(R.string.select)).setIcon(android.R.drawable.ic_menu_add);

        // Both branches add the same items; the newer branch also lets them show as action-bar
        // buttons when there is room.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            menu.add(0, IDM_SCAN, 0, this.getResources().getString(R.string.menu_scan)).setIcon(R.drawable.barcode).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        else 
        	menu.add(0, IDM_SCAN, 0, this.getResources().getString(R.string.menu_scan)).setIcon(R.drawable.barcode);

		return super.onCreateOptionsMenu(menu);
	}
	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case IDM_SELECT:
				{
					ОткрытьПодборТовара();
					break;                     
				}
			case IDM_SCAN:
				{
					ПоискПоШК();
					break;
				}
			case android.R.id.home:
				// app icon in action bar clicked; close the order
				finish();

				break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Starts a ZXing scan behind the same guards as goods selection. The result returns through
	 * onActivityResult, which calls this method again once an item's quantity has been entered.
	 */
	private void ПоискПоШК(){
		if (ДокументГотовКОтправке)
		{
			НовоеСообщение(this.getResources().getString(R.string.message_document_ready_for_sent));
			return;
		}
		if (!ПроверитьЗаполненностьРеквизитов())
		{
			return;
		}
		new IntentIntegrator(this).initiateScan();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The camera focus key starts a scan and is consumed; any other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_FOCUS)
		{
			ПоискПоШК();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

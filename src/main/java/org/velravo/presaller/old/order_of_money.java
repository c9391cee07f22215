/*
 * Shows and edits one ПКО row, chosen by global.current_order_id, as a list of labelled fields.
 * ОбновитьПКО builds that list from one joined query. Tapping a field opens a pick list or text
 * box (with the field's key as the request code) or a true/false dialog. onActivityResult writes
 * the chosen value through обновитьРеквизит and rebuilds the list. While global.is_new is set
 * there is no row yet, and the first write inserts one with defaults. ИдентификаторФирмы,
 * Distributor and ДокументГотовКОтправке are refreshed during every rebuild and decide which
 * fields may be edited.
 */
package org.velravo.presaller.old;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.velravo.presaller.R;
import org.velravo.presaller.Services.GPSTracker;
import org.velravo.presaller.helpers.global;
import org.velravo.presaller.helpers.myApplication;

/**
 * The ПКО (cash receipt) document: one row of the ПКО table, edited field by field through the
 * pick lists, like order_cap edits an order header.
 */
public class order_of_money extends AppCompatActivity
{
	SimpleAdapter adapter;
	/**
	 * Each key is both the Ключ stored in a row map and the request code that brings a result back
	 * to that field, so the values must stay distinct.
	 */
	final int КЛЮЧ_ФИРМА = 1;
	final int КЛЮЧ_КЛИЕНТ = 2;
	final int КЛЮЧ_ДатаСоздания = 3;
	final int КЛЮЧ_АдресДоставки = 5;
	final int КЛЮЧ_ГотовКОтправке = 8;
	final int КЛЮЧ_Отправлен = 9;
	final int КЛЮЧ_ТипОплаты = 14;
	final int КЛЮЧ_COMMENT = 16;
	final int КЛЮЧ_Сумма = 17;

	/**
	 * Refreshed on each rebuild. The ready flag comes from ДобавитьПоле, the firm id from the firm
	 * row, and Distributor from column 14 or from a firm pick.
	 */
	boolean ДокументГотовКОтправке = false;
	String ИдентификаторФирмы = "";
	String Distributor = "";
	/**
	 * Each map holds Наименование, Значение and Картинка for the row views. It also holds Ключ,
	 * Идентификатор and Владелец, which ВыбранЭлемент reads back.
	 */
	private ArrayList<HashMap<String, Object>> текПКО = new ArrayList<>();

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_cap);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(this.getResources().getString(R.string.PKO));

		// Only three map keys are bound to views. The remaining keys travel in the same map and
		// are read when the row is tapped.
		adapter = new SimpleAdapter(this, текПКО, R.layout.order_cap_item, 
				new String[] { "Наименование", "Значение", "Картинка" }, new int[] { R.id.textView1, R.id.textView2, R.id.imageView2 });

		ListView wList = this.findViewById(R.id.listView1);
		wList.setAdapter(adapter);
		wList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override public void onItemClick(AdapterView<?> list, View v, int position, long id)
			{
				// The adapter returns the same HashMap stored in текПКО, so the tap sees the key
				// and id exactly as ДобавитьПоле stored them.
				HashMap<String, Object> curRecord = (HashMap<String, Object>)list.getItemAtPosition(position);
				ВыбранЭлемент(curRecord);
			}
		});

		ОбновитьПКО();
	}

	/**
	 * Appends one row. The three column arguments are cursor indexes, or -1 when that part has no
	 * column. With hasRow false (a new document or no matching row), c is never read and all three
	 * parts stay empty. How the value is formatted depends on the key: the date column holds epoch
	 * milliseconds and the sum holds a double.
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
					if(aКод == КЛЮЧ_ДатаСоздания){
						Calendar cd = Calendar.getInstance();
						// ЗаписатьНовыйПКО stores the creation time as epoch milliseconds, so it
						// is turned back into a date before display.
						cd.setTimeInMillis(c.getLong(aКолонкаНаименованияЭлемента));
						fieldValue = cd.getTime().toLocaleString();
					} else if(aКод == КЛЮЧ_Сумма){
						// As the ПКО list shows it: no grouping, at most two decimals.
						NumberFormat nf = NumberFormat.getInstance();
						nf.setGroupingUsed(false);
						nf.setMaximumFractionDigits(2);
						// For example, 1234.5678 is shown as 1234.57 in a locale whose decimal
						// separator is a dot.
						fieldValue = nf.format(c.getDouble(aКолонкаНаименованияЭлемента));
					} else
						fieldValue = c.getString(aКолонкаНаименованияЭлемента);
				}
				if(aКолонкаВладельца != -1)
					fieldOwner = c.getString(aКолонкаВладельца);
			}

		// getString returns null for SQL NULL, which happens when a left join finds no client or
		// address. Later toString calls and equals checks need non-null strings.
		if(fieldId == null) fieldId = "";
		if(fieldValue == null) fieldValue = "";
		if(fieldOwner == null) fieldOwner = "";

		switch (aКод)
		{
			case КЛЮЧ_ФИРМА:
				{
					pic = R.drawable.fa_building_o;
					// ВыбранЭлемент uses this id to decide whether a firm has been chosen. On a
					// new document it is reset to "".
					ИдентификаторФирмы = fieldId;
					break;
				}
			case КЛЮЧ_АдресДоставки:{
					pic = R.drawable.fa_thumb_tack;
					break;
				}
			case КЛЮЧ_ДатаСоздания:{
					pic = R.drawable.fa_calendar_check_o;
					break;
				}
			case КЛЮЧ_Сумма:{
					pic = R.drawable.fa_calculator_w;
					break;
				}
			case  КЛЮЧ_Отправлен:{
					// An empty value reads as false, as in order_cap.
					if ("".equals(fieldId) || Integer.parseInt(fieldId) == 0) { 
						fieldValue = this.getResources().getString(R.string.bool_false);
					} else { 
						fieldValue = this.getResources().getString(R.string.bool_true);
					}
					pic = R.drawable.fa_paper_plane_o;
					break;
				}
			// Besides producing the label, this flag locks the other fields in ВыбранЭлемент. No
			// icon is set, so the default tag icon remains.
			case КЛЮЧ_ГотовКОтправке:{
					if ("".equals(fieldId) || Integer.parseInt(fieldId) == 0) { 
						fieldValue = this.getResources().getString(R.string.bool_false);
						ДокументГотовКОтправке = false;
					} else { 
						fieldValue = this.getResources().getString(R.string.bool_true);
						ДокументГотовКОтправке = true;
					}
					break;
				}
			case КЛЮЧ_COMMENT:{
					pic = R.drawable.fa_comment_o;
					break;
				}
			default:
		}

		m.put("Идентификатор", fieldId);
		m.put("Значение", fieldValue);
		m.put("Владелец", fieldOwner);
		m.put("Картинка", pic);
		// The row order on screen is the order of the ДобавитьПоле calls in ОбновитьПКО, because
		// rows are only ever appended.
		текПКО.add(m);
	}

	/**
	 * Rebuilds every row from the database. A new document skips the query, so its fields show
	 * empty. The same cursor goes to every ДобавитьПоле call, and each call reads only the current
	 * row.
	 */
	public void ОбновитьПКО(){
		текПКО.clear();
		Cursor c = null;
		Boolean hasRow = false;
		if(!global.is_new){
			// Each join also matches on Distributor, so an id shared by another Distributor is not
			// picked up. Left joins keep the ПКО row even when its client, address, firm or
			// payment type is missing. The address join also requires that the address belongs to
			// the document's client.
			c = myApplication.getDB(false).rawQuery("Select A._id AS _id, A.Идентификатор AS IDЗаказа, A.ДатаСоздания AS ДатаСоздания, A.ГотовКОтправке AS ГотовКОтправке, B.Наименование AS Клиент, A.Клиент AS ИдКлиента, C.Наименование AS АдресДоставки, F.Наименование AS Фирма, A.Фирма AS ИдФирмы, A.АдресДоставки, A.Сумма AS Сумма, A.Отправлен, TO1.Идентификатор AS ИдентификаторТипОплаты, TO1.Наименование AS НаименованиеТипОплаты, A.Distributor, F.DistributorName, A.comment From ПКО AS A Left join Клиенты AS B ON B.Идентификатор = A.Клиент AND B.Distributor = A.Distributor Left join АдресаДоставки AS C ON C.Идентификатор = A.АдресДоставки AND C.Владелец = A.Клиент AND C.Distributor = A.Distributor Left Join Фирмы AS F ON F.Идентификатор = A.Фирма AND F.Distributor = A.Distributor Left Join ТипыОплат AS TO1 ON TO1.Идентификатор = A.ТипОплаты AND TO1.Distributor = A.Distributor Where A.Идентификатор = ?", new String[]{global.current_order_id});

			// If no row matches the id, hasRow stays false and the screen looks like a new
			// document.
			if (c != null && c.moveToFirst()) {
				hasRow = true;
			}
		}
		// Column indexes follow the SELECT list above: 2 creation date, 8 and 7 firm id and name,
		// 5 and 4 client, 9 and 6 address, 10 sum, 12 and 13 payment type, 3 ready, 11 sent,
		// 14 Distributor, 15 DistributorName, 16 comment.
		ДобавитьПоле(КЛЮЧ_ДатаСоздания, this.getResources().getString(R.string.DateOfOrder), -1, 2, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_ФИРМА, this.getResources().getString(R.string.company), 8, 7, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_КЛИЕНТ, this.getResources().getString(R.string.client), 5, 4, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_АдресДоставки, this.getResources().getString(R.string.label_AddressOfDelivery), 9, 6, hasRow, c, 5);
		// The sum passes column 10 as both id and value. The row's Идентификатор therefore holds
		// the stored number and Значение holds the formatted text.
		ДобавитьПоле(КЛЮЧ_Сумма, this.getResources().getString(R.string.label_sum), 10, 10, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_ТипОплаты, this.getResources().getString(R.string.TypeOfPayment), 12, 13, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_COMMENT, this.getResources().getString(R.string.comment), -1, 16, hasRow, c, -1);
		// The two flags pass only an id column, and ДобавитьПоле turns that value into the true or
		// false label.
		ДобавитьПоле(КЛЮЧ_ГотовКОтправке, this.getResources().getString(R.string.label_ReadyForSending), 3, -1, hasRow, c, -1);
		ДобавитьПоле(КЛЮЧ_Отправлен, this.getResources().getString(R.string.label_sent), 11, -1, hasRow, c, -1);

		// The subtitle shows the firm's DistributorName. The cursor is closed here, after every
		// field has been read from it.
		String lSubtitle = "";
		if (hasRow)
		{
			Distributor = globals.IsNull(c.getString(14));
			lSubtitle = globals.IsNull(c.getString(15));
			c.close();
		}
		getSupportActionBar().setSubtitle(lSubtitle);

		adapter.notifyDataSetChanged();
	}

	public void НовоеСообщение(String text){

		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0); 
		toast.show();         
	}

	/**
	 * Handles a tapped row by its Ключ. The checks run in order: first the ready lock, then the
	 * firm requirement. The firm check may write the single firm, inserting a new document first,
	 * before the field's own screen opens.
	 */
	public void ВыбранЭлемент(HashMap<String, Object> current){
		int key = Integer.parseInt(current.get("Ключ").toString());
		// Once the document is ready to send, only the ready and sent flags stay usable.
		if (ДокументГотовКОтправке && key != КЛЮЧ_ГотовКОтправке && key != КЛЮЧ_Отправлен)
		{
			НовоеСообщение(this.getResources().getString(R.string.message_document_ready_for_sent));
			return;
		}
		// As in order_cap: every field except the firm and the comment needs a firm first, and a
		// single firm is chosen silently.
		if (ИдентификаторФирмы.equals("") && key != КЛЮЧ_ФИРМА && key != КЛЮЧ_COMMENT)
		{
			if(ПроверитьНаличиеОдиночнойФирмы())
				{
					// ПроверитьНаличиеОдиночнойФирмы has already filled ИдентификаторФирмы and
					// Distributor, so both are stored before the picker starts.
					обновитьРеквизит("Фирма",ИдентификаторФирмы, 0);
					обновитьРеквизит("Distributor",Distributor, 0);
				} else {
					НовоеСообщение(this.getResources().getString(R.string.TheCompanyHasNotChosen));
					return;
				}
		}

		String fieldId = current.get("Идентификатор").toString();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Distributor comes from the last rebuild or from the single-firm check just above.
		intent.putExtra("Distributor", Distributor);
		// Each screen is started with its field key as the request code, which is how
		// onActivityResult knows which field the answer belongs to.
		switch (key){
			case КЛЮЧ_ФИРМА:{
					intent.setClass(this, ListCompanyActivity.class); 
					intent.putExtra("ИД", fieldId);
					intent.putExtra("Таблица", "Фирмы");
					startActivityForResult(intent, КЛЮЧ_ФИРМА); 
					break;
				}
			case КЛЮЧ_КЛИЕНТ:{
					intent.setClass(this, ListClientsActivity.class); 
					intent.putExtra("ИД", fieldId);
					intent.putExtra("Таблица", "Клиенты");
					startActivityForResult(intent, КЛЮЧ_КЛИЕНТ);
					break;
				}
			case КЛЮЧ_ДатаСоздания:{
					НовоеСообщение(this.getResources().getString(R.string.message_set_automatically));
					break;
				}
			case КЛЮЧ_АдресДоставки:{
					intent.setClass(this, ListObjectsActivity.class); 
					intent.putExtra("ИД", fieldId);
					intent.putExtra("Таблица", "АдресаДоставки"); 
					// The owner is the client id from column 5, so the address picker receives the
					// chosen client. With no client it receives "".
					intent.putExtra("Владелец", current.get("Владелец").toString()); 
					startActivityForResult(intent, КЛЮЧ_АдресДоставки);
					break;
				}
			case КЛЮЧ_ТипОплаты:{
					intent.setClass(this, ListObjectsActivity.class); 
					intent.putExtra("ИД", fieldId); 
					intent.putExtra("Таблица", "ТипыОплат");
					startActivityForResult(intent, КЛЮЧ_ТипОплаты);
					break;
				}
			case КЛЮЧ_Сумма:
			case КЛЮЧ_COMMENT:{
					Intent intentText = new Intent();
					intentText.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					// The text box starts from the shown value. For the sum that is the formatted
					// text, for example 1234.57, which onActivityResult parses back.
					intentText.putExtra("text", current.get("Значение").toString());
					intentText.setClass(this, activity_input_box_text.class);
					startActivityForResult(intentText, key);
					break;
				}
			case КЛЮЧ_ГотовКОтправке:
			case КЛЮЧ_Отправлен:{
					final String field = (key == КЛЮЧ_ГотовКОтправке) ? "ГотовКОтправке" : "Отправлен";
					final int codeItem = key;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(this.getResources().getString(R.string.dialog_select_value));
					builder.setItems(new CharSequence[]{this.getResources().getString(R.string.bool_false), this.getResources().getString(R.string.bool_true)},
									 new DialogInterface.OnClickListener() {
										 // which is the item index, so 0 is the "false" entry.
										 public void onClick(DialogInterface dialog, int which) {
											// Writes 0 or 1 directly and rebuilds the list, with
											// no activity result involved. Setting ready to 1
											// locks the other fields from this rebuild on.
											order_of_money.this.обновитьРеквизит(field, which, codeItem);
											order_of_money.this.ОбновитьПКО();
										}
									});
					builder.show();
					break;
				}
			default:

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Null data and a cancel both return early, so backing out of a picker changes nothing.
		// Pickers answer with Идентификатор, and the text box answers with text.
		if (data == null)
		{
			return;
		}
		if (resultCode == RESULT_CANCELED)
		{
			return;
		}
		int currKey = requestCode;
		String id = data.getStringExtra("Идентификатор");
		switch (currKey){
			case КЛЮЧ_ФИРМА:{
					// Distributor is updated first because ПроверитьНаличиеОдиночногоЭлемента
					// below filters by it.
					Distributor = data.getStringExtra("Distributor");
					обновитьРеквизит("Фирма",id, currKey);
					обновитьРеквизит("Distributor",Distributor, currKey);
					// If the new Distributor has a single payment type, it is filled in.
					id = ПроверитьНаличиеОдиночногоЭлемента(DataTables.ФЛАГ_Таблицы_ТипыОплат, null);
					if(!id.equals(""))
						обновитьРеквизит("ТипОплаты", id, currKey);
					break;
				}
			case КЛЮЧ_КЛИЕНТ:{
					// Choosing a client also replaces the address, since the previous address was
					// tied to the previous client.
					обновитьРеквизит("Клиент",id, currKey);
					// The client's only address, or "" when it has none or several.
					обновитьРеквизит("АдресДоставки",ПроверитьНаличиеОдиночногоЭлемента(DataTables.КЛЮЧ_АдресДоставки, id), КЛЮЧ_АдресДоставки);
					break;
				}
			case КЛЮЧ_АдресДоставки:{
					обновитьРеквизит("АдресДоставки",id, currKey);
					break;
				}
			case КЛЮЧ_ТипОплаты:{
					обновитьРеквизит("ТипОплаты",id, currKey);
					break;
				}
			case КЛЮЧ_Сумма:{
					// A comma is taken as the decimal separator too. Text that is no number
					// leaves the sum as it was.
					try {
						// For example, " 12,5 " becomes "12.5" and is stored as 12.5, while "1
						// 234,5" throws and the sum is left unchanged.
						double sum = Double.parseDouble(data.getStringExtra("text").trim().replace(',', '.'));
						обновитьРеквизит("Сумма", sum, currKey);
					} catch (NumberFormatException e) {}
					break;
				}
			case КЛЮЧ_COMMENT:{
					обновитьРеквизит("comment",data.getStringExtra("text"), currKey);
					break;
				}
			default:

		}
		// The list is rebuilt for every result that gets past the checks above, including request
		// codes that wrote nothing.
		ОбновитьПКО();
	}

	/**
	 * The first write to a new document inserts its row first, as order_cap does.
	 */
	private void обновитьРеквизит(String field, Object value, int codeItem){
		// ЗаписатьНовыйПКО clears is_new only when its insert succeeds. After that, every write is
		// a plain update.
		if (global.is_new)
		{
			ЗаписатьНовыйПКО();
		}
		ContentValues cv = new ContentValues();
		// The value is stored through toString. For example, the sum 12.5 goes in as "12.5" and
		// the dialog index 1 as "1".
		cv.put(field, value.toString());
		myApplication.getDB(true).update("ПКО", cv, "Идентификатор = ?", new String[]{global.current_order_id});
	}

	/**
	 * Same rule as in order_cap: the id when exactly one row of the Distributor (and aOwner, when
	 * given) exists, otherwise "".
	 */
	private String ПроверитьНаличиеОдиночногоЭлемента(int aТаблица, String aOwner){
		// TableName maps the DataTables flag to a table name. Distributor is always one of the
		// filters, so only rows stored with the current Distributor count.
		String sqlQuery = "Select Идентификатор From " + DataTables.TableName(aТаблица) + " Where Distributor = ? ";
		String[] param = new String[]{Distributor};
		if(aOwner != null){
			sqlQuery = sqlQuery + " AND Владелец = ? ";
			param = new String[]{Distributor, aOwner};
		}
		String curId = "";
		// LIMIT 2 is enough to tell one row from several. A count of 0 or 2 both return "".
		Cursor c = myApplication.getDB(false).rawQuery(sqlQuery + " LIMIT 2", param);
		if (c.getCount() == 1 && c.moveToFirst())
			curId = c.getString(0);
		c.close();
		return curId;
	}

	/**
	 * With exactly one firm in the table, it and its Distributor are taken.
	 */
	private boolean ПроверитьНаличиеОдиночнойФирмы(){
		// Firms of every Distributor count here. Two firms from different Distributors still
		// return false.
		Cursor c = myApplication.getDB(false).rawQuery("Select Идентификатор, Distributor From " + DataTables.TableName(DataTables.ФЛАГ_Таблицы_Фирмы) + " LIMIT 2", null);
		boolean single = c.getCount() == 1 && c.moveToFirst();
		if (single){
			ИдентификаторФирмы = c.getString(0);
			Distributor = c.getString(1);
		}
		c.close();
		return single;
	}

	/**
	 * Defaults for a new ПКО: created now, sum 0, not ready and not sent, no Distributor, and the
	 * last known GPS fix (zeros without one).
	 */
	public Boolean ЗаписатьНовыйПКО()
	{
		ContentValues cv = new ContentValues();
		Integer iSent = 0;
		// The insert uses the same id that every later update matches on.
		cv.put("Идентификатор", global.current_order_id);
		cv.put("ДатаСоздания", Calendar.getInstance().getTimeInMillis());
		cv.put("ГотовКОтправке", iSent);
		cv.put("Отправлен", iSent);
		cv.put("Сумма", iSent);
		cv.put("Distributor", "");
		cv.put("Deleted", iSent);

		// This returns the last known location through GPShelper. It can be null, for example
		// before any fix.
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
		// insert returns -1 when it fails. In that case is_new stays set, and the caller does not
		// check the returned value.
		if (myApplication.getDB(true).insert("ПКО", null, cv) == -1L)
		{
			return false;
		} else
		{global.is_new = false; return true;}
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home just finishes the activity. Edits are already stored, so there is no result to
		// return.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Lists the goods lines of one order. The order id, its Distributor and its ready flag arrive as
 * extras. The query also sums the quantities already shipped for each product. Tapping a line
 * sends that line's details to InputDialog, whose result GoodsOrderHelper.ДобавитьТоварВЗаказ
 * writes before the list is queried again. A single cursor field backs the adapter and also gives
 * ВыбранЭлемент the tapped row. Leaving the screen always returns RESULT_OK.
 */
package org.velravo.presaller.old;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.myApplication;

/**
 * The order's goods table: its lines with price, ordered and shipped quantities. A tapped line
 * opens the quantity dialog unless the document is ready to send.
 */
public class order_table extends AppCompatActivity
{
	final int КЛЮЧ_ВВОД_КОЛИЧЕСТВА = 11;

	String ИДЗаказа = "";
	String Distributor = "";
	boolean ДокументГотовКОтправке = false;
	/**
	 * This screen owns the cursor. It is replaced on each refresh, read by position when a line is
	 * tapped, and closed on exit.
	 */
	Cursor cur;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_cap);

		Intent intent = getIntent();
		ИДЗаказа = intent.getStringExtra("ИДЗаказа");
		Distributor = intent.getStringExtra("Distributor");
		// The flag is read once from the intent and is the only thing that locks editing on this
		// screen.
		ДокументГотовКОтправке = intent.getBooleanExtra("ДокументГотовКОтправке", false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(this.getResources().getString(R.string.label_goods));

		ListView wList = this.findViewById(R.id.listView1);
		wList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override public void onItemClick(AdapterView<?> list, View v, int position, long id)
			{
				ВыбранЭлемент(position);
			}
		});

		ОбновитьСписок();
	}

	/**
	 * Column order is what AdapterOrderTable and ВыбранЭлемент read: 1 line id, 2 name, 3 shipped,
	 * 4 price, 5 ordered, 6 product, 7 article, 8 barcode, 9 URL, 10 discount. Shipped is the sum
	 * of the order's OrderStringAccept rows for the same product.
	 */
	protected void ОбновитьСписок()
	{
		// The old cursor is closed before the new query. A fresh adapter is set below, so nothing
		// reads the closed cursor afterwards.
		if (cur != null && !cur.isClosed())
			cur.close();
		// ИДЗаказа is bound twice: once for the shipped-quantity subquery and once for the order's
		// own lines. A product with no accept rows gets NULL in the shipped column from the left
		// join.
		cur = myApplication.getDB(false).rawQuery("Select A._id AS _id, A.Идентификатор AS ИдентификаторСтроки, T.Наименование AS Наименование, S.Количество AS Отгружено, A.Цена AS Цена, A.Количество AS Количество, A.Товар AS Товар, T.Артикул AS Артикул, A.ШтрихКод AS ШтрихКод, T.URL AS URL, A.Скидка AS Скидка From ЗаказыТовары AS A Left join Товары AS T ON T.Идентификатор = A.Товар AND T.Distributor = A.Distributor Left join (Select Товар, Distributor, SUM(Количество) AS Количество From OrderStringAccept Where Владелец = ? Group by Товар, Distributor) AS S ON S.Товар = A.Товар AND S.Distributor = A.Distributor Where A.Владелец = ? Order by T.Наименование", new String[]{ИДЗаказа, ИДЗаказа});

		AdapterOrderTable adapter = new AdapterOrderTable(this, android.R.layout.simple_list_item_2, cur, new String[]{"Наименование"}, new int[]{android.R.id.text1});
		ListView wList = this.findViewById(R.id.listView1);
		wList.setAdapter(adapter);

		getSupportActionBar().setSubtitle(globals.ПолучитьИнфоОЗаказе(ИДЗаказа, this));
	}

	public void ВыбранЭлемент(int idx)
	{
		if (ДокументГотовКОтправке)
		{
			НовоеСообщение(this.getResources().getString(R.string.message_document_ready_for_sent));
			return;
		}
		// The list position equals the cursor position, because the adapter shows the cursor's
		// rows in query order.
		cur.moveToPosition(idx);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setClass(this, InputDialog.class);
		intent.putExtra("ИдентификаторЗаказа", ИДЗаказа);
		// The indexes follow the SELECT list: 6 product, 2 name, 4 price, 5 quantity, 1 line id, 8
		// barcode, 9 URL, 10 discount.
		intent.putExtra("ИдентификаторТовара", cur.getString(6));
		intent.putExtra("НаименованиеТовара", cur.getString(2));
		intent.putExtra("Цена", cur.getDouble(4));
		intent.putExtra("КоличествоТовараВЗаказе", cur.getDouble(5));
		intent.putExtra("ИдентификаторСтроки", cur.getString(1));
		intent.putExtra("ШтрихКод", cur.getString(8));
		intent.putExtra("URL", cur.getString(9));
		intent.putExtra("Скидка", cur.getDouble(10));
		startActivityForResult(intent, КЛЮЧ_ВВОД_КОЛИЧЕСТВА);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || resultCode == RESULT_CANCELED)
		{
			return;
		}
		if (requestCode == КЛЮЧ_ВВОД_КОЛИЧЕСТВА)
		{
			// The dialog's data intent goes to the helper as a whole. Requerying afterwards shows
			// the changed line and the new sort position.
			GoodsOrderHelper.ДобавитьТоварВЗаказ(ИДЗаказа, data, Distributor);
			ОбновитьСписок();
		}
	}

	/**
	 * order_cap reads the result's data, so back and home both return RESULT_OK with a data
	 * intent; order_cap then refreshes its goods row.
	 */
	private void Выход()
	{
		if (cur != null)
			cur.close();
		Intent intent = new Intent();
		intent.putExtra("Идентификатор", "");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		Выход();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			Выход();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void НовоеСообщение(String text)
	{
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}

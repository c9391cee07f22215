/*
 * Shows the rows of the table named by the "Таблица" extra as a searchable two-line list and
 * returns the tapped row's Идентификатор, Наименование and Distributor to the caller through
 * setResult. onCreate reads the extras, sets up the action bar and calls УправлениеВидимостью and
 * then ОбновитьСписок. ОбновитьСписок closes the previous cursor, runs a new rawQuery and binds a
 * fresh SimpleCursorAdapter to it. The field cur is shared by ОбновитьСписок, the item click
 * listener and Выход, so a tapped position always reads from the cursor that is currently shown.
 * РежимПоиска toggles the search panel from the menu, and a back press in search mode leaves that
 * mode instead of finishing.
 */
package org.velravo.presaller.old;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.myApplication;

public class ListCompanyActivity extends AppCompatActivity {
	/**
	 * This is the cursor now bound to the list. ОбновитьСписок replaces it on every refresh and
	 * Выход closes it, so it must stay the one the adapter holds, or tapped positions would read
	 * rows from a different result.
	 */
	Cursor cur;
	
	String ИД = null;
	/**
	 * Table name from the extras, concatenated straight into the FROM clause, so it must name a
	 * table that has every column the query selects.
	 */
	String Таблица = null;

// Служебные переменные 
	public static final int IDM_Search = 120;
	/**
	 * An empty string means no filter; otherwise it holds the typed text wrapped in % by
	 * НачатьПоиск and is bound as the LIKE argument.
	 */
	String СтрокаПоиска = "";
	/**
	 * The code only assigns 1 (search panel shown) or 0 (hidden).
	 */
	int РежимПоиска=0;


	@Override
	public void onBackPressed() {
		// The first back press in search mode clears the filter, hides the panel and reloads the
		// full list; only a later press finishes.
		if (РежимПоиска==1) {
			РежимПоиска=0;
			СтрокаПоиска = "";
			УправлениеВидимостью();
			ОбновитьСписок();

		}
		else {
			Выход();
		}
	}

	public void УправлениеВидимостью()
	{
		LinearLayout ПанельПоиска = findViewById(R.id.linearLayout2);

		// GONE, not INVISIBLE, so the hidden panel takes no space above the list.
		if (РежимПоиска==1) {
			ПанельПоиска.setVisibility(View.VISIBLE);
		}
		else {
			ПанельПоиска.setVisibility(View.GONE);

		}
	}


	private void Выход() {
		// Closing before finish releases the cursor that the adapter still references.
		if (cur != null)
			cur.close();
		this.finish();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_objects);

		final Intent intent = getIntent();

	 ИД = intent.getStringExtra("ИДЭлемента");
	 Таблица = intent.getStringExtra("Таблица");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.edittext);

		String ФормКатегория = intent.getStringExtra("НаименованиеСправочника");

		// Falls back to "..." so the action bar title is never blank.
		if ((ФормКатегория==null)||(ФормКатегория.isEmpty())){
			ФормКатегория = "...";
		}

		getSupportActionBar().setTitle(ФормКатегория);

		// РежимПоиска starts at 0, so the panel is hidden first and the unfiltered list is loaded.
		УправлениеВидимостью();
		ОбновитьСписок();

		final Button buttonПоиск = findViewById(R.id.button1);
		final Button buttonСброс = findViewById(R.id.button2);
		View.OnClickListener oclBtnПоиск = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				НачатьПоиск();

			}
		};
		buttonПоиск.setOnClickListener(oclBtnПоиск);

		View.OnClickListener oclBtnСброс = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset clears the field and the filter and reloads, but leaves search mode and
				// the panel open.
				EditText ВводПоиска = findViewById(R.id.editText1);
				ВводПоиска.setText("");
				СтрокаПоиска = "";
				ОбновитьСписок();
			}
		};
		buttonСброс.setOnClickListener(oclBtnСброс);

		final ListView list = findViewById(R.id.listView1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// переходим к строке, выбранной в списке
				cur.moveToPosition(position);
				// Row positions match cursor rows because the adapter wraps this same cursor;
				// columns follow the SELECT order: 0 _id, 1 Идентификатор, 2 Наименование, 3
				// Distributor (the raw column, not DistributorName).
				String Идентификатор = cur.getString(1); // 0 индекс - _id, 1 - это ID
				String Наименование = cur.getString(2);
				String Дистрибьютор = cur.getString(3);
				Intent intent = new Intent();
				intent.putExtra("Идентификатор", Идентификатор);
				intent.putExtra("Наименование", Наименование);
				intent.putExtra("Distributor", Дистрибьютор);

				// The three extras reach the caller in its onActivityResult, and then Выход closes
				// the cursor and finishes.
				setResult(RESULT_OK, intent);
				Выход();
			}
		});
	}

	private void НачатьПоиск() {
		EditText ВводПоиска = findViewById(R.id.editText1);
		СтрокаПоиска = ВводПоиска.getText().toString();
		// For example, typing abc gives %abc%, which matches any value containing abc; empty input
		// stays "" and reloads the list unfiltered.
		if (!СтрокаПоиска.equals("")) {
			СтрокаПоиска = '%' + СтрокаПоиска + '%';
		}
		ОбновитьСписок();
	}

	private void ОбновитьСписок() {

		 // Наименование fills text1 and DistributorName fills text2 of simple_list_item_2.
		 String[] from = { "Наименование", "DistributorName"}; // поля, данные которых мы передаём в list
		 int[] to = { android.R.id.text1, android.R.id.text2}; // поля, куда мы вставляем данные
		 SQLiteDatabase db = myApplication.getDB(false);

		// The _id alias is required, because a CursorAdapter needs a column named _id.
		String sql = "Select A._id AS _id, A.Идентификатор as Идентификатор, A.Наименование AS Наименование, A.Distributor, A.DistributorName AS DistributorName From " + Таблица + " AS A ";

		if (СтрокаПоиска.equals("")) {

		} else {
			sql += " WHERE ";
			// Both placeholders receive the same pattern, so a row matches when either field
			// contains the text.
			sql += " A.Идентификатор like ? OR A.Наименование like ? ";
		}

		sql += " Order by A.Наименование";
		
		// The old cursor is closed before it is replaced; its adapter is swapped out below.
		if(cur!=null)cur.close();
		// The argument count must match the placeholders: null when there is no WHERE, two copies
		// of the pattern otherwise.
		if (СтрокаПоиска.equals("")) {
			 cur = db.rawQuery(sql, null);
		} else {
			 String[] selectionArgs = new String[] {СтрокаПоиска, СтрокаПоиска};
			 cur = db.rawQuery(sql, selectionArgs);
		}
		
		// создаем адаптер, передаем в него курсор
		 SimpleCursorAdapter scAdapter = new SimpleCursorAdapter(this,android.R.layout.simple_list_item_2,cur,
		 from, to);
		 final ListView list = findViewById(R.id.listView1);
		
		 // присваиваем адаптер списку
		 list.setAdapter(scAdapter);

	}


	public void НовоеСообщение(String Сообщение) {

		Toast mToast = Toast.makeText(this, Сообщение, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		int order = Menu.NONE;
		MenuItem item;

		item = menu.add(Menu.NONE, IDM_Search, order, getResources().getString(R.string.Search));
		item.setIcon(R.drawable.start_menu_search_icon48);
		// setShowAsAction exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case IDM_Search: {
			// The search item toggles the mode. Leaving search mode clears the field and filter
			// and reloads; entering only shows the panel and runs no query.
			if (РежимПоиска==1) {
				EditText ВводПоиска = findViewById(R.id.editText1);
				ВводПоиска.setText("");
				РежимПоиска=0;
				СтрокаПоиска = "";
				ОбновитьСписок();
			}
			else {
				РежимПоиска=1;
			}
			УправлениеВидимостью();
		}
		break;
		case android.R.id.home: {
			// The up arrow finishes without a result, the same as back outside search mode.
			Выход();
		} break;
		
		}
		return super.onOptionsItemSelected(item);

	}

}

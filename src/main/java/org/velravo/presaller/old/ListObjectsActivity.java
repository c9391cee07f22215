/*
 * Shows the rows of the table named by the "Таблица" extra, limited to the given Distributor and,
 * when supplied, Владелец, as a searchable list, and returns the tapped row's Идентификатор and
 * Наименование through setResult. onCreate reads the extras and calls УправлениеВидимостью and
 * then ОбновитьСписок. ОбновитьСписок builds the SQL and a matching argument array, closes the
 * previous cursor and binds a new SimpleCursorAdapter. The cursor field is shared by the refresh,
 * the click listener and Выход. РежимПоиска shows or hides the search panel, and back in search
 * mode resets the filter instead of finishing.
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

public class ListObjectsActivity extends AppCompatActivity {
	/**
	 * This is the cursor bound to the list. It is replaced on each refresh and closed by Выход,
	 * and item clicks index into it.
	 */
	Cursor cur;
	
	String ИД = null;
	String Таблица = null;
	/**
	 * Optional filter: when null, no Владелец condition or argument is added.
	 */
	String Владелец = null;
	/**
	 * Always bound as the first query argument.
	 */
	String Distributor = null;


// Служебные переменные 
	public static final int IDM_Search = 120;
	/**
	 * An empty string means no filter; otherwise it holds the %text% pattern built by НачатьПоиск.
	 */
	String СтрокаПоиска = "";
	int РежимПоиска=0;


	@Override
	public void onBackPressed() {
		// Back press in search mode clears the filter, hides the panel and reloads rather than
		// finishing.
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

		// GONE removes the panel from the layout so the list takes its space.
		if (РежимПоиска==1) {
			ПанельПоиска.setVisibility(View.VISIBLE);
		}
		else {
			ПанельПоиска.setVisibility(View.GONE);

		}
	}


	private void Выход() {
		// Closing here releases the cursor that the adapter holds before finish.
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
		Владелец = intent.getStringExtra("Владелец");
		Distributor = intent.getStringExtra("Distributor");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.edittext);

		String ФормКатегория = intent.getStringExtra("НаименованиеСправочника");

		// A missing or empty caption becomes "..." so the title is never blank.
		if ((ФормКатегория==null)||(ФормКатегория.isEmpty())){
			ФормКатегория = "...";
		}

		getSupportActionBar().setTitle(ФормКатегория);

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
				// Reset clears the text and filter and reloads, keeping the panel open.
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
				// Columns follow the SELECT order: 0 _id, 1 Идентификатор, 2 Наименование.
				String Идентификатор = cur.getString(1); // 0 индекс - _id, 1 - это ID
				String Наименование = cur.getString(2);
				Intent intent = new Intent();
				intent.putExtra("Идентификатор", Идентификатор);
				intent.putExtra("Наименование", Наименование);

				// The caller receives the two extras with RESULT_OK, and then the cursor is closed
				// and the activity finishes.
				setResult(RESULT_OK, intent);
				Выход();
			}
		});
	}

	private void НачатьПоиск() {
		EditText ВводПоиска = findViewById(R.id.editText1);
		СтрокаПоиска = ВводПоиска.getText().toString();
		// For example, ab becomes %ab%; an empty field stays "" and gives the unfiltered list.
		if (!СтрокаПоиска.equals("")) {
			СтрокаПоиска = '%' + СтрокаПоиска + '%';
		}
		ОбновитьСписок();
	}

	private void ОбновитьСписок() {

		 String[] from = { "Наименование"}; // поля, данные которых мы передаём в list
		 int[] to = { android.R.id.text1}; // поля, куда мы вставляем данные

		SQLiteDatabase db = myApplication.getDB(false);

		// The _id alias is required by the cursor adapter; Distributor fills the first
		// placeholder.
		String  sql = "Select A._id AS _id, A.Идентификатор as Идентификатор, A.Наименование AS Наименование From " + Таблица + " AS A Where Distributor = ? ";


		String[]selectionArgs = new String[]{Distributor};

		// The argument array is rebuilt at each step so its order always matches the placeholders
		// in the SQL.
		if (Владелец != null) {
			sql += " AND A.Владелец = ? ";
			selectionArgs = new String[]{Distributor, Владелец};
		}

		if (СтрокаПоиска.equals("")) {

		} else {
			if (Владелец != null) {
				sql += " AND ";
				// Worked case: with Владелец set and search ab, the arguments are {Distributor,
				// Владелец, %ab%, %ab%}.
				selectionArgs = new String[]{Distributor, Владелец, СтрокаПоиска, СтрокаПоиска};
			} else{
				sql += " AND ";
				selectionArgs = new String[]{Distributor, СтрокаПоиска, СтрокаПоиска};
			}
			// The parentheses keep the OR inside the AND chain, so the Distributor and Владелец
			// limits still apply to both LIKE tests.
			sql += " (A.Идентификатор like ? OR A.Наименование like ?) ";
		}

		// For the ТипыЦен table, only rows with ОтображатьВСписке = 1 are listed, whatever the
		// other filters are.
		if (Таблица.equals("ТипыЦен")) {
			if  ((Владелец == null) && (СтрокаПоиска.equals(""))) {
				sql += " AND ОтображатьВСписке = 1 "; // 1 это истина
			} else {
				sql += " AND ОтображатьВСписке = 1 ";
			}
		}

		sql += " Order by A.Наименование";


		// The old cursor is closed before the new query replaces it and a new adapter is set.
		if(cur!=null)cur.close();
		cur = db.rawQuery(sql, selectionArgs);
		
		// создаем адаптер, передаем в него курсор
		 SimpleCursorAdapter scAdapter = new SimpleCursorAdapter(this,android.R.layout.simple_list_item_1,cur,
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
		// setShowAsAction is available only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case IDM_Search: {
			// Toggles search mode: leaving it clears and reloads, entering only reveals the panel.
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
			// The up arrow finishes without setting a result.
			Выход();
		} break;
		
		}
		return super.onOptionsItemSelected(item);

	}

}

/*
 * Shows a list of rows from the table named by the "Таблица" extra, filtered by the "Distributor"
 * extra and sorted by Наименование, and returns the picked row's Идентификатор and Наименование
 * with RESULT_OK. ОбновитьСписок rebuilds the query and a new adapter each time, closing the
 * previous cursor held in cur, which the item click handler then reads by position. РежимПоиска 1
 * shows the search bar. The menu item toggles it, and back first leaves search mode before
 * closing.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.myApplication;

public class ListClientsActivity extends AppCompatActivity {

	String ИД = null;
	String Таблица = null;
	String Владелец =  null;
	String Distributor =  null;

	public static final int IDM_Search = 120;

	String СтрокаПоиска = "";
	Cursor cur;
	/**
	 * 0 keeps the search bar hidden, 1 shows it; only those two values are set.
	 */
	int РежимПоиска = 0;
	
	@Override
	public void onBackPressed() {
		// In search mode, back clears the filter and reloads the list instead of finishing.
		if (РежимПоиска == 1)
		{
			РежимПоиска = 0;
			СтрокаПоиска="";
			УправлениеВидимостью();
			ОбновитьСписок();
		}else Выход();
	}
	
	public void УправлениеВидимостью() {
		LinearLayout linearLayout2 = findViewById(R.id.linearLayout2);
		if ( РежимПоиска == 1){
			linearLayout2.setVisibility(LinearLayout.VISIBLE);
		}
		else
        {
			linearLayout2.setVisibility(LinearLayout.GONE);
		}
	}
	
	private void Выход()
	{
		if(cur!=null)cur.close();
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_objects);

		Intent intent = getIntent();

        ИД = intent.getStringExtra("ИДЭлемента");
        Таблица = intent.getStringExtra("Таблица");
        Владелец =  intent.getStringExtra("Владелец");
		Distributor = intent.getStringExtra("Distributor");


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.edittext);
		
		String title = intent.getStringExtra("НаименованиеСправочника");
		// A null or empty title falls back to "...".
		if (title==null || title.isEmpty()) title = "...";
		getSupportActionBar().setTitle(title);
		
		// Runs after setContentView because both calls look up views; the initial mode 0 hides the
		// search bar.
		УправлениеВидимостью();
		ОбновитьСписок();
		

		Button button1 = findViewById(R.id.button1);
		OnClickListener oclBtn1 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				НачатьПоиск();
			}
		};
		button1.setOnClickListener(oclBtn1);
		
		Button button2 = findViewById(R.id.button2);
		OnClickListener oclBtn2 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = findViewById(R.id.editText1);
				et.setText("");
				СтрокаПоиска = "";
				ОбновитьСписок();
			}
		};		
		button2.setOnClickListener(oclBtn2);
		
		ListView listView1;
		listView1 = findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// переходим к строке, выбранной в списке
				cur.moveToPosition(position);
				String ИД = cur.getString(1);
				String Наименование = cur.getString(2);
				
				Intent intent = new Intent();
				intent.putExtra("Идентификатор", ИД);
				intent.putExtra("Наименование", Наименование);
				
				setResult(RESULT_OK, intent);
				Выход();
			}
		});
		
		
		
	}
	
	private void НачатьПоиск()
	{
		EditText et = findViewById(R.id.editText1);
		СтрокаПоиска = et.getText().toString();
		// Empty input leaves СтрокаПоиска empty, which drops the filter; otherwise "abc" becomes
		// "%abc%" for a substring LIKE match.
		if (!СтрокаПоиска.isEmpty()){
			СтрокаПоиска ="%"+СтрокаПоиска+"%";
		}
		ОбновитьСписок();
	}
	
	
	/**
	 * The table name is joined into the SQL text because SQLite cannot bind identifiers as
	 * parameters; only Distributor and the search pattern are bound. The pattern is lowercased
	 * before it is matched against the _search column. The old cursor is closed before cur is
	 * replaced.
	 */
	private void ОбновитьСписок()
	{
		String[] from = new String[] {"Наименование"};
		int[] to = new int[] { android.R.id.text1 };
	    SQLiteDatabase db = myApplication.getDB(false);
		String sql = "Select A._id AS _id, A.Идентификатор as Идентификатор, A.Наименование AS Наименование " +
				"From " + Таблица + " AS A  Where A.Distributor = ?";

		String[] params = new String[1];
		params[0] = Distributor;
		if( !СтрокаПоиска.equals("") ){
			sql += " AND ";
			params = new String[2];
			params[0] = Distributor;
			params[1] = СтрокаПоиска.toLowerCase();
			sql += " (A._search like ?) ";
		}

		sql += " Order by A.Наименование";
		if(cur!=null)cur.close();
		cur = db.rawQuery(sql,params);

		SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cur, from, to);
		ListView listView1 = findViewById(R.id.listView1);
		listView1.setAdapter(dataAdapter);
		
	}
	
    public void НовоеСообщение(String message)
    {
    	Toast toast = Toast.makeText(this, message,Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
    
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // SHOW_AS_ACTION_IF_ROOM is only set on Honeycomb and newer.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    menu.add(0,IDM_Search,0,getResources().getString(R.string.Search)).setIcon(R.drawable.start_menu_search_icon48).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    }
	    else{
		    menu.add(0,IDM_Search,0,getResources().getString(R.string.Search)).setIcon(R.drawable.start_menu_search_icon48);
	    }
	  return true;
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    // обработка выбора пункта меню
	    int id = item.getItemId();
	    switch (id) {
	    case IDM_Search:
	    	// Leaving search mode clears the text and reloads the list; entering it only shows the
	    	// bar, and the list changes only when button1 runs the search.
	    	if(РежимПоиска == 1)
			{
		        EditText et = findViewById(R.id.editText1);
		        et.setText("");
			    РежимПоиска = 0;
				СтрокаПоиска = "";
				ОбновитьСписок();
			}
	    	else
	    		РежимПоиска = 1;
	    	УправлениеВидимостью();
	    	break;
		// Home closes without setting a result, so the caller receives RESULT_CANCELED, the
		// Activity default.
		case android.R.id.home:
			Выход();
			break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	  }
    
	
}

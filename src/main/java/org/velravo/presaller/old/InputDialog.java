/*
 * Lets the user enter a quantity for one order line, as entry units and, when the product has a
 * box unit, as whole boxes, and returns the total to the caller. onCreate reads the extras, takes
 * the box size from the Товары and Единицы tables, splits the incoming quantity into boxes and
 * remaining units, and attaches the OK, cancel and increment buttons. The increment buttons edit
 * whichever field last gained focus, which is_box records. ВыборСделан recombines units ×
 * Коэффициент with boxes × box_count. It refuses a total above the stock Остаток when the
 * НеПродаватьБольшеДоступного preference is on, and otherwise returns the total as "Значение" with
 * RESULT_OK.
 */
package org.velravo.presaller.old;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.myApplication;

public class InputDialog extends Activity {

    String URL;

	// Входные
	String НаименованиеТовара;

	double КоличествоТовараВЗаказе;
	double Цена;
	String ШтрихКод;

	//Результат
	double Остаток = 0;

	//Доп параметры
	double Коэффициент = 1;
	String НаименованиеЕдиницыИзмерения;

	String ИдентификаторЗаказа,ИдентификаторСтроки, ИдентификаторТовара;

	double Количество;
	EditText ETed,ETbox;
	LinearLayout LLbox;
	TextView TVed,TVbox;
	Intent intent = null;
	boolean is_box = false;
	double box_count = 0;


	/**
	 * Prints whole values without a fraction and others with Java's default double text, e.g. 3.0
	 * gives "3" and 2.5 gives "2.5".
	 */
	public static String fmt(double d)
	{
		if(d == (long) d)
			return String.format("%d",(long)d);
		else
			return String.format("%s",d);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_dialog);// инициализация формы
		// получаем данные из вызвавшего активити
		intent = getIntent();
		ИдентификаторЗаказа = intent.getStringExtra("ИдентификаторЗаказа");
		ИдентификаторТовара = intent.getStringExtra("ИдентификаторТовара");
		НаименованиеТовара = intent.getStringExtra("НаименованиеТовара");
		Цена = intent.getDoubleExtra("Цена", 0);
		КоличествоТовараВЗаказе = intent.getDoubleExtra("КоличествоТовараВЗаказе",
				0);

		ИдентификаторСтроки = intent.getStringExtra("ИдентификаторСтроки");
		НаименованиеЕдиницыИзмерения = intent.getStringExtra("НаименованиеЕдиницыИзмерения");
		Коэффициент = intent.getDoubleExtra("Коэффициент", 1);
		ШтрихКод = intent.getStringExtra("ШтрихКод");
		URL = intent.getStringExtra("URL");


		if (ШтрихКод==null) ШтрихКод = "";
		TextView TV3  = findViewById(R.id.textView3);
		TV3.setText(ШтрихКод);

		setTitle(НаименованиеТовара);
		TextView TV1  = findViewById(R.id.textView1);
		TV1.setText(НаименованиеТовара);
		TV1.setVisibility(View.GONE);


        // A zero multiplier is replaced by 1 so that the division below and the multiplication in
        // ВыборСделан cannot collapse the quantity to zero or divide by zero.
        if (Коэффициент==0) Коэффициент = 1;

		if (НаименованиеЕдиницыИзмерения==null)  НаименованиеЕдиницыИзмерения = "";
		НаименованиеЕдиницыИзмерения = НаименованиеЕдиницыИзмерения + " x" + String.valueOf(Коэффициент);


		ETed = findViewById(R.id.editText1);
		ETbox = findViewById(R.id.editText2);
		LLbox = findViewById(R.id.LLbox);

		TVed = findViewById(R.id.textView7);
		TVbox = findViewById(R.id.textView6);


		TVed.setText("x"+(int)Коэффициент);
		box_count = getBoxCount();
		TVbox.setText("x"+ fmt(box_count));

		// Focus tracking is only needed when a box field exists; otherwise the box row is hidden
		// and is_box stays false, so every increment goes to ETed.
		if(box_count!=0)
		{
			ETbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						is_box = true;
					}
				}
			});
			ETed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						is_box = false;
					}
				}
			});
		}
		else
		{
			LLbox.setVisibility(View.GONE);
		}


		double in_val = КоличествоТовараВЗаказе;
		if(in_val==0){
			ETed.setText("");
			ETbox.setText("");
		}
		else
		{
			double el_count = in_val;

			if(box_count>0)
			{
				// The remainder after whole boxes stays in the unit field, e.g. in_val 25 with
				// box_count 12 gives 1 left over, 2 in ETbox and 1 in ETed when Коэффициент is 1.
				double ed_count = in_val % box_count;
				ETbox.setText(String.valueOf((int) ((in_val - ed_count) / box_count)));
				el_count = ed_count;
			}


			// Shows the remainder in entry units, reversing the multiplication done in
			// ВыборСделан; e.g. 6 with Коэффициент 2 is shown as 3.
			el_count /= Коэффициент;
			ETed.setText(fmt(el_count));
		}
		// Seeds the running value, so an increment applied to a field that cannot be parsed starts
		// from the incoming quantity.
		Количество = КоличествоТовараВЗаказе;
		ETed.selectAll();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// назначаем обработчик для кнопки ОК
		Button btnOk = findViewById(R.id.button1);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ВыборСделан();
			}
		});


		ImageButton imgBtn = findViewById(R.id.imageButton1);

		// The button is only disabled when URL is null or blank; its listener is still attached.
		if (URL == null || "".equals(URL.trim())) imgBtn.setEnabled(false);
		imgBtn.setOnClickListener((new OnClickListener() {
			@Override
					public void onClick(View v) {
				ОткрытьЭксплорер();
			}
		}));

		// Must run before the label below is built, because it fills Остаток.
		ПолучитьОстатокТовара();
		TextView t = findViewById(R.id.textView4);

		t.setText(  global_constants.Заказано + КоличествоТовараВЗаказе  + " " + global_constants.Остаток +Остаток);


		Button btn8 = findViewById(R.id.button8);

		btn8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hands back the incoming intent unchanged, so no "Значение" extra is
				// added.
				setResult(RESULT_CANCELED, intent);
				finish();				
			}
		});
		
		
		
		Button btn2 = findViewById(R.id.button2);
		Button btn3 = findViewById(R.id.button3);
		Button btn4 = findViewById(R.id.button4);
		Button btn5 = findViewById(R.id.button5);
		Button btn6 = findViewById(R.id.button6);
		Button btn7 = findViewById(R.id.button7);

		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ДобавитьЗначение(0);
			}
		});

		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ДобавитьЗначение(1);
			}
		});

		btn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ДобавитьЗначение(5);
			}
		});

		btn5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ДобавитьЗначение(10);
			}
		});

		btn6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ДобавитьЗначение(50);
			}
		});

		btn7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ДобавитьЗначение(100);
			}
		});
	}

	/**
	 * Reads the product's unit_box_id from Товары, then that unit's Коэффициент from Единицы for
	 * the same product. Returns 0 when there is no product row, the key is null or blank, or no
	 * matching unit exists, and a 0 hides box entry. The local Коэффициент shadows the field.
	 */
	private double getBoxCount()
	{
		SQLiteDatabase db = myApplication.getDB(false);
		String box_key ="";
		Cursor cur = db.query("Товары", new String[] {"unit_box_id"}, "Идентификатор=?", new String[] {ИдентификаторТовара} , null,null,null);

		if(!cur.isClosed())
		{
			if (cur.moveToFirst())
			{
				box_key = cur.getString(0);
			}
			cur.close();
		}

		if(box_key!=null && !"".equals(box_key.trim()))
		{
			cur = db.query("Единицы", new String[] {"Коэффициент"}, "Товар=?" + " AND " + "Идентификатор=?", new String[] {ИдентификаторТовара,box_key} , null,null,null);
			if(!cur.isClosed())
			{
				if (cur.moveToFirst())
				{
					double Коэффициент = cur.getDouble(0);
					cur.close();
					return Коэффициент;
				}
				cur.close();
			}
		}
		return 0;
	}

/**
 * Parses the field chosen by is_box; if parsing fails, for example on an empty field, the last
 * Количество is kept, and it may come from the other field. 0 clears the field, any other step
 * adds, e.g. "3" plus 5 shows "8.0" because String.valueOf is used.
 */
private void ДобавитьЗначение(int добавить)
	{
		EditText et = ETed;
		if(is_box)et = ETbox;

		try
		{
			Количество = Double.parseDouble(et.getText().toString());
		}
		catch (Exception e) {}

		if  (добавить == 0)
		{
			Количество = 0;
		}
		else
		{
			Количество  += добавить;
		}

		et.setText(String.valueOf(Количество));
		et.selectAll();
	}

	/**
	 * Starts from the order header ЗаказыШапки with left joins, so a row comes back whenever the
	 * order exists, even without a stock row for this product and warehouse. Only the first column
	 * is read into Остаток.
	 */
	private void ПолучитьОстатокТовара()
	{
		SQLiteDatabase db = myApplication.getDB(false);

		Cursor cursor = db.rawQuery("Select  a.Количество,  " +
                "b.Цена from ЗаказыШапки c " +
                " Left join Остатки a ON a.Склад = c.Склад AND " +
                "a.Товар = ?" +
                "  Left join Цены b ON b.ТипЦен = c.Прайс AND " +
                "b.Товар = ?" +
                "  Where c.Идентификатор = ? ", new String[] {ИдентификаторТовара,ИдентификаторТовара, ИдентификаторЗаказа});

		if (cursor != null) {
			if(cursor.moveToFirst()) {
				Остаток = cursor.getDouble(0);
			}
			cursor.close();
		}
	}

	public void ОткрытьЭксплорер()
	{
		Intent intent = new Intent();
		intent.setClass(this, ExplorerActivity.class);
		intent.putExtra("URL", URL);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Each part is parsed on its own, and an unparsable part adds nothing; e.g. units 3 with
	 * Коэффициент 1 plus 2 boxes of 12 gives 27. If the box text fails to parse, the value keeps
	 * the unit part, because the exception is thrown before the addition.
	 */
	public void ВыборСделан() {
		double value = 0;
		try
		{
			value = Double.parseDouble(ETed.getText().toString());
			try
			{
				value *= Коэффициент;
			}
			catch (Exception e) {	}
		}
		catch (Exception e) {	}
		try
		{
			if(box_count>0)
			{
				value +=  Double.parseDouble(ETbox.getText().toString()) * box_count;
			}
		}
		catch (Exception e) {	}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false, so the stock limit applies only when the preference is switched on.
		boolean НеПродаватьБольшеДоступного = sp.getBoolean("НеПродаватьБольшеДоступного",false);

		// A value equal to Остаток is accepted; a larger one shows a message and keeps the dialog
		// open.
		if (value>Остаток && НеПродаватьБольшеДоступного)
            НовоеСообщение(getResources().getString(R.string.message_Not_enough_goods));
		else{
			// помещаем информацию в интент
			intent.putExtra("Значение", value);
			// устанавливаем результат выполнения
			setResult(RESULT_OK, intent);
			// заканчиваем работу активити
			finish();
		}

		
	}

	private void НовоеСообщение(String message){
    	Toast  toast = Toast.makeText(this, message,Toast.LENGTH_LONG);
    	toast.show();
	}
}

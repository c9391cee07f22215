/*
 * Cursor adapter that shows each item as a name plus a line with Остаток, Цена (and the reduced
 * Цена when Процент is set) and Заказано, and colors the row by Заказано and Остаток. Остаток and
 * Цена are not in the row cursor: getView runs ТекстЗапроса for every row it draws, binding that
 * row's column 1 value and the adapter's ИдЗаказа. The inner AsyncTask builds a similar line off
 * the UI thread and colors the first TextView instead of the row.
 */
package org.velravo.presaller.old;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;

import org.velravo.presaller.helpers.myApplication;

public class AdapterOrderItemSelect extends SimpleCursorAdapter {
    /**
     * Takes three parameters in order: the item value for the Остатки join, the same value for the
     * Цены join, then the order id matched against ЗаказыШапки.Идентификатор. Both joins are LEFT
     * joins, so the header row comes back even when Остатки or Цены has no match.
     */
    public static String ТекстЗапроса = "Select "+
            " a.Количество, "+
            " b.Цена "+
            " from ЗаказыШапки c "+
            " Left join Остатки a ON a.Склад = c.Склад AND a.Товар = ? AND a.Distributor = c.Distributor "+
            " Left join Цены b ON b.ТипЦен = c.Прайс AND b.Товар = ? AND b.Distributor = c.Distributor "+
            " Where c.Идентификатор = ? ";
    private Cursor c;
    private Context context;
    private String ИдЗаказа;
    /**
     * NF2 formats Цена with at most two fraction digits and NF3 quantities with at most three,
     * both without grouping; for example 1234.5678 becomes 1234.57 and 1234.568 in the default
     * locale's notation.
     */
    NumberFormat NF2 = NumberFormat.getInstance();
    NumberFormat NF3 = NumberFormat.getInstance();
    /**
     * Read handle taken when the adapter is created and reused for every per-row query.
     */
    private SQLiteDatabase db = myApplication.getDB(false);

    public AdapterOrderItemSelect(Context context, int layout, Cursor c, String[] from, int[] to,
                                  String ИдентификаторЗаказа, String СообщениеОЗагрузке)  {
        super(context, layout, c, from, to);
        this.c = c;
        this.context = context;
        ИдЗаказа = ИдентификаторЗаказа;

        NF2.setGroupingUsed(false);
        NF2.setMaximumFractionDigits(2);

        NF3.setGroupingUsed(false);
        NF3.setMaximumFractionDigits(3);
    }

    static class ViewHolder {
        public TextView GoodsName;
        public TextView Info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row cursor must be positioned before columns 1, 2, 5 and 9 are read below.
        c.moveToPosition(position);

        Double Остаток = 0.0;
        Double Цена = 0.0;
        String ИдентификаторТовара = c.getString(1);
        String НаименованиеТовара = c.getString(2);
        Double Заказано = c.getDouble(5);
        Double Процент = c.getDouble(9);

        Cursor cursor = db.rawQuery(ТекстЗапроса, new String[]{ИдентификаторТовара,ИдентификаторТовара,ИдЗаказа});
        // When the query yields no row, Остаток and Цена stay 0.0, and the row is colored as
        // having no Остаток unless Заказано is positive.
        if (cursor != null) {
            if  (cursor.moveToFirst())
            {
                Остаток = cursor.getDouble(0);
                Цена = cursor.getDouble(1);
            }
            cursor.close();
        }
        if (convertView == null) { // if it's not recycled, initialize some attributes

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);
            // The holder is kept in the view's tag so a recycled view skips the findViewById
            // lookups.
            ViewHolder viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.GoodsName = convertView.findViewById(android.R.id.text1);
            viewHolder.Info = convertView.findViewById(android.R.id.text2);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.GoodsName.setText(НаименованиеТовара);

        String Примечание = global_constants.Остаток + NF3.format(Остаток) + " " + global_constants.Цена;
        Примечание+=NF2.format(Цена);

        // Example: Цена 200 with Процент 10 gives суммаСкидки 20, so the price part reads 200/180;
        // with Процент 0 only 200 is shown.
        if (Процент != 0.0)
        {
            Double суммаСкидки = (Цена / 100) * Процент;
            Цена = Цена - суммаСкидки;
            Примечание += "/" + NF2.format(Цена);
        }

        Примечание+= " " + global_constants.Заказано;
        Примечание += NF3.format(Заказано);
        holder.Info.setText(Примечание);

        // A positive Заказано wins even when Остаток is 0; otherwise zero Остаток gets the second
        // color and all other rows become transparent, which also clears a color left on a
        // recycled view.
        if (Заказано > 0)
          convertView.setBackgroundColor(Color.rgb(127, 255, 212));
        else
        if (Остаток == 0 || Остаток == null)
          convertView.setBackgroundColor(Color.rgb(190, 190, 190));
        else
          convertView.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }

    /**
     * Fills two TextViews for one item in AsyncTask order: onPreExecute shows СообщениеОЗагрузке,
     * doInBackground runs ТекстЗапроса and builds the text, and onPostExecute shows it and colors
     * TV1. Остаток is written in the background step and read afterwards in onPostExecute.
     */
    class OrderItemSelectЗаполнитель extends AsyncTask<Object, Void, String> {
        SQLiteDatabase db;
        TextView TV1, TV2;
        String ИдентификаторТовара, НаименованиеТовара, ИдЗаказа, СообщениеОЗагрузке;
        Double Остаток,Заказано;

        public OrderItemSelectЗаполнитель(TextView tv1, TextView tv2,
                String ИдЗаказа, String ид, String наименование, Double Заказано, SQLiteDatabase db

                ,String СообщениеОЗагрузке) {
            this.TV1 = tv1;
            this.TV2 = tv2;
            this.ИдентификаторТовара = ид;
            this.НаименованиеТовара = наименование;
            this.Заказано = Заказано;
            this.db = db;
            this.СообщениеОЗагрузке = СообщениеОЗагрузке;
            this.ИдЗаказа = ИдЗаказа;
        }


        @Override
        protected String doInBackground(Object... param) {
            Double Цена = 0.0;
            Остаток = 0.0;

            String Примечание = "";
            Cursor cursor = db.rawQuery(ТекстЗапроса, new String[]{ИдентификаторТовара,ИдентификаторТовара,ИдЗаказа});
            if (cursor != null) {
                if  (cursor.moveToFirst())
                {
                    Остаток = cursor.getDouble(0);
                    Цена = cursor.getDouble(1);
                }
                cursor.close();
            }

            // Values are joined with Double.toString rather than NF2 or NF3, so a value of 5
            // appears as 5.0.
            Примечание = global_constants.Остаток + Остаток.toString() + " " + global_constants.Цена;
            Примечание+=Цена.toString() + " " + global_constants.Заказано;
            Примечание += Заказано.toString();
            return (Примечание);
        }

        @Override
        protected void onPreExecute() {
            TV2.setText(СообщениеОЗагрузке);
            super.onPreExecute();
        }
        @Override

        protected void onPostExecute(String result) {
            TV2.setText(result);

            // Same priority as the row colors in getView: a positive Заказано first, then zero
            // Остаток, otherwise black.
            if (Заказано > 0)
                TV1.setTextColor(Color.BLUE);
            else
              if (Остаток == 0 || Остаток == null)
                TV1.setTextColor(Color.GRAY);
              else
                TV1.setTextColor(Color.BLACK);

            super.onPostExecute(result);
        }
    }
}

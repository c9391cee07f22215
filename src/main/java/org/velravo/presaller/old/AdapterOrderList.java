/*
 * Cursor adapter for a list of orders. Each row shows the Метка_Клиент label with columns 5 and 6,
 * an info line from the Метка_ИнфоОЗаказе template, the dates from columns 2 and 3, a status icon
 * and two indicator icons. Every value is read from the row cursor by column index, so the query
 * behind it must keep this column order.
 */
package org.velravo.presaller.old;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.velravo.presaller.R;

public class AdapterOrderList extends SimpleCursorAdapter {
    private Cursor c;
    private Context context;
    NumberFormat NF = NumberFormat.getInstance();

    public AdapterOrderList(Context context, int layout, Cursor c, String[] from, int[] to)  {
        super(context, layout, c, from, to);
        this.c = c;
        this.context = context;
        NF.setGroupingUsed(false);
        NF.setMaximumFractionDigits(2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // if it's not recycled, initialize some attributes

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.order_list_item2 , null);
        }

        // Positioned only after a view is ensured; the values are read straight from the cursor
        // handed to the constructor.
        c.moveToPosition(position);
        String Клиент, Дата;

        Клиент = global_constants.Метка_Клиент + globals.IsNull(c.getString(5));
        Клиент += " (" + globals.IsNull(c.getString(6)) + ")";
        ((TextView) convertView.findViewById(R.id.OrderListClient)).setText(Клиент);
        int КоличествоПозиций = c.getInt(8);
        double СуммаЗаказа = c.getDouble(9);
        String info =  global_constants.Метка_ИнфоОЗаказе;
        // $1 takes the count from column 8 and $2 the sum from column 9, each formatted without
        // grouping and with at most two fraction digits; for example 3 and 1500.456 become 3 and
        // 1500.46.
        info = info.replace("$1",NF.format(КоличествоПозиций));
        info = info.replace("$2",NF.format(СуммаЗаказа));
        ((TextView) convertView.findViewById(R.id.textView4)).setText(info);
        // Columns 2 and 3 hold millisecond timestamps; each is formatted in the device's time zone
        // and the two are joined with " / ".
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        long lDate = c.getLong( 2 );

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lDate);
        Дата = formatter.format(calendar.getTime());

        lDate = c.getLong( 3 );
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lDate);
        Дата+=" / "+formatter.format(calendar.getTime());

        ((TextView) convertView.findViewById(R.id.OrderListDate)).setText(Дата);

        int ЗаписьВыгружена = c.getInt(7);
        int Составлен = c.getInt(4);

        int Заблокирован = c.getInt(11);
        int ЕстьОшибка = c.getInt(12);

        ImageView image = convertView.findViewById( R.id.imageView1);

        // Column 13 equal to 1 overrides everything and shows the deleted icon. Otherwise
        // Составлен and ЗаписьВыгружена choose the icon: 0/0 plain, 1/0 ready to send, 1/1 sent,
        // and any other pair, such as 0/1, also ready to send.
        if (c.getInt(13) == 1)
            image.setImageResource(R.drawable.document_deleted);
        else
            if (Составлен == 0 && ЗаписьВыгружена == 0)
                image.setImageResource(R.drawable.document);
            else
                if (Составлен == 1 && ЗаписьВыгружена == 0)
                    image.setImageResource(R.drawable.document_ready_to_sending);
                else
                    if (Составлен == 1 && ЗаписьВыгружена == 1)
                        image.setImageResource(R.drawable.document_sent);
                    else
                        image.setImageResource(R.drawable.document_ready_to_sending);

        ImageView iv = convertView.findViewById( R.id.imageView3);
        // Each indicator is visible only for the value 1 and hidden for any other, which also
        // resets a recycled view.
        if (ЕстьОшибка == 1)
          iv.setVisibility(View.VISIBLE);
        else
          iv.setVisibility(View.GONE);

        iv = convertView.findViewById( R.id.imageView2);
        if (Заблокирован == 1)
            iv.setVisibility(View.VISIBLE);
        else
            iv.setVisibility(View.GONE);

        return convertView;
    }
}

/*
 * Cursor adapter for a list of ПКО documents that reuses the order list row layout. It shows the
 * Метка_Клиент label with columns 4 and 5, a sum line from the str_pko_info template, one date and
 * a status icon, and hides both indicator icons of that layout.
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

public class AdapterПКОList extends SimpleCursorAdapter {
    private Cursor c;
    private Context context;
    NumberFormat NF = NumberFormat.getInstance();
    /**
     * Static, so all instances share one template, and the most recently constructed adapter sets
     * it from its own resources.
     */
    public static String info_sum;

    public AdapterПКОList(Context context, int layout, Cursor c, String[] from, int[] to)  {
        super(context, layout, c, from, to);
        this.c = c;
        this.context = context;
        NF.setGroupingUsed(false);
        NF.setMaximumFractionDigits(2);
        // Without grouping and with two fraction digits, 1234.567 is shown as 1234.57; the integer
        // part may use up to 100 digits.
        NF.setMaximumIntegerDigits(100);
        info_sum = context.getResources().getString(R.string.str_pko_info);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // if it's not recycled, initialize some attributes

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.order_list_item2 , null);
        }

        c.moveToPosition(position);
        String Клиент, Дата;

        Клиент = global_constants.Метка_Клиент + globals.IsNull(c.getString(4));
        Клиент += " (" + globals.IsNull(c.getString(5)) + ")";
        ((TextView) convertView.findViewById(R.id.OrderListClient)).setText(Клиент);
        double СуммаЗаказа = c.getDouble(7);
        String info =  info_sum;
        // Only $1 is replaced, with the sum from column 7.
        info = info.replace("$1",NF.format(СуммаЗаказа));
        ((TextView) convertView.findViewById(R.id.textView4)).setText(info);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        long lDate = c.getLong( 2 );

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lDate);
        Дата = formatter.format(calendar.getTime());
        ((TextView) convertView.findViewById(R.id.OrderListDate)).setText(Дата);

        int ЗаписьВыгружена = c.getInt(6);
        int Составлен = c.getInt(3);

        ImageView image = convertView.findViewById( R.id.imageView1);

        // Uses the same Составлен/ЗаписьВыгружена pairs as the order list, but any other pair,
        // such as 0/1, falls through to the deleted icon, and no separate column marks deletion.
        if (Составлен == 0 && ЗаписьВыгружена == 0)
            image.setImageResource(R.drawable.document);
        else
        if (Составлен == 1 && ЗаписьВыгружена == 0)
            image.setImageResource(R.drawable.document_ready_to_sending);
        else
        if (Составлен == 1 && ЗаписьВыгружена == 1)
            image.setImageResource(R.drawable.document_sent);
        else
            image.setImageResource(R.drawable.document_deleted);

        ImageView iv = convertView.findViewById( R.id.imageView3);
        // Both indicators are always hidden for these rows.
        iv.setVisibility(View.GONE);
        iv = convertView.findViewById( R.id.imageView2);
        iv.setVisibility(View.GONE);
        return convertView;
    }
}

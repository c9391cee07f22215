/*
 * Cursor adapter for a list of order statuses. Each row shows the timestamp from column 2 with
 * seconds, the text from column 6, the text from column 4 (both passed through globals.IsNull),
 * and two indicator icons driven by columns 7 and 8. A recycled view is reused as it is, and every
 * field it displays is set again on each call.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.velravo.presaller.R;

public class AdapterOrderStatus extends SimpleCursorAdapter {
    private Cursor c;
    private Context context;

    public AdapterOrderStatus(Context context, int layout, Cursor c, String[] from, int[] to)  {
        super(context, layout, c, from, to);
        this.c = c;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // if it's not recycled, initialize some attributes

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.order_status_item , null);
        }

        c.moveToPosition(position);
        String Дата;
        // Column 2 holds milliseconds and is shown in the device's time zone as day-month-year
        // followed by a 24-hour time.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        long lDate = c.getLong( 2 );

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lDate);
        Дата = formatter.format(calendar.getTime());
        ((TextView) convertView.findViewById(R.id.StatusDate)).setText(Дата);
        ((TextView) convertView.findViewById(R.id.StatusName)).setText(globals.IsNull(c.getString(6)));
        ((TextView) convertView.findViewById(R.id.StatusComment)).setText(globals.IsNull(c.getString(4)));

        int ЕстьОшибка = c.getInt(7);
        int Заблокирован = c.getInt(8);

        ImageView iv = convertView.findViewById( R.id.imageView3);
        // Only the value 1 shows an icon; any other value hides it, so a recycled row keeps no
        // stale indicator.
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

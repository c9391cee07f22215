/*
 * Cursor adapter for an order's lines. Each row shows a name joined from columns 7 and 2 and a
 * line with Цена, Заказано and Отгружено, and the background shows whether Отгружено equals
 * Заказано.
 */
package org.velravo.presaller.old;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class AdapterOrderTable extends SimpleCursorAdapter {
    private Cursor c;
    private Context context;

    public AdapterOrderTable(Context context, int layout, Cursor c, String[] from, int[] to)  {
        super(context, layout, c, from, to);
        this.c = c;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // if it's not recycled, initialize some attributes

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);
        }

        c.moveToPosition(position);

        final TextView text1 = convertView.findViewById(android.R.id.text1);
        final TextView text2 = convertView.findViewById(android.R.id.text2);

        String Наименование1 = c.getString(7);
        String Наименование2 = c.getString(2);

        // Null columns become empty strings so the join below never prints "null".
        if (Наименование1 == null)
            Наименование1 = "";
        if (Наименование2 == null)
            Наименование2 = "";

        String Наименование;

        // The slash appears only when both parts are non-empty: A and B give A/B, while A and an
        // empty part give A.
        if (Наименование1.isEmpty() || Наименование2.isEmpty())
            Наименование = Наименование1 + Наименование2;
        else
            Наименование = Наименование1 + "/" + Наименование2;

        text1.setText(Наименование);

        Double Цена = c.getDouble(4);
        Double Заказано =  c.getDouble(5);
        // Double.toString prints raw values, so a Цена of 12 shows as 12.0.
        String Примечание = global_constants.Цена + Цена.toString() + " " + global_constants.Заказано;
        Примечание+=Заказано.toString();

        Double Отгружено = c.getDouble(3);

        Примечание+= " " + global_constants.Отгружено;
        Примечание += Отгружено.toString();

        text2.setText(Примечание);

        // Double.equals compares exact values, so 2.0 against 2.0 matches but 1.999 against 2.0
        // does not; matching rows get the first color and all others the second.
        if (Отгружено.equals(Заказано))
            convertView.setBackgroundColor(Color.rgb(240, 255, 240));
        else convertView.setBackgroundColor(Color.rgb(255, 235, 205));

        return convertView;
    }
}

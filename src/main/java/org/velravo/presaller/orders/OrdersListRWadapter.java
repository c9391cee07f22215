/*
 * Shows a list of OrderForList entries as order_list_item2 rows in a RecyclerView. Each row holds
 * client and address, a count-and-sum line built from a template, created and delivery dates, a
 * status icon and optional error and block markers. ViewHolder looks up a row's views once when
 * the row is inflated. onBindViewHolder then fills them for each position from items, and
 * getItemCount reports that list's size.
 */
package org.velravo.presaller.orders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.velravo.presaller.R;
import org.velravo.presaller.old.global_constants;
import org.velravo.presaller.old.globals;

public class OrdersListRWadapter extends RecyclerView.Adapter<OrdersListRWadapter.ViewHolder> {

    /**
     * Package-private and empty at first, so no rows show until other code fills this list and
     * notifies the adapter.
     */
    List<OrderForList> items= new ArrayList<>();

    /**
     * One formatter is shared by every bind. It uses the default locale and time zone and gives a
     * two-digit day and month and a four-digit year, separated by dots.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Default-locale number format, which by default keeps at most three fraction digits. For
     * example, in an English locale 1234.5 becomes "1,234.5" and 2.3456 becomes "2.346".
     */
    NumberFormat NF=NumberFormat.getInstance();




    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       LayoutInflater inflater= LayoutInflater.from(viewGroup.getContext());
       // Passing the parent with attachToRoot false gives the row its layout params while leaving
       // it to RecyclerView to attach the row.
       View view=inflater.inflate(R.layout.order_list_item2, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        OrderForList order=items.get(position);
        String text= global_constants.Метка_Клиент+globals.IsNull(order.ClientName);
        text=text+" ("+globals.IsNull(order.AddressName)+")";
        viewHolder.clientText.setText(text);

        text=global_constants.Метка_ИнфоОЗаказе;
        // String.replace swaps every literal "$1" and "$2" in the template. For example, Count 3
        // and Summ 1500.5 give "3" and "1,500.5" in an English locale.
        text=text.replace("$1", NF.format(order.Count));
        text=text.replace("$2", NF.format(order.Summ));
        viewHolder.infoText.setText(text);

        // A single Calendar is reused: it is set to created, formatted, then reset to delivery,
        // producing text such as "created / delivery".
        Calendar D=Calendar.getInstance();
        D.setTimeInMillis(order.created);
        String C_created = dateFormat.format(D.getTime());
        D.setTimeInMillis(order.delivery);
        String C_delivery = dateFormat.format(D.getTime());
        text=C_created+" / "+C_delivery;
        viewHolder.dateText.setText(text);




                // Deleted takes precedence over everything else. The remaining cases depend on the
                // pair (readyToSent, sent): (0,0) gives a plain document, (1,0) ready to send, and
                // (1,1) sent. Any other pair, such as (0,1) or a value of 2, falls through to the
                // ready-to-send icon.
                if (order.deleted == 1) {

                    viewHolder.statusIcon.setImageResource(R.drawable.document_deleted);

                } else if (order.readyToSent == 0 && (order.sent == 0)) {

                    viewHolder.statusIcon.setImageResource(R.drawable.document);
                } else if (order.readyToSent == 1 && (order.sent == 0)) {
                    viewHolder.statusIcon.setImageResource(R.drawable.document_ready_to_sending);
                } else if (order.readyToSent == 1 && (order.sent == 1)) {

                    viewHolder.statusIcon.setImageResource(R.drawable.document_sent);
                } else {
                    viewHolder.statusIcon.setImageResource(R.drawable.document_ready_to_sending);

                }

                // Both branches set visibility because holders are recycled; otherwise a marker
                // shown for an earlier order would stay on a reused row.
                if (order.isError == 1) {
                    viewHolder.imError.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imError.setVisibility(View.GONE);

                }
                if (order.isBlock == 1) {
                    viewHolder.imBlock.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imBlock.setVisibility(View.GONE);
                }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static inner class. It caches the six views looked up in the constructor so that binding
     * does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private  final TextView clientText;
        private final TextView infoText;
        private  final TextView dateText;
        private final ImageView statusIcon;
        private final ImageView imError;
        private final ImageView imBlock;

        public ViewHolder(View view){

            super(view);
            clientText=view.findViewById(R.id.OrderListClient);
            infoText=view.findViewById(R.id.textView4);
            dateText=view.findViewById(R.id.OrderListDate);
            statusIcon=view.findViewById(R.id.imageView1);
            imError=view.findViewById(R.id.imageView3);
            imBlock=view.findViewById(R.id.imageView2);

        }

    }

}

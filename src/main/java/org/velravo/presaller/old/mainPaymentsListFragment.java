/*
 * Lists records from the ПКО table, joined with client and delivery-address names and sorted
 * newest ДатаСоздания first. Tapping a record opens the order_of_money activity to edit it, and
 * the floating button opens it for a new one. onCreateView builds the list and swipe layout that
 * refresh depends on, onStart then calls refresh, and each refresh swaps in a new cursor and
 * adapter. A filter submenu flips the ОтображатьВсе field and re-queries. The record to edit is
 * handed over only through global.current_order_id and global.is_new, since no intent extras are
 * set.
 */
package org.velravo.presaller.old;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.UUID;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.global;
import org.velravo.presaller.helpers.iFragmentObject;
import org.velravo.presaller.helpers.myApplication;
import org.velravo.presaller.helpers.mySwipeRefreshLayout;

public class mainPaymentsListFragment extends Fragment  implements iFragmentObject {
    ListView listView;
    /**
     * Backs the current adapter; it is replaced on every refresh and closed there or in
     * onDestroyView.
     */
    Cursor cur;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    public static mainPaymentsListFragment getInstance() {
        return new mainPaymentsListFragment();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.orders_list, menu);

        SubMenu subMenu = menu.addSubMenu(getResources().getString(R.string.Filter));
        subMenu.setIcon(android.R.drawable.ic_dialog_dialer);
        // setShowAsAction does not exist before API 11, so on older devices the filter stays in
        // the overflow menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            subMenu.getItem()
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        subMenu.add(getResources().getString(R.string.Alldocuments))
                .setCheckable(true)
                .setChecked(ОтображатьВсе)
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                // Toggling and then calling refresh rebuilds the query with the
                                // new bound value, so the list changes at once.
                                ОтображатьВсе = !ОтображатьВсе;
                                item.setChecked(ОтображатьВсе);
                                refresh();
                                return true;
                            }
                        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A null id makes editObject create a new record instead of opening an existing one.
     */
    public void onFABclick()  {
        editObject(null);
    }

    @Override public void onStart(){
        super.onStart();
        refresh();
        globals.mainActivity.setTitle(getString(R.string.PKO));
    }

    public void refresh(){
        // Clears any previously chosen record so no stale id stays set while the list reloads.
        global.current_order_id   = "";

        // mSwipeRefreshLayout is assigned in onCreateView, so refresh must not run before the view
        // exists.
        mSwipeRefreshLayout.setRefreshing(true);

        // The old cursor is closed before the new query because its adapter is replaced below.
        if(cur!=null && !cur.isClosed()) {
            cur.close();
        }

        // Matched by position: Клиент fills R.id.OrderListClient and ДатаСоздания fills
        // R.id.OrderListDate.
        String[] columnsAdapter = new String[] { "Клиент" , "ДатаСоздания"};
        int[] toAdapter = new int[] { R.id.OrderListClient, R.id.OrderListDate};
        SQLiteDatabase db = myApplication.getDB(false);
        String query = "Select A._id AS _id, " +
                "A.Идентификатор as IDЗаказа, "+
                "A.ДатаСоздания AS ДатаСоздания, " +
                "A.ГотовКОтправке AS ГотовКотправке, " +
                "B.Наименование AS Клиент, " +
                "C.Наименование AS АдресДоставки," +
                "A.Отправлен AS Отправлен, A.Сумма AS Сумма" +
                " From " + "ПКО" + " AS A" +
                " Left join Клиенты AS B ON"+
                " B.Идентификатор = A.Клиент" +
                " Left join АдресаДоставки AS C ON"+
                " C.Идентификатор = A.АдресДоставки AND C.Владелец = A.Клиент ";

        String[] Args = null;
        // When global_constants.СкрыватьВыгруженное is false, no Where clause is added and Args
        // stays null, so rawQuery runs with no bound values.
        if(global_constants.СкрыватьВыгруженное) {
            // Sent documents are hidden unless "all documents" is checked
            query  = query + " Where NOT A.Отправлен = 1 OR ?='1' ";
            // Binding "1" makes ?='1' true, so every row passes. Binding "0" keeps only rows where
            // A.Отправлен = 1 is not true.
            Args = new String[] {ОтображатьВсе?"1":"0"};

        }
        query  = query + " Order by A.ДатаСоздания Desc";
        cur = db.rawQuery(query, Args);

        AdapterПКОList dataAdapter = new AdapterПКОList(getActivity(), R.layout.order_list_item2, cur, columnsAdapter, toAdapter);
        listView.setAdapter(dataAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // The adapter is built on this same cursor, so a list position is also the cursor
                // row. Column 1 is IDЗаказа, for example tapping the third item moves to position
                // 2 and reads that row's A.Идентификатор.
                cur.moveToPosition(position);
                String idЗаказа = cur.getString(1);
                editObject(idЗаказа);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Returning false leaves the long press unconsumed, so nothing happens here on
                    // a long press.
                    return false;
            }
        });

        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View return_view = inflater.inflate(R.layout.list_layout, container, false);

        listView = return_view.findViewById(R.id.listView);

       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                cur.moveToPosition(position);
                String idЗаказа = cur.getString(1);
                editObject(idЗаказа);
            }
        });
        // This swipe layout, not return_view, is returned as the fragment's root view, and pulling
        // it down calls refresh.
        mSwipeRefreshLayout = new mySwipeRefreshLayout(getActivity(), listView, return_view);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        } );
        return mSwipeRefreshLayout;
    }

    @Override public void onDestroyView(){
        // Releases the cursor together with the list view that used it.
        if(cur!=null && !cur.isClosed()) cur.close();
        super.onDestroyView();
    }




    public void editObject(String idЗаказа)
    {
        Intent intent = new Intent();
        // With FLAG_ACTIVITY_SINGLE_TOP, a launch while order_of_money is already on top does not
        // stack another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A new record gets a fresh random UUID and is_new true. An existing record reuses the
        // tapped identifier with is_new false.
        if(idЗаказа==null) {
            global.current_order_id = UUID.randomUUID().toString();
            global.is_new = true;
        }
        else {
            global.current_order_id = idЗаказа;
            global.is_new = false;
        }

        intent.setClass(getActivity(), order_of_money.class);
        startActivityForResult(intent, 1003);
    }

    /**
     * Starts false, so sent documents stay hidden until the filter item is checked. It drives both
     * the checkmark and the query argument.
     */
    boolean ОтображатьВсе = false;


}

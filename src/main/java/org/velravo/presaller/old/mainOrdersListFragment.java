/*
 * Shows the order list on the main screen from one SQL query that joins order headers with
 * clients, delivery addresses, item totals and each order's latest status. A filter menu item and
 * pull-to-refresh both rerun refresh. Tapping a row opens order_cap for that order, and the FAB
 * opens it for a new order. Order selection goes through the shared global fields current_order_id
 * and is_new, which order_cap is launched after. The cursor behind the list stays open while shown
 * and is closed on the next refresh or when the view is destroyed.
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

public class mainOrdersListFragment extends Fragment implements iFragmentObject
{
	ListView listView;
	/**
	 * The adapter reads rows from this cursor, and the click handlers read row data from it, so it
	 * must stay open while the list is visible.
	 */
	Cursor cur;
	
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Bound as the query parameter: "1" makes the `?='1'` branch true, so every order row is
     * listed regardless of the other filter conditions.
     */
    boolean ОтображатьВсе=false;
    
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    setHasOptionsMenu(true);
	}
	
	public static mainOrdersListFragment getInstance()
	{
		return new mainOrdersListFragment();
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	inflater.inflate(R.menu.orders_list, menu);

    	SubMenu sub=menu.addSubMenu(getResources().getString(R.string.Filter)).setIcon(android.R.drawable.ic_dialog_dialer);
    	
        // The submenu icon is kept visible in the action bar on API levels that support action
        // items.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	
    	MenuItem o=sub.add(getResources().getString(R.string.Alldocuments));
		o.setCheckable(true);
		o.setChecked(ОтображатьВсе);
		o.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Flips the flag and reruns the query at once, so the checkmark and the list
				// contents stay in step.
				ОтображатьВсе=!ОтображатьВсе;
				item.setChecked(ОтображатьВсе);
				refresh();
				return true;
			}
		});
				
    	
		super.onCreateOptionsMenu(menu,inflater);	
    }

    @Override
	public void onFABclick()
    {
    	// Passing null makes editObject create a new order id.
    	editObject(null);
    }
    
	/**
	 * onCreateView has already run by this point, so listView and mSwipeRefreshLayout, which
	 * refresh depends on, are set.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		refresh();
		globals.mainActivity.setTitle(getString(R.string.Orders));
	}

	@Override
	public void refresh()
	{
		// Clears the selected order, so screens opened afterwards start without one until a row or
		// the FAB sets it again.
		global.current_order_id="";
		mSwipeRefreshLayout.setRefreshing(true);
		// Closes the previous cursor before the new query replaces it. The old adapter is swapped
		// out a few lines later, so nothing reads the closed cursor.
		if(cur!=null && !cur.isClosed()) cur.close();
		
		
		String [] from_fields={"Клиент","ДатаСоздания"};
		int [] to_fields={R.id.OrderListClient,R.id.OrderListDate};
		
		String query;
		
		// With hiding enabled, only the sent flag is filtered: rows with Отправлен = 1 are
		// dropped. Rows with a NULL Отправлен also fail `NOT A.Отправлен = 1` in SQL, so they show
		// only when all documents are requested. Otherwise, deleted orders and orders whose latest
		// status has IsBlock = 1 are hidden. In both queries, the S subquery keeps the status row
		// whose StatusDate equals the maximum date for that order.
		if (global_constants.СкрыватьВыгруженное)
			query= "Select A._id AS _id, A.Идентификатор as IDЗаказа, A.ДатаСоздания AS ДатаСоздания, A.ДатаДоставки AS ДатаДоставки, A.ГотовКОтправке AS ГотовКотправке,"+
				" B.Наименование AS Клиент, C.Наименование AS АдресДоставки,A.Отправлен AS Отправлен,"+
				" D.Количество, D.Итого, st.Name, st.IsBlock, st.IsError,A.Deleted"+
				" From ЗаказыШапки AS A"+
				" Left join Клиенты AS B ON B.Идентификатор = A.Клиент"+
				" Left join АдресаДоставки AS C ON C.Идентификатор = A.АдресДоставки AND C.Владелец = A.Клиент"+
				" Left Join (Select Владелец, Count(*) as Количество, SUM(Итого) AS Итого From ЗаказыТовары Group BY Владелец) AS D ON D.Владелец = A.Идентификатор "+
				" Left join (Select d0.Status, d0.OwnerId  From OrderStatus d0 INNER JOIN (Select MAX(StatusDate) AS d2, OwnerId From OrderStatus Group by OwnerId) d1 "+
				"\tON d1.OwnerId = d0.OwnerId AND d0.StatusDate = d1.d2) AS S ON S.OwnerId = A.Идентификатор "+
			    " Left Join statuses AS st ON st.id = S.Status AND st.Distributor = A.Distributor"+
				" Where (NOT A.Отправлен = 1) OR ?='1'";	
		else
			
			query= "Select A._id AS _id, A.Идентификатор as IDЗаказа, A.ДатаСоздания AS ДатаСоздания, A.ДатаДоставки AS ДатаДоставки, A.ГотовКОтправке AS ГотовКотправке,"+
					" B.Наименование AS Клиент, C.Наименование AS АдресДоставки,A.Отправлен AS Отправлен,"+
					" D.Количество, D.Итого, st.Name, st.IsBlock, st.IsError,A.Deleted"+
			    " From ЗаказыШапки AS A"+
			    " Left join Клиенты AS B ON B.Идентификатор = A.Клиент"+
				" Left join АдресаДоставки AS C ON C.Идентификатор = A.АдресДоставки AND C.Владелец = A.Клиент"+
		        " Left Join (Select Владелец, Count(*) as Количество, SUM(Итого) AS Итого From ЗаказыТовары Group BY Владелец) AS D ON D.Владелец = A.Идентификатор "+
		        " Left join (Select d0.Status, d0.OwnerId  From OrderStatus d0 INNER JOIN (Select MAX(StatusDate) AS d2, OwnerId From OrderStatus Group by OwnerId) d1 "+
		        	"\tON d1.OwnerId = d0.OwnerId AND d0.StatusDate = d1.d2) AS S ON S.OwnerId = A.Идентификатор "+
		        " Left Join statuses AS st ON st.id = S.Status AND st.Distributor = A.Distributor"+
				" Where ((NOT A.Deleted = 1 OR a.Deleted IS null) AND (st.IsBlock = 0 OR st.IsBlock IS null)) OR ?='1'";	
		
		// The newest orders come first.
		query += " Order by "+"A.ДатаСоздания Desc";
		SQLiteDatabase db = myApplication.getDB(false);
		cur = db.rawQuery(query,new String[]{ОтображатьВсе?"1":"0"} );
		
        AdapterOrderList adapter=new AdapterOrderList(getActivity(), R.layout.order_list_item2,cur,from_fields,to_fields);
		
        listView.setAdapter(adapter);

		// Replaces the click listener set in onCreateView with an identical one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				cur.moveToPosition(position);
				// Column 1 is IDЗаказа, the order identifier, which must match the SELECT list
				// order if the query changes.
				String order_id=cur.getString(1);
				editObject(order_id);
			}
        });
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {	
            	// Returning false leaves long presses unhandled, so they fall through to the
            	// default behaviour.
            	return false;
            }
        });
		
		mSwipeRefreshLayout.setRefreshing(false);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.list_layout, container, false);
		
        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				cur.moveToPosition(position);
				String order_id=cur.getString(1);
				editObject(order_id);
			}
        });

        // The swipe layout wraps listView and is returned as the fragment's root view in place of
        // the inflated layout.
        mSwipeRefreshLayout=new mySwipeRefreshLayout(getActivity(),listView,rootView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
			@Override
			public void onRefresh()
			{
				refresh();
			}
        });
        
		return mSwipeRefreshLayout;
	}

	@Override
	public void onDestroyView()
	{
		// Closes the cursor here because the list that used it is being torn down. The next
		// onCreateView and onStart build a new one.
		if(cur!=null && !cur.isClosed()) cur.close();
		super.onDestroyView();
	}
	
    public void editObject(String order_id)
    {
    	// A null id means a new order. It gets a fresh random UUID and is_new = true, while an
    	// existing id sets is_new = false, so order_cap can tell the two cases apart through the
    	// shared global fields.
    	if (order_id == null)
    	{
    		global.current_order_id = UUID.randomUUID().toString();
            global.is_new=true;
    	}
    	else
    	{
    		global.current_order_id = order_id;
            global.is_new=false;
    	}
    	Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(getActivity(), order_cap.class);
        
        // Launched for a result with request code 1002. No onActivityResult is defined in this
        // fragment, and the list is reloaded by onStart when the fragment becomes visible again.
        this.startActivityForResult(intent,  1002);
    }
}

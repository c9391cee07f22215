/*
 * Lets the user pick goods of one distributor for an order. In browse mode, filters are loaded on
 * a background task: a group/manufacturer spinner in portrait, or two side lists in landscape. The
 * goods list is loaded the same way. In search mode, the goods list is instead filtered by a typed
 * pattern. The filter fields, the shared item cursor `cur` and the handlers that post UI updates
 * tie the refresh methods to the click listeners. Tapping a row reads `cur` at that position,
 * looks up a price and opens InputDialog. Its result is stored through GoodsOrderHelper, then the
 * cursor is requeried.
 */
package org.velravo.presaller.old;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.myApplication;

/**
 * When the screen closes, the caller always gets RESULT_OK with an empty "Идентификатор" extra,
 * whichever way it was closed.
 */
public class order_item_select extends AppCompatActivity {
    public static final int IDM_EXIT = 105;
    public static final int IDM_Search = 120;

    /**
     * Request code for InputDialog; only this code makes onActivityResult store the returned
     * quantity in the order.
     */
    static final int REQUEST_ENTER_QUANTITY = 1;
    /**
     * Chosen from the "РежимПоиска" extra; it picks the layout, skips the background load and
     * switches refreshItemList to the LIKE filter.
     */
    boolean searchMode = false;
    /**
     * When false, refreshItemList keeps only goods with a positive stock row in warehouseId for
     * this distributor.
     */
    public boolean show_zero = true;
    /**
     * 1 for landscape, 0 for portrait, decided in onCreate from the display size; it selects
     * spinner navigation or the two side lists.
     */
    public int orientation = 0;
    final int REQUEST_ORDER_TABLE = 10;
    final int REQUEST_ORDER_TABLE_SEARCH = 11;
    /**
     * groupIds, manufacturerIds and groupLabels are parallel: index i of each describes the same
     * spinner entry, and index 0 is the "All items" entry with empty ids.
     */
    ArrayList<String> groupIds = new ArrayList<String>(); // group ids for the action bar navigation list
    ArrayList<String> manufacturerIds = new ArrayList<String>();
    ArrayList<String> groupLabels = new ArrayList<String>(); // labels shown in the navigation list


    String warehouseId = "";
    String priceId = "";
    /**
     * An empty id means no filter on that column in refreshItemList.
     */
    String currentGroupId = "";
    String currentManufacturerId = "";
    String currentGroupName = "";
    String currentManufacturerName = "";
    /**
     * Holds the LIKE pattern with % on both sides, built by startSearch.
     */
    String searchText = "";

    String Distributor="";
    String ClientID="";
    Handler mainHandler=new Handler();
    /**
     * The current goods cursor, shared by the list adapter, ВыбранЭлемент (list positions are
     * cursor rows) and onActivityResult; it is closed before being replaced and on exit.
     */
    Cursor cur;
    /**
     * Built in refreshGroupList over groupLabels and attached to the action bar in onPostExecute.
     */
    ArrayAdapter<String> groupAdapter;
    AdapterOrderItemSelect itemAdapter;

    /**
     * Bound as the first query argument, so only order lines of this order join into the goods
     * list.
     */
    String orderId=null;
    @Override
    public void onBackPressed() {
        exitScreen();
    }
    private void exitScreen() {
        // Releases the item cursor before the activity finishes.
        if (cur != null) cur.close();
        Intent intent = new Intent();
        intent.putExtra("Идентификатор", "");
        setResult(RESULT_OK, intent);
        finish();
        return;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content view is set, so this comes
        // first.
        requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // Global setting decides whether zero-stock goods are listed.
        show_zero = global_constants.ПоказыватьНулевыеОстатки;
        Intent intent = getIntent();
        orderId = intent.getStringExtra("ИДЗаказа");
        searchMode = intent.getBooleanExtra("РежимПоиска", false);
        warehouseId = intent.getStringExtra("ИдентификаторСклада");
        priceId = intent.getStringExtra("ИдентификаторПрайса");

        Distributor = intent.getStringExtra("Distributor");
        ClientID = intent.getStringExtra("ClientID");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        orientation = d.getOrientation();
        // 1 = landscape, 0 = portrait
        if (width>height) orientation = 1;
        else orientation = 0;
        setSupportProgressBarIndeterminateVisibility(false);
        // Search mode starts no background load; the list stays empty until the user presses the
        // search button.
        if (searchMode)
        {
            setContentView(R.layout.order_table_search);
            actionBar.setIcon(R.drawable.start_menu_search_icon);
            actionBar.setTitle(getResources().getString(R.string.menu_search));
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    startSearch();
                }
            };
            Button button = findViewById(R.id.button1);
            button.setOnClickListener(listener);
            View.OnClickListener listener2 = new View.OnClickListener() {
                public void onClick(View v) {
                    EditText editText1 = findViewById(R.id.editText1);
                    editText1.setText("");
                    return;
                }
            };
            Button buttonClear = findViewById(R.id.button2);
            buttonClear.setOnClickListener(listener2);
        }
        else
        {
            // Portrait uses action bar list navigation; landscape uses a layout with separate
            // group and manufacturer lists.
            if (orientation==0)
            {
                setContentView(R.layout.goods_list);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            }
            else
            {
                setContentView(R.layout.goods_list_l);
            }
            actionBar.setIcon(R.drawable.edittext);

            actionBar.setDisplayShowTitleEnabled(true);
            // Time of the last exchange of the price table for this distributor, in milliseconds;
            // 0 means none, and the subtitle is cleared.
            long time=OrderExporter.ПолучитьДанныеОбОбмене(DataTables.ФЛАГ_Таблицы_Цены, Distributor, this);
            if (time==0)
              getSupportActionBar().setSubtitle(null);
            else {
                Calendar cal_exchangeTime = Calendar.getInstance();
                cal_exchangeTime.setTimeInMillis(time);
                getSupportActionBar().setSubtitle(DateFormat.format("dd.MM.yyyy k:mm:ss", cal_exchangeTime.getTime()));

                Calendar cal_curTime= Calendar.getInstance();
                // last exchange was not today: mark the action bar red
                if (cal_exchangeTime.get(Calendar.DAY_OF_YEAR)!= cal_curTime.get(Calendar.DAY_OF_YEAR)) {
                  Drawable redBackgroundDrawable= getResources().getDrawable(R.drawable.b_red);
                  getSupportActionBar().setBackgroundDrawable(redBackgroundDrawable);
                }

            }

            // Loads filters and goods off the UI thread; onPostExecute then wires the navigation
            // controls.
            Обновлялка task = new Обновлялка(this);
            task.execute(0);
        }
        // The clicked position is used directly as the row index in cur.
        AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> AdView, View view,
                                    int position, long id) {
                ВыбранЭлемент(position);
            }
        };

        ListView listview = findViewById(R.id.listView1);
        listview.setOnItemClickListener(lv_listener);
    }

    /**
     * Runs the query on the UI thread through mainHandler. Empty input leaves the current list
     * unchanged; otherwise "tea" becomes "%tea%" and is lowercased later in refreshItemList.
     */
    private void startSearch() {
        EditText editText1 = findViewById(R.id.editText1);
        searchText = editText1.getText().toString();
        if (searchText.equals("")) return;
        searchText="%"+searchText+"%";
        refreshItemList(mainHandler);
    }
    /**
     * Portrait: builds one spinner entry per distinct group/manufacturer pair that has goods for
     * the distributor, ordered by group name and then manufacturer name. Landscape: delegates to
     * the two side-list loaders.
     */
    private void refreshGroupList(Handler h) {
        SQLiteDatabase db = myApplication.getDB(false);
        ActionBar bar = getSupportActionBar();
        Context context = bar.getThemedContext();
        if (orientation==0)
        {
            getSupportActionBar().removeAllTabs();
            String[] selectionArgs = {Distributor};
            // Result columns: 0 is the manufacturer id, 1 the manufacturer name, 2 the group id
            // and 3 the group name.
            String query= "Select DISTINCT  p.Идентификатор, p.Наименование , g.Идентификатор, g.Наименование From Товары t inner join Производители p ON p.Идентификатор = t.Производитель AND p.Distributor = t.Distributor inner join ГруппыТоваров g ON g.Идентификатор = t.ГруппаТоваров AND g.Distributor = t.Distributor  Where t.Distributor = ?";
            query+=" Order by g.Наименование, p.Наименование ";
            Cursor cur = db.rawQuery(query, selectionArgs);

            groupIds.clear();
            manufacturerIds.clear();
            groupLabels.clear();
            // The first entry clears both filters, so spinner position 0 shows every item.
            groupIds.add("");
            manufacturerIds.add("");
            groupLabels.add("All items");

            // The adapter wraps groupLabels itself, so the labels added below appear in the
            // spinner.
            groupAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, groupLabels);
            groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (cur!=null) {
                int i=0;
                if (cur.moveToFirst() )
                {
                    do {
                        i++;
                        String groupId = cur.getString(2);
                        String groupName = cur.getString(3).trim();
                        // Builds a label such as "Drinks/Acme" from the trimmed group name and
                        // manufacturer name.
                        groupName = groupName + "/" + cur.getString(1).trim();
                        String manufacturerId = cur.getString(0);
                        // Only the first pair sets the title, through the handler, and records its
                        // group id as the current filter; the manufacturer filter stays as it was.
                        if (i==1) {
                            final String label=groupName;
                            h.post(new Runnable() {
                                public void run() {
                                    getSupportActionBar().setTitle(label);
                                }
                            });
                            currentGroupId = groupId;
                        }
                        groupIds.add(groupId);
                        manufacturerIds.add(manufacturerId);
                        groupLabels.add(groupName);

                    } while (cur.moveToNext());
                }
                cur.close();
            }

        }
        else //==LANDSCAPE
        {
            refreshGroupsHorizontal();
            refreshManufacturersHorizontal();
        }

    }
    // Posts the adapter update to the UI thread.
    private void refreshGroupsHorizontal() {
        SQLiteDatabase db = myApplication.getDB(false);
        String[] selectionArgs = {Distributor};
        String query= "Select A._id AS _id, A.Идентификатор as Идентификатор, A.Наименование AS Наименование From ГруппыТоваров AS A  Where A.Distributor = ?";
        query+=" Order by A.Наименование ";
        Cursor cur = db.rawQuery(query, selectionArgs);

        // the desired columns to be bound
        String[] columns = new String[] { "Наименование" };
        // the XML defined views which the data will be bound to
        int[] to = new int[] { android.R.id.text1 };
        ArrayList<HashMap<String, String>> data=new ArrayList<HashMap<String,String>>();
        // Resets to all groups on every reload, so the item query that follows is not limited to a
        // group.
        currentGroupId="";
        currentGroupName=getResources().getString(R.string.AllGroups);
        if (cur!=null) {
            if (cur.moveToFirst() )
            {
                do {
                    String groupId = cur.getString(1);
                    String groupName = cur.getString(2).trim();
                    HashMap<String,String> r= new HashMap<String,String>();
                    r.put("Идентификатор", groupId);
                    r.put("Наименование", groupName);
                    data.add(r);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        // The adapter and click listener are created inside the posted runnable because they touch
        // views.
        final order_item_select activity=this;
        mainHandler.post(new Runnable() { public void run() {
            SimpleAdapter adapter = new SimpleAdapter(activity, data, android.R.layout.simple_list_item_1, columns, to);
            ListView groupListView = findViewById(R.id.listView2);
            groupListView.setAdapter(adapter);
            groupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> AdView, View view, int position, long id) {
                    // Choosing a group resets the manufacturer filter to all, reloads the
                    // manufacturer list for that group, and then reloads the items with the new
                    // filters.
                    HashMap<String,String> r = (HashMap<String,String> ) AdView.getItemAtPosition(position);
                    ListView groupListView = findViewById(R.id.listView2);
                    groupListView.setItemChecked(position, true);
                    currentGroupId = r.get("Идентификатор");
                    currentGroupName = r.get("Наименование");
                    currentManufacturerId = "";
                    currentManufacturerName = getResources().getString(R.string.AllManufacturers);
                    refreshManufacturersHorizontal();
                    getSupportActionBar().setTitle(currentGroupName+"/"+currentManufacturerName);
                    refreshItemList(mainHandler);
                }
            };
            groupListView.setOnItemClickListener(lv_listener);
        } } )  ;


    }
    // Posts the adapter update to the UI thread.
    private void refreshManufacturersHorizontal() {
        SQLiteDatabase db = myApplication.getDB(false);
        String query="";
        String[] selectionArgs={};
        // Without a group filter, every manufacturer of the distributor is listed. With one, only
        // manufacturers that have goods in that group are listed. DISTINCT collapses the
        // one-row-per-good output of the join.
        if (currentGroupId.equals(""))
        {
            String[] sel={Distributor};
            selectionArgs=sel;
            query= "Select DISTINCT A._id AS _id, A.Идентификатор as Идентификатор, A.Наименование AS Наименование From Производители AS A  Where A.Distributor = ?";
        }
        else
        {
            String[] sel={Distributor,currentGroupId};
            selectionArgs=sel;
            query= "Select DISTINCT A._id AS _id, A.Идентификатор as Идентификатор, A.Наименование AS Наименование From Производители AS A ";
            query+= " INNER JOIN Товары t ON t.Производитель = A.Идентификатор ";
            query+= " Where A.Distributor = ?";
            query+= " AND t.ГруппаТоваров=? ";
        }
        query+=" Order by A.Наименование ";
        Cursor cur = db.rawQuery(query, selectionArgs);

        // the desired columns to be bound
        String[] columns = new String[] { "Наименование" };
        // the XML defined views which the data will be bound to
        int[] to = new int[] { android.R.id.text1 };
        ArrayList<HashMap<String, String>> data=new ArrayList<HashMap<String, String>>();
        // Every reload drops the previous manufacturer choice, so changing the group never keeps a
        // manufacturer from another group.
        currentManufacturerId="";
        currentManufacturerName=getResources().getString(R.string.AllManufacturers);
        if (cur!=null) {
            if (cur.moveToFirst() )
            {
                do {
                    String manufacturerId = cur.getString(1);
                    String manufacturerName = cur.getString(2).trim();
                    HashMap<String,String> r= new HashMap<String,String>();
                    r.put("Идентификатор", manufacturerId);
                    r.put("Наименование", manufacturerName);
                    data.add(r);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        final order_item_select activity=this;
        mainHandler.post(new Runnable() { public void run() {
            SimpleAdapter adapter = new SimpleAdapter(activity, data, android.R.layout.simple_list_item_1, columns, to);
            ListView manufacturerListView = findViewById(R.id.listView3);
            manufacturerListView.setAdapter(adapter);
            manufacturerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> AdView, View view, int position, long id) {
                    // Choosing a manufacturer keeps the current group and narrows the items to
                    // that manufacturer.
                    HashMap<String,String> r = (HashMap<String,String> ) AdView.getItemAtPosition(position);
                    ListView manufacturerListView = findViewById(R.id.listView3);
                    manufacturerListView.setItemChecked(position, true);
                    currentManufacturerId = r.get("Идентификатор");
                    currentManufacturerName = r.get("Наименование");
                    getSupportActionBar().setTitle(currentGroupName+"/"+currentManufacturerName);
                    refreshItemList(mainHandler);
                }
            };
            manufacturerListView.setOnItemClickListener(lv_listener);
        } } )  ;
    }
    //POST(Runnable) - обновление общего списка товаров
    //for any selectoon update (left/right panels)
    private void refreshItemList(Handler h) {
        SQLiteDatabase db = myApplication.getDB(false);
        // Stock and price are constant 0 here; the price is looked up per item in ВыбранЭлемент.
        // Column positions matter, since ВыбранЭлемент reads indexes 1, 2 and 5 to 9.
        String query=
                "Select A._id AS _id, A.Идентификатор as Идентификатор, A.Наименование AS Наименование, "+
                        " 0 AS КоличествоНаСкладе, "+
                        "  0 AS Цена, " +
                        " D.Количество AS КоличествоВЗаказе, D.Идентификатор AS ИдентификаторСтроки, "+
                        " D.ШтрихКод AS ШтрихКод, A.URL, "+
                        " k.discount AS Скидка"+
                        " From Товары AS A ";
        // The order-line join gives quantity, line id and barcode only for goods already in this
        // order; other goods get NULLs.
        query+= " Left join ЗаказыТовары AS D ON D.Товар = A.Идентификатор AND D.Владелец = ? AND D.Distributor = A.Distributor ";
        query+= " Left join";
        // Maps each good to its client discount through its goods group, for the client bound to
        // the second argument.
        query+= " (Select d.Client AS CLIENT, d.discount AS discount, d.Distributor AS Distributor, t.Идентификатор AS Идентификатор From discounts_client_goodsgroup AS d   \tINNER JOIN Товары AS t ON t.ГруппаТоваров = d.goodsgroup         WHERE d.Client = ?) k ON k.Идентификатор = A.Идентификатор AND k.Distributor = A.Distributor ";
        query+= "   Where A.Distributor = ? ";
        // The argument order has to follow the placeholders: order id, client id, distributor,
        // then each filter value in the order its condition is appended.
        String[] selectionArgs={orderId, ClientID, Distributor};
        if (show_zero==false)
           query+= " AND A.Идентификатор IN (SELECT Товар FROM Остатки WHERE Склад="+DatabaseUtils.sqlEscapeString(String.valueOf(warehouseId))+" AND Distributor="+DatabaseUtils.sqlEscapeString(String.valueOf(Distributor))+" AND Количество>0) ";
        if (searchMode)
        {
            query+= " AND ( A._search like ? )";
            // The lowercased pattern is matched against the _search column.
            String filter = searchText.toLowerCase();
            String[] sel={orderId, ClientID, Distributor, filter};
            selectionArgs=sel;
        }
        else
        {
            // The group and manufacturer filters combine four ways; with group G and manufacturer
            // M the args become {orderId, ClientID, Distributor, G, M}.
            boolean nextWhere=false;
            if (currentGroupId!="")
            {
                query+= " AND A.ГруппаТоваров = ? ";
                String[] sel={orderId, ClientID, Distributor, currentGroupId};
                selectionArgs=sel;
                nextWhere=true;
            }
            if (currentManufacturerId!="")
            {
                String where1 = " A.Производитель = ? ";
                if (nextWhere==true)
                {
                    String[] sel1={orderId, ClientID, Distributor, currentGroupId, currentManufacturerId};
                    selectionArgs=sel1;
                    query+= " AND "+where1;
                }
                else
                {
                    String[] sel1={orderId, ClientID, Distributor, currentManufacturerId};
                    selectionArgs=sel1;
                    query+= " AND "+where1;
                }
            }
        }
        query+=" Order by A.Наименование";
        // Closes the previous item cursor before replacing it, so only one item cursor is kept in
        // the field.
        if(cur!=null)cur.close();
        cur = db.rawQuery(query, selectionArgs);
        final String[] fields=new String[] {"Наименование"};
        final int[] to = new int[] { android.R.id.text1};

        final order_item_select activity=this;
        final String loadingText=getResources().getString(R.string.message_loading);
        // The adapter is created on the handler's thread and given the cursor just opened.
        h.post( new Runnable() { public void run() {
            itemAdapter = new AdapterOrderItemSelect(activity, android.R.layout.simple_list_item_2, cur, fields, to, orderId, loadingText);
            ListView itemListView = findViewById(R.id.listView1);
            itemListView.setAdapter(itemAdapter);
        } } );
    }

    /**
     * Created on the UI thread, so its Handler field posts to the UI thread while doInBackground
     * runs the queries.
     */
    public class Обновлялка extends AsyncTask<Integer, Integer, execResult> {
        int param = 0;
        String returnResult = "";
        Handler h=new Handler();
        Context context;

        public Обновлялка(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected execResult doInBackground(Integer... params) {
            execResult r = new execResult();
            // Groups load before items so that currentGroupId, set by the group loaders, is in
            // place when the item query is built.
            refreshGroupList(h);
            refreshItemList(h);
            return r;
        }

        @Override
        protected void onPostExecute(execResult r) {
            super.onPostExecute(r);
            if (orientation==0)
            {
                ActionBar bar = getSupportActionBar();
                // Runs after both loads, when groupAdapter holds every label.
                bar.setListNavigationCallbacks(groupAdapter,
                        new ActionBar.OnNavigationListener() {
                            @Override
                            public boolean onNavigationItemSelected(int spinnerItemPosition, long id) {
                                // The spinner position indexes the parallel lists; position 0
                                // clears both filters.
                                currentGroupId = groupIds.get(spinnerItemPosition);
                                currentManufacturerId = manufacturerIds.get(spinnerItemPosition);
                                getSupportActionBar().setTitle(groupLabels.get(spinnerItemPosition));
                                refreshItemList(mainHandler);
                                return true;
                            }
                        });
            }
            else
            {
                // Landscape: button1 clears the group filter and reloads the manufacturer list;
                // button2 clears only the manufacturer filter. Both then reload the items.
                getSupportActionBar().setTitle(currentGroupName+"/"+currentManufacturerName);
                View.OnClickListener listener1 = new View.OnClickListener() {
                    public void onClick(View v) {
                        currentGroupId="";
                        currentGroupName=getResources().getString(R.string.AllGroups);
                        getSupportActionBar().setTitle(currentGroupName+"/"+currentManufacturerName);
                        refreshManufacturersHorizontal();
                        refreshItemList(mainHandler);
                    }
                };
                Button button1 = findViewById(R.id.button1);
                button1.setOnClickListener(listener1);
                View.OnClickListener listener2 = new View.OnClickListener() {
                    public void onClick(View v) {
                        currentManufacturerId="";
                        currentManufacturerName=getResources().getString(R.string.AllManufacturers);
                        getSupportActionBar().setTitle(currentGroupName+"/"+currentManufacturerName);
                        refreshItemList(mainHandler);
                    }
                };
                Button button2 = findViewById(R.id.button2);
                button2.setOnClickListener(listener2);
            }
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }
    /**
     * idx must be a valid row of the current cur, which is the case because the list adapter is
     * built on it. A NULL order quantity or discount reads as 0 through getDouble.
     */
    public void ВыбранЭлемент(int idx) {
        cur.moveToPosition(idx);
        String ItemId = cur.getString(1);
        String ItemName = cur.getString(2);
        Double price = 0.0d;
        Double qOrdered = cur.getDouble(5);

        //ИдентификаторСтроки
        String lineId = cur.getString(6);
        String BarCode = cur.getString(7);
        String url = cur.getString(8);
        Double discount = cur.getDouble(9);
        // The price comes from column 1 of AdapterOrderItemSelect's query, bound with the item id
        // twice and the order id; it stays 0.0 if that query returns no row.
        Cursor curType = myApplication.getDB(false).rawQuery(AdapterOrderItemSelect.ТекстЗапроса, new String[] {ItemId,ItemId, orderId});
        if (curType!=null) {
            if (curType.moveToFirst()) {
                price = curType.getDouble(1);
            }
            curType.close();
        }
        // Passes the row data to InputDialog; its result comes back to onActivityResult under
        // REQUEST_ENTER_QUANTITY.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setClass(this, InputDialog.class);
        intent.putExtra("ИдентификаторЗаказа", orderId);
        intent.putExtra("ИдентификаторТовара", ItemId);
        intent.putExtra("НаименованиеТовара", ItemName);
        intent.putExtra("Цена", price.doubleValue());
        intent.putExtra("КоличествоТовараВЗаказе", qOrdered.doubleValue());
        intent.putExtra("ИдентификаторСтроки", lineId);
        intent.putExtra("ШтрихКод", BarCode);
        intent.putExtra("URL", url);
        intent.putExtra("Скидка", discount);
        startActivityForResult(intent, REQUEST_ENTER_QUANTITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no data or a cancel, nothing changes and the list is not requeried.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Only a quantity result is written to the order. A search child closed through exitScreen
        // returns RESULT_OK with data, so it skips this step but still triggers the requery and
        // the message below.
        if (requestCode == REQUEST_ENTER_QUANTITY) {
            GoodsOrderHelper.ДобавитьТоварВЗаказ(orderId, data, Distributor);
        }
        // Requery refreshes the order quantities shown in the list after a change.
        if (cur!=null)
            cur.requery();
        НовоеСообщение(globals.ПолучитьИнфоОЗаказе(orderId, this));
    }

    public void НовоеСообщение(String message) {
        // A short toast shown in the screen centre, used here for the order summary.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Opens this same activity in search mode with the same order, warehouse, distributor and
     * client; the result comes back as REQUEST_ORDER_TABLE.
     */
    private void openSearch() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setClass(this, org.velravo.presaller.old.order_item_select.class);
        intent.putExtra("ИДЗаказа", orderId);
        intent.putExtra("РежимПоиска",true);
        intent.putExtra("ИдентификаторСклада", warehouseId);
        intent.putExtra("Distributor", Distributor);
        intent.putExtra("ClientID", ClientID);
        startActivityForResult(intent, REQUEST_ORDER_TABLE);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens search only from browse mode; in search mode it falls through to
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                if (searchMode != true) {
                    openSearch();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search action is added only in browse mode, since a search screen has no need to
        // open another.
        if (searchMode==false) {
            MenuItem item=menu.add(Menu.NONE, IDM_Search, Menu.NONE, getResources().getString(R.string.Search));
            item.setIcon(R.drawable.start_menu_search_icon48);
            // Placing the item in the action bar is requested only on API levels that support it.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the search item are handled here, and then the call is still passed on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                exitScreen();
                break;
            case IDM_Search:
                openSearch();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

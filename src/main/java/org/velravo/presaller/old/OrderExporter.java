/*
 * Builds the outgoing data of the app from its SQLite database and keeps the tables that track the
 * exchange. Order headers with their lines, ПКО rows and pending GPS points are each read and
 * turned either into an XML file under globals.КаталогЗаказов, whose path is returned, or into a
 * JSON string. The list methods return ids with ГотовКОтправке = 1 and Отправлен = 0, and the
 * marking methods set Отправлен = 1, so a caller lists ids, exports each one, then marks it, which
 * drops it from the next list. ЗаполнитьПараметры maps positional incoming string arrays onto
 * ContentValues plus a key condition. The remaining methods keep exchange timestamps, the
 * distributor list and a fixed status row.
 */
package org.velravo.presaller.old;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.velravo.presaller.Services.ExchangeService;
import org.velravo.presaller.helpers.myApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every member is static; the only shared state is the sdf formatter, used by the three exports
 * and by the OrderStatus mapping.
 */
public class OrderExporter {

    /**
     * This format is shared by every export and by the status-date parsing of OrderStatus rows, so
     * incoming status dates must use this same slash-separated pattern. The output is in the
     * device's default time zone.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat( "yyyy" + "/" + "MM" + "/" + "dd" + " " + "HH"+":"+"mm"+":"+"ss");

    /**
     * Turns null into "" so that exported attributes and JSON values are never null; any other
     * string is returned unchanged.
     */
    public static String IsNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Formats a numeric column with en-US symbols and no grouping, so 1234.5 becomes "1234.5"
     * rather than "1,234.5" or a comma decimal. The default NumberFormat keeps at most three
     * fraction digits, so 0.12345 becomes "0.123".
     */
    private static String formatDoubleOrZero(Cursor cursor, int columnIndex) {
        NumberFormat numFormat = NumberFormat.getInstance(new Locale("en", "US"));
        numFormat.setGroupingUsed(false);
        String result = "0";
        try {
            // If reading or formatting the column throws, the exception is swallowed and the
            // preset "0" is returned, so one bad value doesn't stop the export.
            result = numFormat.format(cursor.getDouble(columnIndex));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Sets Отправлен = 1 on the ЗаказыШапки rows whose Идентификатор equals orderId, which removes
     * them from ПолучитьСписокЗаявокДляВыгрузки. An unknown id updates no rows and raises no
     * error, and the returned row count is discarded.
     */
    public static void ПометитьЗаявкуКакОтправленную(String orderId, Context context) {
        SQLiteDatabase db = myApplication.getDB(true);
        ContentValues v = new ContentValues();
        v.put("Отправлен", 1);
        String where = "Идентификатор = ?";
        String[] whereArgs = { orderId };
        db.update("ЗаказыШапки", v, where, whereArgs);
    }

    /**
     * Returns the ids of order headers that are ready, not yet sent and not deleted. The list is
     * empty, never null, when nothing matches or the cursor is null, and a null id is added as "".
     */
    public static ArrayList<String> ПолучитьСписокЗаявокДляВыгрузки(Context context) {
        ArrayList<String> strList = new ArrayList<String>();
        SQLiteDatabase db = myApplication.getDB(false);
        Cursor c = null;
        // All three flags must match; unlike the ПКО list further down, this query also requires
        // Deleted = 0.
        String s = "Select Идентификатор as IDЗаказа From ЗаказыШапки  Where ГотовКОтправке = 1 AND Отправлен = 0 AND Deleted = 0 ";
        c = db.rawQuery(s, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    strList.add(IsNull(c.getString(0)));
                } while (c.moveToNext());
            }
            c.close();
        }

        return strList;
    }

    /**
     * Passes false, so the result is the XML file path (or "" when the query cursor is null).
     */
    public static String ВыгрузитьЗаявкуВXML(String orderId, String deviceId, Context context){
        return ВыгрузитьЗаявкуВXML(orderId, deviceId, context, false);
    }

    /**
     * Loads one order header with its joined reference data, formats its fields once, then reads
     * the lines from ЗаказыТовары and builds JSON or an XML file. It returns "" only when the
     * header cursor is null. When no header matches, it returns the path and writes no file. In
     * JSON mode it returns the JSON text, but if a JSONException occurs it returns the path with
     * no file behind it.
     */
    public static String ВыгрузитьЗаявкуВXML(String orderId, String deviceId, Context context, boolean jsonObject) {

        Cursor c = null;
        String nameSpace = "";
        String result = "";

        SQLiteDatabase db = myApplication.getDB(false);

        // Each join also requires the same Distributor, so a reference row with the same id from
        // another distributor isn't used. As LEFT joins, a missing reference row only leaves its
        // columns null. Fields are read by position (2 and 3 dates, 6 client id, 9 firm id, 10
        // address id, 11 storage id, 13 price id, 16 and 18 type ids, 20–27 the trailing A
        // columns), so adding or reordering select items shifts every index.
        String s = "Select A._id AS _id, A.Идентификатор as IDЗаказа, A.ДатаСоздания AS ДатаСоздания, A.ДатаДоставки AS ДатаДоставки, A.ГотовКОтправке AS ГотовКотправке, B.Наименование AS Клиент,  A.Клиент AS ИдКлиента, C.Наименование AS АдресДоставки, F.Наименование AS Фирма, A.Фирма AS ИдФирмы, A.АдресДоставки, A.Склад as ИДСклада, S.Наименование AS Склад, A.Прайс AS ИДПрайса, P.Наименование AS Прайс, A.Отправлен, VZ.Идентификатор AS ИдентификаторВидаЗаявки, VZ.Наименование AS НаименованиеВидаЗаявки, TO1.Идентификатор AS ИдентификаторТипОплаты, TO1.Наименование AS НаименованиеТипОплаты, A.ДатаСинхронизацииЦен, A.КодПодтверждения, A.Latitude, A.Longitude, A.Accuracy, A.Provider, A.Distributor, A.comment " +
                " From ЗаказыШапки AS A " +
                " Left join Клиенты AS B ON B.Идентификатор = A.Клиент AND A.Distributor = B.Distributor " +
                " Left join АдресаДоставки AS C ON C.Идентификатор = A.АдресДоставки AND C.Владелец = A.Клиент  AND A.Distributor = C.Distributor  " +
                " Left Join Фирмы AS F ON f.Идентификатор = A.Фирма AND A.Distributor = F.Distributor  " +
                " Left Join МестаХранения AS S ON S.Идентификатор = A.Склад AND A.Distributor = S.Distributor  " +
                " Left Join ТипыЦен AS P ON P.Идентификатор = A.Прайс AND A.Distributor = P.Distributor  " +
                " Left Join ВидыЗаявок AS VZ ON VZ.Идентификатор = A.ВидЗаявки AND A.Distributor = VZ.Distributor  " +
                " Left Join ТипыОплат AS TO1 ON TO1.Идентификатор = A.ТипОплаты AND A.Distributor = TO1.Distributor  " +
                " Where A.Идентификатор = ?";
        String[] whereArgs = { orderId };
        c = db.rawQuery(s, whereArgs);

        // No path is built when the query returned no cursor, so callers get "" in that case only.
        if (c == null) return "";

        // The file name is the order id itself, so exporting the same order again overwrites the
        // earlier file.
        result = globals.КаталогЗаказов + "/" + orderId + ".xml";

        if (c.moveToFirst()) {

            XmlSerializer serializer = Xml.newSerializer();
            FileOutputStream fout = null;

            // Dates are stored as epoch milliseconds and formatted in the device's zone; a stored
            // 0 comes out as the epoch, e.g. "1970/01/01 03:00:00" on a device at UTC+3.
            long tmp_dateOfOrder = c.getLong(2);
            Calendar d = Calendar.getInstance();
            d.setTimeInMillis(tmp_dateOfOrder);

            long tmp_deliveryDate = c.getLong(3);
            Calendar deliveryDate = Calendar.getInstance();
            deliveryDate.setTimeInMillis(tmp_deliveryDate);

            String dateOfOrder =  sdf.format(d.getTime());
            String deliveryDateStr =  sdf.format(deliveryDate.getTime());
            // Client, address, firm, storage and price are exported as the header's own ids
            // (columns 6, 9, 10, 11, 13), not as the joined names.
            String client = IsNull(c.getString(6));
            String addressOfDelivery = IsNull(c.getString(10));
            String firm = IsNull(c.getString(9)); // номер фирмы
            String storage = IsNull(c.getString(11));
            String price = IsNull(c.getString(13));
            // Unlike the ids above, the order type and payment type are read from the joined
            // tables (columns 16 and 18). They become "" when no ВидыЗаявок or ТипыОплат row
            // exists for that id and distributor.
            String typeOfOrder = IsNull(c.getString(16));
            String typeOfPayment = IsNull(c.getString(18));
            long tmp_dateOfUpdatePrice = c.getLong(20);
            String orderKey =  IsNull(c.getString(21));
            NumberFormat numFormat = NumberFormat.getInstance(new Locale("en", "US"));
            numFormat.setGroupingUsed(false);
            // Up to 999 fraction digits instead of the default three, so 55.7558261 stays
            // "55.7558261" rather than being rounded to "55.756".
            numFormat.setMaximumFractionDigits(999);
            String latitude = numFormat.format(c.getDouble(22));
            String longitude = numFormat.format(c.getDouble(23));
            // Accuracy is read as a float and widened to double for formatting, so its binary
            // value can show extra digits, e.g. 12.3f comes out as "12.300000190734863".
            String accuracy = numFormat.format(c.getFloat(24));
            String provider = IsNull(c.getString(25));
            String distributorOut = IsNull(c.getString(26));
            String commentOut = IsNull(c.getString(27));

            // A stored 0 means no price-sync time. It is sent as the placeholder "---" instead of
            // being formatted as the epoch.
            String dateOfUpdatePrice = "---";
            if ( tmp_dateOfUpdatePrice != 0) {
                Calendar dateOfUpdatePriceCalendar = Calendar.getInstance();
                dateOfUpdatePriceCalendar.setTimeInMillis(tmp_dateOfUpdatePrice);
                dateOfUpdatePrice = sdf.format(dateOfUpdatePriceCalendar.getTime());
            }

            // Lines belong to the order through Владелец; the loops below read columns 0–8 by
            // position, including Distributor at 8.
            s = "Select Идентификатор, ШтрихКод, Товар, Цена, Количество, Сумма, Скидка, Итого, Distributor " +
                " from ЗаказыТовары Where Владелец = ? ";
            String[] whereArgs2 = { orderId };
            // The header cursor must be closed before c is reassigned, because after this only the
            // line cursor is reachable and closed at the end.
            c.close();
            c = db.rawQuery(s, whereArgs2);

            // In JSON mode no file is created, even though result already holds a path from above.
            if (jsonObject){

                JSONObject result_object = new JSONObject();

                try {
                    result_object.put("id", orderId);
                    result_object.put("distributor", distributorOut);
                    result_object.put("device", deviceId);
                    result_object.put("date", dateOfOrder);
                    result_object.put("date_delivery", deliveryDateStr);
                    result_object.put("client", client);
                    result_object.put("address_delivery", addressOfDelivery);
                    result_object.put("company", firm);
                    result_object.put("storage", storage);
                    result_object.put("price", price);
                    result_object.put("order_type", typeOfOrder);
                    result_object.put("payment_type", typeOfPayment);
                    result_object.put("date_update_price", dateOfUpdatePrice);
                    result_object.put("order_key", orderKey);
                    result_object.put("latitude", latitude);
                    result_object.put("longitude", longitude);
                    result_object.put("accuracy", accuracy);
                    result_object.put("provider", provider);
                    result_object.put("comment", commentOut);
                    result_object.put("latitude", latitude);

                    JSONArray tov_array = new JSONArray();
                    // The array is attached to the object before the loop fills it. JSONObject
                    // keeps the reference, so lines added later, each also filled after being
                    // added, still appear in the output.
                    result_object.put("items", tov_array);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                JSONObject object = new JSONObject();
                                tov_array.put(object);
                                object.put("id", IsNull(c.getString(0)));
                                object.put("distributor", IsNull(c.getString(8)));
                                object.put("barcode", IsNull(c.getString(1)));
                                object.put("item", IsNull(c.getString(2)));
                                // The amounts go through formatDoubleOrZero, so they carry at most
                                // three decimals, and a value that can't be read is sent as "0".
                                object.put("cost", formatDoubleOrZero(c, 3));
                                object.put("quantity", formatDoubleOrZero(c, 4));
                                object.put("amount", formatDoubleOrZero(c, 5));
                                object.put("discount", formatDoubleOrZero(c, 6));
                                object.put("total", formatDoubleOrZero(c, 7));
                            } while (c.moveToNext());
                        }
                    }

                    // Only reached when every put succeeded; on a JSONException the trace is
                    // printed and result keeps the file path.
                    result = result_object.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    // Opening the stream creates or truncates the file. The directory must already
                    // exist, otherwise the constructor throws and the catch below turns that into
                    // a RuntimeException.
                    fout = new FileOutputStream(result);
                    serializer.setOutput(fout, "UTF-8");
                    serializer.startDocument("UTF-8", true);
                    // Document shape: Orders, then one Order element with the header attributes,
                    // then OrdersTable with one String element per line. Each line repeats the
                    // order id in its Order attribute.
                    serializer.startTag(nameSpace, "Orders");
                    serializer.startTag(nameSpace, "Order");
                    serializer.attribute(nameSpace, "ID", orderId);
                    serializer.attribute(nameSpace, "Distributor", distributorOut);
                    serializer.attribute(nameSpace, "Device", deviceId);

                    serializer.attribute(nameSpace, "DateOfOrder", dateOfOrder);
                    serializer.attribute(nameSpace, "DeliveryDate", deliveryDateStr);
                    serializer.attribute(nameSpace, "Client", client);
                    serializer.attribute(nameSpace, "AddressOfDelivery", addressOfDelivery);
                    serializer.attribute(nameSpace, "Company", firm);
                    serializer.attribute(nameSpace, "PlaceOfStorage", storage);
                    serializer.attribute(nameSpace, "Price", price);
                    serializer.attribute(nameSpace, "TypeOfOrder", typeOfOrder);
                    serializer.attribute(nameSpace, "TypeOfPayment", typeOfPayment);
                    serializer.attribute(nameSpace, "DateOfUpdatePrice", dateOfUpdatePrice);
                    serializer.attribute(nameSpace, "OrdersKey", orderKey);
                    serializer.attribute(nameSpace, "Latitude", latitude);
                    serializer.attribute(nameSpace, "Longitude", longitude);
                    serializer.attribute(nameSpace, "Accuracy", accuracy);
                    serializer.attribute(nameSpace, "Provider", provider);
                    serializer.attribute(nameSpace, "comment", commentOut);

                    serializer.startTag(nameSpace, "OrdersTable");

                    // An order without lines still gets an empty OrdersTable element.
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                serializer.startTag(nameSpace, "String");
                                serializer.attribute(nameSpace, "ID", IsNull(c.getString(0)));
                                serializer.attribute(nameSpace, "Distributor", IsNull(c.getString(8)));
                                serializer.attribute(nameSpace, "Order", orderId);
                                serializer.attribute(nameSpace, "Barcode", IsNull(c.getString(1)));
                                serializer.attribute(nameSpace, "Item",  IsNull(c.getString(2)));
                                serializer.attribute(nameSpace, "Cost",  formatDoubleOrZero(c, 3));
                                serializer.attribute(nameSpace, "Quantity", formatDoubleOrZero(c, 4));
                                serializer.attribute(nameSpace, "Amount", formatDoubleOrZero(c, 5));
                                serializer.attribute(nameSpace, "Discount", formatDoubleOrZero(c, 6));
                                serializer.attribute(nameSpace, "Total", formatDoubleOrZero(c, 7));
                                serializer.endTag(nameSpace, "String");
                            } while (c.moveToNext());
                        }
                    }
                    // Tags close in the reverse order they were opened, which keeps the output
                    // well-formed.
                    serializer.endTag(nameSpace, "OrdersTable");
                    serializer.endTag(nameSpace, "Order");
                    serializer.endTag(nameSpace, "Orders");
                    serializer.endDocument();
                    // The stream is closed here on success; on failure the catch closes it through
                    // closeStream instead.
                    fout.flush();
                    fout.close();
                } catch (Exception e) {
                    // Any failure while writing aborts the export with an unchecked exception
                    // instead of returning a path; the file and the cursor are closed first.
                    closeStream(fout);
                    closeCursor(c);
                    throw new RuntimeException(e);
                }
            }
        }

        // c holds the line cursor when the order row was found (the header cursor is closed
        // then), otherwise the header cursor.
        closeCursor(c);
        // c has been closed already on the XML error path, which is why closeCursor checks
        // isClosed first.
        return result;
    }

    /**
     * Same selection as the order list, but this table is not filtered on Deleted; null ids become
     * "" and the list is never null.
     */
    public static ArrayList<String> ПолучитьСписокПКОДляВыгрузки(Context context) {
        ArrayList<String> strList = new ArrayList<>();
        SQLiteDatabase db = myApplication.getDB(false);
        Cursor c = null;
        String s = "Select Идентификатор as IDЗаказа From ПКО  Where ГотовКОтправке = 1 AND Отправлен = 0";
        c = db.rawQuery(s, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    strList.add(IsNull(c.getString(0)));
                } while (c.moveToNext());
            }
            c.close();
        }

        return strList;
    }

    /**
     * Passes false, so the result is the XML path.
     */
    public static String ВыгрузитьПКОвXML(String orderId, String deviceId, Context context){
        return ВыгрузитьПКОвXML(orderId, deviceId, context, false);
    }

    /**
     * Same flow as the order export but for one ПКО row and with no lines, so JSON and XML hold
     * header fields only. The results are the same: "" for a null cursor, the path when no row
     * matches or the XML was written, the JSON text in JSON mode, or the path again if a
     * JSONException occurs.
     */
    public static String ВыгрузитьПКОвXML(String orderId, String deviceId, Context context, boolean jsonObject) {

        Cursor c = null;
        String nameSpace = "";
        String _result = "";

        SQLiteDatabase db = myApplication.getDB(false);
        // Positions read below: 2 date, 5 client id, 8 firm id, 9 address id, 10 sum, 12 payment
        // type id (from the joined ТипыОплат, so "" without a match), 14–19 the trailing A
        // columns.
        String s = "Select A._id AS _id, A.Идентификатор as IDЗаказа, A.ДатаСоздания AS ДатаСоздания, A.ГотовКОтправке AS ГотовКотправке, B.Наименование AS Клиент,  A.Клиент AS ИдКлиента, C.Наименование AS АдресДоставки, F.Наименование AS Фирма, A.Фирма AS ИдФирмы, A.АдресДоставки, A.Сумма AS Сумма, A.Отправлен, TO1.Идентификатор AS ИдентификаторТипОплаты, TO1.Наименование AS НаименованиеТипОплаты," +
                " A.Latitude, A.Longitude, A.Accuracy, A.Provider, A.Distributor, A.comment " +
                " From ПКО AS A " +
                " Left join Клиенты AS B ON B.Идентификатор = A.Клиент AND A.Distributor = B.Distributor " +
                " Left join АдресаДоставки AS C ON C.Идентификатор = A.АдресДоставки AND C.Владелец = A.Клиент AND A.Distributor = C.Distributor  " +
                " Left Join Фирмы AS F ON f.Идентификатор = A.Фирма AND A.Distributor = F.Distributor  " +
                " Left Join ТипыОплат AS TO1 ON TO1.Идентификатор = A.ТипОплаты AND A.Distributor = TO1.Distributor  " +
                " Where A.Идентификатор = ?";
        String[] whereArgs = { orderId };


        c = db.rawQuery(s, whereArgs);
        // Here _result is still "", so a null cursor yields "".
        if (c == null) return _result;

        _result = globals.КаталогЗаказов + "/" + orderId + ".xml";
        // No second query runs, so the header cursor stays open until the final closeCursor or the
        // catch.
        if (c.moveToFirst()) {

            XmlSerializer serializer = Xml.newSerializer();
            FileOutputStream fout = null;

            long tmp_dateOfOrder = c.getLong(2);
            Calendar d = Calendar.getInstance();
            d.setTimeInMillis(tmp_dateOfOrder);

            // Formatted with the shared sdf, so a stored 0 again comes out as the epoch in the
            // device's zone.
            String dateOfOrder =  sdf.format(d.getTime());
            String client = IsNull(c.getString(5));
            String addressOfDelivery = IsNull(c.getString(9));
            String firm = IsNull(c.getString(8)); // номер фирмы
            // The sum is written as the order lines' amounts are, with a dot and no grouping.
            String sum = formatDoubleOrZero(c, 10);
            String typeOfPayment = IsNull(c.getString(12));
            // Coordinates with a dot, as in the order export.
            NumberFormat numFormat = NumberFormat.getInstance(new Locale("en", "US"));
            numFormat.setGroupingUsed(false);
            numFormat.setMaximumFractionDigits(999);
            String latitude = numFormat.format(c.getDouble(14));
            String longitude = numFormat.format(c.getDouble(15));
            String accuracy = numFormat.format(c.getFloat(16));
            String provider = IsNull(c.getString(17));
            String distributorOut = IsNull(c.getString(18));
            String commentOut = IsNull(c.getString(19));

            if (jsonObject){

                JSONObject json = new JSONObject();

                try {
                    json.put("id", orderId);
                    json.put("distributor", distributorOut);
                    json.put("device", deviceId);
                    json.put("date", dateOfOrder);
                    json.put("client", client);
                    json.put("address_delivery", addressOfDelivery);
                    json.put("company", firm);
                    json.put("sum", sum);
                    json.put("payment_type", typeOfPayment);
                    json.put("latitude", latitude);
                    json.put("longitude", longitude);
                    json.put("accuracy", accuracy);
                    json.put("provider", provider);
                    json.put("comment", commentOut);

                    _result = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                try {

                    // Same naming as the order file: directory plus the row id plus ".xml",
                    // overwritten on each export of that row.
                    fout = new FileOutputStream(_result);
                    serializer.setOutput(fout, "UTF-8");
                    serializer.startDocument("UTF-8", true);
                    serializer.startTag(nameSpace, "Orders");
                    // The root is again Orders, but it holds a single OrderOfMoney element with
                    // all fields as attributes; the sum is written under the attribute name
                    // "Summ".
                    serializer.startTag(nameSpace, "OrderOfMoney");
                    serializer.attribute(nameSpace, "ID", orderId);
                    serializer.attribute(nameSpace, "Distributor", distributorOut);
                    serializer.attribute(nameSpace, "Device", deviceId);

                    serializer.attribute(nameSpace, "DateOfOrder", dateOfOrder);
                    serializer.attribute(nameSpace, "Client", client);
                    serializer.attribute(nameSpace, "AddressOfDelivery", addressOfDelivery);
                    serializer.attribute(nameSpace, "Company", firm);
                    serializer.attribute(nameSpace, "Summ", sum);
                    serializer.attribute(nameSpace, "TypeOfPayment", typeOfPayment);

                    serializer.attribute(nameSpace, "Latitude", latitude);
                    serializer.attribute(nameSpace, "Longitude", longitude);
                    serializer.attribute(nameSpace, "Accuracy", accuracy);
                    serializer.attribute(nameSpace, "Provider", provider);
                    serializer.attribute(nameSpace, "comment", commentOut);

                    serializer.endTag(nameSpace, "OrderOfMoney");
                    serializer.endTag(nameSpace, "Orders");
                    serializer.endDocument();

                    fout.flush();
                    fout.close();
                } catch (Exception e) {
                    closeStream(fout);
                    closeCursor(c);
                    throw new RuntimeException(e);
                }
            }
        }

        closeCursor(c);
        return _result;
    }

    /**
     * Closes only a cursor that exists and is still open, so it can follow an explicit c.close()
     * or the catch-path close without closing twice.
     */
    private static void closeCursor(Cursor c) {
        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Best-effort close for the error path: an exception from close is swallowed so that the
     * original failure is the one rethrown.
     */
    private static void closeStream(FileOutputStream fout) {
        try {
            if (fout != null) fout.close();
        } catch (Exception e) {

        }
    }

    /**
     * Sets Отправлен = 1 on the matching ПКО rows, removing them from
     * ПолучитьСписокПКОДляВыгрузки; an unknown id changes nothing.
     */
    public static void ПометитьПкоКакОтправленный(String orderId, Context context) {

        SQLiteDatabase db = myApplication.getDB(true);
        ContentValues v = new ContentValues();
        v.put("Отправлен", 1);
        String where = "Идентификатор = ?";
        String[] whereArgs = { orderId };
        db.update("ПКО", v, where, whereArgs);
    }

    /**
     * Passes false, so the result is a new XML path or "".
     */
    public static String ВыгрузитьGPSВXML(String deviceId, Context context){
        return ВыгрузитьGPSВXML(deviceId, context, false);
    }

    /**
     * First flags every GPS point as ready, then loads the ready list, so points recorded after
     * the flagging wait for the next call. An empty list returns "" before any file is made.
     * Nothing here marks points as sent. JSON mode returns the JSON text, or the unused path on a
     * JSONException.
     */
    public static String ВыгрузитьGPSВXML(String deviceId, Context context, boolean jsonObject) {

        String nameSpace = "";
        GpsPoint.ПометитьВсеКакГотовоеКОтправке();
        GPSList list = GpsPoint.ПолучитьСписокГотовыхКОтправке(context);

        // Callers can treat "" as nothing to send; this check runs after the flagging call, so
        // flags are set even when nothing is exported.
        if (list.size() == 0) return "";

        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream fout = null;

        // A random UUID names the file, so each call writes a new file instead of overwriting the
        // previous GPS export.
        String _result = globals.КаталогЗаказов + "/" + UUID.randomUUID().toString() + ".xml";

        if (jsonObject){

            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();

            try {
                result.put("device", deviceId);
                result.put("items", array);

                for(int i=0; i < list.size(); i++){
                    GpsPoint point = list.get(i);
                    JSONObject json = new JSONObject();
                    array.put(json);

                    // JSON gets the raw numeric values and the raw millisecond time. The XML
                    // branch instead formats the numbers and converts the time to text.
                    json.put("latitude", point.Latitude);
                    json.put("longitude", point.Longitude);
                    json.put("accuracy", point.Accuracy);
                    json.put("altitude", point.Altitude);
                    json.put("bearing", point.Bearing);
                    json.put("speed", point.Speed);
                    json.put("provider", point.Provider);
                    json.put("time", point.Time);
                }

                _result = result.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                fout = new FileOutputStream(_result);
                serializer.setOutput(fout, "UTF-8");
                serializer.startDocument("UTF-8", true);

                // en-US, as in the order export above, so the decimal separator is a dot whatever
                // the phone's settings.
                NumberFormat numFormat = NumberFormat.getInstance(new Locale("en", "US"));
                numFormat.setGroupingUsed(false);
                numFormat.setMaximumFractionDigits(999);

                serializer.startTag(nameSpace, "GPS");
                serializer.attribute(nameSpace, "Device", deviceId);

                for(int i=0; i <list.size(); i++){
                    GpsPoint point = list.get(i);
                    // Timestamp.toString gives a dash-separated date with fractional seconds in
                    // the device's zone, e.g. 0 ms at UTC becomes "1970-01-01 00:00:00.0". This
                    // differs from the slash pattern of sdf used in the order files.
                    Timestamp ts = new Timestamp(point.Time);
                    String time = ts.toString();

                    serializer.startTag(nameSpace, "String");
                    // The same 999-digit en-US formatter is used for every number, so values keep
                    // their precision and use a dot.
                    serializer.attribute(nameSpace, "Latitude", numFormat.format( point.Latitude ));
                    serializer.attribute(nameSpace, "Longitude", numFormat.format( point.Longitude ));
                    serializer.attribute(nameSpace, "Accuracy", numFormat.format( point.Accuracy ));
                    serializer.attribute(nameSpace, "Altitude", numFormat.format( point.Altitude ));
                    serializer.attribute(nameSpace, "Bearing", numFormat.format( point.Bearing ));
                    serializer.attribute(nameSpace, "Speed", numFormat.format( point.Speed ));
                    serializer.attribute(nameSpace, "Provider", point.Provider );
                    serializer.attribute(nameSpace, "Time", time);
                    serializer.endTag(nameSpace, "String");
                }


                serializer.endTag(nameSpace, "GPS");
                serializer.endDocument();

                fout.flush();
                fout.close();
            } catch (Exception e) {
                // There is no cursor here, so only the stream is closed before rethrowing.
                closeStream(fout);
                throw new RuntimeException(e);
            }

        }

        return _result;
    }

    /**
     * Returns the number of deleted rows. A null where deletes every row of the table, as
     * SQLiteDatabase.delete does.
     */
    public static int УдалитьДанныеВТаблице(SQLiteDatabase db, String table, String where, String[] whereArgs){
        return db.delete(table, where, whereArgs);
    }

    // Maps the incoming row fields of the given type to columns and sets the key condition used to find the row
    public static void ЗаполнитьПараметры(ContentValues v, int type, String[] params, ExchangeService.WhereClause whereClause) {
        // Each case copies params into named columns by position, starting at index 1, and stores
        // a key condition with its arguments in whereClause so the caller can find an existing
        // row. Missing positions become "" through ПолучитьСтроку, so a short array still fills
        // every column. An unknown type leaves v and whereClause unchanged.
        String where;
        String[] whereArgs;

        switch (type)
        {
            case DataTables.ФЛАГ_Таблицы_Товары:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Производитель", 3,  params, v);
                УстановитьПараметр("ГруппаТоваров", 4,  params, v);
                УстановитьПараметр("БазоваяЕдиница", 5,  params, v);
                УстановитьПараметр("URL", 6,  params, v);
                УстановитьПараметр("Артикул", 7,  params, v);
                УстановитьПараметр("Distributor", 8,  params, v);
                УстановитьПараметр("unit_box_id", 9,  params, v);
                // The _search value is the id and the name joined by a space and lower-cased, e.g.
                // "A-1" and "Bolt M6" give "a-1 bolt m6".
                v.put("_search", (ПолучитьСтроку(params, 1)+" "+ПолучитьСтроку(params, 2)).toLowerCase());
                where = "Идентификатор = ? AND Distributor = ?";
                // The key pairs the id with the distributor at position 8, which is the last field
                // of this row layout.
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 8) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_Клиенты:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Distributor", 3,  params, v);
                v.put("_search", (ПолучитьСтроку(params, 1)+" "+ПолучитьСтроку(params, 2)).toLowerCase());
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 3) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_АдресаДоставки:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Владелец", 2,  params, v);
                УстановитьПараметр("Наименование", 3,  params, v);
                УстановитьПараметр("Адрес", 4,  params, v);
                УстановитьПараметр("ТипЦен", 5,  params, v);
                УстановитьПараметр("Distributor", 6,  params, v);
                // For addresses the search text has three parts: id, name and address (positions
                // 1, 3, 4), skipping the owner at 2.
                v.put("_search", (ПолучитьСтроку(params, 1)+" "+ПолучитьСтроку(params, 3)+" "+ПолучитьСтроку(params, 4)).toLowerCase());
                where = "Идентификатор = ? and Владелец = ? AND Distributor = ?";
                // The key includes Владелец, so the same address id under two owners is kept as
                // two rows.
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 2), ПолучитьСтроку(params, 6) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_МестаХранения:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Distributor", 3,  params, v);
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 3) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_ТипыЦен:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("ОтображатьВСписке", 3,  params, v);
                УстановитьПараметр("Distributor", 4,  params, v);
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 4) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_Фирмы:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Distributor", 3,  params, v);
                УстановитьПараметр("DistributorName", 4,  params, v);
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 3) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_Остатки:
                УстановитьПараметр("Товар", 1,  params, v);
                УстановитьПараметр("Склад" , 2,  params, v);
                УстановитьПараметр("Количество" , 3,  params, v);
                УстановитьПараметр("Distributor", 4,  params, v);
                where = "Товар = ? and Склад = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 2), ПолучитьСтроку(params, 4) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_Цены:
                УстановитьПараметр("Товар", 1,  params, v);
                УстановитьПараметр("ТипЦен", 2,  params, v);
                УстановитьПараметр("Цена" , 3,  params, v);
                УстановитьПараметр("Distributor", 4,  params, v);
                where = "Товар = ? and ТипЦен = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 2), ПолучитьСтроку(params, 4) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_ГруппыТоваров:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Distributor", 3,  params, v);
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 3) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_Производители:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Distributor", 3,  params, v);
                v.put("_search", (ПолучитьСтроку(params, 1)+" "+ПолучитьСтроку(params, 2)).toLowerCase());
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 3) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_ЕдиницыИзмерения:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Distributor", 3,  params, v);
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 3) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_Единицы:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Товар", 2,  params, v);
                УстановитьПараметр("ЕдиницаИзмерения" , 3,  params, v);
                УстановитьПараметр("ШтрихКод" , 4,  params, v);
                УстановитьПараметр("Коэффициент" , 5,  params, v);
                УстановитьПараметр("Distributor", 6,  params, v);
                where = "Идентификатор = ? and Товар = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 2), ПолучитьСтроку(params, 6) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_ВидыЗаявок:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Distributor", 3,  params, v);
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 3) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_ТипыОплат:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Distributor", 3,  params, v);
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 3) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_ДатыОбновлений:
                УстановитьПараметр("Идентификатор", 1,  params, v);
                УстановитьПараметр("Наименование", 2,  params, v);
                УстановитьПараметр("Distributor", 3,  params, v);
                where = "Идентификатор = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 3) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_statuses:
                УстановитьПараметр("id", 1,  params, v);
                УстановитьПараметр("Name", 2,  params, v);
                УстановитьПараметр("IsError", 3,  params, v);
                УстановитьПараметр("IsBlock", 4,  params, v);
                УстановитьПараметр("Distributor", 5,  params, v);
                where = "id = ? AND Distributor = ?";
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 5) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_OrderStatus:
                УстановитьПараметр("id", 1,  params, v);
                УстановитьПараметр("OwnerId", 2,  params, v);

                Date date = null;
                try {
                    // Position 3 is read directly, not through ПолучитьСтроку, so the array needs
                    // at least four entries. The text must match sdf's "yyyy/MM/dd HH:mm:ss"
                    // pattern and is read in the device's zone.
                    date = sdf.parse( params[3] );
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Text that can't be parsed is not skipped: the status gets the current time
                // instead.
                if (date == null) date = Calendar.getInstance().getTime();

                // StatusDate is stored as epoch milliseconds, the same form the exports read back
                // for their dates.
                v.put("StatusDate", date.getTime());

                УстановитьПараметр("Status", 4,  params, v);
                УстановитьПараметр("Comment", 5,  params, v);
                УстановитьПараметр("Distributor", 6,  params, v);
                where = "id = ? AND OwnerId = ?";
                // The OrderStatus key uses id and OwnerId only; Distributor is stored but not part
                // of the match.
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 2) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.ФЛАГ_Таблицы_OrderStringAccept:
                УстановитьПараметр("Идентификатор", 1, params, v);
                УстановитьПараметр("Владелец", 2, params, v);
                УстановитьПараметр("Товар", 3, params, v);
                УстановитьПараметр("Количество" , 4,  params, v);
                УстановитьПараметр("Цена" , 5,  params, v);
                УстановитьПараметр("Сумма" , 6,  params, v);
                УстановитьПараметр("Скидка" , 7,  params, v);
                УстановитьПараметр("Итого" , 8,  params, v);
                УстановитьПараметр("Distributor", 9,  params, v);
                where = "Идентификатор = ? AND Владелец = ?";
                // As with OrderStatus, the key is Идентификатор and Владелец, without Distributor.
                whereArgs = new String[] { ПолучитьСтроку(params, 1), ПолучитьСтроку(params, 2) };
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            case DataTables.FLAG_Table_discounts_client_goodsgroup:
                УстановитьПараметр("client", 1,  params, v);
                УстановитьПараметр("goodsgroup", 2,  params, v);
                УстановитьПараметр("discount", 3,  params, v);
                УстановитьПараметр("Distributor", 4,  params, v);
                where = "client = ? and goodsgroup = ? AND Distributor = ?";
                // Discounts are keyed by client, goods group and distributor, so one row exists
                // per such triple.
                whereArgs = new String[] { ПолучитьСтроку(params,1), ПолучитьСтроку(params,2), ПолучитьСтроку(params,4)} ;
                whereClause.Параметры = whereArgs;
                whereClause.Условие = where;
                break;

            // An unlisted type falls through with no columns set and no condition, leaving
            // whereClause unchanged.
            default:
        }
    }

    /**
     * Returns params[index], or "" when params is null or the index is out of range (the exception
     * is swallowed). For example, index 5 on a four-element array gives "". A null element is
     * returned as null.
     */
    public static String ПолучитьСтроку(String[] params, int index) {
        String result = "";
        try {
            result = params[index];
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Values always go into v as strings, numeric columns included; any conversion is left to the
     * SQLite column affinity.
     */
    public static void УстановитьПараметр(String key_name, int index, String[] params, ContentValues v) {
        String value = ПолучитьСтроку(params, index);
        v.put(key_name, value);
    }

    /**
     * Upserts the exchange time for one id and distributor: a lookup decides between update and
     * insert. The insert stores the id as its decimal string, matching how the lookup binds it.
     */
    public static void ОбновитьИнформациюОбОбмене(int id, long dateExchange, String distributor, Context context) {
        SQLiteDatabase db = myApplication.getDB(true);
        Cursor c = null;
        String sql = " Select * from ДатыОбновлений Where Идентификатор=? AND Distributor = ?";
        c = db.rawQuery(sql, new String[] { String.valueOf(id), distributor });
        Boolean isExist = false;
        if (c != null) {
            if (c.moveToFirst()) {
                isExist = true;
            }
            c.close();
        }

        ContentValues v = new ContentValues();
        v.put("ДатаОбновления", dateExchange);

        if (isExist) {
            db.update("ДатыОбновлений", v, "Идентификатор = ? AND Distributor = ?", new String[]{ String.valueOf( id ), distributor});
        }
        else   {
            v.put("Идентификатор", String.valueOf(id));
            v.put("Distributor", distributor);
            db.insert("ДатыОбновлений", null, v);
        }

    }

    /**
     * Returns the stored ДатаОбновления, or 0 when no row exists or the read fails. A missing row
     * and a stored 0 therefore look the same to the caller.
     */
    public static long ПолучитьДанныеОбОбмене(int id, String distributor, Context context) {
        SQLiteDatabase db = myApplication.getDB(false);
        Cursor c = null;
        long result = 0;
        String sql = " Select ДатаОбновления from ДатыОбновлений Where Идентификатор=? AND Distributor = ?";
        c = db.rawQuery(sql, new String[] { String.valueOf(id), distributor });

        if (c != null) {
            if (c.moveToFirst()) {
                try {
                    result = c.getLong(0);
                } catch (Exception e){

                }
            }
            c.close();

        }
        return result;

    }

    /**
     * Returns each distinct Distributor found in Фирмы, in the order the grouped query yields
     * them. It returns null, not an empty array, when the table has no rows or the cursor is null.
     */
    public static String[] ПолучитьСписокДистрибьюторов(Context context) {
        SQLiteDatabase db = myApplication.getDB(false);
        Cursor c = null;
        String[] result = null;
        String sql = " Select Distributor from Фирмы Group by Distributor ";
        c = db.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                int count = 0;
                // the array grows by one element per row
                do {
                    // On the third row, for example, count becomes 3, a 3-element array receives
                    // the two earlier values, and the new value goes to index 2.
                    count++;
                    String[] tmp = new String[count];
                    if (result != null) System.arraycopy(result, 0, tmp, 0, result.length);
                    result = tmp;
                    result[ count -1 ] = c.getString(0);
                } while (c.moveToNext());
            }
            c.close();
        }
        return result;

    }

    /**
     * Upserts the statuses row with the fixed id "00-00-00" for the given distributor, setting
     * Name "OK", IsError "0" and IsBlock "1". The same literal is used for the lookup, the update
     * and the insert, so repeated calls keep a single row.
     */
    public static void ОбновитьСтатусГотовности(String distributor, Context context) {

        String sql = " Select * from statuses Where id=? AND Distributor = ?";
        SQLiteDatabase db = myApplication.getDB(true);
        Cursor c = db.rawQuery(sql, new String[] {"00-00-00", distributor} );
        Boolean isExist = false;

        if (c != null) {
            if (c.moveToFirst()) {
                isExist = true;
            }
            c.close();
        }

        ContentValues v = new ContentValues();
        v.put("Name", "OK");
        v.put("IsError", "0");
        v.put("IsBlock", "1");

        if (isExist) {
            db.update("statuses", v, "id = ? AND Distributor = ?", new String[]{ "00-00-00", distributor });
        }
        else
        {
            v.put("id", "00-00-00");
            v.put("Distributor", distributor);
            db.insert("statuses", null, v);
        }

    }

}

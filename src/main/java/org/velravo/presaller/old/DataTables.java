/*
 * Translates integer table codes into names. ПолучитьИмя returns a localized label from the app's
 * string resources, ПолучитьНаименованиеТаблицы returns a fixed table-name string, and getFileName
 * returns a Latin file-name stem; all three cover the same eighteen codes. TableName is a separate
 * lookup keyed partly by the package-private КЛЮЧ_ constants and partly by flags, and only it
 * handles ДатыОбновлений and Заказы. Every lookup is a stateless static switch that starts from an
 * empty string and returns that unchanged for any code it does not list.
 */
package org.velravo.presaller.old;

import android.content.Context;

import org.velravo.presaller.R;

/**
 * Holds only static constants and static lookups, so nothing here depends on an instance or on
 * call order.
 */
public class DataTables {

    /**
     * Table codes run from 1 to 20 with no repeats, and every switch below relies on that: two
     * case labels with equal values in one switch do not compile. A new code must take an unused
     * value.
     */
    public static final int ФЛАГ_Таблицы_Товары =1;   
    public static final int ФЛАГ_Таблицы_Клиенты =2;
    public static final int ФЛАГ_Таблицы_statuses =16;
    public static final int ФЛАГ_Таблицы_OrderStatus= 17;
    public static final int ФЛАГ_Таблицы_OrderStringAccept= 18;
    public static final int FLAG_Table_discounts_client_goodsgroup=19;
    /**
     * Заказы (20) has a case only in TableName, which maps it to "ЗаказыШапки" rather than
     * "Заказы". The other three lookups return "" for it.
     */
    public static final int ФЛАГ_Таблицы_Заказы=20;

    public static final int ФЛАГ_Таблицы_АдресаДоставки=3;

    public static final int ФЛАГ_Таблицы_МестаХранения=4;
    public static final int ФЛАГ_Таблицы_ТипыЦен=5;
    public static final int ФЛАГ_Таблицы_Фирмы=6;
    public static final int ФЛАГ_Таблицы_Остатки=7;
    public static final int ФЛАГ_Таблицы_Цены=8;
    public static final int ФЛАГ_Таблицы_ГруппыТоваров=9;
    public static final int ФЛАГ_Таблицы_Производители=10;
    public static final int ФЛАГ_Таблицы_ЕдиницыИзмерения=11;
    public static final int ФЛАГ_Таблицы_Единицы=12;
    public static final int ФЛАГ_Таблицы_ВидыЗаявок=13;
    public static final int ФЛАГ_Таблицы_ТипыОплат=14;
    /**
     * ДатыОбновлений (15) is listed only in TableName. ПолучитьИмя, ПолучитьНаименованиеТаблицы
     * and getFileName all return "" for it.
     */
    public static final int ФЛАГ_Таблицы_ДатыОбновлений=15;

    /**
     * Reads the label through context.getResources(), so the text follows the device's current
     * locale. For example, 7 yields the text of R.string.Остатки. The context is touched only
     * inside a matching case, so an unlisted code such as 15 returns "" without using it.
     */
    public static String ПолучитьИмя(int Таблица, Context context){
        String ИмяТаблицы="";

        switch (Таблица){

            case ФЛАГ_Таблицы_Товары: {
                ИмяТаблицы = context.getResources().getString(R.string.Товары);
                break;
            }
            case ФЛАГ_Таблицы_OrderStatus: {
                ИмяТаблицы = context.getResources().getString(R.string.OrderStatus);
                break;
            }
            case ФЛАГ_Таблицы_OrderStringAccept: {
                ИмяТаблицы = context.getResources().getString(R.string.OrderStringAccept);
                break;
            }
            case FLAG_Table_discounts_client_goodsgroup: {
                ИмяТаблицы = context.getResources().getString(R.string.discounts_client_goodsgroup);
                break;
            }
            case ФЛАГ_Таблицы_statuses: {
                ИмяТаблицы = context.getResources().getString(R.string.Statuses);
                break;
            }
            case ФЛАГ_Таблицы_Клиенты:{
                ИмяТаблицы= context.getResources().getString(R.string.Клиенты);
                break;
            }
            case ФЛАГ_Таблицы_АдресаДоставки:{
                ИмяТаблицы= context.getResources().getString(R.string.АдресаДоставки);
                break;
            }
            case ФЛАГ_Таблицы_МестаХранения:{
                ИмяТаблицы= context.getResources().getString(R.string.МестаХранения);
                break;
            }
            case ФЛАГ_Таблицы_ТипыЦен:{
                ИмяТаблицы= context.getResources().getString(R.string.ТипыЦен);
                break;
            }
            case ФЛАГ_Таблицы_Фирмы:{
                ИмяТаблицы= context.getResources().getString(R.string.Фирмы);
                break;
            }
            case ФЛАГ_Таблицы_Остатки:{
                ИмяТаблицы= context.getResources().getString(R.string.Остатки);
                break;
            }
            case ФЛАГ_Таблицы_Цены:{
                ИмяТаблицы= context.getResources().getString(R.string.Цены);
                break;
            }
            case ФЛАГ_Таблицы_ГруппыТоваров:{
                ИмяТаблицы= context.getResources().getString(R.string.ГруппыТоваров);
                break;
            }
            case ФЛАГ_Таблицы_Производители:{
                ИмяТаблицы= context.getResources().getString(R.string.Производители);
                break;
            }
            case ФЛАГ_Таблицы_ЕдиницыИзмерения:{
                ИмяТаблицы= context.getResources().getString(R.string.ЕдиницыИзмерения);
                break;
            }
            case ФЛАГ_Таблицы_Единицы:{
                ИмяТаблицы= context.getResources().getString(R.string.Единицы);
                break;
            }
            case ФЛАГ_Таблицы_ВидыЗаявок:{
                ИмяТаблицы= context.getResources().getString(R.string.ВидыЗаявок);
                break;
            }
            case ФЛАГ_Таблицы_ТипыОплат:{
                ИмяТаблицы= context.getResources().getString(R.string.ТипыОплат);
                break;
            }


        }
        // Still "" when no case matched, as with 15, 20 or any value outside 1 to 20.
        return ИмяТаблицы;
    }

    /**
     * Returns a literal that does not change with locale. For codes 16 to 19 it equals what
     * getFileName returns. For the other codes the two differ: for example, 1 gives "Товары" here
     * but "goods" from getFileName.
     */
    public static String ПолучитьНаименованиеТаблицы(int Таблица){


        String ИмяТаблицы="";

        switch (Таблица){
            case ФЛАГ_Таблицы_statuses: {
                ИмяТаблицы = "statuses";
                break;
            }
            case ФЛАГ_Таблицы_OrderStatus: {
                ИмяТаблицы = "OrderStatus";
                break;
            }
            case ФЛАГ_Таблицы_OrderStringAccept: {
                ИмяТаблицы = "OrderStringAccept";
                break;
            }
            case FLAG_Table_discounts_client_goodsgroup: {
                ИмяТаблицы = "discounts_client_goodsgroup";
                break;
            }

            case ФЛАГ_Таблицы_Товары: {
                ИмяТаблицы = "Товары";
                break;
            }
            case ФЛАГ_Таблицы_Клиенты: {
                ИмяТаблицы = "Клиенты";
                break;
            }
            case ФЛАГ_Таблицы_АдресаДоставки: {
                ИмяТаблицы = "АдресаДоставки";
                break;
            }
            case ФЛАГ_Таблицы_МестаХранения: {
                ИмяТаблицы = "МестаХранения";
                break;
            }

            case ФЛАГ_Таблицы_ТипыЦен: {
                ИмяТаблицы = "ТипыЦен";
                break;
            }
            case ФЛАГ_Таблицы_Фирмы: {
                ИмяТаблицы = "Фирмы";
                break;
            }
            case ФЛАГ_Таблицы_Остатки: {
                ИмяТаблицы = "Остатки";
                break;
            }
            case ФЛАГ_Таблицы_Цены: {
                ИмяТаблицы = "Цены";
                break;
            }
            case ФЛАГ_Таблицы_ГруппыТоваров: {
                ИмяТаблицы = "ГруппыТоваров";
                break;
            }
            case ФЛАГ_Таблицы_Производители: {
                ИмяТаблицы = "Производители";
                break;
            }
            case ФЛАГ_Таблицы_ЕдиницыИзмерения: {
                ИмяТаблицы = "ЕдиницыИзмерения";
                break;
            }
            case ФЛАГ_Таблицы_Единицы: {
                ИмяТаблицы = "Единицы";
                break;
            }
            case ФЛАГ_Таблицы_ВидыЗаявок: {
                ИмяТаблицы = "ВидыЗаявок";
                break;
            }
            case ФЛАГ_Таблицы_ТипыОплат: {
                ИмяТаблицы = "ТипыОплат";
                break;
            }
        }
        return ИмяТаблицы;
    }

    /**
     * Gives a Latin stem with no extension attached. Some pairs are easy to confuse: 5 (ТипыЦен)
     * gives "prices" while 8 (Цены) gives "rates", and 11 gives "units_of_measurement" while 12
     * gives "units".
     */
    public static String getFileName(int Таблица) {

        String ИмяТаблицы = "";

        switch (Таблица)
        {
            case ФЛАГ_Таблицы_Товары: {
                ИмяТаблицы = "goods";
                break;
            }
            case ФЛАГ_Таблицы_Клиенты: {
                ИмяТаблицы = "clients";
                break;
            }
            case ФЛАГ_Таблицы_АдресаДоставки: {
                ИмяТаблицы = "addresses";
                break;
            }
            case ФЛАГ_Таблицы_МестаХранения: {
                ИмяТаблицы = "storages";
                break;
            }

            case ФЛАГ_Таблицы_ТипыЦен: {
                ИмяТаблицы = "prices";
                break;
            }
            case ФЛАГ_Таблицы_Фирмы: {
                ИмяТаблицы = "companies";
                break;
            }
            case ФЛАГ_Таблицы_Остатки: {
                ИмяТаблицы = "stocks";
                break;
            }
            case ФЛАГ_Таблицы_Цены: {
                ИмяТаблицы = "rates";
                break;
            }
            case ФЛАГ_Таблицы_ГруппыТоваров: {
                ИмяТаблицы = "goodsgroups";
                break;
            }
            case ФЛАГ_Таблицы_Производители: {
                ИмяТаблицы = "manufacturers";
                break;
            }
            case ФЛАГ_Таблицы_ЕдиницыИзмерения: {
                ИмяТаблицы = "units_of_measurement";
                break;
            }
            case ФЛАГ_Таблицы_Единицы: {
                ИмяТаблицы = "units";
                break;
            }
            case ФЛАГ_Таблицы_ВидыЗаявок: {
                ИмяТаблицы = "types_of_order";
                break;
            }
            case ФЛАГ_Таблицы_ТипыОплат: {
                ИмяТаблицы = "paymenttypes";
                break;
            }

            // The four codes from 16 to 19 use the same string as their table name in
            // ПолучитьНаименованиеTаблицы.
            case ФЛАГ_Таблицы_statuses: {
                ИмяТаблицы = "statuses";
                break;
            }

            case ФЛАГ_Таблицы_OrderStatus: {
                ИмяТаблицы = "OrderStatus";
                break;
            }
            case ФЛАГ_Таблицы_OrderStringAccept: {
                ИмяТаблицы = "OrderStringAccept";
                break;
            }
            case FLAG_Table_discounts_client_goodsgroup: {
                ИмяТаблицы = "discounts_client_goodsgroup";
                break;
            }

        }

        // Returns "" for 15, 20 and any unlisted code, so a caller building a file name from it
        // gets an empty stem.
        return ИмяТаблицы;
    }
    ////////////////////////////////Ключи таблиц/////////////////////////////////////////////////
    static final int КЛЮЧ_ФИРМА = 1;
    /**
     * Of keys 1 to 5, КЛЮЧ_ФИРМА, КЛЮЧ_КЛИЕНТ and КЛЮЧ_Прайс are not case labels in TableName.
     * Since no flag with value 1, 2 or 5 is listed there either, TableName(1), TableName(2) and
     * TableName(5) all return "".
     */
    static final int КЛЮЧ_КЛИЕНТ = 2;
    /**
     * КЛЮЧ_АдресДоставки and КЛЮЧ_Склад have the same values, 3 and 4, as
     * ФЛАГ_Таблицы_АдресаДоставки and ФЛАГ_Таблицы_МестаХранения, so TableName returns the same
     * name for either constant. Adding one of those flags as its own case in TableName would
     * duplicate the key's label and fail to compile.
     */
    static final int КЛЮЧ_АдресДоставки = 3;
    static final int КЛЮЧ_Склад = 4;
    static final int КЛЮЧ_Прайс = 5;
    ///////////////////////////////////////////////////////////////////////////////////

    public static String TableName(int TableID) {
        // Mixes key constants with flag constants as case labels. For example, TableName(3) gives
        // "АдресаДоставки", TableName(6) gives "Фирмы", TableName(20) gives "ЗаказыШапки", and
        // TableName(7) gives "" because Остатки has no case here.
        String TN = "";
        switch (TableID)
        {
            case КЛЮЧ_АдресДоставки:{
                TN="АдресаДоставки";
                break ;
            }
            case КЛЮЧ_Склад:{
                TN="МестаХранения";
                break ;
            }
            case ФЛАГ_Таблицы_Фирмы:{
                TN="Фирмы";
                break;
            }

            case ФЛАГ_Таблицы_ВидыЗаявок:{
                TN="ВидыЗаявок";
                break;
            }
            case ФЛАГ_Таблицы_ТипыОплат:{
                TN="ТипыОплат";
                break;
            }
            case ФЛАГ_Таблицы_ДатыОбновлений:{
                TN="ДатыОбновлений";
                break;
            }
            case ФЛАГ_Таблицы_Заказы:{
                TN="ЗаказыШапки";
                break;
            }

        }
        return TN;
    }
}

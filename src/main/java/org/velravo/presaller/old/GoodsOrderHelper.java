/*
 * Looks up a product by barcode in the local SQLite database and records changes to the matching
 * order line. НайтиТоварПоШтрихКоду packs the product, unit, stock, price, existing order line and
 * client discount into an Intent's extras. ДобавитьТоварВЗаказ reads those same extras back,
 * together with a quantity the caller adds under "Значение". It then inserts, updates or deletes
 * the row in ЗаказыТовары. Both methods work on the database returned by
 * myApplication.getDB(false).
 */
package org.velravo.presaller.old;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

import org.velravo.presaller.helpers.myApplication;

public class GoodsOrderHelper {

    /**
     * Always returns an Intent that carries "ШтрихКод" and the same set of keys. The keys are
     * filled from the catalogue when the barcode is known there, or with placeholder values when
     * it is not.
     */
    public static Intent НайтиТоварПоШтрихКоду(String barcode,String Warehouse,String PriceType,String Owner,String Distributor,String Client)
    {
        Intent retval = new Intent();
        retval.putExtra("ШтрихКод",barcode);
        boolean found = false;
        SQLiteDatabase db = myApplication.getDB(false);

        // The array values bind to the ? marks in the order they appear: Warehouse, PriceType,
        // Owner and Client go into the join conditions, then barcode and Distributor go into the
        // Where clause. Because every join is a Left Join, a unit row is returned even when stock,
        // price, order line or discount rows are absent.
        Cursor c = db.rawQuery(
                " Select \t" +
                        " e.Коэффициент \t" +
                        ",t.Идентификатор \t" +
                        ",t.Наименование \t" +
                        ",ei.Наименование \t" +
                        ",o.Количество AS Остаток \t" +
                        ",c.Цена \t" +
                        ",zt.Идентификатор AS ИдентификаторСтроки \t" +
                        ",zt.Количество AS КоличествоВЗаказе\t" +
                        ",zt.Цена AS ЦенаВЗаказе \t" +
                        ",d1.discount AS Скидка " +
                        " From Единицы e " +
                        " Left Join Товары t ON t.Идентификатор = e.Товар AND e.Distributor = t.Distributor " +
                        " Left Join ЕдиницыИзмерения ei ON ei.Идентификатор = e.ЕдиницаИзмерения AND e.Distributor = ei.Distributor " +
                        " Left Join Остатки o ON o.Товар = e.Товар AND o.Склад = ? AND e.Distributor = o.Distributor " +
                        " Left Join Цены c ON c.Товар = e.Товар AND c.ТипЦен = ? AND e.Distributor = c.Distributor " +
                        " Left Join ЗаказыТовары zt ON zt.Товар = e.Товар AND zt.Владелец = ? AND e.Distributor = zt.Distributor " +
                        " Left Join discounts_client_goodsgroup d1 ON d1.goodsgroup = t.ГруппаТоваров AND d1.Client = ? AND e.Distributor = d1.Distributor " +
                        " Where  e.ШтрихКод = ? AND e.Distributor = ? ",
                new String[]{Warehouse, PriceType, Owner, Client, barcode, Distributor});

        if (c != null) {
            // Only the first row is read. If several rows match, for example two ЗаказыТовары
            // lines for the same product and Owner, the others are ignored.
            if (c.moveToFirst()) {
                found = true;
                retval.putExtra("Коэффициент", c.getDouble(0));
                retval.putExtra("ИдентификаторТовара", c.getString(1));
                retval.putExtra("НаименованиеТовара", c.getString(2));
                retval.putExtra("НаименованиеЕдиницыИзмерения", c.getString(3));
                retval.putExtra("Остаток", c.getDouble(4));
                retval.putExtra("Цена", c.getDouble(5));
                retval.putExtra("ИдентификаторСтроки", c.getString(6));
                retval.putExtra("КоличествоТовараВЗаказе", c.getDouble(7));
                retval.putExtra("ЦенаВЗаказе", c.getDouble(8));
                retval.putExtra("Скидка", c.getDouble(9));
            }
            if (!c.isClosed()) {
                c.close();
            }
        }

        // The order line found here matches on ШтрихКод rather than Товар, so it can only be a
        // line saved earlier for an unknown barcode.
        if (!found) {
            // Barcode is not in the catalogue: look for an order line stored by barcode only
            c = db.rawQuery("Select Идентификатор, Количество From ЗаказыТовары Where Владелец = ? AND ШтрихКод = ? AND Distributor = ? ",
                    new String[]{Owner, barcode, Distributor});
            String ИдентификаторСтроки = null;
            double КоличествоТоваровВЗаказе = 0.0;
            if (c != null) {
                if (c.moveToFirst()) {
                    ИдентификаторСтроки = c.getString(0);
                    КоличествоТоваровВЗаказе = c.getDouble(1);
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }
            // The same keys as the found branch are set so callers can read them unconditionally.
            // ИдентификаторСтроки stays null when no line exists, and ДобавитьТоварВЗаказ treats
            // that null as "insert a new row".
            retval.putExtra("Коэффициент", 1);
            retval.putExtra("ИдентификаторТовара", "");
            retval.putExtra("НаименованиеТовара", "Not found");
            retval.putExtra("НаименованиеЕдиницыИзмерения", "");
            retval.putExtra("Остаток", 0);
            retval.putExtra("Цена", 0);
            retval.putExtra("КоличествоТовараВЗаказе", КоличествоТоваровВЗаказе);
            retval.putExtra("ЦенаВЗаказе", 0);
            retval.putExtra("ИдентификаторСтроки", ИдентификаторСтроки);
            retval.putExtra("Скидка", 0);
        }

        return retval;
    }


    /**
     * Сумма is Цена × Значение, and Итого subtracts Скидка as a percent of Сумма. Example: price
     * 50, quantity 4 and discount 10 give Сумма 200 and Итого 200 − 200/100×10 = 180.
     */
    public static void ДобавитьТоварВЗаказ(String Owner,Intent goodIntent,String Distributor)
    {
        Double price = goodIntent.getDoubleExtra("Цена",0);
        Double TovarInOrder = goodIntent.getDoubleExtra("КоличествоТовараВЗаказе",0);
        String ИдентификаторСтроки = goodIntent.getStringExtra("ИдентификаторСтроки") ;
        Double enteredQuantity = goodIntent.getDoubleExtra("Значение", 0);
        String ШтрихКод = goodIntent.getStringExtra("ШтрихКод");
        String Product = goodIntent.getStringExtra("ИдентификаторТовара");
        Double Discount = goodIntent.getDoubleExtra("Скидка",0);
        ContentValues values = new ContentValues();
        values.put("ШтрихКод", ШтрихКод);
        values.put("Товар", Product );
        values.put("Цена", price);
        values.put("Количество", enteredQuantity);
        Double summa = price*enteredQuantity;
        Double total = summa;
        values.put("Сумма", summa);
        values.put("Скидка", Discount);
        // Discount is a percentage of the sum
        if (Discount!=0)
            total = summa-summa/100*Discount;
        values.put("Итого",total);
        SQLiteDatabase db = myApplication.getDB(false);

        // A null line id means the order has no row for this product yet. A zero quantity then
        // leaves nothing to add, so no row is created.
        if (ИдентификаторСтроки == null) {
            if (enteredQuantity == 0)
                return;
            // Identity, owner and distributor are set only on insert. On update they are the Where
            // keys and stay unchanged.
            values.put("Идентификатор", UUID.randomUUID().toString());
            values.put("Владелец", Owner);
            values.put("Distributor",Distributor);
            db.insert("ЗаказыТовары", "", values);
        } else {
            // When the entered quantity equals the quantity already in the order, nothing is
            // written, even if price or discount differ.
            if (TovarInOrder.doubleValue() == enteredQuantity.doubleValue())
            {
                return;
            }
            // Entering zero for an existing line removes that line instead of storing a zero
            // quantity.
            if (enteredQuantity == 0)
                db.delete("ЗаказыТовары", "Владелец = ? AND Идентификатор = ? AND Distributor = ?", new String[]{Owner,ИдентификаторСтроки,Distributor});
            else
                db.update("ЗаказыТовары",values,"Владелец = ? AND Идентификатор = ? AND Distributor = ?", new String[]{Owner,ИдентификаторСтроки,Distributor});
        }
    }

    /**
     * Maps null to an empty string and returns any other string unchanged.
     */
    public static String IsNull(String s) {
        if (s==null) {
            return "";
        }
        return s;
    }
}

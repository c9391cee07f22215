/*
 * Checks the export of an order, a ПКО and GPS points from the database into XML files under
 * globals.КаталогЗаказов and into JSON strings. Each export is called in two forms: without the
 * last argument it returns a file path whose text is searched for attribute runs, and with true it
 * returns JSON whose fields are joined with | and compared at once. The second test repeats the
 * ПКО and GPS exports in a ru locale and requires dots in decimal numbers.
 */
package org.velravo.presaller.old;

import static org.junit.Assert.*;
import static org.velravo.presaller.old.Data.ins;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velravo.presaller.helpers.AppReset;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ExporterTest {
    @Rule public AppReset reset = new AppReset();

    static String file(String path) throws Exception {
        // Fails unless the file was written below КаталогЗаказов; reading as UTF-8 keeps Cyrillic
        // values comparable.
        assertTrue(path.startsWith(globals.КаталогЗаказов + "/"));
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    static void has(String text, String... parts) {
        // The failure message shows the missing part and the whole text.
        for (String p : parts) assertTrue(p + " in " + text, text.contains(p));
    }

    @Test
    public void orderReceiptAndGpsExportAsXmlFilesAndJson() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // prepareDirs creates the folders the XML files go into, so it runs before any export.
        globals.prepareDirs();
        Data.directory();
        long t = 1709640000000L;
        // ДатаДоставки is t plus 86400000 ms, one day later; ins stores every value as text.
        ins("ЗаказыШапки", "Идентификатор", "N", "ДатаСоздания", t, "ДатаДоставки", t + 86400000L, "ГотовКОтправке", 1, "Отправлен", 0,
                "Deleted", 0, "Клиент", "C", "АдресДоставки", "A", "Прайс", "P", "Склад", "S", "Фирма", "F", "ВидЗаявки", "V",
                "ТипОплаты", "T", "ДатаСинхронизацииЦен", t, "КодПодтверждения", "123", "Latitude", 55.7558, "Longitude", 37.6173,
                "Accuracy", 12.5, "Provider", "gps", "Distributor", "D", "comment", "Звонить");
        ins("ЗаказыТовары", "Идентификатор", "L1", "Владелец", "N", "ШтрихКод", "460", "Товар", "I1", "Цена", 40, "Количество", 2,
                "Сумма", 80, "Скидка", 10, "Итого", 72, "Distributor", "D");
        // N has ГотовКОтправке 1, Отправлен 0 and Deleted 0, and must be the only order listed.
        assertEquals("[N]", OrderExporter.ПолучитьСписокЗаявокДляВыгрузки(c).toString());
        // Dates are matched only up to "2024/03/0", leaving the last day digit open, so the check
        // does not depend on the time zone used to format them; each run must appear with these
        // exact spaces and order.
        has(file(OrderExporter.ВыгрузитьЗаявкуВXML("N", "dev", c)), "<Order ID=\"N\" Distributor=\"D\" Device=\"dev\"",
                "Client=\"C\" AddressOfDelivery=\"A\" Company=\"F\" PlaceOfStorage=\"S\" Price=\"P\" TypeOfOrder=\"V\" TypeOfPayment=\"T\"",
                "DateOfOrder=\"2024/03/0", "OrdersKey=\"123\" Latitude=\"55.7558\" Longitude=\"37.6173\" Accuracy=\"12.5\" Provider=\"gps\" comment=\"Звонить\"",
                "<String ID=\"L1\" Distributor=\"D\" Order=\"N\" Barcode=\"460\" Item=\"I1\" Cost=\"40\" Quantity=\"2\" Amount=\"80\" Discount=\"10\" Total=\"72\"");
        // With true the same order comes back as a JSON string instead of a file path.
        JSONObject j = new JSONObject(OrderExporter.ВыгрузитьЗаявкуВXML("N", "dev", c, true));
        assertEquals("N|D|dev|C|A|F|S|P|V|T|123|55.7558|gps|Звонить", String.join("|", j.getString("id"), j.getString("distributor"),
                j.getString("device"), j.getString("client"), j.getString("address_delivery"), j.getString("company"), j.getString("storage"),
                j.getString("price"), j.getString("order_type"), j.getString("payment_type"), j.getString("order_key"),
                j.getString("latitude"), j.getString("provider"), j.getString("comment")));
        JSONObject i = j.getJSONArray("items").getJSONObject(0);
        assertEquals("L1|460|I1|40|2|80|10|72", String.join("|", i.getString("id"), i.getString("barcode"), i.getString("item"),
                i.getString("cost"), i.getString("quantity"), i.getString("amount"), i.getString("discount"), i.getString("total")));

        ins("ПКО", "Идентификатор", "K", "ДатаСоздания", t, "ГотовКОтправке", 1, "Отправлен", 0, "Клиент", "C", "АдресДоставки", "A",
                "Сумма", 1500.5, "Фирма", "F", "ТипОплаты", "T", "Latitude", 55.5, "Longitude", 37.5, "Accuracy", 3, "Provider", "net",
                "Distributor", "D", "comment", "касса");
        assertEquals("[K]", OrderExporter.ПолучитьСписокПКОДляВыгрузки(c).toString());
        has(file(OrderExporter.ВыгрузитьПКОвXML("K", "dev", c)), "<OrderOfMoney ID=\"K\" Distributor=\"D\" Device=\"dev\" DateOfOrder=\"2024/03/0",
                "Client=\"C\" AddressOfDelivery=\"A\" Company=\"F\" Summ=\"1500.5\" TypeOfPayment=\"T\" Latitude=\"55.5\" Longitude=\"37.5\" Accuracy=\"3\" Provider=\"net\" comment=\"касса\"");
        j = new JSONObject(OrderExporter.ВыгрузитьПКОвXML("K", "dev", c, true));
        assertEquals("K|C|F|1500.5|T|55.5|касса", String.join("|", j.getString("id"), j.getString("client"), j.getString("company"),
                j.getString("sum"), j.getString("payment_type"), j.getString("latitude"), j.getString("comment")));

        // With no GPS rows the export returns an empty string instead of a file path.
        assertEquals("", OrderExporter.ВыгрузитьGPSВXML("dev", c));
        ins(GpsPoint.Таблица, "Latitude", 55.25, "Longitude", 37.75, "Accuracy", 5, "Altitude", 150, "Bearing", 90, "Provider", "gps",
                "Speed", 1.5, "Time", t, "Exchange", 0);
        // Time is written as a formatted date in the XML but as the raw millisecond value t in the
        // JSON.
        has(file(OrderExporter.ВыгрузитьGPSВXML("dev", c)), "<GPS Device=\"dev\"><String Latitude=\"55.25\" Longitude=\"37.75\" Accuracy=\"5\" Altitude=\"150\" Bearing=\"90\" Speed=\"1.5\" Provider=\"gps\" Time=\"2024-03-0");
        j = new JSONObject(OrderExporter.ВыгрузитьGPSВXML("dev", c, true));
        JSONObject g = j.getJSONArray("items").getJSONObject(0);
        assertEquals("dev|55.25|37.75|gps|" + t, j.getString("device") + "|" + g.getDouble("latitude") + "|" + g.getDouble("longitude")
                + "|" + g.getString("provider") + "|" + g.getLong("time"));
    }

    @Test
    @Config(qualifiers = "ru")
    public void receiptAndGpsWriteDotsInACommaLocale() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        globals.prepareDirs();
        // A ПКО row with only an id and coordinates is enough for the export to write these
        // attributes.
        ins("ПКО", "Идентификатор", "K", "Latitude", 55.5, "Longitude", 37.5, "Accuracy", 3.5);
        has(file(OrderExporter.ВыгрузитьПКОвXML("K", "dev", c)), "Latitude=\"55.5\" Longitude=\"37.5\" Accuracy=\"3.5\"");
        ins(GpsPoint.Таблица, "Latitude", 55.25, "Longitude", 37.75, "Speed", 1.5, "Provider", "gps", "Exchange", 0);
        has(file(OrderExporter.ВыгрузитьGPSВXML("dev", c)), "Latitude=\"55.25\" Longitude=\"37.75\"", "Speed=\"1.5\"");
    }
}

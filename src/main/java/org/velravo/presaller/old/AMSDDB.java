/*
 * Builds and migrates the schema of a local SQLite database. onCreate drops and recreates every
 * table, with its indexes, at the current layout. onUpgrade moves an older database forward
 * through blocks gated on oldVersion until it reaches the same layout. Both methods work only on
 * the SQLiteDatabase passed in, keep no state of their own and call GpsPoint first. Tables,
 * indexes and columns are handled through the DB helper's dropTable, createIndex and addField or
 * through raw CREATE and ALTER statements. A column or index added in one method has to be added
 * in the other, or new and upgraded installs end up with different schemas.
 */
package org.velravo.presaller.old;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.velravo.presaller.helpers.DB;

/**
 * Holds only static methods and no fields, so the two entry points share nothing but the database
 * handle they are given.
 */
public class AMSDDB {
  /**
   * Each table is dropped right before its CREATE, so calling this on a populated database leaves
   * all these tables empty and carries no rows over. The column set built here has to equal what
   * onUpgrade yields from any older version. For example, comment is the last column of
   * ЗаказыШапки here and is also what block 17 appends on upgrade.
   */
  public static void onCreate(SQLiteDatabase db) {

    // GpsPoint creates and upgrades its own tables. Here and in onUpgrade it runs before the
    // tables below.
    GpsPoint.onCreateDB(db);

    // ЗаказыШапки
    DB.dropTable(db, "ЗаказыШапки");
    // onUpgrade appends the columns from ВидЗаявки onward. ВидЗаявки and ТипОплаты come in block
    // 5, ДатаСинхронизацииЦен and КодПодтверждения in 6, and the four GPS columns in 8.
    // Distributor comes in 11, Deleted and DateOfGPS in 14, and comment in 17. The columns before
    // ВидЗаявки are never altered by onUpgrade.
    db.execSQL("CREATE TABLE ЗаказыШапки (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, ДатаСоздания INTEGER, ДатаДоставки INTEGER, ГотовКОтправке INTEGER, Отправлен INTEGER, Клиент TEXT, АдресДоставки TEXT, Прайс TEXT, Склад TEXT, Фирма TEXT, ВидЗаявки TEXT, ТипОплаты TEXT, ДатаСинхронизацииЦен INTEGER, КодПодтверждения TEXT, Latitude REAL, Longitude REAL, Accuracy REAL, Provider TEXT, Distributor TEXT, Deleted INTEGER, DateOfGPS INTEGER, comment TEXT);");
    // This table indexes only through DB.createIndex, whose index names are set inside DB. Most
    // other tables mix it with raw CREATE Index statements named IX_, then the column, then the
    // table.
    DB.createIndex(db, "ЗаказыШапки", "Идентификатор");
    DB.createIndex(db, "ЗаказыШапки", "Клиент");
    DB.createIndex(db, "ЗаказыШапки",
        "АдресДоставки");
    DB.createIndex(db, "ЗаказыШапки",
        "ДатаСоздания");
    DB.createIndex(db, "ЗаказыШапки",
        "ДатаДоставки");
    DB.createIndex(db, "ЗаказыШапки",
        "ГотовКОтправке");
    DB.createIndex(db, "ЗаказыШапки",
        "Отправлен");
    DB.createIndex(db, "ЗаказыШапки",
        "Склад");
    DB.createIndex(db, "ЗаказыШапки",
        "Прайс");
    DB.createIndex(db, "ЗаказыШапки",
        "Distributor");
    DB.createIndex(db, "ЗаказыШапки",
        "Deleted");

    // Заказы Товары
    DB.dropTable(db, "ЗаказыТовары");
    // Same columns as OrderStringAccept. SQLite reads the type name Real case-insensitively,
    // giving REAL affinity. ШтрихКод arrives on upgrade in block 3 and Distributor in block 11.
    db.execSQL("CREATE TABLE ЗаказыТовары (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Владелец TEXT, ШтрихКод TEXT, Товар TEXT, Цена Real, Количество Real, Сумма Real, Скидка Real, Итого Real, Distributor TEXT);");
    // These raw CREATE Index statements carry no IF NOT EXISTS, so they succeed only when no index
    // of the same name is left over after the dropTable call above.
    db.execSQL("CREATE Index IX_Идентификатор_ЗаказыТовары ON ЗаказыТовары (Идентификатор)");
    db.execSQL("CREATE Index IX_Владелец_ЗаказыТовары ON ЗаказыТовары (Владелец)");
    db.execSQL("CREATE Index IX_Товар_ЗаказыТовары ON ЗаказыТовары (Товар)");
    DB.createIndex(db, "ЗаказыТовары",
        "Distributor");
    // A composite index serves filters on its leading columns in order: Товар alone, Товар with
    // Владелец, or all three. A filter on Владелец alone cannot use it and falls back to
    // IX_Владелец_ЗаказыТовары.
    DB.createIndex(db, "ЗаказыТовары",
        "Товар,Владелец,Distributor");

    // Клиенты
    DB.dropTable(db, "Клиенты");
    // _search is indexed on its own here and, for Товары, also together with Distributor. Nothing
    // in this class writes _search; it is only created and indexed.
    db.execSQL("CREATE TABLE Клиенты (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, _search TEXT, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_Клиенты ON Клиенты (Идентификатор)");
    DB.createIndex(db, "Клиенты",
        "Distributor");
    DB.createIndex(db, "Клиенты", "Идентификатор,Distributor");
    DB.createIndex(db, "Клиенты", "_search");

    // Адреса доставки
    DB.dropTable(db, "АдресаДоставки");
    // ТипЦен arrives on upgrade in block 6, Distributor in 11 and _search in 19.
    db.execSQL("CREATE TABLE АдресаДоставки (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Владелец TEXT, Наименование TEXT, Адрес TEXT, ТипЦен TEXT, _search TEXT, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_АдресаДоставки ON АдресаДоставки (Идентификатор)");
    db.execSQL("CREATE Index IX_Владелец_АдресаДоставки ON АдресаДоставки (Владелец)");
    DB.createIndex(db, "АдресаДоставки",
        "Distributor");
    DB.createIndex(db, "АдресаДоставки",
        "Идентификатор,Владелец,Distributor");
    DB.createIndex(db, "АдресаДоставки",
        "_search");

    // Места хранения
    DB.dropTable(db, "МестаХранения");
    db.execSQL("CREATE TABLE МестаХранения (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_МестаХранения ON МестаХранения (Идентификатор)");
    DB.createIndex(db, "МестаХранения",
        "Distributor");
    DB.createIndex(db, "МестаХранения",
        "Идентификатор,Distributor");

    // Типы цен
    DB.dropTable(db, "ТипыЦен");
    // ОтображатьВСписке arrives on upgrade in block 6 as an INTEGER column.
    db.execSQL("CREATE TABLE ТипыЦен (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, ОтображатьВСписке INTEGER, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_ТипыЦен ON ТипыЦен (Идентификатор)");
    // Block 6 of onUpgrade indexes the same column under the name
    // IX_Идентификатор_ОтображатьВСписке. The index name therefore differs between new and
    // upgraded databases while covering the same column. Any code that drops or checks this index
    // by name has to handle both.
    db.execSQL("CREATE Index IX_ОтображатьВСписке_ТипыЦен ON ТипыЦен (ОтображатьВСписке)");
    DB.createIndex(db, "ТипыЦен",
        "Distributor");
    DB.createIndex(db, "ТипыЦен",
        "Идентификатор,Distributor");

    // Фирмы
    DB.dropTable(db, "Фирмы");
    // DistributorName arrives on upgrade in block 11 together with Distributor. Of the two, only
    // Distributor gets indexes.
    db.execSQL("CREATE TABLE Фирмы (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, Distributor TEXT, DistributorName TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_Фирмы ON Фирмы (Идентификатор)");
    DB.createIndex(db, "Фирмы",
        "Distributor");
    DB.createIndex(db, "Фирмы",
        "Идентификатор,Distributor");

    // Остатки
    DB.dropTable(db, "Остатки");
    // Остатки carries the most indexes of any table here. Every INSERT or UPDATE on it updates all
    // seven, which is the price paid for fast lookups by product, Склад and quantity.
    db.execSQL("CREATE TABLE Остатки (_id INTEGER PRIMARY KEY AUTOINCREMENT, Товар TEXT, Склад TEXT, Количество REAL, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Товар_Остатки ON Остатки (Товар)");
    db.execSQL("CREATE Index IX_Склад_Остатки ON Остатки (Склад)");
    DB.createIndex(db, "Остатки",
        "Distributor");
    DB.createIndex(db, "Остатки",
        "Товар,Склад,Distributor");
    DB.createIndex(db, "Остатки",
        "Склад,Distributor");
    DB.createIndex(db, "Остатки", "Количество");
    // Can answer a filter on Склад and Distributor plus a range or sort on Количество from the
    // index alone, as long as the query reads no other columns. Blocks 16 and 20 create the same
    // three Остатки indexes on upgrade.
    DB.createIndex(db, "Остатки",
        "Склад,Distributor,Количество");

    // Цены
    DB.dropTable(db, "Цены");
    db.execSQL("CREATE TABLE Цены (_id INTEGER PRIMARY KEY AUTOINCREMENT, Товар TEXT, ТипЦен TEXT, Цена REAL, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Товар_Цены ON Цены (Товар)");
    db.execSQL("CREATE Index IX_ТипЦен_Цены ON Цены (ТипЦен)");
    DB.createIndex(db, "Цены",
        "Distributor");
    DB.createIndex(db, "Цены",
        "Товар,ТипЦен,Distributor");

    // Товары
    DB.dropTable(db, "Товары");
    // On upgrade БазоваяЕдиница comes from block 3, URL from 4, Артикул from 7, Distributor from
    // 11, unit_box_id from 18 and _search from 19. In upgraded databases these columns are
    // therefore appended in block order, not in the order listed here.
    db.execSQL("CREATE TABLE Товары (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, Производитель TEXT, ГруппаТоваров TEXT, БазоваяЕдиница TEXT, URL TEXT, Артикул TEXT, _search TEXT, Distributor TEXT, unit_box_id TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_Товары ON Товары (Идентификатор)");
    db.execSQL("CREATE Index IX_Производитель_Товары ON Товары (Производитель)");
    db.execSQL("CREATE Index IX_ГруппаТоваров_Товары ON Товары (ГруппаТоваров)");
    db.execSQL("CREATE Index IX_Артикул_Товары ON Товары (Артикул)");
    DB.createIndex(db, "Товары",
        "Distributor");
    DB.createIndex(db, "Товары",
        "Идентификатор,Distributor");
    DB.createIndex(db, "Товары", "_search");
    DB.createIndex(db, "Товары",
        "Наименование");
    DB.createIndex(db, "Товары",
        "Distributor,ГруппаТоваров");
    DB.createIndex(db, "Товары",
        "Distributor,_search");
    // Serves queries that narrow by Distributor, then ГруппаТоваров, then Производитель. Its
    // leading pair duplicates the two-column index above, which the planner may still pick for
    // shorter filters.
    DB.createIndex(db, "Товары",
        "Distributor,ГруппаТоваров,Производитель");

    // Группы товаров
    DB.dropTable(db, "ГруппыТоваров");
    db.execSQL("CREATE TABLE ГруппыТоваров (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_ГруппыТоваров ON ГруппыТоваров (Идентификатор)");
    DB.createIndex(db, "ГруппыТоваров",
        "Distributor");
    DB.createIndex(db, "ГруппыТоваров",
        "Идентификатор,Distributor");
    DB.createIndex(db, "ГруппыТоваров",
        "Наименование");

    // Производители
    DB.dropTable(db, "Производители");
    // The order of index creation does not matter here. Every index is built after the CREATE
    // TABLE, while the table is still empty.
    db.execSQL("CREATE TABLE Производители (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, _search TEXT, Distributor TEXT);");
    DB.createIndex(db, "Производители",
        "_search");
    db.execSQL("CREATE Index IX_Идентификатор_Производители ON Производители (Идентификатор)");
    DB.createIndex(db, "Производители",
        "Distributor");
    DB.createIndex(db, "Производители",
        "Идентификатор,Distributor");
    DB.createIndex(db, "Производители",
        "Наименование");

    // ЕдиницыИзмерения
    DB.dropTable(db, "ЕдиницыИзмерения");
    db.execSQL("CREATE TABLE ЕдиницыИзмерения (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_ЕдиницыИзмерения ON ЕдиницыИзмерения (Идентификатор)");
    DB.createIndex(db, "ЕдиницыИзмерения",
        "Distributor");
    DB.createIndex(db, "ЕдиницыИзмерения",
        "Идентификатор,Distributor");

    // Единицы
    DB.dropTable(db, "Единицы");
    // Единицы is indexed on each of its text columns separately, plus one composite index on
    // Идентификатор, Товар and Distributor.
    db.execSQL("CREATE TABLE Единицы (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Товар TEXT, ЕдиницаИзмерения TEXT, ШтрихКод TEXT, Коэффициент REAL, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_Единицы ON Единицы (Идентификатор)");
    db.execSQL("CREATE Index IX_Товар_Единицы ON Единицы (Товар)");
    db.execSQL("CREATE Index IX_ЕдиницаИзмерения_Единицы ON Единицы (ЕдиницаИзмерения)");
    db.execSQL("CREATE Index IX_ШтрихКод_Единицы ON Единицы (ШтрихКод)");
    DB.createIndex(db, "Единицы",
        "Distributor");
    DB.createIndex(db, "Единицы",
        "Идентификатор,Товар,Distributor");

    // ВидыЗаявок
    DB.dropTable(db, "ВидыЗаявок");
    db.execSQL("CREATE TABLE ВидыЗаявок (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_ВидыЗаявок ON ВидыЗаявок (Идентификатор)");
    DB.createIndex(db, "ВидыЗаявок",
        "Distributor");
    DB.createIndex(db, "ВидыЗаявок",
        "Идентификатор,Distributor");

    // ТипыОплат
    DB.dropTable(db, "ТипыОплат");
    db.execSQL("CREATE TABLE ТипыОплат (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_ТипыОплат ON ТипыОплат (Идентификатор)");
    DB.createIndex(db, "ТипыОплат",
        "Distributor");
    DB.createIndex(db, "ТипыОплат",
        "Идентификатор,Distributor");

    // ДатыОбновлений
    DB.dropTable(db, "ДатыОбновлений");
    // ДатаОбновления is REAL here and after upgrade, though block 6 first creates it as INTEGER.
    // Block 10 then drops and recreates the table as REAL.
    db.execSQL("CREATE TABLE ДатыОбновлений (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, ДатаОбновления REAL, Distributor TEXT);");
    db.execSQL("CREATE Index IX_Идентификатор_ДатыОбновлений ON ДатыОбновлений (Идентификатор)");
    DB.createIndex(db, "ДатыОбновлений",
        "Distributor");

    // ПКО
    DB.dropTable(db, "ПКО");
    // Shares the GPS columns, Deleted, Distributor and comment with ЗаказыШапки. It has no
    // ДатаДоставки, Прайс, Склад, КодПодтверждения or DateOfGPS, but adds Сумма.
    db.execSQL("CREATE TABLE ПКО  (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, ДатаСоздания INTEGER, ГотовКОтправке INTEGER, Отправлен INTEGER, Клиент TEXT, АдресДоставки TEXT, Сумма REAL, Фирма TEXT, ТипОплаты TEXT, Latitude REAL, Longitude REAL, Accuracy REAL, Provider TEXT, Distributor TEXT, Deleted INTEGER, comment TEXT);");
    DB.createIndex(db, "ПКО",
        "Идентификатор");
    DB.createIndex(db, "ПКО", "Клиент");
    DB.createIndex(db, "ПКО",
        "АдресДоставки");
    DB.createIndex(db, "ПКО",
        "ДатаСоздания");
    DB.createIndex(db, "ПКО",
        "ГотовКОтправке");
    DB.createIndex(db, "ПКО",
        "Отправлен");
    DB.createIndex(db, "ПКО",
        "Distributor");
    DB.createIndex(db, "ПКО",
        "Deleted");

    // statuses
    DB.dropTable(db, "statuses");

    // Of the tables in this method, only statuses, OrderStatus and discounts_client_goodsgroup use
    // INTEGER PRIMARY KEY without AUTOINCREMENT. For them, SQLite may hand the _id of a deleted
    // highest row to the next insert.
    db.execSQL("CREATE TABLE statuses (_id INTEGER PRIMARY KEY, id TEXT, Distributor TEXT, Name TEXT, IsError INTEGER,IsBlock INTEGER);");
    DB.createIndex(db, "statuses",
        "id");
    DB.createIndex(db, "statuses",
        "Distributor");
    DB.createIndex(db, "statuses",
        "id,Distributor");

    // OrderStatus
    DB.dropTable(db, "OrderStatus");

    // The three-column index covers lookups by id, by id with OwnerId, or by all three. The
    // separate OwnerId index serves filters on OwnerId alone.
    db.execSQL("CREATE TABLE OrderStatus (_id INTEGER PRIMARY KEY, id TEXT, OwnerId TEXT, Distributor TEXT, StatusDate INTEGER, Status TEXT,Comment TEXT);");
    DB.createIndex(db, "OrderStatus",
        "id");
    DB.createIndex(db, "OrderStatus",
        "OwnerId");
    DB.createIndex(db, "OrderStatus",
        "Distributor");
    DB.createIndex(db, "OrderStatus",
        "id,OwnerId,Distributor");

    // OrderStringAccept Строка заказа на приемке
    DB.dropTable(db, "OrderStringAccept");
    // Same columns as ЗаказыТовары, but with different indexes. It has a composite on
    // Идентификатор and Владелец instead of Товар, Владелец and Distributor.
    db.execSQL("CREATE TABLE OrderStringAccept (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Владелец TEXT, ШтрихКод TEXT, Товар TEXT, Цена Real, Количество Real, Сумма Real, Скидка Real, Итого Real, Distributor TEXT);");

    DB.createIndex(db, "OrderStringAccept",
        "Идентификатор");
    DB.createIndex(db, "OrderStringAccept",
        "Владелец");
    DB.createIndex(db, "OrderStringAccept",
        "Товар");
    DB.createIndex(db, "OrderStringAccept",
        "Distributor");
    DB.createIndex(
        db,
        "OrderStringAccept",
        "Идентификатор,Владелец");


	//скидки
    DB.dropTable(db, "discounts_client_goodsgroup");
    // discount is REAL and is keyed by the pair client and goodsgroup. The composite index below
    // serves lookups on that pair or on client alone.
    db.execSQL("CREATE TABLE discounts_client_goodsgroup (_id INTEGER PRIMARY KEY, client TEXT, goodsgroup TEXT, discount REAL, Distributor TEXT);");
    DB.createIndex(db,
            "discounts_client_goodsgroup",
            "client,goodsgroup"
            );
    DB.createIndex(db,
            "discounts_client_goodsgroup",
            "client");
    // SQLite matches column names case-insensitively, so Client here refers to the client column.
    // This index serves lookups that start from goodsgroup.
    DB.createIndex(db,
            "discounts_client_goodsgroup",
            "goodsgroup,Client");


  }

  /**
   * Each block runs when oldVersion is below its threshold, in ascending order. An upgrade from 8
   * runs blocks 9 through 20. Later blocks rely on earlier ones: ПКО is recreated in 9 before 11,
   * 14 and 17 add columns to it. Blocks compare oldVersion only, and newVersion is passed only to
   * GpsPoint.
   */
  public static void onUpgrade(SQLiteDatabase db, int oldVersion,
      int newVersion) {

    // Runs before every block below and is the only call that also receives newVersion. How
    // GpsPoint gates its own steps is decided inside GpsPoint.
    GpsPoint.onUpdateBD(db, oldVersion, newVersion);

    // Dropping ГруппыТоваров and Производители discards their rows. The recreated tables have only
    // three columns; block 11 adds Distributor and block 19 adds _search to Производители.
    if (oldVersion < 2) {
      // Only blocks 2 and 3 catch exceptions. A failing statement there silently skips the rest of
      // its block, and later blocks still run. An exception in any later block leaves onUpgrade at
      // once and reaches the caller.
      try {
        DB.dropTable(db, "ГруппыТоваров");
        db.execSQL("CREATE TABLE ГруппыТоваров (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT);");
        db.execSQL("CREATE Index IX_Идентификатор_ГруппыТоваров ON ГруппыТоваров (Идентификатор)");

        DB.dropTable(db, "Производители");
        db.execSQL("CREATE TABLE Производители (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT);");
        db.execSQL("CREATE Index IX_Идентификатор_Производители ON Производители (Идентификатор)");

      } catch (Exception e) {
      }
    }

    // If any statement here throws, the statements after it in this block are skipped, including
    // the two ALTERs and VACUUM.
    if (oldVersion < 3) {
      try {
        DB.dropTable(db, "ЕдиницыИзмерения");
        db.execSQL("CREATE TABLE ЕдиницыИзмерения (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT);");
        db.execSQL("CREATE Index IX_Идентификатор_ЕдиницыИзмерения ON ЕдиницыИзмерения (Идентификатор)");

        DB.dropTable(db, "Единицы");
        db.execSQL("CREATE TABLE Единицы (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Товар TEXT, ЕдиницаИзмерения TEXT, ШтрихКод TEXT, Коэффициент REAL);");
        db.execSQL("CREATE Index IX_Идентификатор_Единицы ON Единицы (Идентификатор)");
        db.execSQL("CREATE Index IX_Товар_Единицы ON Единицы (Товар)");
        db.execSQL("CREATE Index IX_ЕдиницаИзмерения_Единицы ON Единицы (ЕдиницаИзмерения)");
        db.execSQL("CREATE Index IX_ШтрихКод_Единицы ON Единицы (ШтрихКод)");

        db.execSQL("Alter Table ЗаказыТовары ADD ШтрихКод TEXT");

        // Для Товары:
        db.execSQL("Alter Table Товары ADD БазоваяЕдиница TEXT");
        // VACUUM rebuilds the database file and reclaims the pages freed by the tables dropped in
        // blocks 2 and 3.
        db.execSQL("VACUUM");
      } catch (Exception e) {
      }
    }

    // A plain ALTER TABLE ADD fails in SQLite when the column already exists, and this block has
    // no catch. It therefore relies on Товары lacking URL at version 3 or earlier.
    if (oldVersion < 4) {
      // Для Товары:
      db.execSQL("Alter Table Товары ADD URL TEXT");
    }

    // The two ALTERs must succeed before the drops below. An exception on the first ALTER leaves
    // both ВидыЗаявок and ТипыОплат untouched and stops the whole upgrade.
    if (oldVersion < 5) {
      db.execSQL("Alter Table ЗаказыШапки ADD ВидЗаявки TEXT");
      db.execSQL("Alter Table ЗаказыШапки ADD ТипОплаты TEXT");

      DB.dropTable(db, "ВидыЗаявок");
      db.execSQL("CREATE TABLE ВидыЗаявок (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT);");
      db.execSQL("CREATE Index IX_Идентификатор_ВидыЗаявок ON ВидыЗаявок (Идентификатор)");

      DB.dropTable(db, "ТипыОплат");
      db.execSQL("CREATE TABLE ТипыОплат (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Наименование TEXT);");
      db.execSQL("CREATE Index IX_Идентификатор_ТипыОплат ON ТипыОплат (Идентификатор)");
    }

    // The ДатыОбновлений table built here is rebuilt again by block 10. Any upgrade from version 5
    // or lower runs both blocks, and block 10 wins.
    if (oldVersion < 6) {
      // Даты обновлений
      DB.dropTable(db, "ДатыОбновлений");
      db.execSQL("CREATE TABLE ДатыОбновлений (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, ДатаОбновления INTEGER);");
      db.execSQL("CREATE Index IX_Идентификатор_ДатыОбновлений ON ДатыОбновлений (Идентификатор)");

      // Заказы
      db.execSQL("Alter Table ЗаказыШапки ADD ДатаСинхронизацииЦен INTEGER");
      db.execSQL("Alter Table ЗаказыШапки ADD КодПодтверждения TEXT");

      db.execSQL("Alter Table ТипыЦен ADD ОтображатьВСписке INTEGER");
      db.execSQL("Alter Table АдресаДоставки ADD ТипЦен TEXT");

      // This name differs from the one onCreate gives the same index on ТипыЦен.
      db.execSQL("CREATE Index IX_Идентификатор_ОтображатьВСписке ON ТипыЦен (ОтображатьВСписке)");

      // Block 6 indexes ЗаказыШапки with raw statements with fixed names, while onCreate indexes
      // the same columns through DB.createIndex.
      db.execSQL("CREATE Index IX_Склад_ЗаказыШапки ON ЗаказыШапки (Склад)");
      db.execSQL("CREATE Index IX_Прайс_ЗаказыШапки ON ЗаказыШапки (Прайс)");

    }

    if (oldVersion < 7) {
      db.execSQL("Alter Table Товары ADD Артикул TEXT");
      db.execSQL("CREATE Index IX_Артикул_Товары ON Товары (Артикул)");
    }

    if (oldVersion < 8) {
      // ЗаказыШапки
      db.execSQL("Alter Table ЗаказыШапки ADD Latitude REAL");
      db.execSQL("Alter Table ЗаказыШапки ADD Longitude REAL");
      db.execSQL("Alter Table ЗаказыШапки ADD Accuracy REAL");
      db.execSQL("Alter Table ЗаказыШапки ADD Provider TEXT");
      // The update has no WHERE clause, so every order row present at upgrade time gets 0
      // coordinates and an empty Provider instead of NULL. For example, an order saved under
      // version 7 ends with Latitude 0 and Provider empty.
      ContentValues updateValues = new ContentValues();
      updateValues.put("Latitude", 0);
      updateValues.put("Longitude", 0);
      updateValues.put("Accuracy", 0);
      updateValues.put("Provider", "");
      db.update("ЗаказыШапки", updateValues, null,
          null);

    }

    // Dropping ПКО discards every row it held. The recreated table has 14 columns and no
    // Distributor, Deleted or comment yet.
    if (oldVersion < 9) {

      // ПКО
      DB.dropTable(db, "ПКО");
      db.execSQL("CREATE TABLE ПКО  (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, ДатаСоздания INTEGER, ГотовКОтправке INTEGER, Отправлен INTEGER, Клиент TEXT, АдресДоставки TEXT, Сумма REAL, Фирма TEXT, ТипОплаты TEXT, Latitude REAL, Longitude REAL, Accuracy REAL, Provider TEXT);");
      db.execSQL("CREATE Index IX_Идентификатор_ПКО ON ПКО (Идентификатор)");
      db.execSQL("CREATE Index IX_Клиент_ПКО ON ПКО (Клиент)");
      db.execSQL("CREATE Index IX_АдресДоставки_ПКО ON ПКО (АдресДоставки)");
      db.execSQL("CREATE Index IX_ДатаСоздания_ПКО ON ПКО (ДатаСоздания)");
      db.execSQL("CREATE Index IX_ГотовКОтправке_ПКО ON ПКО (ГотовКОтправке)");
      db.execSQL("CREATE Index IX_Отправлен_ПКО ON ПКО (Отправлен)");

    }

    // Trace for an upgrade from 5: block 6 creates ДатаОбновления as INTEGER, then this block
    // drops the table and recreates it as REAL. The result matches onCreate, but any dates saved
    // between the two blocks are lost.
    if (oldVersion < 10) {
      // Даты обновлений
      DB.dropTable(db, "ДатыОбновлений");
      db.execSQL("CREATE TABLE ДатыОбновлений (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, ДатаОбновления REAL);");
      db.execSQL("CREATE Index IX_Идентификатор_ДатыОбновлений ON ДатыОбновлений (Идентификатор)");
    }

    // The last argument of addField is true for Distributor, Deleted and _search, and false for
    // DistributorName, DateOfGPS, comment and unit_box_id. The true columns are exactly the ones
    // onCreate also indexes. Keep that pairing when adding a column, so upgraded databases match.
    if (oldVersion < 11) {
      // ЗаказыШапки
      DB.addField(db, "ЗаказыШапки",
          "Distributor", "TEXT", true);
      // ЗаказыТовары
      DB.addField(db, "ЗаказыТовары",
          "Distributor", "TEXT", true);
      // Клиенты
      DB.addField(db, "Клиенты",
          "Distributor", "TEXT", true);
      // Each composite index pairs the table's lookup columns with Distributor, mirroring
      // onCreate. ДатыОбновлений and ПКО get no composite index in this block.
      DB.createIndex(db, "Клиенты",
          "Идентификатор,Distributor");
      // АдресаДоставки
      DB.addField(db, "АдресаДоставки",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "АдресаДоставки",
          "Идентификатор,Владелец,Distributor");
      // МестаХранения
      DB.addField(db, "МестаХранения",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "МестаХранения",
          "Идентификатор,Distributor");
      // ТипыЦен
      DB.addField(db, "ТипыЦен",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "ТипыЦен",
          "Идентификатор,Distributor");
      // Фирмы
      DB.addField(db, "Фирмы",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "Фирмы",
          "Идентификатор,Distributor");
      // Остатки
      DB.addField(db, "Остатки",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "Остатки",
          "Товар,Склад,Distributor");
      // Цены
      DB.addField(db, "Цены",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "Цены",
          "Товар,ТипЦен,Distributor");
      // Товары
      DB.addField(db, "Товары",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "Товары",
          "Идентификатор,Distributor");
      // ГруппыТоваров
      DB.addField(db, "ГруппыТоваров",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "ГруппыТоваров",
          "Идентификатор,Distributor");
      // Производители
      DB.addField(db, "Производители",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "Производители",
          "Идентификатор,Distributor");
      // ЕдиницыИзмерения
      DB.addField(db, "ЕдиницыИзмерения",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "ЕдиницыИзмерения",
          "Идентификатор,Distributor");
      // Единицы
      DB.addField(db, "Единицы",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "Единицы",
          "Идентификатор,Товар,Distributor");
      // ВидыЗаявок
      DB.addField(db, "ВидыЗаявок",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "ВидыЗаявок",
          "Идентификатор,Distributor");
      // ТипыОплат
      DB.addField(db, "ТипыОплат",
          "Distributor", "TEXT", true);
      DB.createIndex(db, "ТипыОплат",
          "Идентификатор,Distributor");
      // ДатыОбновлений
      DB.addField(db, "ДатыОбновлений",
          "Distributor", "TEXT", true);
      // ПКО
      DB.addField(db, "ПКО",
          "Distributor", "TEXT", true);

      // Passed false, matching onCreate, which creates no index on DistributorName.
      DB.addField(db, "Фирмы",
          "DistributorName", "TEXT", false);

    }

    // An upgrade starting from 11 or 12 first runs this block. Any rows in statuses and
    // OrderStatus are discarded by the drops.
    if (oldVersion < 13) {

      // statuses

      DB.dropTable(db, "statuses");

      db.execSQL("CREATE TABLE statuses (_id INTEGER PRIMARY KEY, id TEXT, Distributor TEXT, Name TEXT, IsError INTEGER,IsBlock INTEGER);");
      DB.createIndex(db, "statuses",
          "id");
      DB.createIndex(db, "statuses",
          "Distributor");
      DB.createIndex(db, "statuses",
          "id,Distributor");

      // OrderStatus
      DB.dropTable(db, "OrderStatus");

      db.execSQL("CREATE TABLE OrderStatus (_id INTEGER PRIMARY KEY, id TEXT, OwnerId TEXT, Distributor TEXT, StatusDate INTEGER, Status TEXT,Comment TEXT);");
      DB.createIndex(db, "OrderStatus",
          "id");
      DB.createIndex(db, "OrderStatus",
          "OwnerId");
      DB.createIndex(db, "OrderStatus",
          "Distributor");
      DB.createIndex(db, "OrderStatus",
          "id,OwnerId,Distributor");

    }

    // Rows in OrderStringAccept are discarded by the drop. The table is rebuilt with Distributor
    // already in place, so block 11 does not need to cover it.
    if (oldVersion < 14) {
      // OrderStringAccept Строка заказа на приемке
      DB.dropTable(db, "OrderStringAccept");
      db.execSQL("CREATE TABLE OrderStringAccept (_id INTEGER PRIMARY KEY AUTOINCREMENT, Идентификатор TEXT, Владелец TEXT, ШтрихКод TEXT, Товар TEXT, Цена Real, Количество Real, Сумма Real, Скидка Real, Итого Real, Distributor TEXT);");

      DB.createIndex(db, "OrderStringAccept",
          "Идентификатор");
      DB.createIndex(db, "OrderStringAccept",
          "Владелец");
      DB.createIndex(db, "OrderStringAccept",
          "Товар");
      DB.createIndex(db, "OrderStringAccept",
          "Distributor");
      DB.createIndex(
          db,
          "OrderStringAccept",
          "Идентификатор,Владелец");

      // Доп. поля
      DB.addField(db, "ЗаказыШапки",
          "Deleted", "INTEGER", true);
      // Existing orders get 0, as the upload list takes only Deleted = 0.
      ContentValues notDeleted = new ContentValues();
      notDeleted.put("Deleted", 0);
      db.update("ЗаказыШапки", notDeleted, null, null);
      // DateOfGPS is added without filling existing rows, unlike Deleted just above.
      DB.addField(db, "ЗаказыШапки",
          "DateOfGPS", "INTEGER", false);
      DB.addField(db, "ПКО",
          "Deleted", "INTEGER", true);

    }

    // The goodsgroup and Client index that onCreate also builds is added later, in block 20.
    if (oldVersion < 15) {

      DB.dropTable(db, "discounts_client_goodsgroup");
      db.execSQL("CREATE TABLE discounts_client_goodsgroup (_id INTEGER PRIMARY KEY, client TEXT, goodsgroup TEXT, discount REAL, Distributor TEXT);");
      DB.createIndex(db,
              "discounts_client_goodsgroup",
              "client,goodsgroup"
      );
      DB.createIndex(db,
              "discounts_client_goodsgroup",
              "client");
    }

    // Creates two of the Остатки indexes onCreate builds. The third, on Склад, Distributor and
    // Количество, comes in block 20.
    if (oldVersion<16){
        // Остатки
        DB.createIndex(db, "Остатки",
                "Склад,Distributor");
        DB.createIndex(db, "Остатки", "Количество");
    }

    // Both tables gain comment as their last column, as in onCreate.
    if (oldVersion<17){

      DB.addField(db, "ЗаказыШапки", "comment", "TEXT", false);
      DB.addField(db, "ПКО", "comment", "TEXT", false);

    }

    if (oldVersion<18){

      // Passed false, and onCreate creates no index on unit_box_id.
      DB.addField(db, "Товары", "unit_box_id", "TEXT", false);

    }

    if (oldVersion<19){

      // No statement in this block fills _search for rows already present. Only the columns and,
      // per the true flag, their indexing are added.
      DB.addField(db, "Товары", "_search", "TEXT", true);
      DB.addField(db, "Клиенты", "_search", "TEXT", true);
      DB.addField(db, "Производители", "_search", "TEXT", true);
      DB.addField(db, "АдресаДоставки", "_search", "TEXT", true);

    }

    // Adds the remaining indexes that onCreate builds on these tables. An upgrade from 19 runs
    // only this block and GpsPoint.
    if (oldVersion<20){

      DB.createIndex(db, "Производители",
              "Наименование");
      DB.createIndex(db, "ГруппыТоваров",
              "Наименование");
      DB.createIndex(db, "Товары",
              "Наименование");
      DB.createIndex(db, "Товары",
              "Distributor,ГруппаТоваров"
      );

      DB.createIndex(db, "ЗаказыТовары",
              "Товар,Владелец,Distributor"
      );

      DB.createIndex(db, "discounts_client_goodsgroup",
              "goodsgroup,Client"
      );

      DB.createIndex(db, "Остатки",
              "Склад,Distributor,Количество"
      );

      DB.createIndex(db, "Товары",
              "Distributor,_search"
      );

      DB.createIndex(db, "Товары",
              "Distributor,ГруппаТоваров,Производитель"
      );

    }
  }

}

/*
 * Mutable static fields shared across the app; nothing is assigned here, so the strings are null
 * and the flags false until some code sets them.
 */
package org.velravo.presaller.old;

public class global_constants {
    public static String Метка_ИнфоОЗаказе;
    public static String Метка_Клиент;

    public static boolean ПоказыватьНулевыеОстатки;
    public static boolean СкрыватьВыгруженное;

    public static String Остаток;
    public static String Цена;
    public static String Заказано;
    public static String Отгружено;
}

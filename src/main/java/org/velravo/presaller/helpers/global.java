package org.velravo.presaller.helpers;

/**
 * Static fields hold their values only while the process lives.
 */
public class global {
    //для хранения данных между фрагментами
    public static boolean is_new; //новый журнал (true) - редактирование (false)
    public static String current_order_id; //идентификатор текущего заказа/сделки
}

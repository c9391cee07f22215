package org.velravo.presaller.helpers;

/**
 * Lets code holding a fragment reload it and pass on a FloatingActionButton tap without knowing
 * the fragment's class.
 */
public interface iFragmentObject {

/**
 * Обновляет данные в объекте
 */

    public void refresh();

/**
 * событие вызывает при нажатии на FloatingActionButton находящийся на текущем фрагменте
 */
    public void onFABclick();


}

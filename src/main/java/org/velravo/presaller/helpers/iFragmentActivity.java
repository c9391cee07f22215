package org.velravo.presaller.helpers;

/**
 *
 * myActivity должен реализовавать этот интерфейс если его требуют фрагменты
 * которые внедрены в myActivity
 */

public interface iFragmentActivity {
    /**
     * реализация этого метода используется фрагментами что бы установить текст заголовка
     * @param title должен быть установлен как значение для TextView который используется
     *              в качестве title для текущей активити
     */
    public void setTitle(String title);

}

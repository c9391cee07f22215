/*
 * Plain holder of result fields: booleans start false, strings start empty, and the numbers start
 * at 0.
 */
package org.velravo.presaller.old;

public class execResult  {
	public int РезультатЧ;
	public boolean РезультатЛ=false;
	public String РезультатС="";
	public boolean Предупреждение=false;
	public boolean ТребуетсяЕщеОднаПопытка = false;

	public long ДатаВыполнения = 0;
	public boolean ТребуетсяЕщеЗагрузка = false;

	public execResult()
	{
		// Конструктор по умолчанию
	}

}

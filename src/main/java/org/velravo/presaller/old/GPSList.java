/*
 * A list of GPS points buffered in memory that can be written to the database in one pass.
 */
package org.velravo.presaller.old;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.velravo.presaller.helpers.myApplication;

public class GPSList extends ArrayList<GpsPoint> {
	private static final long serialVersionUID = 437850467119576657L;
	 
    /**
     * Inserts each buffered point through getDB(true), then empties the list, so a second call
     * with no new points writes nothing.
     */
    public void СброситьКэшНаДиск(Context activity)
    {
    	SQLiteDatabase db = myApplication.getDB(true) ;
    	 for(int i=0;i<this.size();i++) {
    		 GpsPoint GP = this.get(i);
    		 GP. СохранитьКоординаты(db);
    	 }
    	 this.clear();
    }

}

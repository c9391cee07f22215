/*
 * Holds one GPS fix and manages the table of fixes waiting to be sent. Fixes are inserted with
 * Exchange 0. The send path marks every row with 1, reads the marked rows as a GPSList and deletes
 * them afterwards, so rows inserted after the marking keep Exchange 0 and survive the delete for
 * the next round.
 */
package org.velravo.presaller.old;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import org.velravo.presaller.helpers.DB;
import org.velravo.presaller.helpers.myApplication;

public class GpsPoint {

    public static String Таблица = "GPSКоординаты";

	public double Latitude=0.0;
	public double Longitude=0.0;
	public float Accuracy=0f;
	public double Altitude=0.0;
	public float Bearing=0f;
	public String Provider="";
	public float Speed=0f;
	public long Time=0;
	/**
	 * 0 for a fix not yet sent, 1 once it is marked ready to send.
	 */
	public int Exchange=0;
    public int _id=0;

	/**
	 * Set only by the Location constructor; the no-argument constructor leaves it null.
	 */
	Location location;
	
	public GpsPoint() {
	}

	public GpsPoint(Location location) {
		this.location = location;
		
		Latitude = location.getLatitude();
		Longitude = location.getLongitude();
		Accuracy = location.getAccuracy();
		Altitude = location.getAltitude();
		Bearing = location.getBearing();
		Provider = location.getProvider();
		Speed = location.getSpeed();
		// Location time in milliseconds since the epoch, stored as INTEGER.
		Time = location.getTime();
		Exchange = 0;
	}
	
	public void СохранитьКоординаты(SQLiteDatabase db) {
		ContentValues newValues = new ContentValues();				

        newValues.put("Latitude", 	Latitude); 
        newValues.put("Longitude", 	Longitude);  
        newValues.put("Accuracy", 	Accuracy);
        newValues.put("Altitude", 	Altitude);
        newValues.put("Bearing", 	Bearing);
        newValues.put("Provider", Provider);
        newValues.put("Speed", 	Speed);				
        newValues.put("Time", 	Time);				
        // Always stored as not sent, whatever the field holds.
        newValues.put("Exchange", 0); 
        // Exchange is the column SQLite would fill with NULL if the value set were empty, which
        // cannot happen here.
        db.insert(Таблица, "Exchange", newValues);
	}
	
	public static void onCreateDB(SQLiteDatabase db) {
		// Dropping first makes this a full reset, so existing rows are lost.
		DB.dropTable(db, Таблица);
		db.execSQL("CREATE TABLE " +  Таблица 
		    			      + " (  _id INTEGER PRIMARY KEY AUTOINCREMENT"
		    			      + ", Latitude REAL"				    				
							  + ", Longitude REAL"																					
							  + ", Accuracy REAL"						
							  + ", Altitude REAL"
							  + ", Bearing REAL"
			    			  + ", Provider TEXT"	
			    			  + ", Speed REAL"
			    			  + ", Time INTEGER"
			    			  + ", Exchange INTEGER"
			    			  + ");");
		
		// The Exchange index backs the filter used by the mark, read and delete methods.
		DB.createIndex(db, Таблица, "Exchange");
		DB.createIndex(db, Таблица, "Time");
	}
	
	public static void onUpdateBD(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Upgrading from a version below 8 rebuilds the table and loses stored points; from 8
		// upward nothing changes.
		if (oldVersion<8) {
			onCreateDB(db);
		}
	}
	
	public  static void ПометитьВсеКакГотовоеКОтправке() {

		ContentValues newValues = new ContentValues();
		newValues.put("Exchange", 1); 
		// With no where clause, every row becomes ready to send, including fixes saved since the
		// last send.
		myApplication.getDB(true).update(Таблица, newValues, null, null);

	}

	public static void УдалитьВсеГотовоеКОтправке() {
		SQLiteDatabase db = myApplication.getDB(true) ;

		db.delete(Таблица, "Exchange = ?", 
				new String[]{"1"});

	}
	
	/**
	 * Reads the marked rows through getDB(false) and returns an empty list when nothing is marked.
	 * _id and Exchange are not selected, so they stay 0 in the returned points.
	 */
	public static GPSList ПолучитьСписокГотовыхКОтправке(Context activity) {
		
        GPSList returnList = new GPSList();
        final String MY_QUERY = "Select "
								+ " Latitude"
								+ ", Longitude"
								+ ", Accuracy"						
								+ ", Altitude"
								+ ", Bearing"
			    			    + ", Provider"
								+ ", Speed"
			    			    + ", Time"
			    			    + " From "+Таблица
			    			    +" Where Exchange = ? ";

         SQLiteDatabase db = myApplication.getDB(false) ;
         
         Cursor cur = db.rawQuery(MY_QUERY,new String[]{"1"});
      
         if (cur != null) {
        	 if  (cur.moveToFirst()) {
        		 do {
        			 GpsPoint point = new GpsPoint();        			 
        			 
        			 // Indexes 0 to 7 follow the column order of the select.
        			 point.Latitude = cur.getDouble(0);
        			 point.Longitude = cur.getDouble(1); 
        			 point.Accuracy = cur.getFloat(2);
        			 point.Altitude = cur.getDouble(3);
        			 point.Bearing = cur.getFloat(4);
        			 point.Provider = cur.getString(5);
        			 point.Speed = cur.getFloat(6);
        			 point.Time = cur.getLong(7);
        			 
        			 returnList.add(point);

        		 } while (cur.moveToNext());
        	 }
        	if (!cur.isClosed())  {cur.close();} 
         }
         return returnList;
	}
	
}

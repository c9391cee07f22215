/*
 * Moves buffered GPS points onto a background thread and writes them to the database there.
 */
package org.velravo.presaller.old;

import android.content.Context;

public class GPSListSave extends Thread {
	GPSList GL = new GPSList();
	Context c ;
	  
	 /**
	  * Copies on the caller's thread and clears the source, so the caller's list can refill while
	  * run writes the copy.
	  */
	 public GPSListSave(GPSList GPSTL, Context context)
	 {
		 c = context;
		 for(int i=0;i<GPSTL.size();i++) {
			 GL.add(GPSTL.get(i));
		 }
		 GPSTL.clear();
	 }
	 
	  public void run() {
		  GL.СброситьКэшНаДиск(c);
	  }
}

/*
 * Subclass of SimpleCursorAdapter that adds no behaviour; its constructor hands layout, cursor and
 * column-to-view mapping straight to the parent.
 */
package org.velravo.presaller.orders;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class ListFragmentAdapter extends SimpleCursorAdapter {



    public ListFragmentAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);

    }

}

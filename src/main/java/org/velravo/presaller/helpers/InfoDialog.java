/*
 * Shows an informational dialog with a checkbox that records, per name, an opt-out row in the
 * dialog_not_show table of the shared database. setPar stores the title and message resource ids,
 * the Context and the name, and reports whether the name is still allowed. onCreateDialog then
 * builds the view from those fields. Toggling the checkbox deletes the name's row and, when
 * checked, inserts it again. Title, message and name survive recreation through the saved-state
 * bundle.
 */
package org.velravo.presaller.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.velravo.presaller.R;

public class InfoDialog extends DialogFragment {
    public static final String TABLE_NAME ="dialog_not_show";
    /**
     * String resource ids, 0 until setPar runs.
     */
    int title=0;
    int message=0;
    Context context = null;
    public String name ="";

    /**
     * Must run before the dialog is first created, since onCreateDialog uses context, title and
     * message.
     * Returns false when this name has already been opted out.
     */
    public boolean setPar(int title, int message, Context context, String name) {
        this.message = message;
        this.title= title;
        this.context=context;
        this.name=name;
        return allowShow();
    }

    private boolean allowShow() {
        // A name is allowed when no row carries it; one or more rows mean opted out.
        SQLiteDatabase db=DB.getDB(context).getReadableDatabase();
        Cursor cr =db.query(TABLE_NAME, new String[]{"_id"},"name=?", new String[]{name},null, null, null);
        // A cursor that is already closed counts as allowed and is not closed again.
        if (cr.isClosed()) return true;
        boolean flag=!cr.moveToNext();
        cr.close();
        return flag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Context is not saved; on restore, onCreateDialog supplies getActivity() in its
        // place.
        outState.putInt("title", title);
        outState.putInt("message", message);
        outState.putString("name", name);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment that the system recreates gets its parameters back from the saved state.
        if (savedInstanceState != null)
            setPar(savedInstanceState.getInt("title"), savedInstanceState.getInt("message"), getActivity(), savedInstanceState.getString("name"));

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.dialog_info,null);
        Button b=content.findViewById(R.id.button1);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((TextView) content.findViewById(R.id.message)).setText(message);
        CheckBox cb= content.findViewById(R.id.checkBox1);
        // The checkbox starts from the stored opt-out, so it appears checked for a name already in
        // the table.
        cb.setChecked(!allowShow());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SQLiteDatabase db= DB.getDB(context).getWritableDatabase();
                // Deleting first means unchecking leaves no row and checking leaves exactly one,
                // however many times the box flips.
                db.delete(TABLE_NAME,"name=?", new String[]{name});
                if (b) {
                    ContentValues values= new ContentValues();

                    values.put("name",name);

                    db.insert(TABLE_NAME,"name", values);
                }
            }
        });

       return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(content)
                .create();
    }

    public static void onCreateDB(SQLiteDatabase db) {
        // Called from DB.onCreate. The index on name serves the lookup in allowShow and the delete
        // in the checkbox handler.
        String sql="CREATE TABLE dialog_not_show (_id INTEGER PRIMARY KEY, name TEXT);";
        db.execSQL(sql);
        DB.createIndex(db,TABLE_NAME,"name");
    }

    /**
     * Empty, so upgrades leave this table as it is.
     */
    public static void onUpgradeDB(SQLiteDatabase db, int oldVer, int newVer)  {

    }

}

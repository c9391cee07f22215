/*
 * Dialog-styled activity that edits one string passed in the "text" extra and returns the edited
 * value in the same extra.
 */
package org.velravo.presaller.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.velravo.presaller.R;

public class activity_input_box_text  extends Activity {

    Intent intent;
    EditText input;
    Button buttonOK;

    @Override protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so it applies when the window is created.
        setTheme(android.R.style.Theme_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_text_box);

        input = findViewById(R.id.editText1);
        buttonOK = findViewById(R.id.button1);

        intent = getIntent();
        String text = intent.getStringExtra("text");

        input.setText(text);
        // The whole text is selected so that typing replaces it at once.
        input.setSelection(0, input.getText().toString().length());

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reusing the incoming intent passes every other extra back unchanged; leaving
                // without OK gives the default RESULT_CANCELED.
                intent.putExtra("text", input.getText().toString());
                setResult(RESULT_OK, intent); // sending the result back...
                finish();
            }
        });

    } //onCreate

}

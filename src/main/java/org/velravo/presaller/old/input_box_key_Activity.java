/*
 * A single-field text prompt with the soft keyboard forced open. Pressing the button returns the
 * typed text to the caller under the extra "Значение" with RESULT_OK.
 */
package org.velravo.presaller.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import org.velravo.presaller.R;

public class input_box_key_Activity extends Activity
{
	Intent resultIntent=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	setContentView(R.layout.input_box_key); 
    	
	    // The launching intent is reused as the result intent, so any extras the caller passed in
	    // are returned along with the typed value.
	    resultIntent=getIntent();
	    
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    
	    Button ok = findViewById(R.id.button1);
	    ok.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v)
			{
				ВыборСделан();
				
			}

		});
	    
	    
    	 super.onCreate(savedInstanceState);
  	}
	
	
	/**
	 * Leaving the screen with Back skips this method, so the caller receives the default cancelled
	 * result with no value.
	 */
	public void ВыборСделан()
	{
			EditText s=findViewById(R.id.editText1);
			
			resultIntent.putExtra("Значение",s.getText().toString());
	        setResult(Activity.RESULT_OK,resultIntent);
	    
			finish();
	}
}

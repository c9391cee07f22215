/*
 * Shows the page whose address arrives in the intent extra URL in a WebView with JavaScript and
 * zoom controls on, and closes when its one button is pressed.
 */
package org.velravo.presaller.old;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.velravo.presaller.R;

public class ExplorerActivity extends AppCompatActivity {

    /** Called when the activity is first created. */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer);

        String u = getIntent().getStringExtra("URL");
        WebView browser = findViewById(R.id.webView1);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.loadUrl(u);
        // With a plain WebViewClient set, links open inside this WebView instead of being handed
        // to another app.
        browser.setWebViewClient(new WebViewClient());

        final View.OnClickListener btLeftListener = new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        };
        Button btLeft=findViewById(R.id.button1);
        btLeft.setOnClickListener(btLeftListener);
    }
}

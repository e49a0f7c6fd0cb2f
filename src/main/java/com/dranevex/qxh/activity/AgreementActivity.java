/*
 * Shows an agreement page picked by the launching intent in a WebView. onCreate inflates the
 * layout, then showAgreement reads the int extra "agreement_id" and the raw resource it names as
 * text. It loads that text as HTML and copies the page title into the action bar once loading
 * ends.
 */
package com.dranevex.qxh.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranevex.qxh.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AgreementActivity extends BaseActivity {

    private int agreementId;
    private WebView webView;

    /**
     * Returns the resource as one string, or an empty string if reading fails before the text is
     * built.
     */
    private String readRawResource(int res){
        InputStreamReader inputReader = null;
        String result = "";
        try {
            inputReader = new InputStreamReader(getResources().openRawResource(res));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            // readLine strips line endings, so the lines are joined with no newline between them.
            while((line=bufReader.readLine()) != null)
                builder.append(line);
            result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputReader != null)
                    inputReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void showAgreement(){
        // The intent must carry extras; getInt gives 0 if the key is absent.
        agreementId = getIntent().getExtras().getInt("agreement_id");
        webView = (WebView)findViewById(R.id.wv_content);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after the page loads, so the action bar shows the HTML page's own title.
                getSupportActionBar().setTitle(view.getTitle());
            }
        });
        // The base URL lets relative links in the HTML resolve against other raw resources.
        webView.loadDataWithBaseURL("file:///android_res/raw/", readRawResource(agreementId), "text/html", "UTF-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        showAgreement();
    }
}

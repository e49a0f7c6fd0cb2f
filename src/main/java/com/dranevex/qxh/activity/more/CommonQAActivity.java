/*
 * Shows a web page in a WebView, loaded from the url extra, or from a fixed default address when
 * no extra is passed.
 */
package com.dranevex.qxh.activity.more;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.util.AppUtils;

public class CommonQAActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_qa);
		this.webView = (WebView) findViewById(R.id.wv_content);
		initWebView();
	}

	private void initWebView() {
		// JavaScript and the extended user agent are set before the first loadUrl, so the first
		// page already gets them.
		this.webView.getSettings().setJavaScriptEnabled(true);
		AppUtils.appendUserAgent(this.webView);
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps followed links inside this
				// WebView instead of handing them to an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			url = "https://www.finance-app.example/m/faq";
		}
		this.webView.loadUrl(url);
	}
}

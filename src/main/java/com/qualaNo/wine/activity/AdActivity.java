/*
 * A screen with a top bar and a WebView. The title and the URL both come from the starting intent.
 * The back button only finishes the screen, and the page runs with JavaScript enabled and UTF-8 as
 * its default text encoding.
 */
package com.qualaNo.wine.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualaNo.wine.R;

/**
 * 广告页面: shows the page of the ad given by the "adUrl" extra under the "title" extra.
 */
public class AdActivity extends BaseActivity {

	private ImageButton left_button;
	private TextView title_text;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);

		onInitTopBar();
		onInitWebView(getIntent().getStringExtra("adUrl"));
	}

	//初始化顶部topbar
	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getIntent().getStringExtra("title"));

		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setBackgroundResource(R.drawable.back_greenbg_selector);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void onInitWebView(String url) {
		mWebView = (WebView) findViewById(R.id.mWebView);
		// JavaScript is enabled so that script-driven ad pages work.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// UTF-8 applies only when a page does not declare its own encoding.
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// Links in the ad page open inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		// Without an "adUrl" extra, the WebView stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}
}

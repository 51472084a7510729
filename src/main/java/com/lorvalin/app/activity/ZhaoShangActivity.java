package com.lorvalin.app.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lorvalin.app.R;

/** The bank's (CMBC) payment page for a deal; leaving it returns result code 21 and the deal is looked up. */
public class ZhaoShangActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhao_shang);
		titleText.setText(R.string.lz_str_buy_cmbc);
		WebView web = (WebView) findViewById(R.id.zhao_shang_web);
		web.getSettings().setJavaScriptEnabled(true);
		// Only JavaScript is turned on here.
		web.loadUrl(getIntent().getStringExtra("url"));
		// The back arrow takes the same path as the back key, so both return code 21.
		backView.setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View v) {
		if (v == backView) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// 21 is returned on every exit, paid or not; the caller looks up the deal to learn how it
		// went.
		setResult(21);
		finish();
	}
}

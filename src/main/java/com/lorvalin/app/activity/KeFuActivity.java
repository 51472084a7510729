/*
 * Offers four contact rows, each wired to this activity's onClick. The first row opens a
 * ConfirmDialog with confirm and cancel listeners. The QQ row starts a WPA conversation, the email
 * row opens a mail composer, and the phone row opens the dialer. The QQAuth and WPA objects are
 * created in initViews before any row gets a listener, so wpaApi is set before the QQ row can be
 * clicked.
 */
package com.lorvalin.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvalin.app.R;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.tencent.connect.auth.QQAuth;
import com.tencent.open.wpa.WPA;

public class KeFuActivity extends BaseActivity{
	private QQAuth tencentAuth;
	private WPA wpaApi = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ke_fu);
		initViews();
	}
	void initViews(){
		// The QQ token from this QQAuth is what builds wpaApi on the next line.
		tencentAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
		wpaApi = new WPA(KeFuActivity.this, tencentAuth.getQQToken());
		initTitleBar();
		titleText.setText(R.string.contact_kefu);
		findViewById(R.id.kf_wx_layout).setOnClickListener(this);
		findViewById(R.id.kf_qq_layout).setOnClickListener(this);
		findViewById(R.id.kf_email_layout).setOnClickListener(this);
		findViewById(R.id.kf_phone_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.kf_wx_layout:
			ConfirmDialog brandDialog = new ConfirmDialog(KeFuActivity.this);
			// The dialog is shown first and filled in afterwards; each setter returns the dialog,
			// which lets the calls chain. The title is set to an empty string.
			brandDialog.show();
			brandDialog
				.setMessageText(getString(R.string.lz_str_copy_liziguanfang_confirm))
				.setTitleText("")
				.setLeftButtonText(getString(R.string.confirm))
				.setRightButtonText(getString(R.string.cancel))
				.setLeftClickListener(new KeFuConfirmListener(this,brandDialog))
				.setRightClickListener(new KeFuCancelListener(this,brandDialog));
			break;
		case R.id.kf_qq_layout:
			// Any nonzero return counts as failure and is shown with its code in a long toast.
			int result = wpaApi.startWPAConversation(getResources().getString(R.string.qq_kefu), "");
			if (result != 0)
			{
				Toast.makeText(getApplicationContext(), "start WPA conversation failed. error:"+result, Toast.LENGTH_LONG).show();
			} 
			break;
		case R.id.kf_email_layout:
			// ACTION_SENDTO with a mailto URI offers only apps that handle mail. When none is
			// installed, startActivity throws ActivityNotFoundException, which is shown as a
			// toast.
			Intent data=new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse("mailto:complaints@store.example"));
			data.putExtra(Intent.EXTRA_SUBJECT,"商城邮箱投诉");
			data.putExtra(Intent.EXTRA_TEXT, "这是内容");
			try{
				startActivity(data);
			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), "no email app found", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.kf_phone_layout:
			try{
				Intent intent = new Intent();
				// DIAL opens the dialer with the number filled in and places no call. Any
				// exception here shows the no_call_phone toast.
				intent.setAction("android.intent.action.DIAL");
				Uri uri = Uri.parse("tel:"+"0000-00000000");
				intent.setData(uri);
				startActivity(intent);
			}catch(Exception e){
				showToast(R.string.no_call_phone);
			}
			break;
		}
	}
}

/*
 * Shows a leave-a-message form and, once its input passes checks, posts it to the management
 * server. Tapping the finish icon reads the message, phone, email and name, shows a toast for the
 * first rule that fails, and otherwise builds form pairs. These are posted through the shared HTTP
 * client, with a callback that decides from the JSON reply whether to close the screen. Run
 * parameters are reset in onCreate before any view is wired.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitenia.menu.XNMethod;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.LoginT2D;
import com.mitenia.xnbase.XNHttpClient;
import com.mitenia.xnbase.XNRunnable;
import com.mitenia.xnlibrary.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LeaveMsgActivity extends Activity {
	private RelativeLayout re_father;
	private ImageView sdt_chat_back;
	private ImageView sdk_chat_finsh;
	EditText tv_leavemsg;// 留言
	EditText tv_phone;// 手机
	EditText tv_email;// 邮箱
	EditText tv_name;// 姓名

	public String leavephonenum;// 留言手机
	private boolean flag = true;

	/** 输入法管理 */
	public static InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_leavemsgpage);

		/** 修改登录信息 */
		XNMethod.resetRunParams(LeaveMsgActivity.this);

		sdt_chat_back = (ImageView) findViewById(R.id.sdt_chat_back);
		sdk_chat_finsh = (ImageView) findViewById(R.id.sdk_chat_finsh);
		tv_leavemsg = (EditText) findViewById(R.id.tv_leavemsg);// 留言

		// 键盘闭合
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		tv_phone = (EditText) findViewById(R.id.tv_phone);
		// Phone and email fields get input types that pick the matching keyboard layout.
		tv_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_email = (EditText) findViewById(R.id.tv_email);
		tv_name = (EditText) findViewById(R.id.tv_name);
		tv_email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		re_father = (RelativeLayout) findViewById(R.id.re_father);
		// A tap on the root layout hides the keyboard using the tapped view's window token.
		re_father.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View mview) {

				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(mview.getWindowToken(), 0);
			}
		});

		// 返回
		sdt_chat_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});

		// 提交留言
		sdk_chat_finsh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String ss3 = tv_leavemsg.getText().toString().trim();
				// The phone number is not trimmed, unlike the other three fields, so spaces count
				// toward its length check below.
				leavephonenum = tv_phone.getText().toString();
				String ss1 = tv_email.getText().toString().trim();
				String ss2 = tv_name.getText().toString().trim();

				// 留言提醒
				if (ss2.length() == 0 || ss3.length() == 0) {

					if (ss3.length() == 0) {
						Toast.makeText(getApplicationContext(), "请输入留言内容",
								Toast.LENGTH_SHORT).show();
					}

					if (ss2.length() == 0) {

						Toast.makeText(getApplicationContext(), "请输入昵称",
								Toast.LENGTH_SHORT).show();

					}
				}

				else {

					if (TextUtils.isEmpty(ss3)) {
						Toast.makeText(getApplicationContext(),
								R.string.xn_tt_leavemsgtip_content,
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(ss2)) {
						Toast.makeText(getApplicationContext(),
								R.string.xn_tt_leavemsgtip_nikname,
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(ss1)
							&& TextUtils.isEmpty(leavephonenum)) {
						Toast.makeText(getApplicationContext(),
								R.string.xn_tt_leavemsgtip_phoneormail,
								Toast.LENGTH_SHORT).show();
					} else if (!TextUtils.isEmpty(leavephonenum)
							&& leavephonenum.length() != 11
							&& TextUtils.isEmpty(ss1)) {
						Toast.makeText(getApplicationContext(),
								R.string.xn_tt_leavemsgtip_truephone,
								Toast.LENGTH_SHORT).show();
					} else {

						// Form pairs in the order the server reads them; the page URL,
						// ntkf_t2d_sid and source are sent as empty strings.
						List<NameValuePair> alnvp = new ArrayList<NameValuePair>();

						alnvp.add(new BasicNameValuePair("msg_name", ss2));
						alnvp.add(new BasicNameValuePair("msg_tel",
								leavephonenum));
						alnvp.add(new BasicNameValuePair("msg_email", ss1));
						alnvp.add(new BasicNameValuePair("msg_content", ss3));
						alnvp.add(new BasicNameValuePair("charset", "UTF-8"));
						alnvp.add(new BasicNameValuePair("parentpageurl", ""));
						// The sender id comes from the current run info's customer id and the
						// target from the logged-in user id in LoginT2D.
						alnvp.add(new BasicNameValuePair("myuid",
								XNMethod.runXNInfoEntity.getCustomerId()));
						alnvp.add(new BasicNameValuePair("destuid",
								LoginT2D.userid));
						alnvp.add(new BasicNameValuePair("ntkf_t2d_sid", ""));
						alnvp.add(new BasicNameValuePair("source", ""));

						// This progress toast shows before the server address is checked, so it
						// appears even when no request is sent.
						Toast.makeText(getApplicationContext(), "正在提交留言...",
								Toast.LENGTH_LONG).show();

						AjaxCallBack<String> cbLeaveMsg = new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String result) {
								// A null reply is ignored, and a parse error or missing key is
								// only logged; in both cases the form stays open.
								if (result != null) {

									try {
										JSONObject json = new JSONObject(result);
										if (json != null) {

											String code = json.getString("code");

											// Code "0" means accepted: the server's msg is shown
											// and the screen closes; any other code shows msg and
											// keeps the form for editing.
											if (code.equals("0")) {

												Toast.makeText(
														getApplicationContext(),
														json.getString("msg"),
														Toast.LENGTH_SHORT)
														.show();

												finish();

											} else {

												Toast.makeText(
														getApplicationContext(),
														json.getString("msg"),
														Toast.LENGTH_SHORT)
														.show();

											}
										}

									} catch (Exception e) {
										XNLog.i("error", "提交留言错误:" + e.toString());

									}

								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								// Network failure shows a fixed string resource, not the server's
								// message.
								Toast.makeText(getApplicationContext(),
										R.string.xn_tt_leavemsgtip_netbad,
										Toast.LENGTH_SHORT).show();
							}

						};

						// A request is sent only when the management server address is known.
						if (XNUtils.mManageserver != null) {
							String managerUrl;
							// The seller id is appended as a query parameter only when it is not
							// empty; site id is always added.
							if (!(XNMethod.runXNInfoEntity.getSellerId()
									.equals(""))
									&& !(XNMethod.runXNInfoEntity.getSellerId()
											.equals(null))) {
								managerUrl = XNUtils.mManageserver
										+ "queryservice.php?m=Index"
										+ "&a=queryService&t=leaveMsg&siteid="
										+ XNMethod.runXNInfoEntity.getSiteId()
										+ "&sellerid="
										+ XNMethod.runXNInfoEntity
												.getSellerId();
								XNLog.i("managerurl", managerUrl);
							} else {
								managerUrl = XNUtils.mManageserver
										+ "queryservice.php?m=Index"
										+ "&a=queryService&t=leaveMsg&siteid="
										+ XNMethod.runXNInfoEntity.getSiteId();
								XNLog.i("managerurl", managerUrl);
								XNLog.i("url0", managerUrl);
							}

							XNLog.i("url0", managerUrl);
							// The request is queued as a POST of the form pairs, with the same
							// callback given both inside the runnable and as the result handler.
							XNHttpClient.getInstance().addTaskpost(
									new XNRunnable(cbLeaveMsg), managerUrl,
									cbLeaveMsg, alnvp);
						}

					}

				}

			}

		});

	}

}

/*
 * Lets a signed-in user view and edit their profile: nickname, birthday, sex, skin type, hair type
 * and avatar. The load reply fills both the labels and the plain fields (nickname, sex, skinType,
 * hairType, year, month, day). The dialogs and pickers change only those fields, and the save icon
 * posts all of them together. List choices go through ArrayPickActivity, which gets its options
 * and the current code through the application's data provider. The avatar goes from gallery or
 * camera to a square crop, then a private JPEG file, then an upload. Server replies reach
 * onRequestResult and are told apart by task flag: 0 for load, 1 for save, 2 for avatar.
 */
package com.lorvalin.app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.KeyValueData;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.bean.UserProfile;
import com.lorvalin.app.dialog.NickNameDialog;
import com.lorvalin.app.dialog.PhotoSelectDialog;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.StorageUtils;
import com.lorvalin.app.views.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class UserEditActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener,
		NickNameDialog.NickNameListener, PhotoSelectDialog.OnPhotoSelectListener {
	/**
	 * Profile parsed from the load reply; the editable fields are copied out of it, so later edits
	 * never write back to it.
	 */
	private UserProfile userInfo;
	/**
	 * Data-provider key for the current selection: it is seeded with the current code before a
	 * picker opens, and the chosen code and name are read back from it on RESULT_OK.
	 */
	private String curNameKey = "curName";
	/**
	 * Data-provider key under which the picker's option list is placed.
	 */
	private String dataArrayKey = "data_array";
	/**
	 * One name for two files: the camera writes its full photo under this name in the external
	 * image directory, and the cropped avatar is saved and uploaded under it in the private files
	 * directory.
	 */
	private String photoFileName = "lizi_face_photo.jpg";
	RoundedImageView avatarView = null;
	TextView ageText = null;
	private TextView sexText = null;
	private TextView skinText = null;
	private TextView hairText = null;
	private TextView nicknameText = null;
	private String token = "";
	private ImageView saveIcon = null;

	private String nickname = "";
	private String sex = "";
	/**
	 * Skin and hair start at ALL, the first option of each picker, until the load reply replaces
	 * them.
	 */
	private String skinType = "ALL";
	private String hairType = "ALL";
	int dialogType = 0;

	/**
	 * Birthday parts are filled by the load reply or the date listener; they are posted on save
	 * and seed the date picker.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	private NickNameDialog nickNameDialog = null;

	/**
	 * Shared by both dialog ids that onCreateDialog builds.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new BirthdayPickerListener(this);

	/**
	 * The cropped avatar is kept in memory so it can be shown once the upload reply (flag 2)
	 * succeeds.
	 */
	private Bitmap avatarBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_edit);

		// Without a saved token, the badge count is cleared, the user is logged out and the login
		// screen opens; the views are not set up and no profile is requested.
		this.token = LiziApplication.getInstance().getSavedToken();
		if (TextUtils.isEmpty(token)) {
			LiziApplication myapp = (LiziApplication) getApplication();
			myapp.setBadgeCount(0);
			myapp.logout();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

		else {
			initViews();

			loadPersonalInfo();
		}

	}

	public void loadPersonalInfo() {

		// Offline, no request is made and any progress dialog is dismissed, so the fields keep
		// their defaults; otherwise the reply arrives with task flag 0.
		if (!NetworkUtils.isConnected()) {
			dismissProgressDialog();
			return;
		}

		ApiClient.post("personalSet/getPersonalInfor", null, 0, this);
	}

	public void initViews() {

		initTitleBar();
		titleText.setText("编辑个人资料");

		saveIcon = (ImageView) findViewById(R.id.icon_menu);
		saveIcon.setImageResource(R.drawable.icon_save);
		saveIcon.setVisibility(View.VISIBLE);
		saveIcon.setOnClickListener(this);

		findViewById(R.id.layout_userimg).setOnClickListener(this);
		avatarView = (RoundedImageView) findViewById(R.id.user_login_iv);
		avatarView.setOnClickListener(this);

		avatarView.setBorderColor(Color.WHITE);
		avatarView.setBorderWidth(4.0F);
		avatarView.setOval(true);
		// The default picture shows until the avatar URL stored under preference_user_img loads;
		// an empty stored value is passed to the loader as-is.
		avatarView.setImageResource(R.drawable.touxiang_default);
		String photoKey = "preference_user_img";
		loadAvatar(SharedPrefs.getString(photoKey, ""));

		findViewById(R.id.layout_sex).setOnClickListener(this);

		findViewById(R.id.skin_layout).setOnClickListener(this);
		findViewById(R.id.hair_layout).setOnClickListener(this);
		findViewById(R.id.username_layout).setOnClickListener(this);

		RelativeLayout layoutAge = (RelativeLayout) findViewById(R.id.layout_age);
		layoutAge.setOnClickListener(this);
		layoutAge.setOnFocusChangeListener(new AgeFocusListener(this));

		ageText = (TextView) findViewById(R.id.tv_userage);
		sexText = (TextView) findViewById(R.id.tv_sex);
		skinText = (TextView) findViewById(R.id.skin_tv);
		hairText = (TextView) findViewById(R.id.hair_tv);
		nicknameText = (TextView) findViewById(R.id.nickname_tv);

	}

	private void loadAvatar(String avatarUrl) {

		ImageLoader.displayImage(avatarUrl, avatarView, R.drawable.touxiang_default, new AvatarLoadCallback(this));

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		ArrayList<KeyValueData> dataList;
		// Each list picker (sex 200, skin 300, hair 400) puts its options and the current code in
		// the data provider before starting ArrayPickActivity; onActivityResult uses the request
		// code to pick the field to update.
		switch (v.getId()) {

		case R.id.layout_userimg:
		case R.id.user_login_iv:
			PhotoSelectDialog.showPhotoDialog(this, this, this);
			break;
		case R.id.username_layout:
			nickNameDialog = new NickNameDialog(this, nickname);
			nickNameDialog.setOnNickNameListener(this);
			nickNameDialog.show();

			break;

		case R.id.layout_age:
			dialogType = 0;
			// This is an activity-managed dialog: onCreateDialog builds it only on the first
			// showDialog(0), and later calls reuse that instance, so its starting date comes from
			// the fields as they were that first time.
			showDialog(0);
			break;

		case R.id.layout_sex:

			dataList = new ArrayList<KeyValueData>();
			dataList.add(new KeyValueData("1", "男"));
			dataList.add(new KeyValueData("0", "女"));

			LiziApplication.getInstance().getDataProvider()
					.put(curNameKey, new KeyValueData(TextUtils.isEmpty(sex) ? "0" : sex, ""));
			LiziApplication.getInstance().getDataProvider().put(dataArrayKey, dataList);

			startActivityForResult(new Intent(this, ArrayPickActivity.class), 200);
			break;

		case R.id.skin_layout:
			dataList = new ArrayList<KeyValueData>();
			dataList.add(new KeyValueData("ALL", "所有肤质"));
			dataList.add(new KeyValueData("DRYNESS", "干性肌肤"));
			dataList.add(new KeyValueData("SENSITIVE", "敏感肌肤"));
			dataList.add(new KeyValueData("OILY", "油性肌肤"));
			dataList.add(new KeyValueData("MIX", "混合肌肤"));
			dataList.add(new KeyValueData("NEUTER", "中性肌肤"));

			LiziApplication.getInstance().getDataProvider().put(curNameKey, new KeyValueData(skinType, ""));
			LiziApplication.getInstance().getDataProvider().put(dataArrayKey, dataList);

			startActivityForResult(new Intent(this, ArrayPickActivity.class), 300);
			break;

		case R.id.hair_layout:
			dataList = new ArrayList<KeyValueData>();
			dataList.add(new KeyValueData("ALL", "所有发质"));
			dataList.add(new KeyValueData("OILY", "油性发质"));
			dataList.add(new KeyValueData("DRYNESS", "干性发质"));

			LiziApplication.getInstance().getDataProvider().put(curNameKey, new KeyValueData(hairType, ""));
			LiziApplication.getInstance().getDataProvider().put(dataArrayKey, dataList);

			startActivityForResult(new Intent(this, ArrayPickActivity.class), 400);
			break;

		case R.id.icon_menu:

			// Every field is sent, changed or not; on success the flag-1 reply closes the screen.
			showProgressDialog();
			RequestParams commitParams = new RequestParams();
			commitParams.put("nickname", nickname);
			commitParams.put("skin", skinType);
			commitParams.put("hair", hairType);
			commitParams.put("sex", sex);

			// A month value of 0 is also treated as unset; months are kept from 1 (January is 1).
			commitParams.put("year", year == 0 ? "" : String.valueOf(year));
			commitParams.put("month", month == 0 ? "" : String.valueOf(month));
			commitParams.put("day", day == 0 ? "" : String.valueOf(day));

			ApiClient.post("personalSet/savePersonalInfor", commitParams, 1, this);

			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The dialog opens on the stored birthday, or on today's date when none is set. The
		// fields are left untouched until a date is picked. The picker's month starts at 0.
		Calendar ct = Calendar.getInstance(Locale.CHINA);
		int initYear = year == 0 ? ct.get(Calendar.YEAR) : year;
		// Only year decides the start date: year 1990, month 5, day 3 opens on month index 4
		// (May), while year 0 ignores any stored month and day.
		int initMonth = year == 0 ? ct.get(Calendar.MONTH) : month - 1;
		int initDay = year == 0 ? ct.get(Calendar.DAY_OF_MONTH) : day;

		DatePickerDialog alertDialog = null;
		// Ids 0 and 1 build the same picker; any other id returns null.
		switch (id) {
		case 0:

			alertDialog = new DatePickerDialog(this, dateSetListener, initYear, initMonth, initDay);
			break;
		case 1:
			alertDialog = new DatePickerDialog(this, dateSetListener, initYear, initMonth, initDay);
			break;
		}
		return alertDialog;
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder binder = v.getWindowToken();
			// Does nothing when the view has no window token, meaning it is not attached; any
			// failure is only logged.
			if (binder != null) {
				imm.hideSoftInputFromWindow(binder, 0);
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// 410: picked from gallery, 411: taken by camera, 412: cropped
		if (requestCode == 410) {

			// A missing Uri is ignored silently. A cancel shows nothing, and any other non-OK code
			// shows a failure toast.
			if (resultCode == RESULT_OK && intent != null) {
				Uri uri = intent.getData();
				if (uri != null) {
					cropImage(uri);
				}
			} else if (resultCode != RESULT_CANCELED) {
				showToast(R.string.get_photo_failed);
			}
		}

		else if (requestCode == 411) {
			if (resultCode == RESULT_OK) {

				// The camera wrote to the path chosen in openCamera, so the crop reads that same
				// file; without storage it cannot be read.
				if (StorageUtils.hasSdCard()) {
					File photo = new File(StorageUtils.getImageDir(this), photoFileName);
					cropImage(Uri.fromFile(photo));
				} else {
					showToast(R.string.no_storage);
				}
			} else if (resultCode != RESULT_CANCELED) {
				showToast(R.string.get_photo_failed);
			}
		}

		else if (requestCode == 412) {
			if (resultCode == RESULT_OK && intent != null) {
				handleCropResult(intent);
			} else if (resultCode != RESULT_CANCELED) {
				showToast(R.string.get_photo_failed);
			}
		}

		// Runs for every OK result, photo codes included. The entry is read each time but is used
		// only for codes 200, 300 and 400.
		if (resultCode == RESULT_OK) {

			KeyValueData value = (KeyValueData) LiziApplication.getInstance().getDataProvider().get(curNameKey);

			switch (requestCode) {

			case 200:
				sex = value.getCode();
				sexText.setText(value.getName());
				break;

			case 300:
				skinType = value.getCode();
				skinText.setText(value.getName());
				break;

			case 400:
				hairType = value.getCode();
				hairText.setText(value.getName());
				break;

			}

		}

	}

	@Override
	public void onPhotoSelected(int type) {

		// Type 0 opens the gallery and 1 the camera; other values are ignored.
		switch (type) {

		case 0:
			openGallery();
			break;

		case 1:
			openCamera();
			break;

		default:
			break;

		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The Uri of the picked image comes back with code 410.
		startActivityForResult(intent, 410);
	}

	private void openCamera() {
		if (StorageUtils.hasSdCard()) {

			File dir = StorageUtils.getImageDir(this);

			File file = new File(dir, photoFileName);
			// Removes a photo left from an earlier attempt so it is not cropped again after code
			// 411.
			if (file.exists()) {
				file.delete();
			}

			try {

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, 411);
			} catch (Exception e) {
				showToast(R.string.no_camera);
			}
		} else {
			showToast(R.string.no_storage);
		}
	}

	private void cropImage(Uri uri) {

		// Asks the system crop action for a 1:1 crop scaled to 100 by 100 pixels and returned
		// inline as a Bitmap in the data extra, which handleCropResult reads; if no app handles
		// the action, a failure toast shows.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		try {
			startActivityForResult(intent, 412);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.get_photo_failed);
		}

	}

	@Override
	public void startUpload() {
		super.startUpload();

		// When checkConnected(true) fails, nothing is sent and the cropped picture stays only in
		// memory and in the private file.
		if (NetworkUtils.checkConnected(true)) {

			showProgressDialog();
			uploadPhoto();
		}
	}

	public void uploadPhoto() {

		RequestParams uploadParams = new RequestParams();

		try {
			// Reads the JPEG that saveAvatarToFile wrote with openFileOutput. If the file is
			// missing, the error is logged and the flag-2 request is still posted, carrying only
			// the filename.
			uploadParams.put("image", new File(getFilesDir(), photoFileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		uploadParams.put("filename", photoFileName);
		ApiClient.post("user/headPhoto", uploadParams, 2, this);
	}

	private void handleCropResult(Intent data) {

		Bundle extras = data.getExtras();
		// With no extras, nothing is saved or uploaded. A null bitmap skips the file write, but
		// the upload still starts.
		if (extras == null) {
			return;
		}

		avatarBitmap = (Bitmap) extras.getParcelable("data");
		saveAvatarToFile(avatarBitmap);

		startUpload();
	}

	private void saveAvatarToFile(Bitmap bitmap) {

		if (bitmap != null) {
			FileOutputStream fos = null;
			try {

				// MODE_PRIVATE replaces any earlier avatar file, written as JPEG at quality 60.
				// Write failures are logged, and the stream is flushed and closed in finally, with
				// errors there ignored.
				fos = openFileOutput(photoFileName, MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (Exception e2) {

					}
				}
			}
		}
	}

	@Override
	public void onRequestResult(ApiResponse apiResponse, int taskFlag) {
		super.onRequestResult(apiResponse, taskFlag);
		// Any error reply, whatever its flag, shows the server message and changes no field.
		if (apiResponse.hasError()) {
			showMessage(apiResponse.getErrorMessage());
		} else {
			switch (taskFlag) {
			case 0:
				userInfo = new UserProfile(apiResponse.getData().getJsonObject("model"));
				if (userInfo != null) {

					nickname = userInfo.getNickname();
					nicknameText.setText(nickname);

					// The birthday parts come from DateUtil with the yyyy, MM and dd patterns. An
					// empty birthday blanks the age label but leaves year, month and day as they
					// were.
					String birthday = userInfo.getBirthday();
					if (!TextUtils.isEmpty(birthday)) {
						year = DateUtil.getDatePart(birthday, "yyyy");
						month = DateUtil.getDatePart(birthday, "MM");
						day = DateUtil.getDatePart(birthday, "dd");
						// Displayed as, for example, 1990年5月3日. DateUtil's month is used as-is
						// here, as a date picked here is stored with January as 1.
						ageText.setText(year + "年" + month + "月" + day + "日");
					} else {
						ageText.setText("");
					}

					// A sex code other than 1 or 0 keeps the earlier label; skin and hair work the
					// same way, with labels matching the picker lists in onClick.
					sex = userInfo.getSex();
					if ("1".equals(sex)) {
						sexText.setText("男");
					}

					else if ("0".equals(sex)) {
						sexText.setText("女");

					}

					skinType = userInfo.getSkin();
					if (skinType.equals("ALL")) {
						skinText.setText("所有肤质");
					}

					else if (skinType.equals("DRYNESS")) {
						skinText.setText("干性肌肤");
					}

					else if (skinType.equals("SENSITIVE")) {
						skinText.setText("敏感肌肤");
					}

					else if (skinType.equals("OILY")) {
						skinText.setText("油性肌肤");
					}

					else if (skinType.equals("MIX")) {
						skinText.setText("混合肌肤");
					}

					else if (skinType.equals("NEUTER")) {
						skinText.setText("中性肌肤");
					}

					hairType = userInfo.getHair();
					if (hairType.equals("ALL")) {
						hairText.setText("所有发质");
					}

					else if (hairType.equals("OILY")) {
						hairText.setText("油性发质");
					}

					else if (hairType.equals("DRYNESS")) {
						hairText.setText("干性发质");
					}

				}
				break;

			case 1:

				// A successful save closes the screen without a toast.
				finish();
				break;

			case 2:
				// The displayed avatar and the account's head picture path, a file Uri of the
				// private copy, change only after the server accepts the upload.
				avatarView.setImageBitmap(avatarBitmap);
				UserAccount user = LiziApplication.getInstance().getUserAccount();
				String path = Uri.fromFile(new File(getFilesDir(), photoFileName)).toString();
				if (user != null) {
					user.setHeadPic(path);
				}
				showToast(R.string.upload_photo_success);

				break;

			}

		}

	}

	@Override
	public void onNickNameSubmit(String nickname) {

		// Only the local field and label change; nothing is sent until the save icon is pressed.
		this.nickname = nickname;
		nicknameText.setText(this.nickname);

	}

	@Override
	public void onCancel2() {

	}

}

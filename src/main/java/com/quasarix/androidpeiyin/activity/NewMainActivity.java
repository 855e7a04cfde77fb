/*
 * Hosts the app's three-tab main screen, checks a stored login on resume, downloads and installs
 * an update APK, and takes MP3 files opened or shared from other apps as background music. Tab
 * switching runs from the radio buttons' listener through changeTab, which shows or hides cached
 * fragments and flips button states with the listener detached. The update flow goes showDialog,
 * then startUpdate, then downloadFile on a worker thread, which posts to UpdateHandler; the
 * handler records filePath, moves the progress bar and finally calls startInstall. Login refresh
 * and MP3 upload store their results in the shared preferences held in sps.
 */
package com.quasarix.androidpeiyin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasarix.androidpeiyin.R;
import com.quasarix.androidpeiyin.ZZApplication;
import com.quasarix.androidpeiyin.activity.video.UriUtils;
import com.quasarix.androidpeiyin.fragment.FirstFragment;
import com.quasarix.androidpeiyin.fragment.MeDouDianFragment;
import com.quasarix.androidpeiyin.fragment.OrderFragment;
import com.quasarix.androidpeiyin.util.MD5;
import com.quasarix.androidpeiyin.util.ScreenUtil;
import com.quasarix.androidpeiyin.util.SharedPreferencesSettings;
import com.quasarix.androidpeiyin.util.entity.NativeMusicEntity;
import com.quasarix.androidpeiyin.util.network.SealHttpAction;
import com.quasarix.androidpeiyin.util.network.http.HttpException;
import com.quasarix.androidpeiyin.widgets.DialogMaker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMainActivity extends BaseAppCompatActivity implements CompoundButton.OnCheckedChangeListener{
	
	public static final int PAGE_TAB1 = 0;
	public static final int PAGE_TAB2 = 1;
	public static final int PAGE_TAB3 = 2;
	/**
	 * Holds one of the PAGE_TAB values; it starts at 0, so the first tab is always the one shown
	 * when the activity is created.
	 */
	private int currentTab;
	
	private RadioButton rb_tab1;
	private RadioButton rb_tab2;
	private RadioButton rb_tab3;
	private RadioButton rb_tab4;
	
	private long mExitTime;
	private Dialog mDialog;// 提示dialog
	
	private String apkUrl;// 下载连接地址
	private String notice;// 提示语
	private String version;// 版本号
	private String versionCode;// 版本号
	private String versionStr;
	private Dialog mProgress;
	/**
	 * Progress percent in the range 0 to MAX, written by the download thread and sent to the
	 * handler as arg1.
	 */
	private int start;// 开始位置
	private int MAX;// 最大值
	private ProgressBar pro;
	private String filePath;
	/**
	 * Built in onCreate on the main thread, so its messages are handled there even when the
	 * download thread posts them.
	 */
	private UpdateHandler mHandler;
	
	private static String[] PERMISSIONS_STORAGE = {
		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.READ_PHONE_STATE"};
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String downloadPath = "/apks";
	
	/**
	 * Each fragment is created once in onCreate and keyed by a PAGE_TAB constant; changeTab only
	 * adds, hides or shows these instances.
	 */
	private HashMap<Integer,Fragment> fragments = new HashMap<Integer,Fragment>();
	private int fragmentContentId = R.id.container;
	private SharedPreferencesSettings sps;

	private String category="";
	
	/**
	 * Static flag set to true when a download thread starts, and set back to false on a download
	 * error or when the install intent is launched.
	 */
	public static boolean isLoading;
	/**
	 * When true, the update dialog offers no cancel button.
	 */
	private boolean updateModel = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState stops the framework from restoring earlier
		// fragments, so the fresh instances in fragments are the only ones added to the container.
		super.onCreate(null);
		setContentView(R.layout.activity_new_main);
		
		ZZApplication.getInstance().addActivity(this);
		
		mHandler = new UpdateHandler();
		sps = new SharedPreferencesSettings(this);

		category = getIntent().getStringExtra("category");
		fragments.put(PAGE_TAB1, FirstFragment.newInstance());
		fragments.put(PAGE_TAB2, OrderFragment.newInstance(category));
		fragments.put(PAGE_TAB3, new MeDouDianFragment());

		rb_tab1 = findViewById(R.id.rb_tab1);
		rb_tab1.setOnCheckedChangeListener(this);
		rb_tab2 = findViewById(R.id.rb_tab2);
		rb_tab2.setOnCheckedChangeListener(this);
		rb_tab3 = findViewById(R.id.rb_tab3);
		rb_tab3.setOnCheckedChangeListener(this);
		rb_tab1.setButtonDrawable(android.R.color.transparent);
		rb_tab2.setButtonDrawable(android.R.color.transparent);
		rb_tab3.setButtonDrawable(android.R.color.transparent);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Adds only the starting fragment. Here changeTab gets the same index as currentTab, so it
		// just syncs the button state; the other fragments are added the first time their tab is
		// chosen.
		ft.add(fragmentContentId, fragments.get(currentTab));
		changeTab(currentTab);
		ft.commit();
		
		for (RadioButton rb : new RadioButton[]{rb_tab1,rb_tab2,rb_tab3}) {
			Drawable[] ds = rb.getCompoundDrawables(); // 获取四个方向的图片
			// Shrinks the top drawable to half its natural size, e.g. a 96×96 icon gets bounds of
			// 48×48; integer math rounds odd sizes down.
			Rect r = new Rect(0, 0, ds[1].getMinimumWidth() * 1/2, ds[1].getMinimumHeight() * 1/2);
			ds[1].setBounds(r);
			rb.setCompoundDrawables(null, ds[1], null, null); // 调用对应方向的方法完成设置
		}

		// currentTab is still 0 here, so rb_tab1 gets checked. That fires onCheckedChanged, which
		// plays the scale animation and calls changeTab(0) with no fragment change.
		if(currentTab == 0) {
			((RadioButton)findViewById(R.id.rb_tab1)).setChecked(true);
		}else if(currentTab ==1) {
			((RadioButton)findViewById(R.id.rb_tab2)).setChecked(true);
		}else if(currentTab ==2) {
			((RadioButton)findViewById(R.id.rb_tab3)).setChecked(true);
		}
		
		// Runs once per creation and reads the launching intent for an MP3 file.
		doIntent();
	}
	
	
	/**
	 * When position equals the current tab, only the button states are set again and no fragment
	 * transaction is made. Otherwise the target fragment is added if needed, the current one is
	 * hidden and the target is shown.
	 */
	private void changeTab(int position) {
		if(currentTab == position){
			changeButtonStatus(currentTab, false);
			currentTab = position;
			changeButtonStatus(currentTab, true);
		}else{
			Fragment fragment = fragments.get(position);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if(!fragment.isAdded()){
				ft.add(fragmentContentId, fragment);
			}
			// Hiding the old fragment rather than replacing it keeps its view and state alive for
			// the next switch back.
			ft.hide(fragments.get(currentTab));
			ft.show(fragments.get(position));
			changeButtonStatus(currentTab, false);
			currentTab = position;
			changeButtonStatus(currentTab, true);
			
			//此方法可以防止在后台时提交ft时，app出现闪退,避免了Can not perform this action after onSaveInstanceState异常。
			if (!isFinishing()) {   
				// Allows a commit after the state is saved, e.g. when a tab change comes in while
				// the activity is backgrounded.
				ft.commitAllowingStateLoss();
			}
		}
	}
	
	/**
	 * Any position other than the three tab constants falls back to rb_tab1.
	 */
	private void changeButtonStatus(int position,boolean status){
		RadioButton button = rb_tab1;
		switch (position) {
		case PAGE_TAB1:
			button = rb_tab1;
			break;
		case PAGE_TAB2:
			button = rb_tab2;
			break;
		case PAGE_TAB3:
			button = rb_tab3;
			break;
		}
		// The listener is detached so this programmatic setChecked cannot re-enter
		// onCheckedChanged and call changeTab again.
		button.setOnCheckedChangeListener(null);
		button.setChecked(status);
		button.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Animation shake = AnimationUtils.loadAnimation(NewMainActivity.this,R.anim.small_big_scale);
		buttonView.startAnimation(shake);
		
		switch (buttonView.getId()) {
		case R.id.rb_tab1:
			changeTab(PAGE_TAB1);
			break;
		case R.id.rb_tab2:
			changeTab(PAGE_TAB2);
			break;
		case R.id.rb_tab3:
			changeTab(PAGE_TAB3);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		doUpdateVersion();

		// The stored login is refreshed only when both a token and a phone number are present.
		String token = sps.getPreferenceValue("tokenid", "");
		String userPhone = sps.getPreferenceValue("userPhone", "");
		if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userPhone)){
			doTokenLogin();
		}
	}
	
	/**
	 * Returns the integer versionCode as text, e.g. 12 becomes "12", or "1.0" if the package
	 * lookup fails.
	 */
	public String getVersionCode(Context mContext) {
		String versionCode = "1.0";
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = pi.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}
	
	public void doTokenLogin(){
		String tokenStr = sps.getPreferenceValue("tokenid", "");
		String userPhone = sps.getPreferenceValue("userPhone", "");
		// Checks again because this method is public and may be called without onResume's check.
		if(!TextUtils.isEmpty(tokenStr) && !TextUtils.isEmpty(userPhone)){
			NewMainActivity.this.request(SealHttpAction.REQUEST_CODE_USER_INFO);
		}
	}
	
	@Override
	public Object doInBackground(int requestCode, String id) throws HttpException {
		switch (requestCode) {
		case SealHttpAction.REQUEST_CODE_USER_INFO:
			return action.getUserData();
		default:
			break;
		}
		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		DialogMaker.dismissProgressDialog();
		if (result == null) {
			return;
		}
		String resultNew = (String) result;
		switch (requestCode) {
		case SealHttpAction.REQUEST_CODE_USER_INFO:
			try {
				JSONObject json = new JSONObject(resultNew);
				String code = json.optString("code");
				// Stored user data is overwritten only when the response code is "200". A missing
				// data, token or userInfo field throws, is caught below, and leaves the old
				// preferences in place.
				if ("200".equals(code)) {
					JSONObject data = json.getJSONObject("data");
					String token = data.getString("token");
					JSONObject userInfo = data.getJSONObject("userInfo");
					String userCode = userInfo.optString("userCode");
					String userPhone = userInfo.optString("userPhone");
					String userNameTemp = userInfo.optString("userName");
					String user_url = userInfo.optString("userUrl");
					String vipState = userInfo.optString("vipState");
					String vipTime = userInfo.optString("vipTime");
					String vipDay = userInfo.optString("vipDay");
					String gender = userInfo.optString("gender");
					String birthDay = userInfo.optString("birthDay");

					String userName = userNameTemp;
					// optString gives the text "null" for a JSON null, so both that and an empty
					// value are stored as "".
					if(userNameTemp == null || userNameTemp.equals("null") || TextUtils.isEmpty(userNameTemp)){
						userName = "";
					}

					sps.setPreferenceValue("tokenid", token);
					sps.setPreferenceValue("userCode", userCode);
					sps.setPreferenceValue("userPhone", userPhone);
					sps.setPreferenceValue("userName", userName);
					sps.setPreferenceValue("userUrl", user_url);
					sps.setPreferenceValue("vipState", vipState);
					sps.setPreferenceValue("vipTime", vipTime);
					sps.setPreferenceValue("vipDay", vipDay);
					sps.setPreferenceValue("gender", gender);
					sps.setPreferenceValue("birthDay", birthDay);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public void onFailure(int requestCode, int state, Object result) {
		DialogMaker.dismissProgressDialog();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first back press always shows the toast. A second
			// press within 2000 ms calls finishAll, e.g. a press 1500 ms later exits but one 2500
			// ms later toasts again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, getString(R.string.quit_again), Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				ZZApplication.getInstance().finishAll();
			}
			
			// Returning true consumes the back key, so the activity is never closed by the default
			// back handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showDialog() {
		// The dialog is built once and cached, so the title, notice and buttons set here stay as
		// they were at the first call.
		if (null == mDialog) {
			mDialog = new Dialog(this, R.style.dialog_default_style);
			final View view = LayoutInflater.from(this).inflate(R.layout.customview_popconfirmview_uikit, null);
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
			mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(view);
			Window window = mDialog.getWindow();
			window.setWindowAnimations(R.style.AppBaseTheme);
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			LinearLayout layout = mDialog.findViewById(R.id.ll_layout);
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			ScreenUtil.init(NewMainActivity.this);
			layoutParams.width = ScreenUtil.getDialogWidth();
			layout.setLayoutParams(layoutParams);
			
			((TextView) mDialog.findViewById(R.id.title)).setText(getString(R.string.update_title) + version);
			((TextView) mDialog.findViewById(R.id.content)).setText(notice);
			
			// In forced mode only the confirm button is shown, and the dialog cannot be cancelled
			// by back or by touching outside.
			if (updateModel) {// 强制更新
				((TextView) mDialog.findViewById(R.id.yes)).setText(getString(R.string.update_ok));
				mDialog.findViewById(R.id.yes).setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startUpdate();
						mDialog.dismiss();
					}
				});
				mDialog.findViewById(R.id.cancel).setVisibility(View.GONE);
			} else {
				((TextView) mDialog.findViewById(R.id.yes)).setText(getString(R.string.update_ok));
				((TextView) mDialog.findViewById(R.id.cancel)).setText(getString(R.string.update_cancel));
				mDialog.findViewById(R.id.yes).setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startUpdate();
						mDialog.dismiss();
					}
				});
				mDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
		}
		mDialog.show();
	}
	
	
	/**
	 * The progress dialog must exist before the download starts, because the handler writes to pro
	 * as soon as progress messages arrive.
	 */
	private void startUpdate() { // 显示进度条对话框
		showProgress();
		// 下载文件
		downloadApk(NewMainActivity.this, getString(R.string.app_name), versionStr, apkUrl);
	}
	
	private void downloadApk(Context mContext, String apkname, String version, String apkUrl) {
		try {
			downloadFile(apkname, version, apkUrl);
		} catch (Exception ex) {
			isLoading = false;
			
		}
	}
	
	private void showProgress() { // 进度条对话框
		// Progress is measured in percent: the bar runs from 0 to 100.
		start = 0;
		MAX = 100;
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_version, null);
		mProgress = new Dialog(this, R.style.dialog_default_style);
		mProgress.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgress.setContentView(view);
		Window window = mProgress.getWindow();
		window.setWindowAnimations(R.style.AppBaseTheme);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		LinearLayout layout = mProgress.findViewById(R.id.ll_layout);
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		ScreenUtil.init(NewMainActivity.this);
		layoutParams.width = ScreenUtil.getDialogWidth();
		layout.setLayoutParams(layoutParams);
		
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		pro = mProgress.findViewById(R.id.progressBar_download);
		pro.setMax(MAX);
		pro.setProgress(start);
		mProgress.show();
	}
	
	private void downloadFile(final String title, final String version, final String urlString) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				HttpURLConnection conn = null;
				String directory = null;
				try {
					isLoading = true;
					// The name is derived from title plus version, so the same version always maps
					// to the same file; FileOutputStream below overwrites any earlier copy.
					String fileName = MD5.get(title + version) + ".apk";
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// The directory is app-specific external storage when it is mounted, or
						// else a subfolder of internal storage.
						directory = getExternalFilesDir(downloadPath).getAbsolutePath();
					} else {
						directory = getFilesDir() + File.separator + downloadPath;
					}
					File file = new File(directory);
					if (!file.exists()) {
						file.mkdirs();
					}
					File apkFile = new File(directory, fileName);
					boolean flag = apkFile.createNewFile();
					// Message 2 records the target path in filePath before any bytes arrive.
					Message message = mHandler.obtainMessage();
					message.obj = directory + File.separator + fileName;
					message.what = 2;
					mHandler.sendMessage(message);
					URL url = new URL(urlString);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// getContentLength returns -1 when the server sends no length.
					int fileLength = conn.getContentLength();
					InputStream is = new BufferedInputStream(conn.getInputStream());
					fos = new FileOutputStream(apkFile);
					bos = new BufferedOutputStream(fos);
					byte[] buf = new byte[1024 * 2];
					int len;
					while ((len = is.read(buf)) != -1) {
						bos.write(buf, 0, len);
						bos.flush();
						if (fileLength > 0) {// 长度未知时不更新进度
							// Multiplies before dividing, in long arithmetic, to keep precision;
							// e.g. 250,000 of 1,000,000 bytes gives 25. With an unknown length,
							// start keeps its last value.
							start = (int) (apkFile.length() * 100 / fileLength);
						}
						// Sends what 5 with the percent in arg1 and the maximum in arg2, once per
						// chunk of up to 2048 bytes.
						mHandler.sendMessage(mHandler.obtainMessage(5, start, MAX, directory + "/" + fileName));
					}
					is.close();
					bos.flush();
					bos.close();
					conn.disconnect();// 断开连接
					// Message 4 is sent only after the streams are closed, so the installer sees a
					// complete file. An exception skips it, and no install starts.
					Message msg = mHandler.obtainMessage();
					msg.obj = directory + "/" + fileName;
					msg.what = 4;
					mHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
					isLoading = false;
				}
			}
		}).start();
	}
	
	/**
	 * 此方法描述的是：安装apk
	 */
	private void startInstall() {
		Uri data;
		// Clears the download flag before handing the file to the package installer.
		isLoading = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android 7.0, a file Uri cannot be passed to another app, so a FileProvider content
		// Uri with temporary read permission is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
			data = FileProvider.getUriForFile(this, "com.quasarix.androidpeiyin.provider", new File(filePath));//在AndroidManifest中的android:authorities值
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			data = Uri.fromFile(new File(filePath));
			// Before Android 7.0, a plain file Uri is used.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	
	/**
	 * Message codes: 1 shows the update dialog, 2 stores the download path, 4 closes the progress
	 * dialog and installs, and 5 updates the progress bar.
	 */
	private class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				NewMainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog();
					}
				});
			}
			if (msg.what == 2) {
				filePath = (String) msg.obj;
			} else if (4 == msg.what) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				filePath = (String) msg.obj;
				startInstall();
			} else if (5 == msg.what) {
				pro.setMax(msg.arg2);
				pro.setProgress(msg.arg1);
			}
		}
	}


	/**
	 * Only two intents are handled: ACTION_VIEW with a type, and ACTION_SEND. For SEND, a Uri is
	 * read only for audio types; video and other types leave uri null and return.
	 */
	public void doIntent()
	{
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			//只处理发来的audio的，video的等其他类型直接不管 video/
			String mytype = intent.getType();
			Uri uri = null;
			String filename = "";

			NativeMusicEntity externalShareOpenMp3FileEntity = null;

			// Covers files opened with this app; the path is resolved from the intent's data Uri.
			if (Intent.ACTION_VIEW.equals(action) && mytype != null) {//mp3文件
				uri = intent.getData();
				if (uri != null) {
					filename = UriUtils.getFileFromUri(this, uri);
				} else
					return;
			} else if (Intent.ACTION_SEND.equals(action) && mytype != null) {
				if (mytype.startsWith("audio/")) {
					uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				} else if (mytype.startsWith("video/")) {

				} else if (mytype.startsWith("*/")) {

				}


				if (uri == null) {
					return;
				}

				filename = UriUtils.getPath(this, uri);
			}
			if (TextUtils.isEmpty(filename)) {
				return;
			}

			// The check ignores case, so "Song.MP3" is accepted; any other extension ends
			// processing silently.
			if(filename.toLowerCase().endsWith(".mp3") == false){
				return;
			}

			File file = new File(filename);

			externalShareOpenMp3FileEntity = new NativeMusicEntity();
			String filePath = file.getPath();
			String fileName = file.getName();
			externalShareOpenMp3FileEntity.setFilePath(filePath);
			externalShareOpenMp3FileEntity.setFileName(fileName);

			long fileLength = getAudioFileVoiceTime(filePath);
			// Converts milliseconds to whole seconds and adds one, e.g. 61,500 ms gives 62 and is
			// stored as "62s"; a failed read of 0 ms gives "1s".
			int voiceTime = (int)(fileLength / 1000) + 1;
			externalShareOpenMp3FileEntity.setFileLength(voiceTime + "s");

			final NativeMusicEntity finalExternalShareOpenMp3FileEntity = externalShareOpenMp3FileEntity;
			AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
			builder.setTitle("温馨提示");
			builder.setMessage("发现入MP3文件，确定设为背景音乐吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogMaker.showProgressDialog(NewMainActivity.this,"设置中..",false);
					// The progress dialog opened here is closed by the upload callbacks.
					startUploadMusicFile(finalExternalShareOpenMp3FileEntity);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the duration in milliseconds by preparing a MediaPlayer on the file. It returns 0 for
	 * a null or empty path or an IOException, and the player is released in both cases.
	 */
	public long getAudioFileVoiceTime(String filePath) {
		long voiceTimeLong = 0;
		if (filePath != null && filePath.isEmpty() == false) {
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				voiceTimeLong = mediaPlayer.getDuration();
			} catch (IOException e) {
				// 读取失败时时长保持为 0
			}
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		return voiceTimeLong;
	}

	/**
	 * Sends the file as the multipart field "file". The callbacks close the progress dialog opened
	 * in doIntent.
	 */
	public void startUploadMusicFile(final NativeMusicEntity finalExternalShareOpenMp3FileEntity) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(finalExternalShareOpenMp3FileEntity.getFilePath()));

		// The timeout passed here is 360,000 ms, i.e. six minutes.
		HttpUtils http = new HttpUtils(1000 * 360);
		http.send(HttpRequest.HttpMethod.POST, "https://upload.example:8099/file/uploadFile?", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						DialogMaker.dismissProgressDialog();

						try{
							JSONObject json = new JSONObject(response.result);
							// The response must hold a "data" array whose first element has
							// "fileUrl"; otherwise the outer catch shows the failure toast.
							JSONArray jsonArray = json.optJSONArray("data");
							JSONObject jobj = jsonArray.getJSONObject(0);
							String musicUrl = jobj.getString("fileUrl");
							// These four values together describe the selected background music;
							// the length is the "Ns" text computed in doIntent.
							sps.setPreferenceValue("selectedMusicUrl",musicUrl);
							sps.setPreferenceValue("selectedMusicName",finalExternalShareOpenMp3FileEntity.getFileName());
							sps.setPreferenceValue("selectedMusicImageUrl","https://assets.example/files/music_cover.png");
							sps.setPreferenceValue("selectedMusicLength",finalExternalShareOpenMp3FileEntity.getFileLength());
							Toast.makeText(NewMainActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
							// The refresh has its own try, so if updating the first tab fails the
							// preferences stay saved and the success toast has already been shown.
							try{
								((FirstFragment)fragments.get(PAGE_TAB1)).updateShow();
							}catch (Exception e){
								e.printStackTrace();
							}
						}catch (Exception e){
							e.printStackTrace();
							Toast.makeText(NewMainActivity.this,"操作失败,请稍后重试",Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						DialogMaker.dismissProgressDialog();
						Toast.makeText(NewMainActivity.this,msg,Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void doUpdateVersion(){
	}

}

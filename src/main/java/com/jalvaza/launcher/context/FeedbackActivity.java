/*
 * Shows a feedback form above a list of the user's earlier feedback and the replies fetched from
 * the server. onCreate builds the views, checks connectivity and starts a thread that fetches the
 * history through PhoneClient. Results reach the UI thread through handler messages keyed by arg1:
 * 0 after a successful submit clears the form and fetches again, 1 reports a submit exception, 2
 * redraws the record list, and any other value reports failure. The submit button validates the
 * text and posts it, with app and device details, on its own thread, passing the server's status
 * back as arg1.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.model.Suggest;
import com.jalvaza.store.model.SuggestBody;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends Activity {

	private Button cancel;
	private EditText  content;
	private Button sure;
	private EditText  userinfo;

	/**
	 * Created only when a submit starts; cases 1 and default cancel it.
	 */
	ProgressDialog dialog;

	LinearLayout linearLayout;
	String ct;
	String userinfo1;

	TextView textView;

	/**
	 * Counts title taps that land less than a second apart.
	 */
	private int mClickCount;

	protected static final String URL = "";

	/**
	 * Records currently drawn; replaced whenever a case 2 message carries a list.
	 */
	public List<SuggestBody> list = new ArrayList<SuggestBody>();

	private Handler handler;

	/**
	 * Result of the last checkNet call; submit is skipped while false.
	 */
	private Boolean Netcon = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);

		linearLayout = (LinearLayout) findViewById(R.id.feedback_record);
		textView = (TextView) findViewById(R.id.tixing);

		initView();
		checkNet();

		// Built here but started only at the end of onCreate, after handler is assigned, because
		// run reads handler.
		Thread fetch = new Thread(new Runnable() {
			public void run() {
				try {

					String result = PhoneClient.doGetsuggest( FeedbackActivity.this,
							com.jalvaza.launcher.Launcher.imei, FeedbackActivity.this.getResources().getString(R.string.channel_id));

					Logger.d("Feedback", "result =" + result);
					Gson gson = new Gson();
					Suggest jb = gson.fromJson(result, Suggest.class);
					List<SuggestBody> fetched = new ArrayList<SuggestBody>();

					// When the response has no list, fetched stays empty, so case 2 clears the
					// display.
					if (jb.list != null) {

						for (int i = 0; i < jb.list.size(); i++) {

							fetched.add(jb.list.get(i));
						}
					}

					Message msg = handler.obtainMessage();

					msg.arg1 = 2;
					msg.obj = fetched;
					handler.sendMessage(msg);

				} catch (Exception e) {
					// A failed fetch still sends case 2 but with no obj, so the list already shown
					// is redrawn unchanged.
					Message msg = handler.obtainMessage();

					msg.arg1 = 2;
					handler.sendMessage(msg);
					e.printStackTrace();

				}

			}
		});

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				int what = msg.arg1;
				switch (what) {
				// Status 0 from the submit response is treated as success.
				case 0:
					if (dialog != null) {
						dialog.cancel();
					}
					content.setText("");
					userinfo.setText("");
					Toast.makeText(FeedbackActivity.this, R.string.thanks_idea, Toast.LENGTH_LONG)
							.show();

					list.clear();

					// Fetches the history again so the new entry appears; it reports back as case
					// 2 like the first fetch.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {

								String result = PhoneClient.doGetsuggest(FeedbackActivity.this,
										com.jalvaza.launcher.Launcher.imei, FeedbackActivity.this.getResources().getString(R.string.channel_id));

								Logger.d("Feedback", "result =" + result);
								Gson gson = new Gson();
								Suggest jb = gson.fromJson(result, Suggest.class);
								List<SuggestBody> fetched = new ArrayList<SuggestBody>();

								if (jb.list != null) {

									for (int i = 0; i < jb.list.size(); i++) {

										fetched.add(jb.list.get(i));
									}
								}

								Message msg = handler.obtainMessage();

								msg.arg1 = 2;
								msg.obj = fetched;
								handler.sendMessage(msg);

							} catch (Exception e) {
								Message msg = handler.obtainMessage();

								msg.arg1 = 2;
								handler.sendMessage(msg);
								e.printStackTrace();
							}
						}
					}).start();

					break;

				// Sent by the submit thread when the request or parsing throws.
				case 1:
					
					if (dialog != null) {
						dialog.cancel();
					}
					dialog.cancel();
					Toast.makeText(FeedbackActivity.this, R.string.no_net, Toast.LENGTH_LONG)
							.show();

					break;

				case 2:

					// A null obj keeps the previous records; either way the views are rebuilt from
					// list.
					if (msg.obj != null) {
						list.clear();
						list.addAll((List<SuggestBody>) msg.obj);
					}

					linearLayout.removeAllViews();

					for (int i = 0; i < list.size(); i++) {

						View view = LayoutInflater.from(FeedbackActivity.this).inflate(
								R.layout.my_record, null);

						LinearLayout reback_view = (LinearLayout) view
								.findViewById(R.id.reback_view);
						TextView record_time = (TextView) view.findViewById(R.id.record_time);
						TextView my_back = (TextView) view.findViewById(R.id.my_back);
						TextView record_back = (TextView) view.findViewById(R.id.record_back);

						record_time.setText(list.get(i).getGtime());
						my_back.setText(list.get(i).getGbody());
						record_back.setText(list.get(i).getRebody());

						// Records with no reply hide the reply row.
						if (list.get(i).getRebody() == null) {
							reback_view.setVisibility(View.GONE);
						}
						linearLayout.addView(view);

					}

					break;

				// Any other status the server returns lands here.
				default:
					dialog.cancel();
					Toast.makeText(FeedbackActivity.this, R.string.feedback_fail,
							Toast.LENGTH_LONG).show();
					break;
				}
			}

		};

		fetch.start();

	}

	public void onTitleClick(View v) {
		// Trace: first tap sees 0 and leaves 1; a second tap within a second sees 1, shows the
		// channel toast and resets to 0.
		if (mClickCount++ >= 1) {
			Toast.makeText(this, "渠道号：" + getString(R.string.channel_id), Toast.LENGTH_SHORT)
					.show();
			mClickCount = 0;
		}

		// Each tap drops the pending reset and schedules a fresh one, so the window is one second
		// from the latest tap.
		v.getHandler().removeCallbacksAndMessages(null);
		v.getHandler().postDelayed(new Runnable() {
			public void run() {
				mClickCount = 0;
			};
		}, 1000);

	};

	private void initView() {
		cancel = (Button) findViewById(R.id.feedback_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		content = (EditText) findViewById(R.id.feedback_content);
		userinfo = (EditText) findViewById(R.id.feedback_userinfo);
		sure = (Button) findViewById(R.id.feedback_button_sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Refreshes Netcon before reading the form; offline, it shows a toast and nothing
				// is sent.
				checkNet();

				final String ct1 = content.getText().toString();

				Logger.d("kkkk", "ct1 =" + ct1);

				final String userinf = userinfo.getText().toString();

				if (Netcon) {

					// Limits apply to trimmed text: all spaces counts as empty, and 201 trimmed
					// characters triggers the length toast.
					if (content.getText().toString().trim() == null
							|| content.getText().toString().trim().equals("")) {
						Toast.makeText(FeedbackActivity.this, R.string.content_not_null,
								Toast.LENGTH_LONG).show();
					} else if (content.getText().toString().trim().length() > 200) {

						Toast.makeText(FeedbackActivity.this, getString(R.string.opinion_num),
								Toast.LENGTH_LONG).show();

					} else {

						dialog = new ProgressDialog(FeedbackActivity.this);
						dialog.setTitle(R.string.submit_now);
						dialog.setMessage(getString(R.string.wait_latter));
						dialog.show();

						new Thread(new Runnable() {

							@Override
							public void run() {
								try {

									// Sends content, contact text, app version name, SDK,
									// formatted total memory, device id, phone type joined with
									// type, a fixed "..." and the channel id.
									String result = PhoneClient.doPostFeedback(ct1, userinf,
											FeedbackActivity.this.getPackageManager()
													.getPackageInfo(
															FeedbackActivity.this.getApplication()
																	.getPackageName(), 0).versionName,
											Constant.mSDk, getTotalMemory(),
											com.jalvaza.launcher.Launcher.imei, ""
													+ Constant.mPhoneType + Constant.mType, "...",
											FeedbackActivity.this.getResources().getString(R.string.channel_id));


									Logger.d("Feedback", "result =" + result);
									Gson gson = new Gson();
									Suggest jb = gson.fromJson(result, Suggest.class);
									Message msg = handler.obtainMessage();

									// The server's status becomes arg1, so it selects the handler
									// case directly.
									int status = jb.status;
									msg.arg1 = status;
									handler.sendMessage(msg);

								} catch (Exception e) {
									Message msg = handler.obtainMessage();
									msg.arg1 = 1;
									handler.sendMessage(msg);
									e.printStackTrace();
								}
							}
						}).start();
					}

				}
			}
		});

	}

	/**
	 * 获得手机内存信息
	 */
	private String getTotalMemory() {

		// Example: a first line "MemTotal: 2048000 kB" splits into ["MemTotal:", "2048000", "kB"],
		// and 2048000 × 1024 bytes is then formatted.
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;

		BufferedReader localBufferedReader = null;
		try {
			FileReader localFileReader = new FileReader(str1);
			localBufferedReader = new BufferedReader(localFileReader, 8192);
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			arrayOfString = str2.split("\\s+");

			for (String num : arrayOfString) {
				Logger.i(str2, num + "\t");
			}

			// If the read fails with an IOException, initial_memory stays 0 and a zero size is
			// returned.
			initial_memory = Long.valueOf(arrayOfString[1]).longValue() * 1024;// meminfo中单位为KB，换算为字节

		} catch (IOException e) {

		} finally {
			if (localBufferedReader != null) {
				try {
					localBufferedReader.close();
				} catch (IOException e) {
				}
			}
		}

		return Formatter.formatFileSize(getBaseContext(), initial_memory);

	}

	private void checkNet() {
		// On no connection this shows a toast, reveals the tixing text view and sets Netcon false.
		Boolean connect = ConnectionListener.detectConnection(this);
		if (connect) {
			Netcon = true;
		} else {
			Toast.makeText(this, R.string.link_net_please, Toast.LENGTH_LONG).show();
			textView.setVisibility(View.VISIBLE);
			Netcon = false;
		}
	}
}

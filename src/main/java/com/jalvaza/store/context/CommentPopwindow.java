/*
 * A themed dialog for posting a star rating and text comment on resourceId. Pressing OK checks the
 * text and shows a progress dialog. A background thread then posts the rating, uid and text, and
 * parses a MessageList. The thread reports through handler, which closes both dialogs, shows a
 * toast, and on success calls the CommentListenr given to the constructor. The progress dialog is
 * built in onCreate, so it exists only once the dialog has been shown.
 */
package com.jalvaza.store.context;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.model.MessageList;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

public class CommentPopwindow extends Dialog {
	private RatingBar mRatingBar;
	private EditText mEditText;
	private Button btn_ok;
	private Button btn_cancle;
	private int resourceId;
	private View contentView;
	CommentListenr commentListenr;
	/**
	 * Called on the handler's thread when the server accepts a comment.
	 */
	public interface CommentListenr{
		void commentSuccess();
	}
	
	/**
	 * arg1 1 means accepted, 2 means refused or failed (an exception), and anything else closes silently.
	 * Only 1 calls commentSuccess, and only after dismiss.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int x = msg.arg1;
			if (x == 1) {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, R.string.comment_success,
						Toast.LENGTH_LONG).show();
				dismiss();
				commentListenr.commentSuccess();
			} else if (x == 2) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, R.string.comment_fail,
						Toast.LENGTH_LONG).show();
				dismiss();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				dismiss();
			}

		}

	};
	
	/**
	 * The caller's context, used for toasts and the progress dialog.
	 */
	public Context context;
	ProgressDialog progressDialog;

	/**
	 * theme is passed to Dialog. commentListenr is called without a null check after a successful
	 * post, so it must not be null.
	 */
	public CommentPopwindow(Context context,CommentListenr commentListenr,int resourceId,int theme) {
		super(context,theme);
		this.resourceId = resourceId;
		this.context = context;
		this.commentListenr = commentListenr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_layout);
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(R.string.submit_now);
		progressDialog.setMessage(context.getString(R.string.wait_latter));
		mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
		btn_ok = (Button) findViewById(R.id.btn_okreply);
		btn_cancle = (Button) findViewById(R.id.btn_canclereply);
		mEditText = (EditText) findViewById(R.id.reply_txt);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank or whitespace-only input is rejected with a centered toast, and no request
				// is sent.
				if (mEditText.getText().toString().trim().equals("")) {
					Toast toast = Toast.makeText(context,
							context.getString(R.string.comment_input_please),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else if (mEditText.getText().toString().trim().length() > 200) {

					Toast toast = Toast.makeText(context,
							context.getString(R.string.comment_word_num),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {
					// The progress dialog is shown on the main thread before the request starts,
					// and handler closes it on every outcome.
					progressDialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The float rating is cast to int, which truncates it, so 3.5
								// stars is sent as 3.
								String result = PhoneClient.doPostcomment(
										resourceId, Constant.uid,
										(int) mRatingBar.getRating(),
										mEditText.getText().toString());
								com.jalvaza.utils.Logger.d("olol", result);
								Gson gson = new Gson();
								MessageList mg = gson.fromJson(result,
										MessageList.class);
								// Only status 0 counts as success. A null or unparsable response
								// leaves mg null or throws, and either way ends in the catch,
								// which reports failure (arg1 2).
								if (mg.getStatus() == 0) {
									Message msg = new Message();
									msg.arg1 = 1;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.arg1 = 2;
									handler.sendMessage(msg);
								}

							} catch (Exception e) {
								Message msg = new Message();
								msg.arg1 = 2;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		});

		// Closes without sending anything. A request already started still reports to handler.
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	
	

}

/*
 * Shows the paged comments for CacheHoder.cacheResourceId, 20 per request. onCreate starts a
 * thread that fetches page 1. Scrolling near the end fetches the next page, and a successful post
 * from CommentPopwindow reports back through commentSuccess, which clears the list and reloads
 * from page 1. Worker threads send arg1 4 to handler, which creates the adapter or refreshes it.
 * In later loads, list and counter changes are posted to the same handler before that message, so
 * they run first on the main thread.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.store.adapter.CommentAdapter;
import com.jalvaza.store.context.CommentPopwindow.CommentListenr;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.model.Comment;
import com.jalvaza.store.model.CommentList;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AllCommentsActivity extends Activity implements  CommentListenr {

	private ListView listView;
	CommentPopwindow commentPopwindow;
	private Button btn_reply;
	private LinearLayout linearLayout;
	private CommentAdapter commentAdapter;
	private TextView txt_num;
	/**
	 * Total comment count reported by the server, shown next to the header text.
	 */
	private int num;
	/**
	 * Next page to request, starting at 1.
	 */
	private int currentPage = 1;
	/**
	 * Set while a scroll-triggered request is in flight, so that only one such request runs at a
	 * time.
	 */
	private boolean isLoadding = false;                
	public ArrayList<Comment> CommentsCache = new ArrayList<Comment>();

	/**
	 * arg1 4 means a page load finished and CommentsCache is up to date. arg1 3 (null result) is not handled here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 4) {
				txt_num.setText(getString(R.string.comment_num) + "("+num+")");
				// The adapter is created on the first successful load; later loads only notify it.
				if (listView.getAdapter() == null) {
					com.jalvaza.utils.Logger.d("hhh", "bibi");
					commentAdapter = new CommentAdapter(
							AllCommentsActivity.this, CommentsCache);
					listView.setAdapter(commentAdapter);
				} else {
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allcomments_layout);
		txt_num = (TextView) findViewById(R.id.txt_num);
		btn_reply = (Button) findViewById(R.id.btn_reply);
		listView = (ListView) findViewById(R.id.commentslist);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		btn_reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This activity is passed as both the context and the listener, so a successful
				// post calls back into commentSuccess here.
				commentPopwindow = new CommentPopwindow(AllCommentsActivity.this,AllCommentsActivity.this, CacheHoder.cacheResourceId, R.style.MyDialog);
				commentPopwindow.show();
			}
		});
		// Load the first page of comments
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				Logger.d("koko", "CacheHoder.cacheResourceId="+CacheHoder.cacheResourceId);
				String result = PhoneClient.doGetcomment(CacheHoder.cacheResourceId,currentPage,20);
				// After page 1, this makes the first scroll load ask for page 2.
				currentPage++;
				Logger.d("yiju", "result="+result);
				if (result == null) {
					msg.arg1 = 3;
					handler.sendMessage(msg);
				} else {
					Gson gson = new Gson();
					try {
						CommentList commentList = gson.fromJson(result,
								CommentList.class);
						if (commentList != null) {
							// This first load writes num and CommentsCache on the worker thread
							// before sending the refresh message.
							num = commentList.getTotal();
							for (int i = 0; i < commentList.list.size(); i++) {
								CommentsCache.add(commentList.list.get(i));
							}
							msg.arg1 = 4;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(!isLoadding){
					// Fires only when the last visible row is exactly four from the end. For
					// example, with 20 comments loaded, the trigger is at position 16.
					if(view.getLastVisiblePosition() == CommentsCache.size()-4){
						// The page is captured now so the posted update can tell whether it is
						// still current.
						final int page = currentPage;
						isLoadding = true;	
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Message msg = handler.obtainMessage();
								Logger.d("koko", "CacheHoder.cacheResourceId="+CacheHoder.cacheResourceId);
								String result = PhoneClient.doGetcomment(CacheHoder.cacheResourceId,page,20);
								Logger.d("yiju", "result="+result);
								if (result == null) {
									// A null response clears the flag at once, so the next
									// qualifying scroll retries.
									isLoadding = false;
									msg.arg1 = 3;
									handler.sendMessage(msg);
								} else {
									Gson gson = new Gson();
									try {
										final CommentList commentList = gson.fromJson(result,
												CommentList.class);
										if (commentList != null) {
											final ArrayList<Comment> loaded = new ArrayList<Comment>(commentList.list);
											handler.post(new Runnable() {
												@Override
												public void run() {
													// A response for a page other than currentPage is
													// dropped. For example, if page 3 is in flight when
													// commentSuccess resets to page 1 and then reloads
													// to page 2, page 3 does not equal 2, so nothing is
													// appended.
													if (page == currentPage) {
														num = commentList.getTotal();
														CommentsCache.addAll(loaded);
														currentPage++;
													}
													// Cleared once a page is applied or the request fails.
													isLoadding = false;
												}
											});
											// Sent after the post to the same handler, and the
											// queue runs them in order, so the refresh sees the
											// appended comments.
											msg.arg1 = 4;
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
										isLoadding = false;
									}
								}
							}
						}).start();


					}
				}
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		CommentsCache.clear();
		super.onDestroy();
	}

	@Override
	public void commentSuccess() {
		// Posted before the reload thread starts, so the clear and the reset of currentPage run
		// ahead of that thread's later append.
		handler.post(new Runnable() {

			@Override
			public void run() {
				CommentsCache.clear();
				currentPage = 1;
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
			}
		});
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				Logger.d("koko", "CacheHoder.cacheResourceId="+CacheHoder.cacheResourceId);
				String result = PhoneClient.doGetcomment(CacheHoder.cacheResourceId,1,20);
				Logger.d("yiju", "result="+result);
				if (result == null) {
					msg.arg1 = 3;
					handler.sendMessage(msg);
				} else {
					Gson gson = new Gson();
					try {
						final CommentList commentList = gson.fromJson(result,
								CommentList.class);
						if (commentList != null) {
							final ArrayList<Comment> loaded = new ArrayList<Comment>(commentList.list);
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Appends page 1 and moves currentPage to 2, so scroll loading
									// resumes from page 2.
									num = commentList.getTotal();
									CommentsCache.addAll(loaded);
									currentPage++;
								}
							});
							msg.arg1 = 4;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

}

/*
 * Base for singleton beans attached to a message bus. The constructor registers a receiver and
 * subscribes it to ids 0, 1, 2, 3 and 10, which are routed to the empty lifecycle and theme hooks.
 * Any other id a subclass subscribes to with addMessageFilter goes to handleMessage. init stores
 * the launcher, its drag layer and its inflater for subclasses.
 */
package com.jalvaza.launcher.bean;

import android.view.LayoutInflater;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.message.Message;
import com.jalvaza.launcher.common.message.MessageReceiver;
import com.jalvaza.launcher.common.message.Messager;
import com.jalvaza.launcher.view.DragController;

public abstract class BaseBean {
	protected Launcher mLauncher;
	protected DragController mDragController;
	protected LayoutInflater mInflater;

	protected BaseBean() {
		// The field initializer for mMessageReceiver runs before this constructor body, so the
		// receiver is already set here.
		Messager.addMessageReceiver(mMessageReceiver);
		// lifecycle and theme messages
		addMessageFilter(0);
		addMessageFilter(1);
		addMessageFilter(3);
		addMessageFilter(2);
		addMessageFilter(10);
	}

	public void init(Launcher launcher) {
		mLauncher = launcher;
		// The view with id drag_layer must be a DragController or the cast fails.
		mDragController = (DragController) launcher.findViewById(R.id.drag_layer);
		mInflater = launcher.getLayoutInflater();
	}

	protected boolean handleMessage(Message msg) {
		return false;
	};

	protected void addMessageFilter(int type) {
		mMessageReceiver.addMessageFilter(type);
	}

	protected void sendEmptyMessage(int id) {
		Messager.sendEmptyMessage(id);
	}

	protected void sendMessage(Message msg) {
		Messager.sendMessage(msg);
	}

	public Launcher getLauncher() {
		return mLauncher;
	}

	private MessageReceiver mMessageReceiver = new MessageReceiver() {
		@Override
		public boolean handleMessage(Message msg) {
			// Lifecycle and theme ids return false after their hook; every other id returns
			// whatever the subclass's handleMessage returns.
			switch (msg.what) {

			case 0: {
				BaseBean.this.onCreate(msg);
				break;
			}
			case 1: {
				BaseBean.this.onDestroy(msg);
				break;
			}
			case 3: {
				BaseBean.this.onResume(msg);
				break;
			}
			case 2: {
				BaseBean.this.onPause(msg);
				break;
			}
			case 10: {
				BaseBean.this.onThemeChanged(msg);
				break;
			}
			default:
				return BaseBean.this.handleMessage(msg);
			}
			return false;
		}
	};
	
	protected void onCreate(Message msg){
	};
	
	protected void onPause(Message msg){
	};
	
	protected void onDestroy(Message msg){
	};
	
	protected void onResume(Message msg){
	};
	
	protected void onThemeChanged(Message msg){
	};

}

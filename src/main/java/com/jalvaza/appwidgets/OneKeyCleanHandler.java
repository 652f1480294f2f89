/*
 * Samples system memory use as a percentage and pushes it, with a level from 0 to 10, to every
 * registered IOneKeyClean listener. A count of listeners starts the machinery on the first
 * increment and tears it down when the count drops to zero. While running, a timer refreshes
 * memory every two minutes, and a screen off/on receiver pauses and resumes that timer. cleanMem
 * runs two threads side by side: a 15 ms timer that animates the percentage, and a thread that
 * kills running tasks and then sets the animation's target. When the animation hits the target it
 * stops, toasts the freed memory and empties the icon cache.
 */
package com.jalvaza.appwidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.TaskBean;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.TaskInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class OneKeyCleanHandler {
	public static final String ACTION_REFRESH = "com.jalvaza.launcher.ACTION_MEM_REFRESH";
	public static final String EXTRA_PERCENT = "percent";
	public static final String EXTRA_LVL = "lvl";

	/**
	 * Number of increment calls not yet matched by decrement; it is created together with the
	 * singleton.
	 */
	private static AtomicInteger sCount;
	
	/**
	 * @return Single instance
	 */
	public synchronized static OneKeyCleanHandler getInstance(Context context) {
		//实例为空时建立实例,并重置计数
		if (sInstance == null) {
			// The context passed on the first call is the one kept for the life of the singleton;
			// later calls ignore their argument.
			sInstance = new OneKeyCleanHandler(context);
			sCount = new AtomicInteger(0);
		}
		return sInstance;
	}
	
	public interface IOneKeyClean{
		void setPercentAndLvl(int percent , int lv);
	}
	
	/**
	 * Copy-on-write: timer, animation and receiver threads iterate this list while increment and
	 * decrement change it, without a ConcurrentModificationException.
	 */
	private List<IOneKeyClean> mOneKeyCleans = new CopyOnWriteArrayList<OneKeyCleanHandler.IOneKeyClean>();
	
	private static OneKeyCleanHandler sInstance;
	
	private Timer mTimer;
	private BroadcastReceiver mBroadcastReceiver;
	private Context mContext;
	private Handler mUiHandler;
	
	private int mTotalMem;
	private int mLastAvailMem;
	
	/**
	 * True while a cleanMem run is in progress; it is read on timer threads, hence volatile. While
	 * it is set, periodic refreshes are skipped so they do not overwrite the animated value.
	 */
	private volatile boolean mCleanning;
	private Timer mLastCleanTimer;
	private AnimRunnable mAnimRunnable;
	
	private final HashMap<Integer, SoftReference<Drawable>> mCachedDrawables = new HashMap<Integer, SoftReference<Drawable>>();
	
	/**
	 * Total memory is read once and is the divisor of every percentage, so it must be non-zero.
	 */
	public OneKeyCleanHandler(Context context) {
		mContext = context;
		mTotalMem = TaskBean.getTotalMemory();
	}
	
	/**
	 * Called only on the first increment; it also creates the main-looper handler that later posts
	 * the toasts.
	 */
	private void setup() {
		setupTimer();

		mUiHandler = new Handler(Looper.getMainLooper());
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {//屏幕关闭广播
					// Screen off stops periodic refresh and aborts a running clean animation by
					// cancelling its timer; clearing mCleanning lets the next cleanMem start.
					releaseTimer();//释放定时器
					Timer cleanTimer = mLastCleanTimer;
					if (cleanTimer != null) {
						//如果不等于空,说明在进行,关闭定时器
						mCleanning = false;
						cleanTimer.cancel();
						mLastCleanTimer = null;
					}
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {//屏幕打开监听
					// A new Timer is needed because a cancelled Timer cannot schedule again;
					// updateMem then pushes a current value at once.
					setupTimer();
					updateMem();
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		//注册监听
		mContext.registerReceiver(mBroadcastReceiver, filter);
	}

	private void release() {
		releaseTimer();
		mContext.unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;
	}
	
	private void setupTimer(){
		mTimer = new Timer();
		// First refresh after 100 ms, then every 120000 ms (two minutes), on the timer's own
		// thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!mCleanning) {
					updateMem();
				}
			}
		}, 100L, 120000L);
	}
	
	private void releaseTimer(){
		mTimer.cancel();
	}
	
	private void updateMem(){
		mLastAvailMem = TaskBean.get().getAvailMemory();
		// Integer math: 1500 available of 4000 total gives 100 - 150000/4000 = 100 - 37 = 63
		// percent used.
		int percent = 100 - mLastAvailMem * 100 / mTotalMem;
		
		sendPercentAndLvl(percent, percent2Lvl(percent));
	}
	private void sendPercentAndLvl(int percent , int lvl){
		// Listeners are called on the caller's thread, a timer or receiver thread, so they must
		// move work to the UI thread themselves.
		if (mContext != null) {
			for (IOneKeyClean onKeyClean : mOneKeyCleans) {
				onKeyClean.setPercentAndLvl(percent ,lvl);
			}
		}
	}
	
	
	/**
	 * Removing first keeps each listener in the list once, yet the count rises on every call, so
	 * each increment needs its own decrement.
	 */
	public void increment(IOneKeyClean oneKeyClean) {
		mOneKeyCleans.remove(oneKeyClean);
		mOneKeyCleans.add(oneKeyClean);
		// The first registration starts everything; later ones only push the current value so the
		// new listener shows it right away.
		if (sCount.incrementAndGet() == 1) {
			setup();
		}else {
			updateMem();
		}
		
	}
	
	public void decrement(IOneKeyClean oneKeyClean) {
		mOneKeyCleans.remove(oneKeyClean);
		// Reaching zero tears everything down; the count is set back to 0 in case decrement ran
		// more often than increment.
		if (sCount.decrementAndGet() <= 0) {
			release();
			sCount.set(0);
		}
	}
	
	public void cleanMem() {
		if (!mCleanning) {
			//开启滚动线程
			AnimRunnable runnable = new AnimRunnable(100 - mLastAvailMem * 100 / mTotalMem);
			Timer timer = new Timer();
			timer.schedule(runnable , 0l , 15l);
			mLastCleanTimer = timer;
			// Stored before the clean thread starts, so CleanRunnable finds it and can hand it the
			// target.
			mAnimRunnable = runnable;
			mCleanning = true;
			//开启清理线程
			new Thread(new CleanRunnable()).start();
		}
	}
	
	/**
	 * Returns the resource drawn into a square bitmap of the launcher's icon size, cached per id
	 * through soft references the collector may clear.
	 */
	public Drawable getDrawable(int id) {
		SoftReference<Drawable> dRef;
		synchronized (mCachedDrawables) {
			dRef = mCachedDrawables.get(id);
		}
		
		if (dRef == null || dRef.get() == null) {
			Drawable drawable = mContext.getResources().getDrawable(id);
			
			int appSize = LauncherDrawableHelper.getAppSize();
			Bitmap bitmap = Bitmap.createBitmap(appSize, appSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			
			// The smaller scale keeps the aspect ratio: a 96x48 drawable into 72 gives 0.75 and
			// 1.5, so 0.75, drawn as 72x36 at the top left.
			float scaleX = (float) appSize / width;
			float scaleY = (float) appSize / height;
			float scale;
			if (scaleX <= scaleY) {
				scale = scaleX;
			}else {
				scale = scaleY;
			}
			//等比例缩放,避免被压缩或者拉升
			canvas.scale(scale, scale);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			
			Drawable newDrawable = new BitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
			
			dRef = new SoftReference<Drawable>(newDrawable);
			synchronized (mCachedDrawables) {
				mCachedDrawables.put(id, dRef);
			}
		}
		return dRef.get();
	}
	
	/**
	 * Level falls as use rises: 10 to 19 gives 8, 90 to 100 gives 0, 5 to 9 gives 9, below 5 gives
	 * 10, and -10 or less gives 9.
	 */
	private static final int percent2Lvl(int percent) {
		int lvl = percent / 10;
		if (lvl > 0) {
			lvl = Math.max(0, 9 - lvl);
		}else if (lvl == 0){
			if (percent >= 5) {
				lvl = 9;
			}else {
				lvl = 10;
			}
		}else {
			lvl = 9;
		}
		return lvl;
	}
	
	/**
	 * Moves the shown percentage down to 0, then up to 100, bouncing, until it lands exactly on
	 * targetPercent, which stays -1 until CleanRunnable sets it. From 63 with target 40 it stops
	 * on the 23rd tick; with target 70 it goes down to 0 and back up.
	 */
	private class AnimRunnable extends TimerTask{
		boolean stopped;
		boolean directionFlag;
		int currentPercent;
		/**
		 * Written by the clean thread and read by the timer thread, hence volatile.
		 */
		volatile int targetPercent = -1;
		int lastLvl;
		boolean running;
		public AnimRunnable(int startPercent) {
			currentPercent = startPercent;
			lastLvl = percent2Lvl(currentPercent);
			//将标签设置为TRUE
			running = true;
		}
		@Override
		public void run() {
			if (!stopped) {
				int lvl = percent2Lvl(currentPercent);
				sendPercentAndLvl(currentPercent, lvl);
				if (lvl != lastLvl) {
					lastLvl = lvl;
				}
				
				if (!directionFlag) {//先递减,到0后改为递增
					currentPercent--;
					if (currentPercent <= 0) {
						directionFlag = true;
					}
					// Only an exact match stops; the bounce at 0 and 100 means any target from 0
					// to 100 is reached.
					if (currentPercent == targetPercent) {
						stopped = true;
					}
				}else {
					currentPercent++;
					if (currentPercent >= 100) {
						directionFlag = false;
					}
					if (currentPercent == targetPercent) {
						stopped = true;
					}
				}
			}
			
			if (stopped) {
				//关闭定时器
				Timer cleanTimer = mLastCleanTimer;
				if (cleanTimer != null) {
					cleanTimer.cancel();
				}
				mLastCleanTimer = null;
				
				int value = TaskBean.get().getAvailMemory();
				// Freed memory is the rise in available memory since the last sample, floored at
				// 0; only a positive amount is reported with its value.
				int cop = Math.max(0,value - mLastAvailMem);
				mLastAvailMem = value;
				
				if (cop > 0){
					// Toasts need a looper thread, so they are posted to the main handler.
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext,
									mContext.getString(R.string.cache_release , cop),
									Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					mUiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext,
									mContext.getString(R.string.cache_clean_nothing),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Emptying the cache makes later getDrawable calls rebuild their bitmaps.
				synchronized (mCachedDrawables) {
					mCachedDrawables.clear();
				}
				mAnimRunnable = null;
				running = false;
				// Cleared last, after mLastAvailMem is updated, so a new cleanMem starts from the
				// fresh sample.
				mCleanning = false;
			}
		}
	}
	
	/**
	 * Runs on its own thread: kills each running task through killTaskIfUnlock, samples memory 200
	 * ms later and hands the new used percentage to the animation, only while it is still running.
	 */
	private class CleanRunnable implements Runnable {
		@Override
		public void run() {
			TaskBean taskBean = TaskBean.get();
			
			ArrayList<TaskInfo> arrayList = taskBean.getRunningTasks(mContext, null);
			for (TaskInfo taskInfo : arrayList) {
				taskBean.killTaskIfUnlock(taskInfo);
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			int availMem = TaskBean.get().getAvailMemory();
			int percent = 100 - availMem * 100 / mTotalMem;
			if (mAnimRunnable != null && mAnimRunnable.running) {
				mAnimRunnable.targetPercent = percent;
			}
		}
	}
}

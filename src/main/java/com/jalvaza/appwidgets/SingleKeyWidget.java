/*
 * Desktop widget showing a memory-use percentage on a button whose background follows a level,
 * with a title styled from desktop text settings. It registers with the OneKeyCleanHandler
 * singleton when attached to a window and unregisters when detached; updates arrive on worker
 * threads and are applied on the UI thread. Tapping the button or title starts a clean. Title
 * size, color, background and visibility are set at inflation and re-applied when the matching
 * shared preferences change.
 */
package com.jalvaza.appwidgets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;

public class SingleKeyWidget extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,OneKeyCleanHandler.IOneKeyClean {

    LinearLayout clearcache_btn;
    SingleKeyWidget singleKeyWidget;
    Button btn_clearcache;
    Context context;
	IconTitle tv_title;
    /**
     * Eleven backgrounds indexed by level modulo 11, so each level from 0 to 10 picks its own
     * entry.
     */
    private int[] mAnimDrawables = new int[] {
    		R.drawable.ic_clear_cache_1,
			R.drawable.ic_clear_cache_2,
			R.drawable.ic_clear_cache_3,
			R.drawable.ic_clear_cache_4,
			R.drawable.ic_clear_cache_5,
			R.drawable.ic_clear_cache_6,
			R.drawable.ic_clear_cache_7,
			R.drawable.ic_clear_cache_8,
			R.drawable.ic_clear_cache_9,
			R.drawable.ic_clear_cache_10,
			R.drawable.ic_clear_cache_11
    };
    SharedPreferences sp;
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly; an anonymous
     * listener with no other reference could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    public SingleKeyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Both specs keep the given size but become UNSPECIFIED, so the layout measures without
    	// the parent's AT_MOST or EXACTLY limit.
    	widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	singleKeyWidget = (SingleKeyWidget) findViewById(R.id.clearcache);
		btn_clearcache = (Button) findViewById(R.id.btn_clearcache);
		tv_title = (IconTitle) findViewById(R.id.clearcache_title);
		clearcache_btn = (LinearLayout) findViewById(R.id.clearcache_start);
		btn_clearcache.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		tv_title.setText(R.string.single_key_clearcache);
		tv_title.setTextSize(AlmostNexusSettingsHelper.getDeskTextSize(context));
		tv_title.setTextColor(AlmostNexusSettingsHelper.getDesktopTextColor(context));
		
		// The stored setting is parsed as an operate code: 2 draws the title without background, 3
		// hides it, and 1 or any value outside 2 to 6 shows it with a background.
		setIconTitleState(Integer.parseInt(AlmostNexusSettingsHelper.getShowDesktopAppName(context)));
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Keys are compared ignoring case; each style key re-applies only its own property through
		// codes 4 to 6, while mainScreen_set re-reads the display mode.
		sp.registerOnSharedPreferenceChangeListener(mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if(key.equalsIgnoreCase("desktop_text_color")){
					setIconTitleState(4);
				}else if (key.equalsIgnoreCase("desk_text_size")) {
					setIconTitleState(6);
				} else if(key.equalsIgnoreCase("desktop_text_bg_color")){
					setIconTitleState(5);
				}else if(key.equalsIgnoreCase("mainScreen_set")) {
					setIconTitleState(Integer.parseInt(AlmostNexusSettingsHelper.getShowDesktopAppName(context)));
				}
			}
		});
    }
    public boolean onLongClick(View v){
        return performLongClick();
    }
    private void setIconTitleState(int operate) {
        switch (operate) {
            case 1:
                tv_title.setIsTextBgColor(AlmostNexusSettingsHelper.getDesktopTextBgColor(context));
                tv_title.setDrawBg(true);
            	tv_title.setVisibility(VISIBLE);
                break;
            case 2:
            	tv_title.setDrawBg(false);
                tv_title.setVisibility(VISIBLE);
                break;
            case 3:
            	tv_title.setVisibility(INVISIBLE);
                break;
            case 4:
                tv_title.setTextColor(AlmostNexusSettingsHelper.getDesktopTextColor(context));
                break;
            case 5:
                tv_title.setIsTextBgColor(AlmostNexusSettingsHelper.getDesktopTextBgColor(context));
                break;
            case 6:
                tv_title.setTextSize(AlmostNexusSettingsHelper.getDeskTextSize(context));
                break;
            default:
                tv_title.setIsTextBgColor(AlmostNexusSettingsHelper.getDesktopTextBgColor(context));
                tv_title.setDrawBg(true);
            	tv_title.setVisibility(VISIBLE);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Pairs with decrement in onDetachedFromWindow; the first attached widget starts the
    	// handler's timer and receiver.
    	OneKeyCleanHandler.getInstance(LauncherApplication.getInstance()).increment(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// When the last widget detaches, the handler stops its timer and unregisters its receiver.
    	OneKeyCleanHandler.getInstance(LauncherApplication.getInstance()).decrement(this);
    }
    @Override
    public void onClick(View v) {
        // Does nothing if a clean is already running.
        OneKeyCleanHandler.getInstance(LauncherApplication.getInstance()).cleanMem();
    }

	/**
	 * Called from timer and receiver threads, so the update is posted to the UI thread;
	 * getContext() must be an Activity or the cast throws.
	 */
	@Override
	public void setPercentAndLvl(final int percent, final int lvl) {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btn_clearcache.setText(Integer.toString(percent)+"%");
				// The background is the handler's scaled, cached copy of the level's drawable.
				btn_clearcache.setBackgroundDrawable(OneKeyCleanHandler.getInstance(LauncherApplication.getInstance()).getDrawable(mAnimDrawables[lvl%11]));
			}
		});
	}
}

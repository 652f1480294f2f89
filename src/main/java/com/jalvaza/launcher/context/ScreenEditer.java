/*
 * A full-screen popup for editing the workspace's screens, shown as a 3 by 3 grid of snapshots of
 * each screen, followed by an "add" tile while there are fewer than nine screens. Tapping a
 * snapshot closes the popup and snaps the workspace to that screen, and tapping the add tile
 * inserts a screen. Each tile's buttons delete its screen or make it the home screen, and dragging
 * a tile reorders the screens. mScreenInfos backs the adapter, each entry's screen index is kept
 * equal to its list position, and mHomeScreen tracks the workspace default screen. updatePreviews
 * fills the list and must run before show, and every edit is refused with a toast while the
 * launcher is edit-locked.
 */
package com.jalvaza.launcher.context;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.EditableSlidingView;
import com.jalvaza.launcher.common.widget.FixedPopupWindow;
import com.jalvaza.launcher.common.widget.SlidingAdapter;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.view.CellLayout;
import com.jalvaza.launcher.view.Workspace;

import java.util.ArrayList;
import java.util.List;

public class ScreenEditer extends FixedPopupWindow implements View.OnClickListener,
		AdapterView.OnItemClickListener, EditableSlidingView.OnItemChangedListener {
	/**
	 * The context passed in is cast to this, so the popup only works when created from the
	 * launcher activity.
	 */
	private Launcher mLauncher;
	private EditableSlidingView mSlidingView;
	private Workspace mWorkspace;
	private View mParent;
	private ScreenAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; the code edits it directly and then calls
	 * notifyDataSetChanged itself.
	 */
	private ArrayList<ScreenInfo> mScreenInfos;
	/**
	 * Position of the home tile, written to the workspace and settings on each change; set to -1
	 * inside deleteScreen while the deleted home has no tile left to un-highlight.
	 */
	private int mHomeScreen;
	/**
	 * The add tile is appended only below this count; the literals 9 and 10 in deleteScreen and
	 * addScreen are this limit and this limit plus the add tile.
	 */
	private static final int MAX_SCREEN = 9;

	public ScreenEditer(Context context, View parent) {
		super(context);

		mLauncher = (Launcher) context;
		mParent = parent;
		mWorkspace = mLauncher.getWorkspace();

		init();
	}

	private void init() {
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setTouchable(true);

		// Long-pressing the add tile starts no drag, and returning true consumes the long press in
		// both cases; only screen tiles can be dragged.
		mSlidingView = new EditableSlidingView(mLauncher) {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ScreenInfo screenInfo = (ScreenInfo) parent.getItemAtPosition(position);
				if(!screenInfo.forAdd) {
					// hide the "add" tile while dragging
					if(((ScreenInfo) getAdapter().getItem(getAdapter().getCount() - 1)).forAdd) {
						getViewAtPosition(getAdapter().getCount() - 1).setVisibility(View.GONE);
					}

					super.onItemLongClick(parent, view, position, id);
				}

				return true;
			}
			
		};
		// Nine cells, the same as MAX_SCREEN, so a full set of screens leaves no room for the add
		// tile.
		mSlidingView.setNumColumns(3);
		mSlidingView.setNumRows(3);
		mSlidingView.setOnItemClickListener(this);
		mSlidingView.setOnItemChangedListener(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSlidingView.setLayoutParams(lp);

		mScreenInfos = new ArrayList<ScreenEditer.ScreenInfo>();
		mAdapter = new ScreenAdapter(mLauncher, mScreenInfos);
		mAdapter.setNotifyOnChange(false);
		// Tiles take the workspace's width-to-height ratio as it is at construction time.
		mSlidingView.setAspectRatio((float) mWorkspace.getWidth()
				/ (float) mWorkspace.getHeight());

		setContentView(mSlidingView);

		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.ScreenEditerAnimation);
	}

	/**
	 * Rebuilds the list from the workspace children: each snapshot is scaled to 30%, and isEmpty
	 * records whether that CellLayout holds any items. With 5 screens the list is 0..4 plus an add
	 * tile with screen -1, six entries in all. It does not notify; show binds the result through
	 * setAdapter.
	 */
	public void updatePreviews() {
		mAdapter.setNotifyOnChange(false);
		mScreenInfos.clear();

		Workspace workspace = mWorkspace;
		final int count = workspace.getChildCount();
		for (int i = 0; i < count; i++) {
			CellLayout view = (CellLayout) workspace.getChildAt(i);
			ScreenInfo screenInfo = new ScreenInfo();
			screenInfo.preview = Utilities.getScaledViewBitmap(view, 0.3f);
			screenInfo.screen = i;
			screenInfo.isEmpty = view.getChildCount() == 0;

			mScreenInfos.add(screenInfo);
		}
		
		if(count < MAX_SCREEN){
			ScreenInfo addScreenInfo = new ScreenInfo(); 
			addScreenInfo.forAdd = true;
			addScreenInfo.screen = -1;
			mScreenInfos.add(addScreenInfo);
		}

		mHomeScreen = workspace.getDefaultScreen();
	}

	public void show() {
		mSlidingView.setAdapter(mAdapter);

		showAtLocation(mParent, Gravity.NO_GRAVITY, 0, 0);
		// Hiding the drag layer is posted so it runs after the popup has been shown; dismiss makes
		// it visible again.
		mParent.post(new Runnable() {
			@Override
			public void run() {
				mLauncher.getDragLayer().setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mLauncher.getWorkspace().setSenseStatusClosed();
		mLauncher.getWorkspace().postClearChildrenCache();
		mLauncher.getDragLayer().setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only the delete and home buttons of screen tiles carry a ScreenInfo tag and this
		// listener; innerGetView clears both for the add tile.
		if (tag != null && tag instanceof ScreenInfo) {
			ScreenInfo info = (ScreenInfo) tag;
			switch (v.getId()) {
			case R.id.preview_delete:
				deleteScreenWithCheck(info);
				break;
			case R.id.preview_home:
				setHome(info);
				break;
			}
		}
	}
	
	/**
	 * Renumbers every entry, the add tile included, to its list position. Deleting position 1 from
	 * [0,1,2,3,add] leaves [0,2,3,add], which becomes 0,1,2,3.
	 */
	private void invalideScreenInfos(){
		ArrayList<ScreenInfo> screenInfos=mScreenInfos;
		final int num=screenInfos.size();
		for(int i=0;i<num;i++){
			screenInfos.get(i).screen=i;
		}
	}

	private void deleteScreenWithCheck(final ScreenInfo info) {
		if (checkEditLocked()) {
			return;
		}

		// Two entries means one screen plus the add tile, so the last screen cannot be deleted.
		if (mScreenInfos.size() == 2) {
			Toast.makeText(mLauncher, R.string.last_one, Toast.LENGTH_SHORT)
					.show();
		} else if (!info.isEmpty) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mLauncher);
			dialog.setTitle(R.string.ensure_delete);
			dialog.setMessage(R.string.not_null_screen);
			dialog.setPositiveButton(R.string.sure_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteScreen(info);
						}
					});
			dialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.show();
		} else {
			deleteScreen(info);
		}
	}

	private void deleteScreen(ScreenInfo info) {
		// True when nine real screens fill the grid; after the removal an add tile is appended
		// again.
		final boolean needAddBtn=mScreenInfos.size()==9&&!mScreenInfos.get(8).forAdd;
		mLauncher.getWorkspace().removeScreen(info.screen);
		mAdapter.remove(info);
		invalideScreenInfos();
		
		// info was removed from the list, so its screen field still holds the old index. If home 3
		// loses screen 1, the old home now sits at position 2 and is selected again there.
		if (info.screen < mHomeScreen) {
			setHome(mScreenInfos.get(mHomeScreen - 1));
		} else if (mHomeScreen == info.screen) {
			// The number of screens left: without the add tile when the grid was full.
			final int size=mScreenInfos.size()-(needAddBtn?0:1);
			mHomeScreen=-1;
			// With 4 screens and home 3 deleted, size is 3, so the last screen (2) becomes home;
			// deleting home 1 instead passes the home to the screen that followed, now at position
			// 1.
			if(size>info.screen){
				setHome(mScreenInfos.get(info.screen));
			}else{
				setHome(mScreenInfos.get(size-1));
			}
		}

		if(needAddBtn){
			ScreenInfo addScreenInfo = new ScreenInfo(); 
			addScreenInfo.forAdd = true;
			addScreenInfo.screen = -1;
			mScreenInfos.add(addScreenInfo);
		}
		
		// setHome above only restyled existing views; re-binding every tile takes the home
		// highlight from mHomeScreen and the renumbered tags.
		mAdapter.clearViewCache();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns false when locked or when item is already home. Otherwise it saves the index to the
	 * workspace and settings and moves the highlighted button background; with mHomeScreen at -1
	 * there is no old tile to reset.
	 */
	private boolean setHome(ScreenInfo item) {
		if (checkEditLocked()) {
			return false;
		}

		int screen = item.screen;
		if (mHomeScreen == screen) {
			return false;
		}

		mLauncher.getWorkspace().setDefaultScreen(screen);
		AlmostNexusSettingsHelper.setDefaultScreen(mLauncher, screen);

		if(mHomeScreen!=-1){
			View oldHome = mSlidingView.getViewAtPosition(mHomeScreen).findViewById(R.id.preview_home);
			oldHome.setBackgroundResource(R.drawable.preview_home_btn);
		}

		mHomeScreen = screen;
		View newHome = mSlidingView.getViewAtPosition(mHomeScreen).findViewById(R.id.preview_home);
		newHome.setBackgroundResource(R.drawable.preview_home_btn_light);
		return true;
	}

	private boolean addScreen() {
		if (checkEditLocked()) {
			return false;
		}

		// The add tile sits last, so the new screen takes its position and goes just before it.
		// With 8 screens the new one is screen 8, the list reaches 10 entries, and the add tile at
		// index 9 is dropped.
		final int screen = mAdapter.getCount() - 1;

		Workspace workspace = mWorkspace;

		workspace.addScreen(screen);

		ScreenInfo screenInfo = new ScreenInfo();
		screenInfo.forAdd = false;
		screenInfo.screen = screen;
		// Unlike updatePreviews, this snapshot is taken unscaled.
		screenInfo.preview = Utilities.getViewBitmap(workspace
				.getChildAt(screen));
		screenInfo.isEmpty = ((ViewGroup) workspace.getChildAt(screen))
				.getChildCount() == 0;

		mScreenInfos.add(screen, screenInfo);
		if(mScreenInfos.size()==10){
			mScreenInfos.remove(9);
		}
		
		mAdapter.notifyDataSetChanged();

		return false;
	}

	/**
	 * The grid position is used as the workspace index, which holds because positions and screen
	 * indexes are kept equal.
	 */
	private void openScreen(int screen) {
		dismiss();
		mLauncher.getWorkspace().snapToScreen(screen);
	}

	/**
	 * Returns true, after showing a toast, when the launcher refuses edits; each edit path returns
	 * early on true.
	 */
	private boolean checkEditLocked() {
		if (mLauncher.isEditLocked()) {
			Toast.makeText(mLauncher, R.string.edit_locked, Toast.LENGTH_SHORT)
					.show();
			return true;
		}

		return false;
	}

	private class ScreenAdapter extends SlidingAdapter<ScreenInfo> {

		private LayoutInflater mInflater;

		public ScreenAdapter(Context context, List<ScreenInfo> objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View innerGetView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_preview, null);

				viewHolder = new ViewHolder();
				viewHolder.preview = (ImageView) convertView
						.findViewById(R.id.preview_preview);
				viewHolder.delete = convertView.findViewById(R.id.preview_delete);
				viewHolder.home = convertView.findViewById(R.id.preview_home);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ScreenInfo info = (ScreenInfo) getItem(position);
			convertView.setTag(info);

			// Screen tiles show their snapshot and both buttons wired to this popup, with the
			// ScreenInfo as tag. The add tile hides them and clears their tags and listeners so
			// onClick ignores them.
			if(!info.forAdd) {
				viewHolder.delete.setTag(info);
				viewHolder.delete.setOnClickListener(ScreenEditer.this);
				viewHolder.home.setTag(info);
				viewHolder.home.setOnClickListener(ScreenEditer.this);
				viewHolder.delete.setVisibility(View.VISIBLE);
				viewHolder.home.setVisibility(View.VISIBLE);

				convertView.setBackgroundResource(R.drawable.preview_bg);

				viewHolder.preview.setVisibility(View.VISIBLE);
				viewHolder.preview.setImageBitmap(info.preview);
				viewHolder.preview.setTag(info);

				// Only the tile whose screen equals mHomeScreen gets the lit home button.
				if (info.screen != mHomeScreen) {
					viewHolder.home.setBackgroundResource(R.drawable.preview_home_btn);
				} else {
					viewHolder.home.setBackgroundResource(R.drawable.preview_home_btn_light);
				}
			} else {
				viewHolder.delete.setTag(null);
				viewHolder.delete.setVisibility(View.INVISIBLE);
				viewHolder.delete.setOnClickListener(null);
				viewHolder.home.setTag(null);
				viewHolder.home.setVisibility(View.INVISIBLE);
				viewHolder.home.setOnClickListener(null);

				convertView.setBackgroundResource(R.drawable.preview_add);
				viewHolder.preview.setVisibility(View.INVISIBLE);
				viewHolder.preview.setTag(info);
			}

			return convertView;
		}

	}

	private static class ScreenInfo {
		/**
		 * Marks the trailing add tile, which has no screen and no snapshot.
		 */
		boolean forAdd;
		Bitmap preview;
		/**
		 * Workspace index of the screen, kept equal to the list position; an add tile is created
		 * with -1.
		 */
		int screen;
		/**
		 * Whether the screen had no items when the snapshot was taken; decides if deleting asks
		 * for confirmation.
		 */
		boolean isEmpty;
	}

	private class ViewHolder {
		ImageView preview;
		View delete;
		View home;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScreenInfo screenInfo = (ScreenInfo) parent.getItemAtPosition(position);
		if (screenInfo.forAdd) {
			addScreen();
		} else {
			openScreen(position);
		}
	}

	@Override
	public void onChanged(View child, int oldIndex, int newIndex) {
		//这里修改workspace后面的页，cellLayout和screenInfo
		mLauncher.getWorkspace().moveScreen(oldIndex, newIndex);
		SlidingAdapter<ScreenInfo> adapter=mAdapter;
		// By this point the moved entry already sits at newIndex in the adapter's list, and only
		// the entries between the two indexes need renumbering.
		adapter.getItem(newIndex).screen=newIndex;
		// The range checks below test the home before the move, so they leave a dragged home alone.
		final int home=mHomeScreen;
		if(mHomeScreen==(oldIndex)){
			mHomeScreen=(newIndex);
		}
		
		// Moving 4 to 1 shifts entries 1..4 up by one, so a home at 2 becomes 3; moving 1 to 4
		// shifts them down, so a home at 3 becomes 2.
		if(oldIndex>newIndex){
			for(int i=newIndex+1;i<=oldIndex;i++){
				adapter.getItem(i).screen=i;
			}
			
			if(home>=newIndex&&home<oldIndex){
				mHomeScreen++;
			}
		}else{
			for(int i=oldIndex;i<newIndex;i++){
				adapter.getItem(i).screen=i;
			}
			
			if(home>oldIndex&&home<=newIndex){
				mHomeScreen--;
			}
		}

		// The new home is saved even when it did not change.
		mLauncher.getWorkspace().setDefaultScreen(mHomeScreen);
		AlmostNexusSettingsHelper.setDefaultScreen(mLauncher, mHomeScreen);
	}

}

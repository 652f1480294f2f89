/*
 * A popup that shows a row of actions for one launcher item, anchored to that item's view, with an
 * arrow pointing at the requested x position. The constructor records the anchor's bounds in
 * window coordinates and sizes the popup to the screen width plus a shadow margin. addItem inserts
 * action views into the track, and show measures the content, clamps it horizontally and places it
 * above the anchor if there is room, otherwise below. showActions builds rename, uninstall and
 * delete actions for an item and then shows the popup. Each action handler ends by dismissing it,
 * and the back key dismisses it on key up.
 */
package com.jalvaza.launcher.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.widget.FixedPopupWindow;
import com.jalvaza.launcher.context.LauncherAppWidgetHost;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.FolderInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.LauncherAppWidgetInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import com.jalvaza.utils.Logger;

public class QuickActionWindow extends FixedPopupWindow implements KeyEvent.Callback {

	View contentView;
	private Context mContext;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	/**
	 * Captured once in the constructor, so if the anchor moves later the popup still uses the old
	 * bounds.
	 */
	private Rect mAnchor;
	private ViewGroup mTrack;
	private int mShadowHoriz;
	private int mScreenWidth;
	private final WindowManager mWindowManager;
	/**
	 * The anchor view; it also supplies the window token for showAtLocation.
	 */
	private View mPView;

	public QuickActionWindow(Context context, View view) {
		super(context);
		this.mContext = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.quickaction, null);
		super.setContentView(contentView);

		mPView = view;
		// get anchor's window bound
		int[] location = new int[2];
		view.getLocationInWindow(location);
		mAnchor = new Rect(location[0], location[1], location[0]
				+ view.getWidth(), location[1] + view.getHeight());

		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
		setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		mShadowHoriz = context.getResources().getDimensionPixelSize(
				R.dimen.quickaction_shadow_horiz);
		// Adds the shadow margin on both sides, so with a 480 px screen and a 10 px shadow the
		// popup is 500 px wide.
		setWidth(mScreenWidth + mShadowHoriz + mShadowHoriz);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// A non-null background that is fully transparent, so only the inflated content is
		// visible.
		setBackgroundDrawable(new ColorDrawable(0));

		mArrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
		mTrack = (ViewGroup) contentView.findViewById(R.id.quickaction);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Add an action to the window. The item view is inflated from
	 * R.layout.quickaction_item and inserted before the last child of the
	 * track.
	 */
	public void addItem(Drawable drawable, String text,
			View.OnClickListener clickListener) {
		QuickActionItem view = (QuickActionItem) LayoutInflater
				.from(mContext).inflate(R.layout.quickaction_item, mTrack,
						false);
		view.setChecked(false);
		view.setImageDrawable(drawable);
		view.setText(text);
		view.setOnClickListener(clickListener);
		// Each new item goes just ahead of the track's last child, so items keep the order they
		// were added in. With an empty track the index is -1, which makes addView append.
		int index = mTrack.getChildCount() - 1;
		mTrack.addView(view, index);
	}

	public void addItem(int drawableId, String text,
			View.OnClickListener clickListener) {
		addItem(mContext.getResources().getDrawable(drawableId), text,
				clickListener);
	}

	public void addItem(Drawable drawable, int resid,
			View.OnClickListener clickListener) {
		addItem(drawable, mContext.getResources().getString(resid),
				clickListener);
	}

	public void addItem(int drawableId, int resid,
			View.OnClickListener clickListener) {
		addItem(mContext.getResources().getDrawable(drawableId), mContext
				.getResources().getText(resid).toString(), clickListener);
	}

	/**
	 * Set up the arrow image here
	 */
	private void showArrow(int whichArrow, int requestedX, int x) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
				: mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;

		// The up arrow's width is used to centre either arrow.
		final int arrowWidth = mContext.getResources().getDrawable(
				R.drawable.quickaction_arrow_up).getIntrinsicWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();
		// Centres the arrow on requestedX relative to the popup's left edge; for requestedX 100,
		// popup x 0 and a 20 px arrow, the margin is 90.
		param.leftMargin = requestedX - x - arrowWidth / 2;
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Show quickaction popup window. Popup is automatically positioned, on top
	 * or bottom of anchor view.
	 * 
	 */
	public void show(int requestedX) {
		// The popup is first shown at the origin, then measured and moved with update; if showing
		// failed, positioning is skipped.
		super.showAtLocation(mPView, 0, 0, 0);
		if (isShowing()) {
			getContentView().measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final int blockHeight = getContentView().getMeasuredHeight();
			final int blockWidth = getContentView().getMeasuredWidth();
			Logger.d("nai", "blockWidth=" + blockWidth);

			int xPos;
			int yPos;

			// Keep the popup inside the screen horizontally
			if (mAnchor.centerX() < blockWidth / 2) {
				xPos = 0;
			} else if (mScreenWidth - mAnchor.centerX() < (blockWidth / 2)) {
				xPos = mScreenWidth - blockWidth;
			} else {
				xPos = mAnchor.centerX() - blockWidth / 2;
			}

			int animStyle;

			// Above only when the space over the anchor exceeds the block height; for top 500 and
			// height 200 the popup sits at y 300 with the down arrow. Otherwise it sits at the
			// anchor's bottom with the up arrow.
			if ((mAnchor.top) > blockHeight) {

				yPos = mAnchor.top - blockHeight;

				animStyle = R.style.QuickActionAboveAnimation;
				showArrow(R.id.arrow_down, requestedX, xPos);

			} else {

				yPos = mAnchor.bottom;

				animStyle = R.style.QuickActionBelowAnimation;
				showArrow(R.id.arrow_up, requestedX, xPos);
			}

			setAnimationStyle(animStyle);
			// -2 is the value of LayoutParams.WRAP_CONTENT.
			update(xPos, yPos, -2, -2);
		}

	}

	public void show() {
		show(mAnchor.centerX());
	}

	public void showActions(final ItemInfo info, final View view) {

		// -100: item on the desktop, -200: item in the dockbar
		if (info instanceof ApplicationInfo && info.container == -100L) {
			// 重命名
			addItem(mContext.getResources().getDrawable(
					R.drawable.popup_rename), "重命名",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							renameOp(info, view);
						}
					});
		} else if (info instanceof ActionInfo && info.container == -100L) {
			// 重命名
			addItem(mContext.getResources().getDrawable(
					R.drawable.popup_rename), "重命名",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							renameOp(info, view);
						}
					});
		} else if (info instanceof FolderInfo && info.container == -100L) {
			// 重命名
			addItem(mContext.getResources().getDrawable(
					R.drawable.popup_rename), "重命名",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							renameOp(info, view);
						}
					});
		}

		if (info instanceof ApplicationInfo) {
			final ApplicationInfo appInfo = (ApplicationInfo) info;
			// Uninstall is offered only for apps that are neither system apps nor shortcuts.
			if (!appInfo.isSystemApp && !appInfo.isShortcut) {
				addItem(mContext.getResources().getDrawable(
						R.drawable.popup_uninstall), "卸载",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String UninstallPkg = null;
								if (info instanceof ApplicationInfo) {
									try {
										// The package comes from the icon resource when there is
										// one, otherwise from the activity the intent resolves to.
										// The launcher's own package and any exception, such as an
										// intent that resolves to nothing, leave no package, so no
										// uninstall screen opens.
										if (appInfo.iconResource != null) {
											UninstallPkg = appInfo.iconResource.packageName;
										} else {
											PackageManager mgr = mContext
													.getPackageManager();
											ResolveInfo res = mgr
													.resolveActivity(
															appInfo.intent, 0);
											UninstallPkg = res.activityInfo.packageName;
										}
										// 禁止卸载自己
										if (mContext.getPackageName()
												.equals(UninstallPkg))
											UninstallPkg = null;
									} catch (Exception e) {
										UninstallPkg = null;
									}
								}

								if (UninstallPkg != null) {
									Intent uninstallIntent = new Intent(
											Intent.ACTION_DELETE,
											Uri.parse("package:"
													+ UninstallPkg));
									mContext.startActivity(uninstallIntent);
								}
								dismiss();
							}
						});
			}
		}

		// Every item gets a delete action, handled by container: desktop items are removed from
		// the database, the model and their parent view; dockbar items are handed to the dockbar;
		// any other container value is looked up as a folder id.
		addItem(mContext.getResources().getDrawable(R.drawable.popup_delete),
				"删除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final LauncherModel model = com.jalvaza.launcher.Launcher
								.getModel();

						if (info.container == -100L) {
							// delete user folder
							if (info instanceof UserFolderInfo) {
								UserFolderInfo userFolderInfo = (UserFolderInfo) info;
								// A non-empty folder is deleted only after the user confirms; the
								// popup is dismissed at once while the dialog stays open.
								if (userFolderInfo.contents.size() > 0) {
									new AlertDialog.Builder(mContext)
											.setMessage("这是个非空文件夹，确定要删除吗？")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															UserFolderInfo userFolderInfo = (UserFolderInfo) info;
															LauncherModel
																	.deleteUserFolderFromDatabase(
																			mContext,
																			userFolderInfo);
															model.removeWorkspaceItem(info);
															((ViewGroup) view
																	.getParent())
																	.removeView(view);
														}

													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
														}

													}).show();
								} else {
									LauncherModel.deleteUserFolderFromDatabase(
											mContext,
											(UserFolderInfo) info);
									model.removeWorkspaceItem(userFolderInfo);
									((ViewGroup) view.getParent())
											.removeView(view);
								}

							} else if (info instanceof LauncherAppWidgetInfo) {
								LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) info;
								LauncherAppWidgetHost mAppWidgetHost = ((Launcher) mContext)
										.getAppWidgetHost();
								// Without a widget host nothing is deleted, neither the widget id
								// nor the database row.
								if (mAppWidgetHost != null) {
									mAppWidgetHost
											.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
									LauncherModel.deleteItemFromDatabase(
											mContext, info);
									model.removeWorkspaceItem((LauncherAppWidgetInfo) info);
									((ViewGroup) view.getParent())
											.removeView(view);
								}
							} else {
								LauncherModel.deleteItemFromDatabase(mContext,
										info);
								model.removeWorkspaceItem(info);
								((ViewGroup) view.getParent()).removeView(view);
							}
						} else if (info.container == -200L) {
							Dockbar mDockbar = ((Launcher) mContext)
									.getDockbar();
							mDockbar.onDeleteClick(view);
						} else {
							LauncherModel.deleteItemFromDatabase(mContext, info);

							// The item is removed from the open folder's drawer adapter, and then
							// that folder's icon is rebuilt.
							Launcher launcher = Launcher.getInstance();
							launcher.getOpenFolder().getDrawer().getAdapter()
									.remove(info);
							launcher.getOpenFolder().getDrawer().getAdapter()
									.notifyDataSetChanged();
							UserFolderInfo userFolderInfo = (UserFolderInfo) Launcher
									.getModel().findFolderById(info.container);
							userFolderInfo.updateIcon();
						}

						dismiss();
					}
				});
		show();
	}

	/**
	 * 重命名操作
	 */
	private void renameOp(final ItemInfo info, final View view) {
		// The edit box is pre-filled with the current title, with the cursor at its end.
		final EditText editText = new EditText(mContext);
		editText.setText(getTitle(info));
		editText.setSingleLine();
		editText.setSelection(getTitle(info).length());

		new AlertDialog.Builder(mContext)
				.setTitle("重命名")
				.setView(editText)
				.setIcon(R.drawable.icon)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString().trim();
						// A name that is blank after trimming is rejected with a toast. On a valid
						// name the anchor view, which must be a TextView, and the item's title
						// both change.
						if (!name.equals("")) {
							((TextView) view).setText(name);
							setTitle(info, name);
						} else {
							Toast.makeText(mContext, "名字不能为空", Toast.LENGTH_SHORT).show();
						}
						dismiss();
						LauncherModel.updateItemInDatabase(mContext, info);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
		// The popup closes as soon as the dialog opens; the dialog's own handlers run later.
		dismiss();
	}

	public void setTitle(ItemInfo info, String str) {
		// Types other than these three are left unchanged.
		if (info instanceof ApplicationInfo) {
			((ApplicationInfo) info).title = str;
		} else if (info instanceof ActionInfo) {
			((ActionInfo) info).title = str;
		} else if (info instanceof FolderInfo) {
			((FolderInfo) info).title = str;
		}
	}

	public String getTitle(ItemInfo info) {
		if (info instanceof ApplicationInfo) {
			// The title must hold a String at runtime for this cast to succeed.
			return (String) ((ApplicationInfo) info).title;
		} else if (info instanceof ActionInfo) {
			return ((ActionInfo) info).title;
		} else if (info instanceof FolderInfo) {
			return (String) ((FolderInfo) info).title;
		}
		// Other item types give an empty title, so the rename box starts empty.
		return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back dismisses the popup and consumes the event; all other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return false;
	}
}

/*
 * Shows a draggable floating icon in its own window over other apps and opens a row of menu items
 * beside it when tapped. show builds the view from the FloatConfig that ConfigManager loads and
 * adds it to the WindowManager. The touch listener on the icon moves the window by changing the
 * shared layoutParams. A Handler task snaps the icon to the nearest side edge five seconds after
 * showing or after a collapsed release. redSpotStates holds one flag per item, and updateRedSpot
 * folds those flags into the badge on the icon.
 */
package com.android.suileyoo.opensdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.suileyoo.opensdk.common.ConfigManager;
import com.android.suileyoo.opensdk.common.ResourceHelper;
import com.android.suileyoo.opensdk.storage.DeviceInfo;
import com.android.suileyoo.opensdk.moudle.FloatConfig;
import com.android.suileyoo.opensdk.moudle.FloatItem;
import com.android.suileyoo.opensdk.sdk.activity.SDKActivity;
import com.android.suileyoo.opensdk.sdk.report.EventReporter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FloatWindow {

	/**
	 * The field is volatile so that the double-checked locking in getInstance never hands out a
	 * partly constructed object.
	 */
	private static volatile FloatWindow instance;

	private Handler handler;

	private Context context;
	//窗口管理器
	private WindowManager windowManager;
	/**
	 * There is one params object for the whole lifetime. Dragging and snapping change its x and y,
	 * then pass it back to updateViewLayout.
	 */
	private WindowManager.LayoutParams layoutParams;
	private View extendView;
	private ImageView floatIcon;
	private LinearLayout extendLayout;
	private ImageView redSpot;
	/**
	 * screenWidth is measured in show and read by snapToEdgeRunnable as the left/right threshold.
	 */
	private int screenWidth;
	/**
	 * config is reloaded on every show call, even one that returns early. The touch listener and
	 * the snap task read icon URLs from it.
	 */
	private FloatConfig config;

	/**
	 * 记录屏幕宽高
	 */
	private int screenHeight;
	/**
	 * 记录按下时触摸点的位置
	 */
	private float touchDownRawX, touchDownRawY;
	/**
	 * 记录拖动前小悬浮窗的位置
	 */
	private int startX, startY;

	private FloatWindow(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();

		// The window type depends on the API level: TYPE_TOAST for levels 19 to 24 inclusive,
		// TYPE_PHONE for all others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		layoutParams.format = PixelFormat.RGBA_8888;
		// With NOT_TOUCH_MODAL, touches outside the window go to the windows behind it.
		// NOT_FOCUSABLE keeps key input from the overlay.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The Handler binds to the Looper of the thread that builds the singleton, so snap tasks
		// run on that thread.
		handler = new Handler();
	}

	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static FloatWindow getInstance(Context context) {
		if (instance == null) {
			synchronized (FloatWindow.class) {
				if (instance == null) {
					instance = new FloatWindow(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Inflates and adds the overlay once; returns early while a view is already shown or no config
	 * exists. An empty item list also returns before the view is added, and clears extendView so
	 * a later call builds it again.
	 */
	public void show() {
		config = ConfigManager.getInstance(context).loadFloatConfig();
		if (extendView != null || config == null) {
			return;
		}
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		// The window starts one sixth of the way down, for example y = 320 on a 1920-pixel-high
		// screen.
		layoutParams.y = screenHeight / 6;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		extendView = inflater.inflate(ResourceHelper.getLayoutId(context, "float_extend_view"), null);
		floatIcon = (ImageView) extendView.findViewById(ResourceHelper.getViewId(context, "float_image"));
		redSpot = (ImageView) extendView.findViewById(ResourceHelper.getViewId(context, "float_red_spot"));
		extendLayout = (LinearLayout) extendView.findViewById(ResourceHelper.getViewId(context, "extend_layout"));
		Picasso.with(context).load(config.getFloatIconUrl()).resizeDimen(ResourceHelper.getDimenId(context, "float_width"), ResourceHelper.getDimenId(context, "float_height")).into(floatIcon);
		List<FloatItem> floatData = config.getFloatData();
		if (floatData == null || floatData.size() == 0) {
			extendView = null;
			return;
		}
		//存储红点点状态
		redSpotStates = new boolean[floatData.size()];
		//3，添加列表view定义到布局中
		for (int i = 0; i < floatData.size(); i++) {
			// The loop index is copied to a final local so the click listener can clear this
			// item's flag.
			final int itemIndex = i;
			// updateTimestamp must hold a decimal long; Long.parseLong below throws on null or any
			// other text.
			final FloatItem item = floatData.get(i);
			View itemView = inflater.inflate(ResourceHelper.getLayoutId(context, "float_item_view"), null);
			//条目图标
			ImageView itemImage = (ImageView) itemView.findViewById(ResourceHelper.getViewId(context, "float_item_image"));
			//得到小红点
			final ImageView itemRedSpot = (ImageView) itemView.findViewById(ResourceHelper.getViewId(context, "float_item_red_spot"));
			//给文本控件
			TextView itemText = (TextView) itemView.findViewById(ResourceHelper.getViewId(context, "float_item_text"));
			//加载imageView
			Picasso.with(context).load(item.getIconUrl()).resizeDimen(ResourceHelper.getDimenId(context, "float_item_width"), ResourceHelper.getDimenId(context, "float_item_height")).into(itemImage);
			//给文本控件赋值
			itemText.setText(item.getName());
			//取出服务器传来的更新时间
			//  如果比本地存储的点击时间更晚，显示红点
			if (Long.parseLong(item.getUpdateTimestamp()) >
					DeviceInfo.getInstance(context).getLong(item.getActivityClassName())) {
				// This branch runs when the server time is later than the click time stored under
				// this item's activity class name. The flag mirrors the dot so updateRedSpot can
				// derive the icon badge.
				itemRedSpot.setVisibility(View.VISIBLE);
				redSpotStates[i] = true;
			} else {
				itemRedSpot.setVisibility(View.GONE);
				redSpotStates[i] = false;
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//上报用户某个行为的详细情况
					EventReporter.reportActionDetail(context, 1,
							2, null, item.getActivityClassName());
					// An empty stored token means no login, so the item only shows a toast and its
					// dot stays as it is.
					if (TextUtils.isEmpty(DeviceInfo.getInstance(context)
							.getToken())) {
						Toast.makeText(context, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
					} else {
						//跳转到指定Activity
						Intent intent = new Intent(context, SDKActivity.class);
						// NEW_TASK is needed because the context may not be an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("action_code", 2);
						intent.putExtra("activity_class_name", item.getActivityClassName());
						context.startActivity(intent);
						// Only the first click after an update stores the click time. That stored
						// time is then later than the server timestamp, so the dot stays off on
						// later shows.
						if (itemRedSpot.getVisibility() == View.VISIBLE) {
							itemRedSpot.setVisibility(View.GONE);
							redSpotStates[itemIndex] = false;
							//保存用户点击Item的时间
							DeviceInfo.getInstance(context).setLong(item.getActivityClassName(), System.currentTimeMillis());
							// The icon badge is recomputed now that this item's flag may have been
							// the last true one.
							updateRedSpot(false);
						}
					}
				}
			});
			//4，给listview添加Item,将代表一个item的布局添加到extendLayout（listView）
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each item gets only a left margin, spacing the items along the horizontal row.
			itemParams.setMargins(
					context.getResources().getDimensionPixelSize(ResourceHelper.getDimenId(context, "float_item_margin_left")), 0, 0, 0);
			itemView.setLayoutParams(itemParams);
			extendLayout.addView(itemView);
		}
		//先更新红点点属性
		updateRedSpot(false);
		//5，经过上面一系列的操作，将floatView添加到显示列表window中
		windowManager.addView(extendView, layoutParams);
		//setOnclick Listener for FloatButton  设置Touch监听
		floatIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN stops any pending snap and restores the full icon. MOVE drags the
				// window, and UP decides between a tap and the end of a drag.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						//取消尚未执行的贴边任务
						handler.removeCallbacks(snapToEdgeRunnable);
						//显示完整图标
						Picasso.with(context).load(config.getFloatIconUrl()).resizeDimen(ResourceHelper.getDimenId(context, "float_width"), ResourceHelper.getDimenId(context, "float_height")).into(floatIcon);
						//记录按下时触摸点和小悬浮窗的位置
						touchDownRawX = event.getRawX();
						touchDownRawY = event.getRawY();
						// The window position at touch-down is the base that MOVE offsets from.
						startX = layoutParams.x;
						startY = layoutParams.y;
						break;
					case MotionEvent.ACTION_MOVE:
						float rawX = event.getRawX();
						float rawY = event.getRawY();
						// The new position is the start position plus the finger's travel. For
						// example, startX 0, down at rawX 100 and now at 160 give x = 60.
						layoutParams.x = (int) (rawX + startX - touchDownRawX);
						layoutParams.y = (int) (rawY + startY - touchDownRawY);
						windowManager.updateViewLayout(extendView, layoutParams);
						break;
					case MotionEvent.ACTION_UP: {
						rawX = event.getRawX();
						rawY = event.getRawY();
						//没有移动时视为点击，切换展开布局
						if (Math.abs(rawX - touchDownRawX) < 1 && Math.abs(rawY - touchDownRawY) < 1) {
							// Movement under one pixel on both axes counts as a tap and toggles
							// the item row. Any larger move counts as a drag and leaves the row as
							// it is.
							if (extendLayout.getVisibility() == View.GONE) {
								extendLayout.setVisibility(View.VISIBLE);
							} else {
								extendLayout.setVisibility(View.GONE);
							}
							updateRedSpot(false);
							EventReporter.reportAction(context, 1, 1);
						}
						//进入按钮半透明显示状态
						if (extendLayout.getVisibility() == View.GONE) {
							// Only a collapsed window re-arms the snap; an expanded one stays
							// where it was released.
							handler.postDelayed(snapToEdgeRunnable, 5000);
						}
					}
					break;
				}
				// Returning true consumes every event, so the icon keeps receiving MOVE and UP
				// after DOWN.
				return true;
			}
		});

		// This first snap is scheduled for five seconds after the window appears.
		handler.postDelayed(snapToEdgeRunnable, 5000);
	}

	//存储是否有更新红点
	private boolean []redSpotStates;
	//更新红点点状态,首先判断你是否含有点点状态
	private void updateRedSpot(boolean alpha) {
		// A single true flag is enough to show the badge. A null array, before any show with
		// items, leaves the badge hidden.
		boolean hasRedSpot = false;
		if (redSpotStates != null) {
			for (boolean redSpotState : redSpotStates) {
				if (redSpotState == true) {
					hasRedSpot = true;
					break;
				}
			}
		}
		if (hasRedSpot) {
			// alpha picks the translucent badge drawable. Only the snap task passes true; every
			// other call uses the opaque one.
			redSpot.setVisibility(View.VISIBLE);
			if (alpha) {
				redSpot.setImageResource(ResourceHelper.getDrawableId(context, "shape_red_spots_alpha_bg"));
			} else {
				redSpot.setImageResource(ResourceHelper.getDrawableId(context, "shape_red_spots_bg"));
			}
		} else {
			redSpot.setVisibility(View.GONE);
		}
	}


	/**
	 * Safe to call repeatedly; clearing extendView lets show build the view again.
	 */
	public void hide() {
		if (extendView != null) {
			// After removal, extendView is nulled so show's early-return check lets it rebuild.
			windowManager.removeView(extendView);
			extendView = null;
		}
	}

	/**
	 * The icon is snapped by its current on-screen x position, not by layoutParams, which may
	 * differ from where the window was actually placed.
	 */
	private Runnable snapToEdgeRunnable = new Runnable() {
		@Override
		public void run() {
			//获取悬浮图标在屏幕上的位置（X、Y坐标）
			int[] points = new int[2];
			floatIcon.getLocationOnScreen(points);
			// On a 1080-wide screen, an icon at x 400 (less than 540) goes to x = 0 with the left
			// icon. An icon at 700 goes to x = 1080 with the right icon.
			if (points[0] < screenWidth / 2) {
				Picasso.with(context).load(config.getFloatLeftIconUrl()).resizeDimen(ResourceHelper.getDimenId(context, "float_left_right_width"), ResourceHelper.getDimenId(context, "float_height")).into(floatIcon);
				layoutParams.x = 0;
			} else {
				Picasso.with(context).load(config.getFloatRightIconUrl()).resizeDimen(ResourceHelper.getDimenId(context, "float_left_right_width"), ResourceHelper.getDimenId(context, "float_height")).into(floatIcon);
				layoutParams.x = screenWidth;
			}
			// The task can still fire after hide has cleared extendView, so the layout update is
			// skipped in that case.
			if (extendView != null) {
				updateRedSpot(true);
				windowManager.updateViewLayout(extendView, layoutParams);
			}
		}
	};
}

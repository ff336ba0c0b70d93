/*
 * Shows a draggable floating icon in its own WindowManager window, with a pop-up menu of items.
 * Touches move the window. On release it snaps to the left or right edge, alignToSide mirrors the
 * icon and menu layout, and a repeating hide task is scheduled on the shared Timer. A tap that is
 * not a drag toggles the menu, and opening it requests news with a signed parameter map; menu
 * items open SDKActivity with a KEY_POSITION extra. show and hide add and remove the window, and
 * release stops the Timer and clears pending handler messages.
 */
package com.obsalio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.SDKActivity;
import com.obsalio.data.UserInfo;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.net.retrofit.RetrofitUtils;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗
 */
public class FloatView extends FrameLayout implements OnClickListener, OnTouchListener {

	/**
	 * Set by ACTION_MOVE once the drag threshold is passed and reset on ACTION_DOWN. onClick
	 * ignores a root tap while it is true, so ending a drag does not toggle the menu.
	 */
	private boolean touchMoved;

	final Logger logger = Logger.getInstance();

	Context context;
	boolean isShown;
	WindowManager windowManager;
	private View rootView;
	WindowManager.LayoutParams layoutParams;
	/**
	 * True when the last release snapped to the right edge. onConfigurationChanged reads it to
	 * keep the window docked right after rotation.
	 */
	boolean dockedRight;
	LinearLayout menuLayout;
	private FrameLayout container;
	ImageView iconView;
	private TextView itemOne, itemTwo, itemThree, itemFour, itemFive;
	private ImageView itemOneIcon, itemTwoIcon, itemThreeIcon, itemFourIcon, itemFiveIcon;
	/**
	 * Display size in pixels, read in the constructor and refreshed on configuration change. It
	 * gives the snap midpoint and the starting y.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Touch offset inside the view at ACTION_DOWN. It is subtracted from raw screen coordinates so
	 * the window does not jump when a drag starts.
	 */
	private float touchStartY;
	private float touchStartX;

	/**
	 * Values passed as the KEY_POSITION extra to SDKActivity, one per menu item.
	 */
	private static final int POSITION_SCORE = 11;
	private static final int POSITION_CUSTOMER_SERVICE = 13;
	private static final int POSITION_CENTER = 19;
	private static final int POSITION_SUGGEST = 6;
	private static final int POSITION_COUPONS = 7;
	/**
	 * Set by scheduleHideTask right before it is tested there, so the schedule call always runs.
	 */
	boolean taskScheduled;

	/**
	 * The single Timer that runs hide tasks. release cancels it and sets it to null, so neither
	 * show nor a touch release may happen after release.
	 */
	private Timer timer;
	private TimerTask hideTask;

	/**
	 * what codes for the handler messages; release removes both kinds.
	 */
	final int showMessageId = 100;
	final int hideMessageId = 101;

	/**
	 * The Handler takes its Handler.Callback from FloatViewHandler, which is given this view.
	 */
	final Handler handler = new Handler(new FloatViewHandler(this));

	@SuppressLint("RtlHardcoded")
	public FloatView(Context context) {
		super(context);
		isShown = true;

		this.context = context;

		// With a non-null parent, inflate attaches the layout to the new LinearLayout and returns
		// that LinearLayout. rootView is therefore the wrapper, and the findViewById calls below
		// search inside it.
		rootView = LayoutInflater.from(this.context).inflate(R.layout.float_view, new LinearLayout(this.context));

		container = (FrameLayout) rootView.findViewById(R.id.float_container);

		iconView = (ImageView) rootView.findViewById(R.id.float_icon);
		menuLayout = (LinearLayout) rootView.findViewById(R.id.float_menu);
		itemOne = (TextView) rootView.findViewById(R.id.float_item_one);

		itemOne.setOnClickListener(this);
		itemOneIcon = (ImageView) rootView.findViewById(R.id.float_item_one_icon);
		itemOneIcon.setVisibility(View.GONE);

		itemTwo = (TextView) rootView.findViewById(R.id.float_item_two);

		itemTwo.setOnClickListener(this);
		itemTwoIcon = (ImageView) rootView.findViewById(R.id.float_item_two_icon);
		itemTwoIcon.setVisibility(View.GONE);
		itemThree = (TextView) rootView.findViewById(R.id.float_item_three);
		itemThree.setOnClickListener(this);
		// All five item icons and item three itself are hidden, so only items one, two, four and
		// five appear in the menu.
		itemThree.setVisibility(View.GONE);
		itemThreeIcon = (ImageView) rootView.findViewById(R.id.float_item_three_icon);
		itemThreeIcon.setVisibility(View.GONE);

		itemFour = (TextView) rootView.findViewById(R.id.float_item_four);

		itemFour.setOnClickListener(this);
		itemFourIcon = (ImageView) rootView.findViewById(R.id.float_item_four_icon);
		itemFourIcon.setVisibility(View.GONE);

		itemFive = (TextView) rootView.findViewById(R.id.float_item_five);
		itemFive.setOnClickListener(this);
		itemFiveIcon = (ImageView) rootView.findViewById(R.id.float_item_five_icon);
		itemFiveIcon.setVisibility(View.GONE);

		// Both listeners are on rootView. onTouch returns false, so a click can still fire at the
		// end of a touch sequence.
		rootView.setOnTouchListener(this);

		rootView.setOnClickListener(this);

		// Measured with UNSPECIFIED specs so the view takes its natural size before it is placed
		// in the window.
		rootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		addView(rootView);

		// The application context's WindowManager hosts the window, and its default display
		// supplies the screen size.
		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		layoutParams = new WindowManager.LayoutParams();

		if (Build.VERSION.SDK_INT >= 19) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}

		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the window underneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Top-left gravity makes x and y offsets from the screen's top-left corner. The window
		// starts at the left edge, halfway down the screen.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = screenHeight / 2;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		timer = new Timer();
	}

	@Override
	public void onClick(View view) {

		if (view == rootView && !touchMoved) {
			if (menuLayout.getVisibility() == VISIBLE) {
				menuLayout.setVisibility(GONE);
			} else {

				menuLayout.setVisibility(VISIBLE);
				// Opening the menu also fetches news. The result arrives asynchronously in
				// NewsCallback.
				HttpService api = RetrofitUtils.getInstance().getHttpServer();
				UserInfo userInfo = SDK7477.getUserInfo();
				Map<String, String> map = new HashMap<String, String>();
				map.put("appid", SDK7477.getInstance().getAppId(context));
				map.put("uid", userInfo.getUid());
				map.put("type", "12");
				map.put("getall", "1");
				long timestamp = System.currentTimeMillis();
				map.put("ts", "" + timestamp);
				// The parameters, including a millisecond ts, are signed with the app key. sign is
				// added only after signing, so it is not part of its own input.
				String sign = Util.getSign(map, SDK7477.getInstance().getAppKey(context));
				map.put("sign", sign);
				api.getNews(map).enqueue(new NewsCallback(this));
			}

		}

		// Each item launches SDKActivity as not cancelable with its own position constant. These
		// are separate ifs, but a view matches at most one.
		if (view == itemOne) {

			Intent intent = new Intent(context, SDKActivity.class);
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_POSITION", POSITION_SUGGEST);
			context.startActivity(intent);
		}

		if (view == itemTwo) {

			Intent intent = new Intent();
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_POSITION", POSITION_COUPONS);
			intent.setClass(context, SDKActivity.class);
			context.startActivity(intent);
		}

		if (view == itemThree) {
			// Item three also posts message 1 to a MaintenanceToast handler on the main looper
			// before launching.
			new MaintenanceToast(this,  Looper.getMainLooper() ,"Follow Us Ongoing Maintenance").sendEmptyMessage(1);
			Intent intent = new Intent();
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_POSITION", POSITION_CUSTOMER_SERVICE);
			intent.setClass(context, SDKActivity.class);
			context.startActivity(intent);
		}

		if (view == itemFour) {

			Intent intent = new Intent(context, SDKActivity.class);
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_POSITION", POSITION_SCORE);
			context.startActivity(intent);
		}

		if (view == itemFive) {

			Intent intent = new Intent(context, SDKActivity.class);
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_POSITION", POSITION_CENTER);
			context.startActivity(intent);
		}

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Any touch cancels a pending hide; ACTION_UP or ACTION_CANCEL schedules a new one.
		cancelHideTask();

		// Raw coordinates are screen-absolute, while getX and getY are relative to the view.
		int dx = (int) event.getRawX();
		int dy = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getX();
			touchStartY = event.getY();

			iconView.setImageResource(R.drawable.float_icon);
			layoutParams.alpha = 1.00f;
			windowManager.updateViewLayout(this, layoutParams);

			touchMoved = false;

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// Snap rule: at or past the midpoint docks right. Example: with a width of 1080, a
			// release at x=600 is at least 540, so x becomes 1080 and dockedRight is true.
			if (layoutParams.x >= screenWidth / 2) {
				layoutParams.x = screenWidth;
				dockedRight = true;
			} else if (layoutParams.x < screenWidth / 2) {
				dockedRight = false;
				layoutParams.x = 0;
			}

			iconView.setImageResource(R.drawable.float_icon);
			alignToSide(dockedRight);
			scheduleHideTask();
			windowManager.updateViewLayout(this, layoutParams);
			touchStartY = 0;
			touchStartX = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = event.getX();
			float currentY = event.getY();
			// A move counts as a drag when either axis changes by more than 3 px, so the view also
			// follows a purely horizontal or vertical move. Dragging closes the menu.
			if (Math.abs(touchStartX - currentX) > 3 || Math.abs(touchStartY - currentY) > 3) {
				touchMoved = true;
				// Example: pressing at view offset (20,30) with the finger at raw (500,800) puts
				// the window at (480,770), so the grabbed point stays under the finger.
				layoutParams.x = (int) (dx - touchStartX);
				layoutParams.y = (int) (dy - touchStartY);
				windowManager.updateViewLayout(this, layoutParams);
				menuLayout.setVisibility(GONE);
			}
			break;
		}
		// Returning false lets the click listener run; it relies on touchMoved to tell taps from
		// drags.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// After rotation a right-docked window moves to the new width, and any other window keeps
		// x. y is kept in every case, so both orientation branches do the same thing.
		int ox = layoutParams.x;
		int oy = layoutParams.y;
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:

			if (dockedRight) {
				layoutParams.x = screenWidth;
				layoutParams.y = oy;

			} else {
				layoutParams.x = ox;
				layoutParams.y = oy;
			}

			break;
		case Configuration.ORIENTATION_PORTRAIT:

			if (dockedRight) {
				layoutParams.x = screenWidth;
				layoutParams.y = oy;

			} else {
				layoutParams.x = ox;
				layoutParams.y = oy;
			}

			break;
		}

		windowManager.updateViewLayout(this, layoutParams);

	}

	@SuppressLint("RtlHardcoded")
	final void alignToSide(boolean dockToRight) {
		FrameLayout.LayoutParams iconParams;
		FrameLayout.LayoutParams layout;
		if (dockToRight) {

			iconParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
			iconParams.gravity = Gravity.RIGHT;
			iconView.setLayoutParams(iconParams);
			layout = (FrameLayout.LayoutParams) container.getLayoutParams();
			layout.gravity = Gravity.RIGHT;
			container.setLayoutParams(layout);
			int dd4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
			int dd44 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams itemOneParams = (RelativeLayout.LayoutParams) itemOne.getLayoutParams();
			itemOneParams.rightMargin = dd4;
			itemOneParams.leftMargin = dd4;

			itemOne.setLayoutParams(itemOneParams);

			RelativeLayout.LayoutParams itemFourParams = (RelativeLayout.LayoutParams) itemFour.getLayoutParams();
			itemFourParams.rightMargin = dd44;
			itemFourParams.leftMargin = dd4;

			itemFour.setLayoutParams(itemFourParams);

		} else {

			iconParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
			iconParams.setMargins(0, 0, 0, 0);

			iconParams.gravity = Gravity.LEFT;

			iconView.setLayoutParams(iconParams);
			layout = (FrameLayout.LayoutParams) container.getLayoutParams();
			layout.gravity = Gravity.LEFT;
			container.setLayoutParams(layout);
			int dd4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
			int dd44 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());

			RelativeLayout.LayoutParams itemOneParams = (RelativeLayout.LayoutParams) itemOne.getLayoutParams();
			itemOneParams.rightMargin = dd4;
			itemOneParams.leftMargin = dd44;

			itemOne.setLayoutParams(itemOneParams);

			RelativeLayout.LayoutParams itemFourParams = (RelativeLayout.LayoutParams) itemFour.getLayoutParams();
			itemFourParams.rightMargin = dd4;
			itemFourParams.leftMargin = dd4;

			itemFour.setLayoutParams(itemFourParams);

		}
	}

	/**
	 * Cancels any previous hide task and schedules a new HideTimerTask on the shared Timer. It
	 * first runs after 3000 ms, then every 3000 ms. A cancelled TimerTask cannot be scheduled
	 * again, so a new one is made each time.
	 */
	private void scheduleHideTask() {
		taskScheduled = true;
		if (hideTask != null) {
			try {
				hideTask.cancel();
				hideTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		hideTask = new HideTimerTask(this);
		if (taskScheduled) {
			timer.schedule(hideTask, 3000, 3000);
		}
	}

	/**
	 * Adds the window at full alpha, sends showMessageId through the handler and starts the hide
	 * timer. The window stays attached until hide removes it.
	 */
	public final void show() {
		logger.log("this.show() is run");
		iconView.setImageResource(R.drawable.float_icon);
		layoutParams.alpha = 1f;
		windowManager.addView(this, layoutParams);

		Message message = handler.obtainMessage();
		message.what = showMessageId;
		handler.sendMessage(message);
		scheduleHideTask();
	}

	private void cancelHideTask() {
		if (hideTask != null) {
			hideTask.cancel();
			hideTask = null;
		}
	}

	/**
	 * removeView errors, such as when the view is not attached, are printed and swallowed. The
	 * hide task is cancelled either way.
	 */
	public final void hide() {
		logger.log("this.hide() is run");
		try {
			windowManager.removeView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		cancelHideTask();
	}

	/**
	 * Stops the Timer for good and drops queued show and hide messages. The window is not removed
	 * here, so hide is called separately.
	 */
	public final void release() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		try {
			handler.removeMessages(showMessageId);
			handler.removeMessages(hideMessageId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

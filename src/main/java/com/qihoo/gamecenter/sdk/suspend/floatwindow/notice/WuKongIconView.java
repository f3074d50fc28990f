/*
 * Builds the floating icon as a small window added through BaseFloatWindow. The window holds an
 * image, taken from the cached file or a default image, plus a text label when no drawable ends up
 * set. createLayoutParams picks the start position from saved coordinates or from a default near
 * the left edge, which lets the icon sit half off-screen. DragTouchListener moves the window with
 * the finger inside clamped bounds and turns a touch with little movement into a click for the
 * manager's listener. hide removes the window and saves the drag position, so the next icon opens
 * where the last one was left.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.notice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatIconPrefs;
import com.qihoo.gamecenter.sdk.suspend.control.callback.SuspendListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconSizes;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.BaseFloatWindow;
import com.qihoo.gamecenter.sdk.support.image.ImageLoader;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.File;

/**
 * 佣兵icon的View
 */
public class WuKongIconView extends BaseFloatWindow {

    private View.OnClickListener clickListener = null;
    private String existFilePath = "";

    public WuKongIconView(Activity activity, SuspendListener floatListener, 
			String existFilePath, View.OnClickListener clickListener) {
        super(activity);

        this.existFilePath = existFilePath;
        this.clickListener = clickListener;
    }

    /**
     * Negative half of the float size, so the window can be pushed half past the left edge;
     * DragTouchListener copies it as its left bound.
     */
    private int minX;
    private WindowManager.LayoutParams createLayoutParams() {
        if (activity == null) {
            return null;
        }

        int size = FloatIconSizes.getFloatSize(activity);
        // For example, a float size of 120 px gives minX = -60.
        minX = 0 - size / 2;

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final Point screenSize = new Point();
        screenSize.x = metrics.widthPixels;
        screenSize.y = metrics.heightPixels;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.RGBA_8888;

        // The saved position is used when either coordinate is positive; (0,0) or negative values
        // fall through to the default.
        int lastSavedX = FloatIconPrefs.getLastX(activity);
        int lastSavedY = FloatIconPrefs.getLastY(activity);
        if (lastSavedX > 0 || lastSavedY > 0) {
            params.x = lastSavedX;
            params.y = lastSavedY;
        } else {
            // 默认位置：左侧边缘，状态栏下方80dp
            params.x = minX;
			
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// statusBarHeight is set only on this path; otherwise it keeps its earlier value, 0 on
			// first use, and DragTouchListener uses it as its top bound.
			statusBarHeight = frame.top;
			int space = DensityUtil.dpToPx(activity, 80f);
			// Example: minX -60, status bar top 50 and 80dp at density 2 (160 px) give y = -60 +
			// 50 + 160 = 150.
			params.y = minX + statusBarHeight + space;
        }

        // 超出屏幕范围时重置位置
        if (params.y < minX || params.y > screenSize.y) {
            // Any coordinate outside the screen snaps to minX on that axis.
            params.y = minX;
        }

        if (params.x < minX || params.x > screenSize.x) {
            params.x = minX;
        }

        params.gravity = Gravity.TOP | Gravity.LEFT;

        return params;
    }

    public void show() {
        if (activity == null) {
            return;
        }

        // Each view object adds at most one window; a second show() does nothing.
        if (iconView == null) {
            WindowManager.LayoutParams params = createLayoutParams();
            if(params == null) {
                return;
            }

            View view = createView();
            // iconView is kept only if the add succeeded, so hide won't try to remove a window
            // that was never added.
            if (view != null && addView(view, params)) {
                Log2.d("WuKongIconView", "addToWindowManager ok");
                iconView = view;
            }
        }
    }

    private DragTouchListener touchListener;
    void hide() {
        if (iconView != null) {
            removeView(iconView);
            iconView = null;

            Log2.d("WuKongIconView", "removeFromWindowManager ok");
        }

        // 记录位置
        WindowManager.LayoutParams params = touchListener.getLayoutParams();
        int lastX = params.x;
        int lastY = params.y;
        FloatIconPrefs.saveLastX(activity, lastX);
        FloatIconPrefs.saveLastY(activity, lastY);
    }

    private View iconView = null;
    private int statusBarHeight;

    protected View createView() {
        if (activity == null) {
            return null;
        }

        LinearLayout floatRoot = new LinearLayout(activity);
        floatRoot.setOrientation(LinearLayout.HORIZONTAL);
        floatRoot.setGravity(Gravity.CENTER_VERTICAL);

        // iconSize sets the height of the image and the label, and also sets the right and bottom
        // drag bounds.
        iconSize = FloatIconSizes.getIconSize(activity);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        ImageView iconImageView = new ImageView(activity);
        iconImageView.setLayoutParams(imageParams);
        iconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		File imageFile = new File(existFilePath);
        // An empty or missing path falls back to the default image resource.
        if(TextUtils.isEmpty(existFilePath) || ( ! imageFile.exists())) {
            //没有下载缓存的,设置默认
            ImageLoader.getInstance(activity).setImage(iconImageView, 67108966);
        } else {
            // createFromPath returns null if the file can't be decoded, and a null drawable brings
            // in the label below.
            Drawable bitmapDrawable = BitmapDrawable.createFromPath(existFilePath);
            iconImageView.setImageDrawable(bitmapDrawable);
        }
        floatRoot.addView(iconImageView);
        if (iconImageView.getDrawable() == null) {
            // 没有图标图片（占位色块）：旁边写上“悟空”，看得出是什么按钮
            TextView wordView = new TextView(activity);
            wordView.setText("悟空");
            wordView.setTextColor(Color.DKGRAY);
            wordView.setBackgroundColor(Color.LTGRAY);
            wordView.setGravity(Gravity.CENTER);
            wordView.setPadding(0, 0, DensityUtil.dpToPx(activity, 4f), 0);
            floatRoot.addView(wordView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, iconSize));
        }
        // The drag listener gets its own params from a second createLayoutParams call, with the
        // same values as those passed to addView, and updateViewLayout applies this copy.
        touchListener = new DragTouchListener(activity, floatRoot, (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), createLayoutParams());
        floatRoot.setOnTouchListener(touchListener);

        return floatRoot;
    }

    private int iconSize;

    /**
     * Tracks the finger-to-window offset and the total movement of each gesture, all in raw screen
     * pixels.
     */
    protected class DragTouchListener implements View.OnTouchListener {

        private View view = null;
        private WindowManager windowManager = null;
        private WindowManager.LayoutParams layoutParams = null;

        private float touchDownX = 0;
        private float touchDownY = 0;
        private float lastRawX = 0;
        private float lastRawY = 0;
        private float totalMoveX = 0;
        private float totalMoveY = 0;

        /**
         * minX may be negative; maxX and maxY keep the icon's iconSize square inside the right and
         * bottom screen edges.
         */
        private int minX = 0;
        private int maxX = 0;
        private int minY = 0;
        private int maxY = 0;

        public DragTouchListener(Context context, View view, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
            if (context == null || view == null || windowManager == null || layoutParams == null) {
                // On any null argument the fields stay null, and onTouch ignores every event.
                return;
            }

            this.view = view;
            this.layoutParams = layoutParams;
            this.windowManager = windowManager;

            minX = WuKongIconView.this.minX;
			minY = statusBarHeight;
			
			updateBounds();
        }
		
		protected void updateBounds() {
            if (activity != null) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Recomputed on each ACTION_DOWN, so a drag after a rotation uses the new screen
                // size.
                maxX = metrics.widthPixels - iconSize;
                maxY = metrics.heightPixels - iconSize;
            }
		}
		
		protected void clampPosition() {
			if (layoutParams.x < minX) {
				layoutParams.x = minX;
			}
			
			if (layoutParams.x > maxX) {
				layoutParams.x = maxX;
			}
			
			if (layoutParams.y < minY) {
				layoutParams.y = minY;
			}
			
			if (layoutParams.y > maxY) {
				layoutParams.y = maxY;
			}
		}

        public WindowManager.LayoutParams getLayoutParams() {
            return layoutParams;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (view == null || windowManager == null || layoutParams == null) {
                return false;
            }

            final int action = event.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Offset from the window origin to the finger: a finger at raw (120, 300) with
                    // the window at (20, 200) gives (100, 100), and a later move to (150, 320)
                    // places the window at (50, 220).
                    touchDownX = event.getRawX() - layoutParams.x;
                    touchDownY = event.getRawY() - layoutParams.y;
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    totalMoveX = 0;
                    totalMoveY = 0;
					
					updateBounds();
					
                    DebugLogger.d("WuKongIconView", "mDownLeftX=" + touchDownX + ", mDownTopY=" + touchDownY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    layoutParams.x = (int) (event.getRawX() - touchDownX);
                    layoutParams.y = (int) (event.getRawY() - touchDownY);
					
					// Clamping happens before updateViewLayout, so the window is never laid out
					// past the bounds.
					clampPosition();

                    DebugLogger.d("WuKongIconView", "mParams.x=" + layoutParams.x + ", mParams.y=" + layoutParams.y);

                    if (windowManager != null) {
                        windowManager.updateViewLayout(view, layoutParams);
                    }

                    // Path length, not net displacement, is summed, so wiggling back to the start
                    // still counts as movement.
                    float dx = Math.abs(event.getRawX() - lastRawX);
                    float dy = Math.abs(event.getRawY() - lastRawY);
                    totalMoveX += dx;
                    totalMoveY += dy;

                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Less than 10 px of movement on both axes counts as a tap and is passed to
                    // the manager's click listener.
                    if (totalMoveX < 10 && totalMoveY < 10) {
                        // click
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                    break;

                default:
                    break;
            }

            return false;
        }
    }
}

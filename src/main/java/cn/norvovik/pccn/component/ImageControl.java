/*
 * Image view that toggles between its base view and a maxScale (3x) zoom on a double tap or a
 * two-finger pinch, and lets the zoomed image be dragged within limits. onTouchEvent tracks a
 * touch mode (0 none, 1 drag, 2 pinch) and calls scaleAt to switch the zoom. scaleAt rebuilds
 * matrix and sets the drag range and the canScrollX/canScrollY flags that the move handling clamps
 * against. matrixReset records which of the two states is showing, so each scaleAt call flips it.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageControl extends ImageView implements View.OnTouchListener {

	Matrix matrix = new Matrix();
	private int touchMode = 0;
	float startSpacing = 0f;
	float spacing = 0f;
	float maxScale = 3;
	float baseScale = 1;

	// 是否处于放大状态
	Boolean matrixReset = false;

	long lastTouchTime = 0;

	// 图片尺寸
	float imageWidth;
	float imageHeight;

	// 图片在基础缩放时的位移
	float fitX;
	float fitY;

	// 图片平移范围
	float minTransX;
	float maxTransX;
	float minTransY;
	float maxTransY;

	// 图片可否拖动
	Boolean canScrollX = true;
	Boolean canScrollY = true;

	// 控件尺寸
	float viewWidth;
	float viewHeight;

	// 拖动记录
	float lastX;
	float lastY;
	float curX;
	float curY;

	float translateOriginY;
	public interface ImageEventListener {
	}

	Bitmap image = null;
	ImageEventListener listener = null;

	public ImageControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ImageControl(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/** Determine the space between the first two fingers */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The base view is the starting matrix: baseScale 1 with no fitX/fitY shift.
	 */
	private void scaleAt(float x, float y) {
		// If zoomed, reset matrix to the initial view
		if (matrixReset) {
			matrix.reset();
			matrix.postScale(baseScale, baseScale);
			matrix.postTranslate(fitX, fitY);
			matrixReset = false;
		} else {
			// Scales about the origin, then shifts by -(maxScale - 1) times the point so that
			// point stays under the finger. With x = 100, scaling moves it to 300 and translateX =
			// -200 brings it back to 100; y is measured from translateOriginY.
			matrix.postScale(maxScale, maxScale);
			float translateX = -((maxScale - 1f) * x);
			float translateY = -((maxScale - 1f) * (y - translateOriginY));

			// 图片尺寸
			float view_ih = imageHeight * baseScale * maxScale;
			float view_iw = imageWidth * baseScale * maxScale;

			// 检查拖动范围
			float limitY = maxScale * fitY;
			// When the zoomed image is taller than the view, the allowed translation runs from
			// minus the excess up to 0: 3000 px of image in a 1000 px view gives -2000..0, and the
			// shift is clamped against limitY. Otherwise vertical dragging is turned off.
			if (view_ih > viewHeight) {
				minTransY = -(view_ih - viewHeight);
				maxTransY = 0;
				canScrollY = true;
				// 边界限定
				if (-translateY < limitY)
					translateY = -limitY;
				if (limitY + translateY < minTransY)
					translateY = -(view_ih + limitY - viewHeight);
			} else {
				canScrollY = false;
			}

			float limitX = maxScale * fitX;
			if (view_iw > viewWidth) {
				minTransX = -(view_iw - viewWidth);
				maxTransX = 0;
				canScrollX = true;
				// 边界限定
				if (-translateX < limitX)
					translateX = -limitX;
				if (limitX + translateX < minTransX)
					translateX = -(view_iw + limitX - viewWidth);
			} else {
				canScrollX = false;
			}

			// 执行缩放
			matrix.postTranslate(translateX, translateY);
			matrixReset = true;
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float dx, dy;
		// ACTION_MASK strips the pointer index so second-finger events match ACTION_POINTER_DOWN
		// and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// 初次接触屏幕
		case MotionEvent.ACTION_DOWN:
			touchMode = 0;
			lastX = event.getRawX();
			lastY = event.getRawY();

			if (event.getPointerCount() == 1) {
				// 双击检测
				if (event.getEventTime() - lastTouchTime < 300) {
					scaleAt(event.getX(), event.getY());
				}
				// 执行拖动
				else if (matrixReset) {
					touchMode = 1;
				}
			}
			lastTouchTime = event.getEventTime();
			break;

		// 当屏幕上已经有触点(手指)，再有一个触点压下屏幕
		case MotionEvent.ACTION_POINTER_DOWN:
			startSpacing = spacing(event);
			// A second finger starts a pinch only if the two fingers are more than 10 px apart.
			if (startSpacing > 10f) {
				touchMode = 2;
			} else {
				touchMode = 0;
			}
			break;

		// 手指离开屏幕
		case MotionEvent.ACTION_UP:

			touchMode = 0;
			break;

		// 有非主要的手指抬起
		case MotionEvent.ACTION_POINTER_UP:

			break;

		// 触点移动事件触发
		case MotionEvent.ACTION_MOVE:
			// 拖动
			if (touchMode == 1 && (canScrollX || canScrollY)) {
				float[] v = new float[9];
				matrix.getValues(v);
				// Indexes 2 and 5 of the 3x3 matrix values hold the current x and y translation.
				float[] current = { v[2], v[5] };

				dx = 0;
				dy = 0;

				if (canScrollX) {
					curX = event.getRawX();
					// Each step is cut so the translation stays in the range scaleAt set: at x =
					// -1900 with a minimum of -2000, a -200 move becomes -100.
					dx = curX - lastX;
					// 判断是否超出可拖动范围
					if (current[0] + dx <= minTransX)
						dx = minTransX - current[0];
					if (current[0] + dx >= maxTransX)
						dx = maxTransX - current[0];
				}

				if (canScrollY) {
					curY = event.getRawY();
					dy = curY - lastY;
					// 判断是否超出可拖动范围
					if (current[1] + dy <= minTransY)
						dy = minTransY - current[1];
					if (current[1] + dy >= maxTransY)
						dy = maxTransY - current[1];
				}
				matrix.postTranslate(dx, dy);

				lastX = curX;
				lastY = curY;

				setImageMatrix(matrix);
			}
			// pinch
			else if (touchMode == 2 && event.getPointerCount() > 1) {
				spacing = spacing(event);
				float delta = spacing - startSpacing;
				// A pinch acts once the spacing changes by more than 10 px: spreading zooms in
				// about the fingers' midpoint and closing resets. touchMode then goes to 0, so one
				// pinch toggles only once.
				if (Math.abs(spacing - startSpacing) > 10f) {
					// 放大
					if (!matrixReset) {
						if (delta > 0) {
							float x = event.getX(0) / 2 + event.getX(1) / 2;
							float y = event.getY(0) / 2 + event.getY(1) / 2;
							scaleAt(x, y);
							touchMode = 0;
						}
					}
					// 回退
					else {
						if (delta < 0) {
							scaleAt(0, 0);
							touchMode = 0;
						}
					}
				}
			}

			break;
		}

		// The default ImageView handling still runs after each event.
		return super.onTouchEvent(event);
	}
}

/*
 * assistActivity attaches a layout listener to the first child of the activity's content frame,
 * and the listener keeps the helper alive through that registration. On each layout pass the
 * visible frame's bottom is compared with the last one, and only on a change is the child's height
 * set and a new layout requested, so the layout it triggers does not loop. The first pass always
 * resizes, since the previous height starts at 0.
 */
package cc.com.privitia.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In full screen the window does not shrink for the soft keyboard: while it shows, the content's
 * child is sized to the visible frame, and back to full height when it hides.
 */
public class AndroidBug5497Workaround {

	private View childOfContent;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = activity.findViewById(android.R.id.content);
		childOfContent = content.getChildAt(0);
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeChildOfContent();
			}
		});
	}

	private void resizeChildOfContent() {
		Rect r = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom;
		if (usableHeightNow != usableHeightPrevious) {
			int fullHeight = childOfContent.getRootView().getHeight();
			ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
			// a quarter of the screen hidden means the keyboard shows
			params.height = (fullHeight - usableHeightNow > fullHeight / 4) ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
			childOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}

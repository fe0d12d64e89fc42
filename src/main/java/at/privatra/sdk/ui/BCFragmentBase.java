/*
 * Base fragment with shared helpers: it widens a button's touch target, resolves the app label,
 * checks whether the host activity is in the foreground and on top of a running task, and shows an
 * alert with up to two buttons. It also tells an optional TransitionListener when the enter or
 * exit transition is finished. onCreateAnimation calls that listener either when the animation
 * ends or right away when no animation resource is given, so setTransitionListener must be called
 * before the fragment transaction runs. setUICallback does nothing here and is meant to be
 * overridden.
 */
package at.privatra.sdk.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import at.privatra.sdk.token.libraries.com.sjl.util.Lib__Foreground;

import java.util.ArrayList;
import java.util.List;

/*Base class for all Fragments. Provides functionality for transition animations and the enlargement of clickable areas.*/
public class BCFragmentBase extends Fragment {

	public interface TransitionListener {

		public void completed();
	}

	/* listener for transitions */
	private TransitionListener transitionListener;

	public void enlargeClickArea(final ImageButton button, final int margin) {

		/*extend the button's click area to a touch delegate*/
		final View parent = (View) button.getParent();

		// The work is posted to the parent so it runs after layout; getHitRect then returns the
		// button's real bounds rather than a possibly zero-sized rect.
		parent.post(
				new Runnable() {
					@Override
					public void run() {
						final Rect rect = new Rect();
						button.getHitRect(rect);
						// Each side grows by margin. For example, a 48x48 hit rect at (10,10) with
						// margin 12 becomes (-2,-2)-(70,70), which is 72x72.
						rect.top -= margin;
						rect.left -= margin;
						rect.bottom += margin;
						rect.right += margin;
						// A parent holds a single touch delegate, so calling this for a second
						// button with the same parent replaces the first enlargement.
						parent.setTouchDelegate(new TouchDelegate(rect, button));
					}
				});
	}

	public String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// A labelRes of 0 means the label is stored as plain text in nonLocalizedLabel; otherwise
		// the label is resolved from the string resource.
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	/**
	 * Returns false right away if the foreground helper reports the app is in the background. An
	 * IllegalStateException from that helper is ignored, and the task check below decides instead.
	 */
	public boolean isActivityActive() {

		boolean active = false;

		try {
			if(Lib__Foreground.get().isBackground()) {

				return false;
			}
		}
		catch (IllegalStateException e) {
		}

		try {
			ArrayList<String> activityList = new ArrayList<>();

			if(getActivity() != null) {

				ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
				for (int i = 0; i < taskInfo.size(); i++) {

					// Collects the class name of each running task's top activity. Inserting at
					// index 0 reverses the order, which does not affect the contains check below.
					activityList.add(0, taskInfo.get(i).topActivity.getClassName());
				}

				// True only when this fragment's activity class is the top activity of some
				// running task. With no activity attached, the method returns false.
				active = activityList.contains(getActivity().getClass().getName());
			}
		}
		catch (IllegalStateException e) {
		}

		return active;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

		// A nextAnim of 0 means the transaction has no animation resource for this fragment.
		if (nextAnim != 0) {

			Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

			/* add animation listener to call completed method of transition listener */
			if (transitionListener != null) {

				anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {

								// Runs once the enter or exit animation has finished.
								transitionListener.completed();
							}
						}
				);
			}

			return anim;
		}
		else {

			/* if there is no animation directly call completed */
			if (transitionListener != null) {

				transitionListener.completed();
			}

			// Returning null means no custom animation is used for this transition.
			return null;
		}
	}

	public void setTransitionListener(TransitionListener transitionListener) {

		this.transitionListener = transitionListener;
	}

	/* callback of the PrivaTraBox for the screens it shows; screens that need it override this */
	public void setUICallback(PrivaTraBox.BCUICallback callback) {
	}


	public void showAlert(int icon, String title, String message, String leftButtonText, DialogInterface.OnClickListener leftButtonClick, String rightButtonText, DialogInterface.OnClickListener rightButtonClick) {
		// Does nothing when the fragment is not added, because the builder needs the fragment's
		// context.
		if(isAdded()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(title);
			builder.setMessage(message);
			// The left text becomes the positive button and the right text the negative button. A
			// null or empty text leaves that button out.
			if(leftButtonText != null && !leftButtonText.isEmpty()) {
				builder.setPositiveButton(leftButtonText, leftButtonClick);
			}
			if(rightButtonText != null && !rightButtonText.isEmpty()) {
				builder.setNegativeButton(rightButtonText, rightButtonClick);
			}
			// Only positive resource ids set an icon, so callers pass -1 or 0 for no icon.
			if(icon > 0) {
				builder.setIcon(icon);

			}
			builder.show();
		}
	}
}

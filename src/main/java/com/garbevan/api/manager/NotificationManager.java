/*
 * Queues in-app notification banners and shows them one at a time in an inflated panel; each
 * banner slides into view, holds, then slides away. show queues a message and schedules flush.
 * flush takes the next message only when the manager is started, a view is attached and no
 * animation is running. When the animation ends, the panel is hidden and another flush is
 * scheduled, so the queue drains one banner at a time. Nothing is displayed before setup.
 */
package com.garbevan.api.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.R;
import com.garbevan.api.util.StringUtil;

import java.util.LinkedList;

public class NotificationManager {
	
	private static final String TAG = "NotificationManager";
	
	/**
	 * Holds one banner's content; message is a format string that is applied to args only when the
	 * banner is shown.
	 */
	private class Message {
		final Drawable image;
		final String title;
		final String message;
		final String extLabel;
		final Object[] args;

		Message(Drawable image, String title, String extLabel, String message, Object... args) {
			this.image = image;
			this.title = title;
			this.message = message;
			this.extLabel = extLabel;
			this.args = args;
		}
		
		@Override
		public String toString() {
			return String.format("Message(title=%s, extLabel=%s, message=%s, args=[%s])",
					title, extLabel, message, StringUtil.join(args));
		}
	}

	private LinkedList<Message> queue;
	private boolean mStarted;
	private View mNotificationView;
	private View mNotificationPanel;
	/**
	 * Keeps flush from starting a second banner while one is animating; it is set both in flush
	 * and by the animation listener.
	 */
	private boolean isAnimationRunning;
	private Resources mResources;
	private AnimationSet viewShowAnimation;
	
	public NotificationManager(Resources resources) {
		mResources = resources;
		viewShowAnimation = createAnimation();
		queue = new LinkedList<Message>();
	}
	
	AnimationSet createAnimation() {
		AnimationSet viewShowAnimation = new AnimationSet(false);
		TranslateAnimation up, down;
		
		// Starts one own height above its place and moves into place over 500 ms.
		up = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        up.setDuration(500);

        down = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        down.setDuration(500);
        // The second leg waits 2000 ms from the start of the set, so the banner rests in place for
        // about 1500 ms before it moves back up one height.
        down.setStartOffset(2000);

        viewShowAnimation.addAnimation(up);
        viewShowAnimation.addAnimation(down);
        
        viewShowAnimation.setAnimationListener(new Animation.AnimationListener() {
        	
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationRunning = true;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationRunning = false;
				// finish may have cleared the panel while an animation was still playing, and
				// returning here avoids touching a detached view.
				if (mNotificationPanel == null) return;
				mNotificationPanel.setVisibility(View.INVISIBLE);
				// The next queued banner is tried 500 ms after the panel hides, which leaves a
				// short gap between banners.
				mNotificationPanel.postDelayed(new Runnable() {
					@Override
					public void run() {
						flush();
					}
				}, 500);
			}
        });
        return viewShowAnimation;
        
	}
	
	public void setup(Context context, ViewGroup parent) {
		mNotificationView = View.inflate(context, R.layout.pn_notification, parent);
		mNotificationPanel = mNotificationView.findViewById(R.id.FrameLayout02);
		mNotificationPanel.setVisibility(View.INVISIBLE);
		isAnimationRunning = false;
		// start flushes at once, so messages queued before setup appear as soon as the view
		// exists.
		start();
	}
	/**
	 * Drops the view references and stops flushing; queued messages are kept and are shown after
	 * the next setup.
	 */
	public void finish() {
		mNotificationView = null;
		mNotificationPanel = null;
		stop();
	}
	
	public void start() {
		mStarted = true;
		flush();
	}
	
	public void stop() {
		mStarted = false;		
	}
	
	void flush() {
		if (!mStarted) return;
		if (queue.isEmpty()) return;
		if (mNotificationView == null) return;
		if (isAnimationRunning) return;

		Message msg = queue.poll();
		Log.i(TAG, msg.toString());

		TextView titleText = (TextView)mNotificationView.findViewById(R.id.TextView01);
		TextView detailText = (TextView)mNotificationView.findViewById(R.id.TextView02);
		TextView scoreText = (TextView)mNotificationView.findViewById(R.id.TextView03);
		ImageView iconImage = (ImageView)mNotificationView.findViewById(R.id.ImageView02);
		titleText.setText(msg.title);
		scoreText.setText(msg.extLabel);
		// A null message gives empty detail text. Otherwise args fill the format, and if the
		// format needs more args than were passed, String.format throws.
		detailText.setText((msg.message == null) ? "" : String.format(msg.message, msg.args));
		iconImage.setImageDrawable(msg.image);

		mNotificationPanel.setVisibility(View.VISIBLE);
		// Set before startAnimation rather than waiting for onAnimationStart, so a flush posted in
		// between cannot pick a second message.
		isAnimationRunning = true;
		mNotificationPanel.startAnimation(createAnimation());
	}
	
	public void show(final Drawable image, final String title, final String extLabel, final String message, Object... args) {
		queue.add(new Message(image, title, extLabel, message, args));
		// With no panel, nothing is scheduled and the message waits in the queue until setup calls
		// start.
		if (mNotificationPanel != null) {
			mNotificationPanel.postDelayed(new Runnable() {
				@Override
				public void run() {
					flush();
				}
			}, 100);
		}
		
	}
	
	public void show(final Drawable image, final String title, final String message, Object... args) {
		show(image, title, null, message, args);
	}

	public void show(final int imageId, final int titleId, final int messageId, Object... args) {
		show(mResources.getDrawable(imageId), mResources.getString(titleId), mResources.getString(messageId), args);
	}
	
}

package uk.hd.video.player.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Wrapper class for animator.
 */

public final class ViewAnimator {
	/**
	 * The view being animated. The pre-draw listener, fade and translateY tolerate null, but
	 * whenReady dereferences it when registering.
	 */
	View view;

	/**
	 * Constructor.
	 *
	 * @param view View to be animated.
	 */
	public ViewAnimator(View view) {
		this.view = view;
	}

	/**
	 * Get ViewAnimator instance from view.
	 *
	 * @param view View to be animated.
	 * @return ViewAnimator instance.
	 */
	public static ViewAnimator forView(View view) {
		return new ViewAnimator(view);
	}

	/**
	 * Wait until whole view has been drawn.
	 *
	 * @param callback Callback on animation ready.
	 */
	public final void whenReady(final Callbacks.ReadyCallback callback) {
		// Runs once: on the first pre-draw pass it unregisters itself, then hands this animator to
		// the callback if one was given.
		final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (view != null) {
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					if (callback != null) {
						callback.onReady(ViewAnimator.this);
					}
				}
				// Returning false cancels this drawing pass, so the next frame is drawn after the
				// callback has had its chance to change the view.
				return false;
			}
		};

		view.getViewTreeObserver().addOnPreDrawListener(listener);
	}

	/**
	 * Create a new AnimatorBuilder for animating this view.
	 *
	 * @return AnimatorBuilder.
	 */
	public final AnimatorBuilder animate() {
		// Each call makes a new builder with a new listener adapter attached.
		return new AnimatorBuilder(this);
	}

	/**
	 * ViewAnimator callbacks.
	 */
	public static final class Callbacks {
		public interface ReadyCallback {
			void onReady(ViewAnimator viewAnimator);
		}

		public interface StartCallback {
			void onStart();
		}

		public interface EndCallback {
			void onEnd();
		}
	}

	/**
	 * ViewAnimator builder.
	 */
	public static final class AnimatorBuilder {
		final ViewAnimator owner;
		final ViewPropertyAnimatorCompat animator;
		Callbacks.EndCallback endListener;
		Callbacks.StartCallback startListener;

		/**
		 * Constructor.
		 *
		 * @param view ViewAnimator instance.
		 */
		AnimatorBuilder(ViewAnimator view) {
			animator = ViewCompat.animate(view.view);
			owner = view;
			// The adapter reads the builder's listener fields when it is called, so
			// withStartAction and withEndAction still take effect after this point.
			animator.setListener(new ListenerAdapter(this));
		}

		/**
		 * @param alpha Alpha.
		 * @return AnimatorBuilder instance.
		 */
		public final AnimatorBuilder alpha(float alpha) {
			animator.alpha(alpha);
			return this;
		}

		/**
		 * @param from Alpha applied to the view before animating.
		 * @param to   Target alpha.
		 * @return AnimatorBuilder instance.
		 */
		public final AnimatorBuilder fade(float from, float to) {
			// The start value is applied only when a view is present; the target is passed to the
			// animator either way.
			if (owner.view != null) {
				ViewCompat.setAlpha(owner.view, from);
			}
			return alpha(to);
		}

		/**
		 * @param begin Value applied to the view before animating.
		 * @param end   Target value.
		 * @return AnimatorBuilder instance.
		 */
		public final AnimatorBuilder translateY(float begin, float end) {
			if (owner.view != null) {
				// As in fade, the begin value is set straight away on the view, before any
				// animation runs.
				ViewCompat.setTranslationY(owner.view, begin);
			}
			animator.translationY(end);
			return this;
		}

		/**
		 * @param durationMillis Duration in millisecond.
		 * @return AnimatorBuilder instance.
		 */
		public final AnimatorBuilder duration(long durationMillis) {
			animator.setDuration(durationMillis);
			return this;
		}

		/**
		 * @param endListener Callback on animation end.
		 * @return AnimatorBuilder instance.
		 */
		public final AnimatorBuilder withEndAction(Callbacks.EndCallback endListener) {
			this.endListener = endListener;
			return this;
		}

		/**
		 * @param startListener Callback on animation start.
		 * @return AnimatorBuilder instance.
		 */
		public final AnimatorBuilder withStartAction(Callbacks.StartCallback startListener) {
			this.startListener = startListener;
			return this;
		}

		/**
		 * Copies a value of this animator onto the animator of another view.
		 *
		 * @param viewToMatch View to match with this animator.
		 * @return New AnimatorBuilder for viewToMatch.
		 */
		public final AnimatorBuilder matchDuration(View viewToMatch) {
			ViewAnimator matched = new ViewAnimator(viewToMatch);
			AnimatorBuilder builder = matched.animate();
			long value = animator.getStartDelay();
			builder.animator.setStartDelay(value);
			return matched.animate();
		}
	}

	/**
	 * {@link ViewPropertyAnimatorListener} adapter.
	 */
	static final class ListenerAdapter implements ViewPropertyAnimatorListener {
		AnimatorBuilder builder;

		public ListenerAdapter(AnimatorBuilder builder) {
			this.builder = builder;
		}

		@Override
		public final void onAnimationStart(View view) {
			if (builder != null && builder.startListener != null) {
				builder.startListener.onStart();
			}
		}

		@Override
		public final void onAnimationEnd(View view) {
			if (builder != null && builder.endListener != null) {
				builder.endListener.onEnd();
			}
		}

		@Override
		public final void onAnimationCancel(View view) {
		}
	}
}

/*
 * Shows a confirm-style dialog. ConfirmDialogBuilder writes the title, message, icon, colours,
 * background, negative-button and cancel settings straight into the fragment's fields, and
 * onCreateView applies them to the inflated layout. The OK and cancel buttons reach the fragment
 * through PositiveClickListener and NegativeClickListener. Each button informs the
 * ConfirmDialogListener and then dismisses, so onDismiss is reported last. The showing flag is set
 * in show and cleared in onDismiss, so a second show call cannot add the dialog twice.
 */
package uk.hd.video.player.Ui.dialog;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;
import uk.hd.video.player.databinding.AlertDialogBinding;
import uk.hd.video.player.util.DrawableUtils;

public final class AlertDialogFragment extends DialogFragment {

	// Activity
	private WeakReference<AppCompatActivity> activityRef;
	
	private AlertDialogBinding binding;
	
	private ConfirmDialogListener listener;
	
	/**
	 * For all three, 0 means not set: onCreateView skips that colour or background step, or hides
	 * the icon when a text colour is given without an icon.
	 */
	private int iconRes;
	private int textColor;
	private int backgroundTint;
	
	private boolean showing = false;
	private String title = "";
	private String message = "";
	private boolean translucentBackground = false;
	private boolean hideNegativeButton = false;
	private boolean cancelable = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		binding = DataBindingUtil.inflate(inflater, R.layout.dialog_alert, container, false);
		
		// getDialog() already exists when onCreateView runs; a transparent window background
		// leaves the layout root's own background as the visible frame.
		Window w = getDialog().getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		
		// Set up listeners for the ok/cancel buttons
		binding.okButton.setOnClickListener(new PositiveClickListener(this));
		binding.cancelButton.setOnClickListener(new NegativeClickListener(this));
		
		// Set up text
		binding.titleText.setText(title);
		binding.messageText.setText(message);
		
		// Set colours
		if (textColor != 0) {
			// Set up the icon if one exists
			if (iconRes != 0) {
				binding.icon.setImageDrawable(
						DrawableUtils.tint(
								ContextCompat.getDrawable(activityRef.get(), iconRes),
								textColor
						)
				);
			}
			else {
				binding.icon.setVisibility(View.GONE);
			}
			
			// Now set the text
			binding.titleText.setTextColor(textColor);
			binding.messageText.setTextColor(textColor);
			binding.okButton.setTextColor(textColor);
			binding.cancelButton.setTextColor(textColor);
		}
		
		// Set background
		if (backgroundTint != 0) {
			binding.root.setBackground(
					DrawableUtils.tint(
							getResources().getDrawable(R.drawable.bk_dialog),
							backgroundTint
					)
			);
		}
		else if (translucentBackground) {
			binding.root.setBackgroundResource(R.drawable.bk_translucent_outlined);
		}
		
		// Hide negative button?
		if (hideNegativeButton) {
			binding.cancelButton.setVisibility(View.GONE);
		}
		
		// Cancelable?
		setCancelable(cancelable);
		
		return binding.getRoot();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		// Returning early while the dialog is showing stops a repeated call from adding a second
		// copy; onDismiss clears the flag so the dialog can be shown again.
		if (showing) {
			return;
		}
		
		showing = true;
		super.show(manager, tag);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs after a button's dismiss() and also when the user cancels. So a button press
		// reaches the listener twice: first onPositive or onNegative, then onDismiss.
		showing = false;
		super.onDismiss(dialog);
		
		if (listener != null) {
			listener.onDismiss();
		}
	}
	
	// Called by onClick Listener
	void onPositiveClick() {
		// Alert the listener if defined
		if (listener != null) {
			listener.onPositive();
		}
		
		// Dismiss
		dismiss();
	}
	
	// Called by onClick Listener
	void onNegativeClick() {
		// Alert the listener if defined
		if (listener != null) {
			listener.onNegative();
		}
		
		// Dismiss
		dismiss();
	}
	
	// Builder
	public static final class ConfirmDialogBuilder {
		private AlertDialogFragment fragment;
		
		private ConfirmDialogBuilder() {}
		
		/**
		 * The only way to get a builder. The fragment is made here, so every setter writes into it
		 * and show adds that same instance.
		 */
		public static ConfirmDialogBuilder create(AppCompatActivity activity) {
			ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
			
			builder.fragment = new AlertDialogFragment();
			builder.fragment.activityRef = new WeakReference<>(activity);
			
			return builder;
		}
		
		public ConfirmDialogBuilder setTitle(String title) {
			fragment.title = title;
			return this;
		}
		
		public ConfirmDialogBuilder setMessage(String message) {
			fragment.message = message;
			return this;
		}
		
		public ConfirmDialogBuilder setIconRes(int iconRes) {
			fragment.iconRes = iconRes;
			return this;
		}
		
		public ConfirmDialogBuilder setTextColor(int textColor) {
			fragment.textColor = textColor;
			return this;
		}
		
		public ConfirmDialogBuilder setBackgroundTint(int backgroundTint) {
			fragment.backgroundTint = backgroundTint;
			return this;
		}
		
		public ConfirmDialogBuilder setTranslucentBackground(boolean b) {
			fragment.translucentBackground = b;
			return this;
		}
		
		public ConfirmDialogBuilder setHideNegativeButton(boolean b) {
			fragment.hideNegativeButton = b;
			return this;
		}
		
		public ConfirmDialogBuilder setNotCancelable(boolean b) {
			fragment.cancelable = false;
			return this;
		}
		
		public ConfirmDialogBuilder setListener(ConfirmDialogListener listener) {
			fragment.listener = listener;
			return this;
		}
		
		public void show() {
			// Adds the fragment in its own transaction rather than through show(FragmentManager,
			// String), so the showing check there does not apply. commitAllowingStateLoss lets the
			// commit go through after the activity has saved its state.
			fragment.activityRef.get().getSupportFragmentManager().beginTransaction().add(fragment, "alert_dialog_fragment").commitAllowingStateLoss();
		}
		
	}
	
	public interface ConfirmDialogListener {
		void onPositive();
		void onNegative();
		void onDismiss();
	}
	
}

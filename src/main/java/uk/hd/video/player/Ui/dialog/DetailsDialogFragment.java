/*
 * Shows a dialog with a title, an optional tinted icon and a list of label-value rows.
 * DetailsDialogBuilder writes into a new fragment's fields and builds each row as a two-TextView
 * LinearLayout kept in rows. onCreateView then calls populate, which styles the layout and
 * attaches those rows. onSaveInstanceState flattens the rows to their texts along with the other
 * settings, and onCreate rebuilds them with the same addRow. A showing flag guards repeated show
 * calls, and the OK button only dismisses.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.databinding.ScrollDialogBinding;
import uk.hd.video.player.util.DrawableUtils;

public final class DetailsDialogFragment extends DialogFragment {

	// Activity
	private WeakReference<AppCompatActivity> activityRef;
	
	private ScrollDialogBinding binding;
	
	private DetailsListener listener;
	
	/**
	 * Created in DetailsDialogBuilder.create, or in onCreate after a recreation. The rows are built
	 * against the activity context before this fragment has a view, and populate attaches them.
	 */
	private List<LinearLayout> rows;
	
	private int iconRes;
	private int textColor;
	private int backgroundTint;
	
	private boolean showing = false;
	private String title = "";
	private boolean translucentBackground = false;
	private boolean cancelable = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment (e.g. after rotation) comes from the default constructor, so what
		// the builder set is read back from the state saved below, and the rows are built again.
		if (savedInstanceState != null) {
			// The fragment is attached by the time onCreate runs, so getActivity() gives the
			// context that the rebuilt rows need.
			activityRef = new WeakReference<>((AppCompatActivity) getActivity());
			rows = new ArrayList<>();
			title = savedInstanceState.getString("title");
			iconRes = savedInstanceState.getInt("iconRes");
			// textColor must be restored before the loop below, because addRow colours each new
			// TextView with the fragment's current textColor.
			textColor = savedInstanceState.getInt("textColor");
			backgroundTint = savedInstanceState.getInt("backgroundTint");
			translucentBackground = savedInstanceState.getBoolean("translucentBackground");
			cancelable = savedInstanceState.getBoolean("cancelable");
			// A builder pointed at this instance reuses addRow, so restored rows get the same
			// weights, size and colour as the originals.
			DetailsDialogBuilder builder = new DetailsDialogBuilder();
			builder.fragment = this;
			String[] texts = savedInstanceState.getStringArray("rows");
			// The array holds label, value pairs, so the loop steps by two: with four entries,
			// rows come from indices 0-1 and 2-3.
			for (int i = 0; i < texts.length; i += 2) {
				builder.addRow(texts[i], texts[i + 1]);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each row is kept as its label and value text.
		String[] texts = new String[rows.size() * 2];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = ((TextView) rows.get(i / 2).getChildAt(i % 2)).getText().toString();
		}
		outState.putStringArray("rows", texts);
		outState.putString("title", title);
		outState.putInt("iconRes", iconRes);
		outState.putInt("textColor", textColor);
		outState.putInt("backgroundTint", backgroundTint);
		outState.putBoolean("translucentBackground", translucentBackground);
		outState.putBoolean("cancelable", cancelable);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content view is set, and that
		// happens only after onCreateView returns.
		getDialog().requestWindowFeature(STYLE_NO_TITLE);
		
		binding = DataBindingUtil.inflate(inflater, R.layout.dialog_details, container, false);
		
		Window w = getDialog().getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		
		// Set up listener for the ok button
		binding.okButton.setOnClickListener(new DetailsClickListener(this));
		
		// Reads only the fields the builder set (or onCreate restored), so every builder call must
		// happen before the dialog is shown.
		populate();
		
		return binding.getRoot();
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Returning early while showing stops a repeated call from adding a second copy; onDismiss
		// clears the flag.
		if (showing) {
			return;
		}
		
		showing = true;
		super.show(manager, tag);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		showing = false;
		super.onDismiss(dialog);
	}
	
	/**
	 * Applies the same rules as the alert dialog: the icon, title and OK colours change only when
	 * textColor is non-zero, and a non-zero background tint wins over translucentBackground. It
	 * then attaches the rows that were built earlier.
	 */
	private void populate() {
		binding.titleText.setText(title);
		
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
			binding.okButton.setTextColor(textColor);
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
		
		// Add rows
		for (int i = 0; i < rows.size(); i++) {
			binding.contentLayout.addView(rows.get(i));
		}
		
		// Cancelable?
		setCancelable(cancelable);
	}
	
	public interface DetailsListener {}
	
	// Builder
	public static final class DetailsDialogBuilder {
		
		private DetailsDialogFragment fragment;
		
		private DetailsDialogBuilder() {}
		
		public static DetailsDialogBuilder create(AppCompatActivity activity) {
			DetailsDialogBuilder builder = new DetailsDialogBuilder();
			
			builder.fragment = new DetailsDialogFragment();
			builder.fragment.activityRef = new WeakReference<>(activity);
			// Creates the list that addRow fills and populate reads.
			builder.fragment.rows = new ArrayList<>();
			
			return builder;
		}
		
		public DetailsDialogBuilder setTitle(String title) {
			fragment.title = title;
			return this;
		}
		
		public DetailsDialogBuilder setDetailsIcon(int iconRes) {
			fragment.iconRes = R.drawable.icd_details;
			return this;
		}
		
		public DetailsDialogBuilder setTextColor(int textColor) {
			fragment.textColor = textColor;
			return this;
		}
		
		public DetailsDialogBuilder setBackgroundTint(int backgroundTint) {
			fragment.backgroundTint = backgroundTint;
			return this;
		}
		
		/**
		 * Builds the row at once against the builder's activity, coloured with fragment.textColor
		 * at this moment. setTextColor must come before addRow for the rows to share the title
		 * colour.
		 */
		public DetailsDialogBuilder addRow(String primary, String secondary) {
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			LinearLayout item = new LinearLayout(fragment.activityRef.get());
			item.setOrientation(LinearLayout.HORIZONTAL);
			// With a weight sum of 3 and zero widths, the label gets 0.7/3 of the row, about 23%,
			// and the value gets 2.3/3, about 77%.
			item.setWeightSum(3);
			item.setLayoutParams(llParams);
			
			// Initialise primary text
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT);
			labelParams.weight = 0.7f;
			
			TextView labelText = new TextView(fragment.activityRef.get());
			labelText.setText(primary);
			labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			labelText.setTextColor(fragment.textColor);
			
			item.addView(labelText, labelParams);
			
			// Initialise secondary text
			LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT);
			infoParams.weight = 2.3f;
			
			TextView infoText = new TextView(fragment.activityRef.get());
			infoText.setText(secondary);
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			infoText.setTextColor(fragment.textColor);
			
			item.addView(infoText, infoParams);
			
			fragment.rows.add(item);
			
			return this;
		}
		
		public DetailsDialogBuilder setTranslucentBackground(boolean b) {
			fragment.translucentBackground = b;
			return this;
		}
		
		public DetailsDialogBuilder setNotCancelable(boolean b) {
			fragment.cancelable = false;
			return this;
		}
		
		public DetailsDialogBuilder setListener(DetailsListener listener) {
			fragment.listener = listener;
			return this;
		}
		
		public void show() {
			// Uses its own transaction, as the alert builder does, so the showing check in
			// show(FragmentManager, String) does not apply here.
			fragment.activityRef.get().getSupportFragmentManager().beginTransaction().add(fragment, "alert_dialog_fragment").commitAllowingStateLoss();
		}
	}
}

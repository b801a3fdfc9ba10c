/*
 * Shows a list preference in a custom dialog layout. The layout holds a title that falls back to
 * the preference title, an icon hidden when absent, a single-choice list of the entries and a
 * cancel button. When entries and values are present, the builder's own title and buttons are
 * cleared so only this view shows. Tapping a row records its index, marks the dialog as closed by
 * the positive button and dismisses it. onDialogClosed then stores the entry value at that index
 * if the change listener accepts it.
 */
package uk.hd.video.player.Ui.CustomViews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import uk.hd.video.player.R;
import uk.hd.video.player.adapter.SingleChoiceAdapter;

public class ThemedListPreference extends ListPreference implements AdapterView.OnItemClickListener {


    private CharSequence dialogTitle;
    private Drawable dialogIcon;
    /**
     * Row index of the choice to store; findIndexOfValue gives -1 when the current value is not
     * among the entry values.
     */
    private int selectedIndex;

    public ThemedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedListPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateDialogView() {

        View view = View.inflate(getContext(), R.layout.dialog_list_preference, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        ListView lvPreference = view.findViewById(R.id.lv_preference);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        dialogTitle = getDialogTitle();
        if (dialogTitle == null) {
            dialogTitle = getTitle();
        }
        tvTitle.setText(dialogTitle);

        dialogIcon = getDialogIcon();
        if (dialogIcon == null) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setImageDrawable(dialogIcon);
        }

        SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(getContext(), getEntries());
        // Highlights the row of the stored value: value "b" with values {"a","b"} marks row 1.
        singleChoiceAdapter.setSelectedIndex(findIndexOfValue(getValue()));
        lvPreference.setAdapter(singleChoiceAdapter);
        lvPreference.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        lvPreference.setOnItemClickListener(this);

        btnCancel.setOnClickListener(new CancelClickListener(this));

        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (getEntries() == null || getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
        } else {
            selectedIndex = findIndexOfValue(getValue());
            // Nulling the title and both buttons leaves the custom view as the dialog's only
            // content.
            builder.setTitle(null);
            builder.setNegativeButton(null, null);
            builder.setPositiveButton(null, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedIndex = i;
        // Reporting BUTTON_POSITIVE before dismissing is what makes onDialogClosed receive true;
        // tapping row 2 then stores getEntryValues()[2].
        onClick(getDialog(), Dialog.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The parent's own clicked index is never set, as its builder preparation is skipped, so
        // it is told nothing was chosen and only the tapped row below is stored.
        super.onDialogClosed(false);
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[selectedIndex].toString();
            // If the change listener returns false, the old value stays.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

}

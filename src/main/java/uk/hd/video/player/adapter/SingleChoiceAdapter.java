package uk.hd.video.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import uk.hd.video.player.R;

/**
 * Lists options as radio buttons, with the option at selectedIndex checked and the rest unchecked,
 * for use as a single-choice list.
 */
public final class SingleChoiceAdapter extends ArrayAdapter<CharSequence> {

    private int selectedIndex;
    private Context context;
    private CharSequence[] options;

    public SingleChoiceAdapter(Context context, CharSequence[] options) {
        super(context, 0, options);
        // -1 matches no position, so nothing is checked until setSelectedIndex is called.
        this.selectedIndex = -1;
        this.context = context;
        this.options = options;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup viewGroup) {
        View view;
        // A recycled row is reused as it is, and only its text and checked state are reset below.
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_list_preference, viewGroup, false);
        } else {
            view = convertView;
        }
        final CharSequence text = this.options[position];
        final RadioButton rdo_option = view.findViewById(R.id.rdo_option);
        rdo_option.setText(text);
        // The state is set both ways because a reused row may still be checked from the option it
        // showed before.
        if (position == this.selectedIndex) {
            rdo_option.setChecked(true);
        } else {
            rdo_option.setChecked(false);
        }
        return view;
    }

    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws the rows so the old choice is unchecked and the new one checked.
        this.notifyDataSetChanged();
    }
}

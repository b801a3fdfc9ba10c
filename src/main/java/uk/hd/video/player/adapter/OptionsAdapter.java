/*
 * Shows one row per player control action, each with an icon and label that reflect the current
 * player preferences. onBindViewHolder maps a row position to a ControlAction, reads the matching
 * setting and picks entries from parallel icon and label arrays. A click on the icon goes through
 * OptionClickListener to dispatchOptionClick, which tells the options listener and then rebinds
 * the row so it shows the setting's new state.
 */
package uk.hd.video.player.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import uk.hd.video.player.R;
import uk.hd.video.player.Ui.controls.PlayerControlsView.ControlAction;
import uk.hd.video.player.databinding.OptionItemBinding;
import uk.hd.video.player.preferences.PlayerPreferences;

public final class OptionsAdapter extends RecyclerView.Adapter {
    private OnOptionSelectedListener listener;
    /**
     * Read on every bind, so each redraw shows whatever the preferences hold at that moment.
     */
    private PlayerPreferences settings;

    public interface OnOptionSelectedListener {
        void onOptionSelected(ControlAction option);
    }

    @Override
    public final int getItemCount() {
        // The row count follows the enum, and each row is matched to an action by
        // ControlAction.fromKey with the row position.
        return ControlAction.values().length;
    }

    public OptionsAdapter(android.support.v7.app.AppCompatActivity activity) {
        settings = new PlayerPreferences(activity);
    }

    /**
     * When no listener is set nothing happens, not even notifyItemChanged(position).
     */
    final void dispatchOptionClick(ControlAction option, int position) {
        if (listener != null) {
            listener.onOptionSelected(option);
            // Rebinding only this row makes onBindViewHolder read the setting again after the
            // listener has had its chance to change it.
            notifyItemChanged(position);
        }
    }

    public final void setOptionsListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        OptionItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.item_more_options, viewGroup, false);
        return new OptionsViewHolder(binding);
    }

    /**
     * Indexed by position minus 3, so entry 0 is used by the row at position 3.
     */
    private static final int[] optionIcons = new int[] {R.drawable.ic_popup, R.drawable.ic_background_play,
            R.drawable.ic_night_mode, R.drawable.ic_timer, R.drawable.ic_mute};
    /**
     * Has no popup entry, so it is indexed one lower, by position minus 4; the same option sits
     * one index apart here and in optionIcons.
     */
    private static final int[] optionSelectedIcons = new int[] {R.drawable.ic_background_play_selected,
            R.drawable.ic_night_mode_selected, R.drawable.ic_timer_selected, R.drawable.ic_mute_selected};
    /**
     * Parallel to optionIcons: a label and its plain icon share an index.
     */
    private static final String[] optionLabels = new String[] {"Popup Play", "Background Play",
            "Night Mode", "Sleep Timer", "Mute"};

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        OptionsViewHolder holder = (OptionsViewHolder) vh;
        OptionItemBinding binding = holder.binding;
        final int pos = holder.getAdapterPosition();
        ControlAction optionCode = ControlAction.fromKey(pos);
        switch (optionCode) {
            case SCREEN_ROTATION:
                int rotation = this.settings.getScreenRotation();
                // The stored rotation is used directly as an index, so it must be 0 to 2; for
                // example, 1 selects the portrait lock icon and label.
                binding.iconImage.setImageResource(rotationIcons[rotation]);            //sets current rotation lock
                binding.optionText.setText(rotationLabels[rotation]);
                break;
            case SCREEN_RESIZE:
                int screenResize = this.settings.getScreenResize();
                // The resize setting indexes four entries, 0 to 3; 3 gives the 100% icon and
                // label.
                binding.iconImage.setImageResource(resizeIcons[screenResize]);          //sets current resize mode
                binding.optionText.setText(resizeLabels[screenResize]);
                break;
            case REPEAT_MODE:
                int repeatMode = this.settings.getRepeatMode();
                // The repeat mode indexes five entries, 0 to 4; 0 is Shuffle and 4 is Loop All.
                binding.iconImage.setImageResource(repeatIcons[repeatMode]);            //sets current repeat mode
                binding.optionText.setText(repeatLabels[repeatMode]);
                break;
            case POPUP_PLAY:
                binding.iconImage.setImageResource(optionIcons[pos - 3]);
                binding.optionText.setText(optionLabels[pos - 3]);
                break;
            case BACKGROUND_PLAY:
                // Worked example: at position 4 the label is optionLabels[1], Background Play, and
                // the icon is optionSelectedIcons[0] when background mode is on or optionIcons[1]
                // when it is off.
                binding.optionText.setText(optionLabels[pos - 3]);
                if (this.settings.isBackgroundMode()) {
                    binding.iconImage.setImageResource(optionSelectedIcons[pos - 4]);
                } else {
                    binding.iconImage.setImageResource(optionIcons[pos - 3]);
                }
                break;
            case NIGHT_MODE:
                binding.optionText.setText(optionLabels[pos - 3]);
                if (this.settings.isNightMode()) {
                    binding.iconImage.setImageResource(optionSelectedIcons[pos - 4]);
                } else {
                    binding.iconImage.setImageResource(optionIcons[pos - 3]);
                }
                break;
            case SLEEP_TIMER:
                binding.optionText.setText(optionLabels[pos - 3]);
                // A value of 0 shows the plain icon, and any set timer (-1 or a time) shows the
                // selected one.
                if (this.settings.getSleepTimer() != 0) {
                    binding.iconImage.setImageResource(optionSelectedIcons[pos - 4]);
                } else {
                    binding.iconImage.setImageResource(optionIcons[pos - 3]);
                }
                break;
            case MUTE_VOLUME:
                binding.optionText.setText(optionLabels[pos - 3]);
                if (this.settings.isMuteVolume()) {
                    binding.iconImage.setImageResource(optionSelectedIcons[pos - 4]);
                } else {
                    binding.iconImage.setImageResource(optionIcons[pos - 3]);
                }
                break;
        }
        // The listener carries the action and position, so a click can both report the option and
        // refresh this row.
        binding.iconImage.setOnClickListener(new OptionClickListener(this, optionCode, pos));
    }

    final class OptionsViewHolder extends RecyclerView.ViewHolder {
        OptionItemBinding binding;

        OptionsViewHolder(OptionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * The resize, rotation and repeat arrays are each kept parallel: the icon and label at the
     * same index describe the same setting value.
     */
    private static final int[] resizeIcons = new int[] { R.drawable.ic_fit, R.drawable.ic_fill,
            R.drawable.ic_stretch, R.drawable.ic_100 };
    public static final String[] resizeLabels = new String[] { "Best Fit", "Fill Screen",
            "Stretch", "100%" };

    private static final int[] rotationIcons = new int[] { R.drawable.ic_auto_rotate, R.drawable.ic_portrait,
            R.drawable.ic_landscape };
    public static final String[] rotationLabels = new String[] { "Auto Rotate", "Portrait Lock",
            "Landscape Lock" };

    private static final int[] repeatIcons = new int[] { R.drawable.ic_shuffle, R.drawable.ic_play_single,
            R.drawable.ic_loop_single, R.drawable.ic_play_all, R.drawable.ic_loop_all };
    public static final String[] repeatLabels = new String[] { "Shuffle", "Play Single",
            "Loop Single", "Play All", "Loop All" };
}

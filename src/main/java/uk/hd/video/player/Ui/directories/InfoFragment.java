/*
 * Shows a message screen with an icon chosen by an integer type, passed as fragment arguments.
 * newInstance stores the type and both texts, onCreate reads them back, and onCreateView picks the
 * icon and the permission button. It also starts an endless icon animation in which the end of
 * each of two animations starts the other. Type 2 uses a tinted not-found icon, types 1 and 4 an
 * error icon, and type 4 also shows a button that asks the activity for storage permission. Type 3
 * sets no icon and no animation.
 */
package uk.hd.video.player.Ui.directories;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.ref.WeakReference;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.R;
import uk.hd.video.player.databinding.PermissionInfoBinding;
import uk.hd.video.player.util.DrawableUtils;

public final class InfoFragment extends Fragment {

    PermissionInfoBinding binding;

    Animation fadeInAnimation, fadeOutAnimation;
    WeakReference<MainActivity> activityRef;

    private String message;
    private String slideShow;
    private int type;

    /**
     * Values go into the arguments bundle, so they are read back in onCreate rather than held in
     * fields set here.
     */
    public static InfoFragment newInstance(int type, String message, String slideShow) {
        InfoFragment fragment = new InfoFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putString("info_message", message);
        arguments.putString("info_slide_show", slideShow);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments the type stays 0, which matches none of the icon branches but still
        // animates, and both texts are later shown as empty.
        if (arguments != null) {
            type = arguments.getInt("type");
            message = arguments.getString("info_message");
            slideShow = arguments.getString("info_slide_show");
        }

        activityRef = new WeakReference<>((MainActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_info, container, false);

        /* Animations */
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);

        /* Set Corresponding Drawables */
        if (type == 2) {  /* Directory Could Not Be Found */
            // The not-found icon is tinted with the activity's themed content color; the other
            // icons are used untinted.
            binding.infoImage.setImageDrawable(DrawableUtils.tint(activityRef.get().getResources().getDrawable(R.drawable.ic_not_found), activityRef.get().getThemedContentColor()));
        } else if (type == 1) {        /* Generic Error */
            binding.infoImage.setImageResource(R.drawable.ic_error);
        } else if (type == 4) {   /* Permission */
            binding.infoImage.setImageResource(R.drawable.ic_error);
            binding.askPermissionButton.setVisibility(View.VISIBLE);
            binding.askPermissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The permission request is handled by the hosting MainActivity.
                    activityRef.get().requestStoragePermission();
                }
            });
        }

        // Each animation's end starts the other, so zoom in and zoom out alternate for as long as
        // the view runs them.
        if (type != 3) {

            /* Icon Blinking Animation */
            binding.infoImage.startAnimation(fadeInAnimation);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    binding.infoImage.startAnimation(fadeOutAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    binding.infoImage.startAnimation(fadeInAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // Missing texts are shown as empty strings.
        binding.infoShortText.setText(message != null ? message : "");
        binding.infoLongText.setText(slideShow != null ? slideShow : "");
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}

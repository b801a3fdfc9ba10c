/*
 * Binds the video playback layout: a RelativeLayout root, a FrameLayout around a
 * ResizeableSurfaceView, an album-art image and a loading progress bar. mapBindings locates the
 * views once. The only state is a pending flag, raised by the constructor and invalidateAll and
 * cleared by executeBindings, and no pass changes any view.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import uk.hd.video.player.R;
import uk.hd.video.player.Ui.CustomViews.ResizeableSurfaceView;

public final class VideoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes  = null;
    private static final SparseIntArray   sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The root takes slot 0, and these four IDs fill slots 1 to 4 of the five-slot array.
        sViewsWithIds.put(R.id.lyt_surface_container, 1);
        sViewsWithIds.put(R.id.sv_video, 2);
        sViewsWithIds.put(R.id.iv_album_art, 3);
        sViewsWithIds.put(R.id.prg_media_load, 4);
    }

    public final ImageView                albumArt;
    public final RelativeLayout           surfaceContainer;
    public final FrameLayout              surfaceFrame;
    /**
     * Any non-zero value means pending; executeBindings() clears it to 0.
     */
    private      long                     dirtyFlags = -1;
    public final ProgressBar              progressBar;
    public final ResizeableSurfaceView    surfaceView;


    public VideoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.albumArt = (ImageView) bindings[3];
        // The root at slot 0 is exposed as surfaceContainer, while lyt_surface_container at slot 1
        // becomes surfaceFrame, so the field names do not follow the IDs.
        this.surfaceContainer = (RelativeLayout) bindings[0];
        this.surfaceContainer.setTag(null);
        this.surfaceFrame = (FrameLayout) bindings[1];
        this.progressBar = (ProgressBar) bindings[4];
        // The cast is direct, so the sv_video view in the layout must be a ResizeableSurfaceView
        // or the cast throws ClassCastException.
        this.surfaceView = (ResizeableSurfaceView) bindings[2];
        setRootTag(root);
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Refuses every variable id, because the layout has none.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}

package kr.co.fenrirex.setopupdater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kr.co.fenrirex.setopupdater.R;

/**
 * Holds typed references to the views of the activity_main layout. Every field is checked as
 * non-null in bind, so callers can use them without null checks once a binding exists.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final TextView brand;
    @NonNull public final ConstraintLayout header;
    @NonNull public final TextView lastSynced;
    @NonNull public final ProgressBar progress;
    @NonNull public final RecyclerView recycler;
    @NonNull public final FloatingActionButton refreshButton;
    @NonNull public final View rootStatus;
    @NonNull public final Button rustdeskSetupButton;
    @NonNull public final TextView subtitle;
    @NonNull public final TextView title;
    @NonNull public final TextView versionBadge;

    /**
     * Private so that instances come only from bind, which has already found each view.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView brand,
            @NonNull ConstraintLayout header, @NonNull TextView lastSynced, @NonNull ProgressBar progress,
            @NonNull RecyclerView recycler, @NonNull FloatingActionButton refreshButton, @NonNull View rootStatus,
            @NonNull Button rustdeskSetupButton, @NonNull TextView subtitle, @NonNull TextView title,
            @NonNull TextView versionBadge) {
        this.rootView = rootView; this.brand = brand; this.header = header; this.lastSynced = lastSynced;
        this.progress = progress; this.recycler = recycler; this.refreshButton = refreshButton;
        this.rootStatus = rootStatus; this.rustdeskSetupButton = rustdeskSetupButton; this.subtitle = subtitle;
        this.title = title; this.versionBadge = versionBadge;
    }

    @Override @NonNull public ConstraintLayout getRoot() { return rootView; }

    /**
     * Inflates without a parent, so the root's layout params from the XML are not resolved against
     * any container until the caller attaches it.
     */
    @NonNull public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToParent false and adds the view by hand below, so the
        // inflated root itself (not the parent) is what bind receives.
        View view = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must be non-null or this throws; the @Nullable only
        // holds for the false case.
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Looks up each required child by ID and fails fast on the first one missing. The message
     * carries the resource name, such as the name for R.id.brand, so a layout/ID mismatch is easy
     * to trace.
     */
    @NonNull public static ActivityMainBinding bind(@NonNull View view) {
        int brandId = R.id.brand;
        TextView brand = ViewBindings.findChildViewById(view, brandId);
        // Thrown as NullPointerException so a layout without this view fails at bind time rather
        // than later at first use.
        if (brand == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(brandId)));

        int headerId = R.id.header;
        ConstraintLayout header = ViewBindings.findChildViewById(view, headerId);
        if (header == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(headerId)));

        int lastSyncedId = R.id.lastSynced;
        TextView lastSynced = ViewBindings.findChildViewById(view, lastSyncedId);
        if (lastSynced == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(lastSyncedId)));

        int progressId = R.id.progress;
        ProgressBar progress = ViewBindings.findChildViewById(view, progressId);
        if (progress == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(progressId)));

        int recyclerId = R.id.recycler;
        RecyclerView recycler = ViewBindings.findChildViewById(view, recyclerId);
        if (recycler == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(recyclerId)));

        int refreshId = R.id.refreshButton;
        FloatingActionButton refreshButton = ViewBindings.findChildViewById(view, refreshId);
        if (refreshButton == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(refreshId)));

        int rootStatusId = R.id.rootStatus;
        View rootStatus = ViewBindings.findChildViewById(view, rootStatusId);
        if (rootStatus == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(rootStatusId)));

        int setupId = R.id.rustdeskSetupButton;
        Button setup = ViewBindings.findChildViewById(view, setupId);
        if (setup == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(setupId)));

        int subtitleId = R.id.subtitle;
        TextView subtitle = ViewBindings.findChildViewById(view, subtitleId);
        if (subtitle == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(subtitleId)));

        int titleId = R.id.title;
        TextView title = ViewBindings.findChildViewById(view, titleId);
        if (title == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(titleId)));

        int versionBadgeId = R.id.versionBadge;
        TextView versionBadge = ViewBindings.findChildViewById(view, versionBadgeId);
        if (versionBadge == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(versionBadgeId)));

        // The cast assumes the layout's root is a ConstraintLayout; a different root type throws
        // ClassCastException here, after all child checks have passed.
        return new ActivityMainBinding((ConstraintLayout) view, brand, header, lastSynced, progress, recycler,
                refreshButton, rootStatus, setup, subtitle, title, versionBadge);
    }
}

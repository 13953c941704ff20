package kr.co.fenrirex.setopupdater.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import kr.co.fenrirex.setopupdater.R;

/**
 * Holds typed references to the views of one item_app row. bind guarantees every field is
 * non-null.
 */
public final class ItemAppBinding implements ViewBinding {
    @NonNull private final MaterialCardView rootView;
    @NonNull public final TextView appName;
    @NonNull public final TextView autoUpdateLabel;
    @NonNull public final View divider;
    @NonNull public final TextView monitorToggle;
    @NonNull public final TextView packageId;
    @NonNull public final Button primaryAction;
    @NonNull public final TextView statusChip;
    @NonNull public final TextView versionInstalled;
    @NonNull public final TextView versionLatest;
    @NonNull public final LinearLayout versionRow;

    /**
     * Private so that only bind, after checking every view, can create a binding.
     */
    private ItemAppBinding(@NonNull MaterialCardView rootView, @NonNull TextView appName,
            @NonNull TextView autoUpdateLabel, @NonNull View divider, @NonNull TextView monitorToggle,
            @NonNull TextView packageId, @NonNull Button primaryAction, @NonNull TextView statusChip,
            @NonNull TextView versionInstalled, @NonNull TextView versionLatest, @NonNull LinearLayout versionRow) {
        this.rootView = rootView; this.appName = appName; this.autoUpdateLabel = autoUpdateLabel;
        this.divider = divider; this.monitorToggle = monitorToggle; this.packageId = packageId;
        this.primaryAction = primaryAction; this.statusChip = statusChip; this.versionInstalled = versionInstalled;
        this.versionLatest = versionLatest; this.versionRow = versionRow;
    }

    @Override @NonNull public MaterialCardView getRoot() { return rootView; }

    /**
     * Parentless inflate: the card's layout params are not applied against a container. For
     * RecyclerView rows the three-argument form with the parent and false is the usual choice.
     */
    @NonNull public static ItemAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static ItemAppBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false even when attachToParent is true, so the returned view is the
        // card itself. It is then added manually below.
        View view = inflater.inflate(R.layout.item_app, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Checks each required child in turn and throws on the first missing ID, naming it through
     * getResourceName. Because the root is not searched, the root's own ID is never checked here.
     */
    @NonNull public static ItemAppBinding bind(@NonNull View view) {
        int appNameId = R.id.appName;
        TextView appName = ViewBindings.findChildViewById(view, appNameId);
        if (appName == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(appNameId)));

        int autoUpdateId = R.id.autoUpdateLabel;
        TextView autoUpdateLabel = ViewBindings.findChildViewById(view, autoUpdateId);
        if (autoUpdateLabel == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(autoUpdateId)));

        int dividerId = R.id.divider;
        View divider = ViewBindings.findChildViewById(view, dividerId);
        // divider is typed as plain View, so any view class carrying this ID in the layout is
        // accepted.
        if (divider == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(dividerId)));

        int monitorId = R.id.monitorToggle;
        TextView monitorToggle = ViewBindings.findChildViewById(view, monitorId);
        if (monitorToggle == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(monitorId)));

        int packageIdId = R.id.packageId;
        TextView packageId = ViewBindings.findChildViewById(view, packageIdId);
        if (packageId == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(packageIdId)));

        int primaryId = R.id.primaryAction;
        Button primaryAction = ViewBindings.findChildViewById(view, primaryId);
        if (primaryAction == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(primaryId)));

        int statusId = R.id.statusChip;
        TextView statusChip = ViewBindings.findChildViewById(view, statusId);
        if (statusChip == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(statusId)));

        int installedId = R.id.versionInstalled;
        TextView versionInstalled = ViewBindings.findChildViewById(view, installedId);
        if (versionInstalled == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(installedId)));

        int latestId = R.id.versionLatest;
        TextView versionLatest = ViewBindings.findChildViewById(view, latestId);
        if (versionLatest == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(latestId)));

        int versionRowId = R.id.versionRow;
        LinearLayout versionRow = ViewBindings.findChildViewById(view, versionRowId);
        if (versionRow == null) throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(versionRowId)));

        // Assumes the row layout's root is a MaterialCardView; any other root type throws
        // ClassCastException here.
        return new ItemAppBinding((MaterialCardView) view, appName, autoUpdateLabel, divider, monitorToggle, packageId,
                primaryAction, statusChip, versionInstalled, versionLatest, versionRow);
    }
}

// Stand-in for androidx.viewbinding's ViewBinding, which the registries here do not serve: only the
// member the app's binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A class that holds the views of one inflated layout. */
public interface ViewBinding {
    /** The outermost view of the layout. */
    @NonNull View getRoot();
}

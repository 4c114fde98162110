/* Stand-in for androidx.viewbinding, which the registries here do not serve: only the members that the bindings call. */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}

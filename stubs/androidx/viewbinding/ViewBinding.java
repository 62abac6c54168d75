// Stand-in for AndroidX's viewbinding runtime (androidx.databinding:viewbinding, not served here):
// the one interface that hand-written binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

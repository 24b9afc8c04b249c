// Stand-in for androidx.viewbinding:viewbinding, which no registry here serves: the binding type
// that the hand-written bindings in com.zenvivo.tellus.databinding implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}

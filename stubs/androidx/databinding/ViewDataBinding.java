// Stand-in for AndroidX's data-binding runtime (androidx.databinding:databinding-runtime, an AAR
// no registry here serves): the base of the hand-written binding classes. It holds the root view,
// the variables set on it and the lifecycle owner; nothing is generated.
package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding implements ViewBinding {
    private final View root;
    private final SparseArray<Object> variables = new SparseArray<>();
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(@NonNull View root) {
        this.root = root;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    /** Keeps the variable; true (as generated bindings) when the layout declares it. */
    public boolean setVariable(int variableId, @Nullable Object value) {
        variables.put(variableId, value);
        return onVariableSet(variableId, value);
    }

    /** A binding that uses a variable reacts to it here. */
    protected boolean onVariableSet(int variableId, @Nullable Object value) {
        return false;
    }

    @Nullable
    public Object getVariable(int variableId) {
        return variables.get(variableId);
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void executePendingBindings() {
    }
}

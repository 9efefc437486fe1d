// Stand-in for androidx.databinding:databinding-runtime's ViewDataBinding: the base of the app's
// binding classes. It keeps the layout's root view and runs the binding's executeBindings, at once
// on executePendingBindings or on the main thread after a variable or an observed object changed.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

public abstract class ViewDataBinding {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    private final SparseArray<Observable> observed = new SparseArray<>();
    private final Observable.OnPropertyChangedCallback changed = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            requestRebind();
        }
    };
    private boolean pendingRebind;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** Sets the variable with this BR id; false if the layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    /** Puts the variables' values on the views. */
    protected abstract void executeBindings();

    /** Runs executeBindings now if a change is waiting for it. */
    public void executePendingBindings() {
        synchronized (this) {
            if (!pendingRebind) {
                return;
            }
            pendingRebind = false;
        }
        executeBindings();
    }

    /** Marks the views stale and has them bound on the main thread. */
    protected void requestRebind() {
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        MAIN.post(this::executePendingBindings);
    }

    /** Watches the object held in the variable slot localFieldId: any property change rebinds. */
    protected void updateRegistration(int localFieldId, Observable observable) {
        Observable old = observed.get(localFieldId);
        if (old == observable) {
            return;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(changed);
        }
        if (observable != null) {
            observable.addOnPropertyChangedCallback(changed);
        }
        observed.put(localFieldId, observable);
    }
}

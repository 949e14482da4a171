package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

/**
 * Base of the hand-written bindings of the panel screens (what the data binding compiler would
 * generate): bind() reads the LiveData it shows through read(), and a change of any of them, seen
 * while the binding's lifecycle owner is active, binds again on the next frame.
 */
abstract class LiveDataBinding extends ViewDataBinding {
    private boolean dirty = true;

    LiveDataBinding(DataBindingComponent component, View root, int liveDataCount) {
        super(component, root, liveDataCount);
        root.setTag(null);
        setRootTag(root);
    }

    abstract void bind();

    /** Watches data as field id and gives its value. */
    <T> T read(int id, LiveData<T> data) {
        updateLiveDataRegistration(id, data);
        return data.getValue();
    }

    static void setText(TextView view, Integer resId) {
        if (resId == null || resId == 0) {
            view.setText("");
        } else {
            view.setText(resId);
        }
    }

    static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        bind();
    }
}

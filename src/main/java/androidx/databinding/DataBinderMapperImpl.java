/*
 * Maps the three layout ids listed below to their binding classes and builds a binding on request.
 * DataBindingUtil passes in a layout id and the inflated root view. getDataBinder looks the id up
 * in BINDINGS and calls that class's (DataBindingComponent, View) constructor by reflection.
 * BINDINGS is filled once in the static initializer and is only read after that.
 */
package androidx.databinding;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * What the data binding compiler would generate: maps each bound layout to its binding class, so
 * that DataBindingUtil inflates and binds it. Each binding class takes (DataBindingComponent, View).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final Map<Integer, Class<? extends ViewDataBinding>> BINDINGS = new HashMap<>();

    static {
        BINDINGS.put(com.valsalix.chat.R.layout.im_fragment_temporary_cabinet, com.valsalix.chat.databinding.ImFragmentTemporaryCabinetBinding.class);
        BINDINGS.put(com.valsalix.moment.R.layout.activity_publish_dynamic, com.valsalix.moment.databinding.ActivityPublishDynamicBinding.class);
        BINDINGS.put(com.valsalix.userservice.R.layout.fragment_certification_information, com.valsalix.userservice.databinding.FragmentCertificationInformationBinding.class);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Class<? extends ViewDataBinding> binding = BINDINGS.get(layoutId);
        // A layout id that is not in the map gives null, not an exception.
        if (binding == null) return null;
        try {
            return binding.getConstructor(DataBindingComponent.class, View.class).newInstance(component, view);
        } catch (ReflectiveOperationException e) {
            // This error is raised in two cases: a binding class has no public
            // (DataBindingComponent, View) constructor, or that constructor throws.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}

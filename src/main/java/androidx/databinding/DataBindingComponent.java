package androidx.databinding;

/** The app's binding component, which the data binding compiler would generate: no adapters here. */
public interface DataBindingComponent {
}

package android.databinding;

/**
 * The app's binding component: it has no binding adapters of its own.
 * (The data binding compiler would generate this class.)
 */
public interface DataBindingComponent {
}

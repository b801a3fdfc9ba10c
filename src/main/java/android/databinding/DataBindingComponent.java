package android.databinding;

/**
 * The component that binding adapters are taken from; the layouts of this app declare no
 * binding adapters, so it holds no getters.
 */
public interface DataBindingComponent {
}

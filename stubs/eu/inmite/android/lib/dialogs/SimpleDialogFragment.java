package eu.inmite.android.lib.dialogs;

/**
 * Stand-in for android-styled-dialogs 1.x's SimpleDialogFragment: the concrete dialog that the app's
 * dialogs extend, each overriding build(). On its own it shows an empty dialog.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    @Override
    protected Builder build(Builder builder) {
        return builder;
    }
}

/*
 * Builds each dialog's content in code. onCreateDialog removes the window title, and onCreateView
 * passes a fresh Builder to the subclass's build() and shows the LinearLayout that create()
 * returns. The title, the view and the button row each appear only when they were set. A subclass
 * must return a non-null Builder from build(), because create() is called on the result.
 */
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for android-styled-dialogs 1.x's BaseDialogFragment (not on any registry). A subclass
 * fills a Builder in build(); the dialog's content is the view the Builder creates in code: the
 * title, the subclass's view, then a row with the negative and positive buttons, on a light background.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The Builder draws the title itself.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return build(new Builder(getActivity())).create();
    }

    protected abstract Builder build(Builder initialBuilder);

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private View mView;
        private CharSequence mPositiveText;
        private View.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private View.OnClickListener mNegativeListener;

        protected Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            mNegativeText = mContext.getText(textId);
            mNegativeListener = listener;
            return this;
        }

        public View create() {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    mContext.getResources().getDisplayMetrics());
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            // A light dialog, as the library draws it, so the light theme's dark text reads on it.
            root.setBackgroundColor(Color.WHITE);
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                title.setPadding(padding, padding, padding, padding / 2);
                root.addView(title);
            }
            if (mView != null) {
                root.addView(mView);
            }
            if (mNegativeText != null || mPositiveText != null) {
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setGravity(Gravity.END);
                addButton(buttons, mNegativeText, mNegativeListener);
                addButton(buttons, mPositiveText, mPositiveListener);
                root.addView(buttons);
            }
            return root;
        }

        private void addButton(LinearLayout bar, CharSequence text, View.OnClickListener listener) {
            if (text != null) {
                Button button = new Button(mContext);
                button.setText(text);
                button.setOnClickListener(listener);
                bar.addView(button);
            }
        }
    }
}

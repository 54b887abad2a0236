/*
 * Binds a text or e-mail field to an EditText and writes every edit back to the model.
 * fillFieldView sets the hint from the placeholder, switches EMAIL fields to an e-mail keyboard,
 * loads the stored user value, attaches this wrapper as TextWatcher and refreshes. Each change
 * passes through afterTextChanged, which stores the whole text in the field and calls updateValue,
 * so visibility and the error icon follow isValid.
 */
package com.cyvivik.feedget.aklead.ui.views;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.models.LeadTextField;

import java.util.HashMap;

/**
 * Shows a text or e-mail field as an EditText.
 */
public class LeadTextFieldWrapper extends LeadFieldWrapper implements TextWatcher {

    protected EditText mEditText;

    public LeadTextFieldWrapper(LeadField field, ViewGroup parent, HashMap<String, LeadList> listsById) {
        super(field, parent, listsById);
    }

    @Override
    public void fillFieldView() {
        mEditText = (EditText) mFieldView.findViewById(R.id.lead_field_edit);
        mEditText.setHint(mField.getPlaceHolder());
        // Other field types keep the input type that the layout declares.
        if (mField.getType() == LeadField.LeadFieldType.EMAIL) {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // The stored value is set before the watcher is attached, so loading it does not run
        // afterTextChanged or write the same value back.
        mEditText.setText(((LeadTextField) mField).getUserValue());
        mEditText.addTextChangedListener(this);
        refreshFieldView();
    }

    @Override
    public void afterTextChanged(Editable s) {
        ((LeadTextField) mField).setUserValue(s.toString());
        // Runs after every keystroke, so the error icon is re-evaluated against the new value at
        // once.
        updateValue();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

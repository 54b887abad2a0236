package com.cyvivik.feedget.aklead.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Binds a lead field to its view in the form. createFieldView inflates the view into the parent,
 * then fillFieldView binds it. The view is hidden while the field is not activated; its error_iv
 * shows while the field is invalid. Sub field wrappers are those of the fields whose parent is
 * this field.
 */
public abstract class LeadFieldWrapper {

    protected LeadField mField;
    protected ViewGroup mParent;
    protected HashMap<String, LeadList> mListsById;
    protected View mFieldView;
    protected Collection<LeadFieldWrapper> mSubFieldWrappers;

    public LeadFieldWrapper(LeadField field, ViewGroup parent, HashMap<String, LeadList> listsById) {
        mField = field;
        mParent = parent;
        mListsById = listsById;
    }

    public View createFieldView() {
        mFieldView = LayoutInflater.from(mParent.getContext()).inflate(getLayoutId(), mParent, false);
        mParent.addView(mFieldView);
        fillFieldView();
        return mFieldView;
    }

    protected int getLayoutId() {
        switch (mField.getType()) {
            case LIST_ITEM:
                return R.layout.lead_field_list;
            case DATE:
                return R.layout.lead_field_date;
            default:
                return R.layout.lead_field_text;
        }
    }

    public abstract void fillFieldView();

    /**
     * Called once the field's value changed.
     */
    public void updateValue() {
        refreshFieldView();
    }

    public void refreshFieldView() {
        if (mFieldView != null) {
            mFieldView.setVisibility(mField.isActivated() ? View.VISIBLE : View.GONE);
            View errorView = mFieldView.findViewById(R.id.error_iv);
            if (errorView != null) {
                errorView.setVisibility(mField.isValid() ? View.GONE : View.VISIBLE);
            }
        }
    }

    public LeadField getField() {
        return mField;
    }

    public void addSubFieldWrapper(LeadFieldWrapper subFieldWrapper) {
        if (mSubFieldWrappers == null) {
            mSubFieldWrappers = new ArrayList<LeadFieldWrapper>();
        }
        mSubFieldWrappers.add(subFieldWrapper);
    }
}

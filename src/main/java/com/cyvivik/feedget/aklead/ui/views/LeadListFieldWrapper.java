/*
 * Binds a list-type lead field to a Spinner and keeps the field's user value and its dependent
 * sub-field wrappers in step with the selection. The constructor finds the field's list in the
 * given map by list identifier and, when the field has a placeholder, builds a one-entry prompt
 * list. fillFieldView then shows the stored value, the prompt list, or the full list with its
 * default position. While the prompt is shown, a touch-up swaps in the full list through
 * setFinalDataList. Each real selection goes through selectItem, which stores the value and calls
 * updateValue to show or hide sub-fields whose parent values match the selected identifier.
 */
package com.cyvivik.feedget.aklead.ui.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.models.LeadListField;
import com.cyvivik.feedget.aklead.models.LeadListValue;
import com.cyvivik.feedget.aklead.ui.adapters.SpinnerFieldAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LeadListFieldWrapper extends LeadFieldWrapper implements View.OnTouchListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = LeadListFieldWrapper.class.getSimpleName();


    protected LeadList mLinkedList;
    protected LeadListField mListField;
    protected ArrayList<LeadListValue> mPromptList;
    protected Spinner mSpinner;
    protected ImageView mErrorView;
    protected SpinnerFieldAdapter mSpinnerAdapter;
    /**
     * While true, the next onItemSelected callback is swallowed, so a selection made by
     * fillFieldView itself is not taken as a user choice.
     */
    protected boolean mInitValue = true;

    //    ***********************************************************
    //    	CONSTRUCTORS
    //    ***********************************************************


    public LeadListFieldWrapper(LeadField field,ViewGroup parent,HashMap<String,LeadList> listHash) {
        super(field,parent,listHash);

        // Only a LeadListField is accepted, because the cast to mListField below depends on it.
        if(field instanceof LeadListField == false){
            throw new IllegalArgumentException("LeadField should be of type LeadListField : but is :" + mField.getClass().getSimpleName());
        }

        mListField = (LeadListField) mField;
        // Null when the map holds no list for this identifier; later code then never loads real
        // values.
        mLinkedList = listHash.get(mField.getListIdentifier());

        if (mField.getPlaceHolder() != null){
            // A single entry carrying the placeholder text, displayed until the user first touches
            // the spinner.
            mPromptList = new ArrayList<LeadListValue>();
            LeadListValue value = new LeadListValue(null, mField.getPlaceHolder());
            mPromptList.add(value);
        }

        Context ctx = mParent.getContext();
        mSpinnerAdapter = new SpinnerFieldAdapter(ctx);
    }

    //    ***********************************************************
    //    	LIFECYCLE
    //    ***********************************************************


    @Override
    public void fillFieldView() {
        // Reset on each fill so the first selection callback after it is ignored again.
        mInitValue = true;

        if(mField.getType() != LeadField.LeadFieldType.LIST_ITEM){
            throw new IllegalStateException("mField should be of type LeadFieldType.LIST_ITEM");
        }

        mErrorView = (ImageView) mFieldView.findViewById(R.id.error_iv);
        mSpinner = (Spinner) mFieldView.findViewById(R.id.field_list);

        mSpinner.setPrompt(mField.getPlaceHolder());

        mSpinner.setOnItemSelectedListener(this);

        mSpinner.setAdapter(mSpinnerAdapter);

        boolean userDataSelected = false;

        if (mListField.getUserValue() != null && mLinkedList != null) {

            // -1 means the stored value is not in the list, and the prompt or default branch below
            // runs instead.
            int position = mLinkedList.getPositionForValue(mListField.getUserValue());

            if (position > -1) {
                // Cleared here so the callback from setSelection passes through selectItem,
                // re-storing the value and refreshing sub-fields.
                mInitValue = false;
                mSpinnerAdapter.setData(mLinkedList.getValues());
                mSpinner.setSelection(position);
                userDataSelected = true;
            }
        }

        if (!userDataSelected) {
            if (mPromptList != null) {
                /*Empty list*/
                mSpinner.setOnTouchListener(this);
                mSpinnerAdapter.setData(mPromptList);
            } else if (mLinkedList != null) {
                /*Filled list*/
                mSpinnerAdapter.setData(mLinkedList.getValues());
                // The default value is a list position with -1 meaning none; selectItem is called
                // directly because the callback from setSelection is swallowed while mInitValue is
                // true.
                if (mListField.getDefaultValue() != -1) {
                    mSpinner.setSelection(mListField.getDefaultValue());

                    selectItem(mListField.getDefaultValue());
                }
            }

        }

        refreshFieldView();
    }

    @Override
    public void updateValue() {
        super.updateValue();


        // Skipped when nothing is selected or the selected entry has a null identifier.
        if (mSubFieldWrappers != null && mListField.getUserValue() != null && mListField.getUserValue().getIdentifier() != null) {

            for (Iterator<LeadFieldWrapper> iterator = mSubFieldWrappers.iterator(); iterator.hasNext(); ) {
                LeadFieldWrapper subWrapper = iterator.next();
                LeadField subField = subWrapper.getField();

                boolean isDisplayed = false;
                if (subField != null) {

                    for (int i = 0; i < subField.getParentValues().length; i++) {
                        String parentValue = subField.getParentValues()[i];

                        // Matching ignores case, and one matching parent value is enough to
                        // activate the sub-field.
                        if (mListField.getUserValue().getIdentifier().equalsIgnoreCase(parentValue)) {
                            subField.setActiviated(true);
                            subWrapper.refreshFieldView();
                            isDisplayed = true;
                        }
                    }

                }

                if (!isDisplayed) {
                    // Field needs to be hidden only if it was visible
                    if (subField.isActivated()) {
                        subField.setActiviated(false);
                        subWrapper.refreshFieldView();
                    }
                }
            }

        }
    }


    @Override
    public void refreshFieldView() {
        super.refreshFieldView();

        if (mErrorView != null) {

            // The error icon mirrors mField.isValid on every refresh, and only once fillFieldView
            // has found the view.
            if (mField.isValid()) {
                mErrorView.setVisibility(View.GONE);
            } else {
                mErrorView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;

        // Returning false lets the spinner still handle the touch and open its popup, now backed
        // by the full list; the listener stays attached, so each later touch-up reloads the list
        // and selects again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setFinalDataList();
        }

        return consumed;
    }

    protected void setFinalDataList() {
        if (mLinkedList == null) {
            return;
        }
        mSpinnerAdapter.setData(mLinkedList.getValues());
        if (mListField.getUserValue() != null) {
            int index = mLinkedList.getPositionForValue(mListField.getUserValue());

            if (index > -1) {
                mSpinner.setSelection(index);
            }

        } else {
            if (mListField.getDefaultValue() != -1) {
                mSpinner.setSelection(mListField.getDefaultValue());
            }
        }

        // Stores whatever position the spinner now reports, so the field gets a value even when
        // neither the user value nor a default moved the selection.
        selectItem(mSpinner.getSelectedItemPosition());

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<LeadListValue> adapterList = mSpinnerAdapter.getData();

        // Identity check: selections made while the prompt list is loaded are never stored.
        if (adapterList != mPromptList) {

            if (!mInitValue) {
                selectItem(position);
            }
        }

        if(mInitValue) {
            mInitValue = false;
        }
    }

    protected void selectItem(int position) {
        // The position must index the adapter's current data, which is the full list whenever this
        // runs from the callbacks above.
        LeadListValue value = (LeadListValue) mSpinnerAdapter.getItem(position);
        mListField.setUserValue(value);

        updateValue();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


}

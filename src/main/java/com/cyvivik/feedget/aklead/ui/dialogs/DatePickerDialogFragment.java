/*
 * Shows a modal date picker for a date lead field and reports the chosen day back to the fragment
 * that opened it. The SherlockFragment overload of showDialog delegates to the activity overload.
 * That overload reuses any dialog already registered under TAG or builds one through newInstance,
 * and the SherlockFragment overload then sets the opener as target fragment. The field travels in
 * the arguments bundle and is read back in onCreate, while the wrapper is held only in a member.
 * build seeds the picker from the field's stored value and limits it to the last hundred years.
 * Confirming sends local midnight of the picked day through onDateSet, and the overridden dismiss
 * reports onDateDismiss to the same target.
 */
package com.cyvivik.feedget.aklead.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadDateField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.ui.views.LeadFieldWrapper;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.simonvt.widget.DatePicker;

public class DatePickerDialogFragment extends SimpleDialogFragment {

    /**
     * Serves both as the log tag and as the fragment-manager tag used to find an already
     * registered dialog.
     */
    public static final String TAG = DatePickerDialogFragment.class.getSimpleName();
    public static final boolean DEBUG_MODE = LeadEngine.getDebugMode();
    public static final int REQUEST_DATE = 1312161453;

    protected static final String EXTRA_FIELD = "com.cyvivik.feedget.aklead.EXTRA_FIELD";
    protected static final String EXTRA_FIELD_VIEW = "com.cyvivik.feedget.aklead.EXTRA_FIELD_VIEW";

    /**
     * Read from the arguments in init; build casts it to LeadDateField, so any other field type
     * fails there with a ClassCastException.
     */
    protected LeadField mField;
    protected LeadFieldWrapper mFieldWrapper;
    protected DatePicker mDatePicker;
    /**
     * Reused in build: it first holds the initial picker date, then the upper bound, then the
     * lower bound.
     */
    protected Calendar mCalendar;

    //    ***********************************************************
    //    	STATIC METHODS AND INTERFACES
    //    ***********************************************************

    public interface DatePickerDialogFragmentContract{
        /**
         * timeInMillis is local midnight of the picked day.
         */
        public void onDateSet(long timeInMillis, LeadField field);
        /**
         * Called from dismiss, so after a confirm it arrives right after onDateSet.
         */
        public void onDateDismiss(LeadField field);
    }

    //    ***********************************************************
    //    	STATIC METHODS
    //    ***********************************************************

    public static DatePickerDialogFragment newInstance(LeadField field, LeadFieldWrapper fieldWrapper) {
        // Only the field goes into the arguments; the wrapper is set on this instance alone, so a
        // fragment rebuilt from its arguments has a null wrapper.
        DatePickerDialogFragment frag = new DatePickerDialogFragment();

        Bundle b = new Bundle();
        b.putParcelable(EXTRA_FIELD, field);
        frag.setArguments(b);
        frag.setFieldWrapper(fieldWrapper);
        return frag;
    }

    /**
     * Returns null when source is null or detached, has no activity, or the activity overload
     * declines to show; the target is set only on a dialog that was actually shown.
     */
    public static DatePickerDialogFragment showDialog(SherlockFragment source, LeadField field, LeadFieldWrapper fieldWrapper) {
        DatePickerDialogFragment fragment = null;

        if (source != null && !source.isDetached()) {
            FragmentActivity activity = source.getActivity();
            if (activity != null) {
                fragment = DatePickerDialogFragment.showDialog(activity, field, fieldWrapper);
                if (fragment != null) fragment.setTargetFragment(source, REQUEST_DATE);
            }
        }
        return fragment;
    }


    public static DatePickerDialogFragment showDialog(FragmentActivity source, LeadField field, LeadFieldWrapper fieldWrapper) {
        DatePickerDialogFragment dlg;
        if (source == null) {
            dlg = null;
        } else {
            FragmentManager fm = source.getSupportFragmentManager();

            // Cherche si la boîte existe déjà
            dlg = (DatePickerDialogFragment) fm.findFragmentByTag(TAG);
            // A dialog found under TAG is reused as is, so the field and wrapper passed to this
            // call are ignored for it.
            if (dlg == null) {
                dlg = DatePickerDialogFragment.newInstance(field,fieldWrapper);
                dlg.setCancelable(false);

            }
            // Vérifie si l'activité n'est pas en cours de destruction
            if (!source.isFinishing() && !dlg.isAdded() && !dlg.isDetached()) {
                dlg.show(fm, TAG);
            } else {

                if (DEBUG_MODE) {
                    Log.e(TAG,"activity isFinishing() impossible to show dialog ");
                }


                dlg = null;
            }

        }
        return dlg;
    }

    //    ***********************************************************
    //    	LifeCycle
    //    ***********************************************************


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Subclasses can override init to read further arguments; mField must be set here because
        // build reads it.
        init(args);
    }

    //    ***********************************************************
    //    	INIT
    //    ***********************************************************

    protected void init(Bundle args) {

        if (args != null){
            mField = args.getParcelable(EXTRA_FIELD);
        }
    }


    //    ***********************************************************
    //    	BUILDER
    //    ***********************************************************

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.lead_field_date_title);

        final View view = LayoutInflater.from(getActivity()).inflate(
                getContentLayoutId(), null, false);

        // Must run before the picker is used below, since bindView is what assigns mDatePicker.
        bindView(view);

        builder.setView(view);


        // Date instanciation
        mCalendar = Calendar.getInstance();

        // -1 marks a field with no stored date, in which case the picker opens on today.
        if (mField != null && ((LeadDateField) mField).getUserValue() != -1) {
            mCalendar.setTimeInMillis(((LeadDateField) mField).getUserValue());
        } else {
            mCalendar.setTime(new Date());
        }

        // Month is the zero-based Calendar month; no change listener is given, so the picked
        // values are read only when the confirm button runs validDate.
        mDatePicker.init(mCalendar.get(GregorianCalendar.YEAR), mCalendar.get(GregorianCalendar.MONTH), mCalendar.get(GregorianCalendar.DAY_OF_MONTH), null);

        // Limits are computed from the current date, not from the selected one
        mCalendar.setTime(new Date());

        // Set maximum date to today
        int year = mCalendar.get(GregorianCalendar.YEAR);
        mCalendar.set(GregorianCalendar.HOUR_OF_DAY, mCalendar.getMaximum(GregorianCalendar.HOUR_OF_DAY));
        mCalendar.set(GregorianCalendar.MINUTE, mCalendar.getMaximum(GregorianCalendar.MINUTE));
        mCalendar.set(GregorianCalendar.SECOND, mCalendar.getMaximum(GregorianCalendar.SECOND));
        mCalendar.set(GregorianCalendar.MILLISECOND, mCalendar.getMaximum(GregorianCalendar.MILLISECOND));

        // The upper bound is 23:59:59.999 of today, so any time on today is still accepted.
        mDatePicker.setMaxDate(mCalendar.getTimeInMillis());

        // Set minimum date to today -100 years
        mCalendar.set(GregorianCalendar.YEAR, year - 100);
        mCalendar.set(GregorianCalendar.HOUR_OF_DAY, mCalendar.getMinimum(GregorianCalendar.HOUR_OF_DAY));
        mCalendar.set(GregorianCalendar.MINUTE, mCalendar.getMinimum(GregorianCalendar.MINUTE));
        mCalendar.set(GregorianCalendar.SECOND, mCalendar.getMinimum(GregorianCalendar.SECOND));
        mCalendar.set(GregorianCalendar.MILLISECOND, mCalendar.getMinimum(GregorianCalendar.MILLISECOND));

        mDatePicker.setMinDate(mCalendar.getTimeInMillis());


        // This button runs validDate before dismiss, so the target gets onDateSet before
        // onDateDismiss.
        builder.setNegativeButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validDate();

                dismiss();
            }
        });
        // This button only dismisses, so the target receives onDateDismiss alone and the field
        // keeps its old value.
        builder.setPositiveButton(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder;
    }

    /**
     * Subclasses may supply another layout; it must contain a DatePicker with id date_picker for
     * bindView.
     */
    protected int getContentLayoutId() {
        return R.layout.dialog_lead_date_picker;
    }

    /**
     * Subclasses that override this must still assign mDatePicker, because build initializes and
     * bounds it right after.
     */
    protected void bindView(View view) {
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
    }

    //    ***********************************************************
    //    	DATE
    //    ***********************************************************

    /**
     * Validate the date selected by the user
     */
    private void validDate() {

        // Throws before any date is built when the dialog has no valid target.
        DatePickerDialogFragmentContract contract = getContract();
        Calendar cal = Calendar.getInstance();
        // Starting from epoch zero leaves milliseconds at 0. HOUR_OF_DAY, MINUTE and SECOND are
        // set separately because epoch zero can fall on a non-zero local time (offsets are not
        // always whole hours), so the result is local midnight of the picked day.
        cal.setTimeInMillis(0);

        cal.set(GregorianCalendar.YEAR, mDatePicker.getYear());
        cal.set(GregorianCalendar.MONTH, mDatePicker.getMonth());
        cal.set(GregorianCalendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);

        if (contract != null) {
            contract.onDateSet(cal.getTimeInMillis(), mField);
        }
    }

    //    ***********************************************************
    //    	INNER
    //    ***********************************************************

    private DatePickerDialogFragmentContract getContract() {
        DatePickerDialogFragmentContract contract = null;

        // This never returns null. It throws IllegalStateException when there is no target
        // fragment or the target does not implement the contract, so callers must call
        // setTargetFragment before showing (the SherlockFragment overload of showDialog does).
        Fragment targetFrag = getTargetFragment();
        if (targetFrag == null) {
            throw new IllegalStateException("The " + DatePickerDialogFragmentContract.class.getSimpleName() + " must be created with a TargetFragment");
        } else {
            if (targetFrag instanceof DatePickerDialogFragmentContract) {
                contract = (DatePickerDialogFragmentContract) targetFrag;
            } else {
                throw new IllegalStateException("The target fragment " + targetFrag.getClass().getSimpleName() + " must implement " + DatePickerDialogFragmentContract.class.getSimpleName());
            }
        }
        return contract;
    }


    @Override
    public void dismiss() {
        // The dialog is closed first, so when getContract throws the dialog is already gone.
        super.dismiss();

        DatePickerDialogFragmentContract contract = getContract();

        if (contract != null) {
            contract.onDateDismiss(mField);
        }
    }

    /**
     * Returns the wrapper given to newInstance, or null for an instance rebuilt from its
     * arguments.
     */
    public LeadFieldWrapper getFieldWrapper() {
        return mFieldWrapper;
    }

    public void setFieldWrapper(LeadFieldWrapper fieldWrapper) {
        mFieldWrapper = fieldWrapper;
    }
}

package com.cyvivik.digischool.bac.ui.fragments.dialogs;

import android.os.Bundle;
import android.view.WindowManager;

import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.receivers.NetworkChangeReceiver;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public abstract class BacGenericDialogFragment extends SimpleDialogFragment implements NetworkChangeReceiver.OnNetworkChangeListener {

	protected static final String TAG = BacGenericDialogFragment.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;

	/** The connectivity state of the device */
	protected boolean mHasConnectivity = false;
	/** Used to know if the user can dismiss the dialog by touching the background */
	protected boolean mAllowCancelOnTouchOutside = true;
	/** Used to know if the user can dismiss the dialog by pressing the back button */
	protected boolean mAllowCancelOnBack = true;

	/** Used to receive events about connectivity changes */
	private NetworkChangeReceiver mNetworkChangeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setStyle(SimpleDialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		mNetworkChangeReceiver = ((BacApplication) getActivity().getApplication()).getNetworkChangeReceiver();
		// Keeps a dialog that showDialog made non-cancelable so.
		setCancelable(isCancelable() && mAllowCancelOnBack);
	}

	@Override
	@Deprecated
	public void setStyle(int style, int theme) {
		/* no-op */
	}

	@Override
	public void onStart() {
		super.onStart();
		mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
		mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
	}

	@Override
	public void onConnectivityRestored() {
		mHasConnectivity = true;
	}

	@Override
	public void onConnectivityLost() {
		mHasConnectivity = false;
	}

	/**
	 * Retrieve the value of the {@link NetworkChangeReceiver#getConnectivityState()} method
	 * @return The value of the {@link NetworkChangeReceiver#getConnectivityState()} method
	 */
	public boolean getConnectivityState() {
		return mHasConnectivity;
	}
}

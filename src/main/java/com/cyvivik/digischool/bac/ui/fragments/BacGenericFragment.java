/*
 * Empty subclass of GenericFragment that adds no behaviour of its own.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import com.cyvivik.feedget.learning.ui.GenericFragment;

public class BacGenericFragment extends GenericFragment {

}

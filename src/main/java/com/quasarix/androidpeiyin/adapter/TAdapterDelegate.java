/*
 * Lets an adapter ask which TViewHolder class each position uses and how many view types exist.
 */
package com.quasarix.androidpeiyin.adapter;

public interface TAdapterDelegate {

	boolean enabled(int viewType);


	Class<? extends TViewHolder> viewHolderAtPosition(int position);

	int getViewTypeCount();

}

/*
 * Base list adapter that keeps its rows in a List and notifies observers of the list view when
 * rows are added, replaced or removed. The add and set methods also call an optional
 * OnDataChangedListener first. Subclasses build rows in getView and can look up child views with
 * findViewById. Passing true routes a child's clicks to the subclass's onClick.
 */
package com.zenrivio.anydroid.adpater.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter implements View.OnClickListener {
	protected List<T> data;
	protected Context context;
	private ListDataAdapter.OnDataChangedListener updateData;

	public ListDataAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data != null? data: new ArrayList<T>();
		// Runs the overridable initData hook after data is set. When this runs for a subclass,
		// that subclass's own field initializers have not run yet.
		initData();
	}

	public void addData(T item, ListView listView) {
		data.add(item);
		if(updateData != null) {
			updateData.onDataChanged();
		}

		// indexOf finds the first equal element, so adding an item already present, e.g. a into
		// [a, b], builds the view for position 0, not 2.
		getView(data.indexOf(item),null, listView);
		notifyDataSetChanged();
	}

	public void addData(List<T> data) {
		this.data.addAll(data);
		if(updateData != null) {
			updateData.onDataChanged();
		}

		notifyDataSetChanged();
	}

	protected <T extends View> T findViewById(View parent, int resId, boolean needSetClick) {
		View view = parent.findViewById(resId);
		if (needSetClick) {
			view.setOnClickListener(this);
		}
		return (T) view;
	}

	public int getCount() {
		return data.size();
	}

	public List<T> getData() {
		return data == null? new ArrayList<T>(): data;
	}

	public T getItem(int position) {
		if(position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	/**
	 * Positions double as ids, so an item's id changes when an earlier row is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void initData() {
	}

	/**
	 * Unlike the add and set methods, this does not call the OnDataChangedListener.
	 */
	public void remove(int index, ListView listView) {
		data.remove(index);
		int position_top = listView.getFirstVisiblePosition();
		int position_bottom = listView.getLastVisiblePosition();
		// Removed rows outside the visible range still notify the list, so the count stays in step.
		if (index < position_top || index > position_bottom) {
			notifyDataSetChanged();
			return;
		}

		notifyDataSetChanged();
	}

	/**
	 * The list passed in is kept as-is; null is replaced by an empty list.
	 */
	public void setData(List<T> data) {
		this.data = data != null? data: new ArrayList<T>();
		if(updateData != null) {
			updateData.onDataChanged();
		}

		notifyDataSetChanged();
	}

	public void setUpdateData(ListDataAdapter.OnDataChangedListener updateData) {
		this.updateData = updateData;
	}

	public interface OnDataChangedListener {
		void onDataChanged();
	}
}

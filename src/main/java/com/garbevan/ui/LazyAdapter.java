/*
 * Wraps a paging source so a list shows the source's rows plus one trailing load-more view while
 * the source reports more items. Tapping that row through the wrapped click listener asks the
 * source for the next page, starting at its current count. The source signals completion through a
 * callback that clears the loading flag, refreshes the list and notifies the caller's listener.
 */
package com.garbevan.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class LazyAdapter extends BaseAdapter {
	
	// Listener interface
	public interface OnLoadItemsListener {
		public void onLoadStart();
		public void onLoadFinish();
	}
	
	public interface LazySource {
		public int getCount();
		public Object getItem(int position);
		public long getItemId(int position);
		public View getView(int position, View convertView, ViewGroup parent);
		public void loadMore(int offset, OnLoadItemsListener listener);
		public boolean hasMoreItems();
		public void clear();
	}
	
	private LazySource mAdapter;
	private View mLoadMoreView;
	/**
	 * Set by loadItems and cleared only in the finish callback; the click wrapper reads it to
	 * avoid starting a second load.
	 */
	private boolean isLoading;
	
	private OnLoadItemsListener mLoadItemsListener;
	/**
	 * No-op listener used whenever null is set, so mLoadItemsListener is never null and loadItems
	 * can call it without checks.
	 */
	private OnLoadItemsListener mNullListener;
	
	public LazyAdapter(LazySource adapter, View loadMoreView){
		mAdapter = adapter;
		mLoadMoreView = loadMoreView;
		mNullListener = new OnLoadItemsListener() {
			@Override
			public void onLoadStart() {
			}
			@Override
			public void onLoadFinish() {
			}
		};
		setOnLoadItemsListener(null);
	}
	
	@Override
	public int getCount() {
		// An empty source gives 0 rows, so no load-more view shows even if more items exist.
		// Otherwise one row is added while more exist: 10 items with more pending gives 11, and
		// position 10 is the load-more view.
		return mAdapter.getCount() == 0 ? 0 : (mAdapter.hasMoreItems() ? mAdapter.getCount() + 1 : mAdapter.getCount());
	}

	@Override
	public Object getItem(int position) {
		return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every position at or past the source count gets the same load-more view instance.
		return position < mAdapter.getCount() ? mAdapter.getView(position, convertView, parent) : mLoadMoreView;
	}
	
	public AdapterView.OnItemClickListener onItemClickListener(final AdapterView.OnItemClickListener listener){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < mAdapter.getCount()) {
					listener.onItemClick(parent, view, position, id);
				} else if (!isLoading) {
					loadItems();
				}
			}
		};
	}
	
	public void loadItems() {
		this.isLoading = true;
		this.mLoadItemsListener.onLoadStart();
		mAdapter.loadMore(
				mAdapter.getCount(),
				new OnLoadItemsListener() {
					@Override
					public void onLoadStart() {
					}
					@Override
					public void onLoadFinish() {
						// Cleared before the list refresh and the caller's callback, so either of
						// them may start another load.
						isLoading = false;
						notifyDataSetChanged();
						mLoadItemsListener.onLoadFinish();
					}
				});
	}
	
	public void reload() {
		mAdapter.clear();
		this.loadItems();
	}
	
	public void setOnLoadItemsListener(OnLoadItemsListener listener) {
		mLoadItemsListener = listener == null ? mNullListener : listener;
	}
	
	public OnLoadItemsListener getOnLoadItemsListener() {
		return mLoadItemsListener;
	}
	
	public boolean isLoading() {
		return isLoading;
	}
}

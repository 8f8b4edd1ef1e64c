/*
 * Supplies a fixed set of nine images, in array order, to an adapter-backed view. New image views
 * are given full-width layout, bounds adjustment and the empty-piece tag, and recycled ones are
 * reused as they are. Each call then sets the image for its position. getItem and getItemId return
 * no real data, so items cannot be looked up through them.
 */
package com.cyrevio.tictactoemovable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class EmptyGridAdapter extends BaseAdapter {
	private Context _mContext;
	/**
	 * Nine entries, so getCount returns 9 and valid positions are 0 to 8.
	 */
	private Integer[] _mImgIds = { R.drawable.e_piece_0, R.drawable.e_piece_1,
			R.drawable.e_piece_2, R.drawable.e_piece_3, R.drawable.e_piece_4,
			R.drawable.e_piece_5, R.drawable.e_piece_6, R.drawable.e_piece_7,
			R.drawable.e_piece_8 };

	public EmptyGridAdapter(Context c) {
		_mContext = c;
	}

	@Override
	public int getCount() {
		return _mImgIds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView _imageView;
		if (convertView == null) {
			// If it's not recycled, initialize some attributes
			_imageView = new ImageView(_mContext);
			_imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			_imageView.setAdjustViewBounds(true);
			// Only new views get this tag; a recycled view keeps whatever tag it already carries.
			_imageView.setTag(Constants._piece_Empty);
		} else {
			_imageView = (ImageView) convertView;
		}
		// The position indexes the array directly, so a position above 8 would throw.
		_imageView.setImageResource(_mImgIds[position]);
		return _imageView;
	}

}

/*
 * Supplies a gallery with one newly made ImageView per position, showing the drawable whose
 * resource id sits at that index of the given array. The count is the array's length, and both
 * getItem and getItemId hand back the position itself, so a caller maps a position back to its id
 * through the same array.
 */
package storyboard.mycollage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * アイテム選択ギャラリー用のアダプター. One cell per drawable id, in the array's order.
 */
public class ItemGalleryAdapter extends BaseAdapter {

	// コンテキスト
	private Context _context = null;
	// アイテムのリソースID
	private Integer[] _itemList;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param itemList
	 */
	public ItemGalleryAdapter(Context context, Integer[] itemList) {
		_context = context;
		_itemList = itemList;
	}

	@Override
	public int getCount() {
		return _itemList.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call builds a new view for the cell.
		ImageView _imageView = new ImageView(_context);
		_imageView.setImageResource(_itemList[position]);
		return _imageView;
	}

}

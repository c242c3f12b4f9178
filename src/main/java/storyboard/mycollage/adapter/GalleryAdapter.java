/*
 * Feeds a Gallery widget with thumbnails taken from a caller-supplied list of maps that hold
 * bitmaps. The list reference is stored, not copied, so getCount reflects whatever the list holds
 * when the gallery asks, and setListData swaps the source. getView builds a fixed-size, centred,
 * aspect-preserving ImageView from the first value of the map at the requested position, and
 * returns recycled views as they are.
 */
package storyboard.mycollage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ギャラリー表示用のアダプター
 */
public class GalleryAdapter extends BaseAdapter {

	// コンテキスト
	private Context _context = null;
	// リストデータ
	private List<Map<String, Bitmap>> _listData = new ArrayList<Map<String, Bitmap>>();
	// 縦横
	private int _thumbW;
	/**
	 * Pixel size given to every created thumbnail view through Gallery.LayoutParams.
	 */
	private int _thumbH;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param listData
	 */
	public GalleryAdapter(Context context,
			List<Map<String, Bitmap>> listData,
			int thumbW,
			int thumbH) {

		// コンテキストセット
		_context = context;
		// 変数初期化
		_listData = listData;
		// サムネイルのサイズ
		_thumbW = thumbW;
		_thumbH = thumbH;

	}

	/**
	 * リストデータの取得
	 * 
	 * @return
	 */
	public List<Map<String, Bitmap>> getListData() {
		return _listData;
	}

	/**
	 * リストデータの設定
	 * 
	 * @param listData
	 */
	public void setListData(List<Map<String, Bitmap>> listData) {
		_listData = listData;
	}

	/**
	 * ギャラリーに表示する件数を取得します.
	 */
	@Override
	public int getCount() {
		return _listData.size();
	}

	/**
	 * ギャラリーに関連付けられたデータ(インデックス)を取得します.
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the map, so callers look up _listData with it.
		return position;
	}

	/**
	 * ギャラリーに関連付けられた行ID(インデックス)を取得します.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ギャラリーに表示するViewを取得します.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView _imageView = null;

		if (convertView == null) {
			_imageView = new ImageView(_context);
			_imageView.setLayoutParams(new Gallery.LayoutParams(_thumbW,
					_thumbH));
			// 中央寄せで縦横比を保って縮小
			_imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			_imageView.setBackgroundColor(Color.TRANSPARENT);

			// Takes the first entry of the map's values; an empty map throws
			// ArrayIndexOutOfBoundsException here, and with several entries the chosen bitmap
			// depends on the map's iteration order.
			BitmapDrawable bd = new BitmapDrawable((Bitmap) _listData.get(position)
					.values().toArray()[0]);
			_imageView.setImageDrawable(bd);

		} else {
			// A recycled view is handed back unchanged, still showing the bitmap it was built
			// with.
			_imageView = (ImageView) convertView;
		}
		return _imageView;
	}

}

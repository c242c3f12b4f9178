/*
 * Item picker dialog. The four-argument constructor adds a Gallery fed by the given
 * ItemGalleryAdapter to the itemlist layout and makes the dialog non-cancelable, so it closes only
 * through a gallery tap or the close button. A tap stores _itemList[position] as the chosen image
 * ID and dismisses. The close button dismisses with _imageId unchanged, which is null on a fresh
 * dialog, and callers read getImageId after dismissal. The two-argument constructor only inflates
 * the layout, and the others set up no views.
 */
package storyboard.mycollage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;

import storyboard.mycollage.R;
import storyboard.mycollage.adapter.ItemGalleryAdapter;

public class CustomDialog extends Dialog implements View.OnClickListener {

	private Context _context;
	private Gallery _gallery;

	/**
	 * Short names for the match-parent and wrap-content constants used in the gallery's
	 * LayoutParams.
	 */
	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WP = ViewGroup.LayoutParams.WRAP_CONTENT;

	private ItemGalleryAdapter _itemAdapter;
	/**
	 * Null until an item is tapped, so null after dismissal means nothing was picked.
	 */
	private Integer _imageId = null;
	private Integer[] _itemList;

	private Button _cancelBtn;

	/**
	 * @param context
	 */
	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * @param context
	 * @param theme
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.item_dialog);
	}

	/**
	 * @param context
	 * @param theme
	 */
	public CustomDialog(Context context, int theme,
			ItemGalleryAdapter itemAdapter, Integer[] itemList) {
		super(context, theme);

		// cancelableにfalse
		super.setCancelable(false);

		// アダプター
		_context = context;
		_itemAdapter = itemAdapter;
		_itemList = itemList;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Dialogの設定
		setContentView(R.layout.item_dialog);

		// GalleryViewの生成
		LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.itemlist);

		_gallery = new Gallery(_context);
		_gallery.setAdapter(_itemAdapter);
		_gallery.setLayoutParams(new LinearLayout.LayoutParams(FP, WP)); // カスタムレイアウトの設定
		// Gallery transitions run for 3000 milliseconds.
		_gallery.setAnimationDuration(3000);
		_gallery.setBackgroundColor(Color.TRANSPARENT);

		_cancelBtn = (Button) findViewById(R.id.dialog_close);
		_cancelBtn.setOnClickListener(this);

		dialogLayout.addView(_gallery);

		_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {

				// クリックしたGalleryImageのリソースID
				CustomDialog.this.setImageId(_itemList[position]);

				// ダイアログを閉じる処理
				CustomDialog.this.dismiss();
			}
		});

	}

	/**
	 * @param context
	 * @param cancelable
	 * @param cancelListener
	 */
	public CustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void onClick(View v) {
		// Only the close button registers this listener, so it ends the dialog without setting an
		// image ID.
		dismiss();
	}

	/**
	 * @param _imageId
	 */
	public void setImageId(Integer _imageId) {
		this._imageId = _imageId;
	}

	/**
	 * @return the _imageId
	 */
	public Integer getImageId() {
		return _imageId;
	}

}

/*
 * One-button alert dialog. The (Context, int, int) constructor inflates the layout, shows the
 * given message and icon resources, and wires the check button. Pressing that button sets a flag
 * and dismisses, so after dismissal a caller can read isAction to tell a button press from any
 * other way of closing. The other two constructors only call the Dialog constructors and set up no
 * views.
 */
package storyboard.mycollage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import storyboard.mycollage.R;

public class CustomAlertDialog extends Dialog {

	private ImageView _iconImage;
	private Button _checkBtn;

	private boolean _isAction = false;

	/**
	 * @param context
	 */
	public CustomAlertDialog(Context context) {
		super(context);
	}

	/**
	 * @param context
	 *            アクティビティのコンテキスト
	 * @param msg
	 *            messageID
	 * @param iconTyp
	 *            アイコンImageID
	 */
	public CustomAlertDialog(Context context, int msg, int iconTyp) {
		super(context);

		// Must precede setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.custom_alert_dialog);

		// Dialogアイコンの設定
		_iconImage = (ImageView) findViewById(R.id.alert_dialog_icon);
		// iconTyp is used as a drawable resource ID.
		_iconImage.setImageResource(iconTyp);

		// メッセージの設定
		TextView msgText = (TextView) findViewById(R.id.alert_dialog_msg);
		// msg is a string resource ID, so setText(int) looks up the text rather than printing the
		// number.
		msgText.setText(msg);

		// チェックボタン
		_checkBtn = (Button) findViewById(R.id.dialog_check_btn);
		_checkBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// チェックボタンを押下
				_isAction = true;

				// ダイアログを閉じる処理
				dismiss();
			}
		});
	}

	/**
	 * @param context
	 * @param cancelable
	 * @param cancelListener
	 */
	public CustomAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * @return _isAction
	 */
	public boolean isAction() {
		return _isAction;
	}

	/**
	 * @param _isAction
	 */
	public void setAction(boolean _isAction) {
		// The check button only ever sets the flag to true; this is the one way to set it back to
		// false.
		this._isAction = _isAction;
	}
	

}

/*
 * Yes/no confirmation dialog, built by the (Context, int) constructor from a string resource ID.
 * Yes sets _isAction and dismisses, while No only dismisses, so a caller reading isAction after
 * dismissal sees true only for a Yes press unless setAction changed it. The other constructors
 * only delegate to Dialog and set up no views.
 */
package storyboard.mycollage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import storyboard.mycollage.R;

public class CustomConfirmDialog extends Dialog {

	// ボタン
	private Button _yesBtn;
	private Button _noBtn;

	private boolean _isAction = false;

	/**
	 * @param context
	 */
	public CustomConfirmDialog(Context context) {
		super(context);
	}

	/**
	 * @param context
	 *            アクティビティのコンテキスト
	 * @param msg
	 *            messageID
	 */
	public CustomConfirmDialog(Context context, int msg) {
		super(context);

		// Requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.custom_confirm_dialog);

		// メッセージの設定
		TextView msgText = (TextView) findViewById(R.id.confirm_dialog_msg);
		msgText.setText(msg);

		// YESボタン
		_yesBtn = (Button) findViewById(R.id.dialog_yes_btn);
		_yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// YESボタンを押下
				_isAction = true;

				// ダイアログを閉じる処理
				dismiss();
			}
		});

		// NOボタン
		_noBtn = (Button) findViewById(R.id.dialog_no_btn);
		_noBtn.setOnClickListener(new View.OnClickListener() {
			// No leaves the flag untouched, so it reads false after No, just as after a back-key
			// cancel, on a fresh dialog.
			public void onClick(View v) {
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
	public CustomConfirmDialog(Context context, boolean cancelable,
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
		// Nothing else resets the flag, so a reused instance keeps true from an earlier Yes unless
		// this is called with false.
		this._isAction = _isAction;
	}

}

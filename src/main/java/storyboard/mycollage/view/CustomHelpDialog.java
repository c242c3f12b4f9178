/*
 * Paged help dialog that moves through the child views of a ViewFlipper with slide animations,
 * driven by next and previous buttons or by horizontal swipes on the flipper. _indexNo holds the
 * 1-based page shown and _flipCount the page count. Every page change goes through pageAction,
 * which flips, updates the index and calls buttonManager to fade the two buttons in or out for the
 * first, middle and last pages. The check button sets _isAction and dismisses. Only the
 * one-argument constructor builds the views.
 */
package storyboard.mycollage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import storyboard.mycollage.R;
import storyboard.util.anim.AnimationHelper;

public class CustomHelpDialog extends Dialog {

	// アニメーション
	private static final Animation _inFromLeft = AnimationHelper
			.inFromLeftAnimation();
	private static final Animation _outToRight = AnimationHelper
			.outToRightAnimation();
	private static final Animation _inFromRight = AnimationHelper
			.inFromRightAnimation();
	private static final Animation _outToLeft = AnimationHelper
			.outToLeftAnimation();

	// イベント
	private float _lastTouchX;
	/**
	 * X positions of touch-down and touch-up; their comparison decides the swipe direction.
	 */
	private float _currentX;

	private int _flipCount;
	/**
	 * Starts at 1 for the first page and is compared with _flipCount, which is the flipper's child
	 * count.
	 */
	private int _indexNo = 1;

	// フリッパー
	private ViewFlipper _viewFlipper;

	private Animation _anim_fadeIn;
	private Animation _anim_fadeOut;

	// ボタン
	private ImageButton _nextBtn;
	private ImageButton _preBtn;
	private Button _checkBtn;

	// アクションフラグ
	private boolean _isAction = false;

	/**
	 * @param context
	 */
	public CustomHelpDialog(Context context) {
		super(context, R.style.Theme_CustomDialog_Help);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.custom_help_dialog);

		// フリッパー
		_viewFlipper = (ViewFlipper) findViewById(R.id.help_dialog_main);
		_viewFlipper.setOnTouchListener(new FlickTouchListener());

		// Animationファイル
		_anim_fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		_anim_fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		_flipCount = _viewFlipper.getChildCount();

		// Nextボタン
		_nextBtn = (ImageButton) findViewById(R.id.btn_next);
		_nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageAction(1);
			}
		});

		// Preボタン
		_preBtn = (ImageButton) findViewById(R.id.btn_pre);
		// Hidden at start because the dialog opens on page 1, the state buttonManager sets for
		// index 1.
		_preBtn.setVisibility(View.INVISIBLE);
		_preBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageAction(0);
			}
		});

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
	public CustomHelpDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// Sets up no views, so the page and button methods need the one-argument constructor.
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
		this._isAction = _isAction;
	}

	/**
	 * ボタンの制御
	 */
	public void buttonManager() {

		// With 5 pages, index 5 hides next, indexes 2 to 4 show both buttons, and index 1 hides
		// previous. Each button changes only when it is not already in its target state, so a fade
		// plays once per change, and visibility and clickability always move together.
		if (_indexNo == _flipCount) {

			if (_preBtn.getVisibility() == View.INVISIBLE) {
				_preBtn.startAnimation(_anim_fadeIn);
				_preBtn.setVisibility(View.VISIBLE);
				_preBtn.setClickable(true);
			}

			if (_nextBtn.getVisibility() == View.VISIBLE) {
				_nextBtn.startAnimation(_anim_fadeOut);
				_nextBtn.setVisibility(View.INVISIBLE);
				_nextBtn.setClickable(false);
			}

		} else if (_indexNo == (_flipCount - 1)) {

			if (_preBtn.getVisibility() == View.INVISIBLE) {
				_preBtn.startAnimation(_anim_fadeIn);
				_preBtn.setVisibility(View.VISIBLE);
				_preBtn.setClickable(true);
			}

			if (_nextBtn.getVisibility() == View.INVISIBLE) {
				_nextBtn.startAnimation(_anim_fadeIn);
				_nextBtn.setVisibility(View.VISIBLE);
				_nextBtn.setClickable(true);
			}

		} else if (_indexNo == 1) {

			if (_preBtn.getVisibility() == View.VISIBLE) {
				_preBtn.startAnimation(_anim_fadeOut);
				_preBtn.setVisibility(View.INVISIBLE);
				_preBtn.setClickable(false);
			}

			if (_nextBtn.getVisibility() == View.INVISIBLE) {
				_nextBtn.startAnimation(_anim_fadeIn);
				_nextBtn.setVisibility(View.VISIBLE);
				_nextBtn.setClickable(true);
			}

		} else {

			if (_preBtn.getVisibility() == View.INVISIBLE) {
				_preBtn.startAnimation(_anim_fadeIn);
				_preBtn.setVisibility(View.VISIBLE);
				_preBtn.setClickable(true);
			}

			if (_nextBtn.getVisibility() == View.INVISIBLE) {
				_nextBtn.startAnimation(_anim_fadeIn);
				_nextBtn.setVisibility(View.VISIBLE);
				_nextBtn.setClickable(true);
			}

		}

	}

	/**
	 * ページアクション
	 * 
	 * @param action
	 */
	private void pageAction(int action) {
		// Action 0 goes back one page and 1 goes forward one page, and any other value does
		// nothing; the index moves with the flip before the buttons are refreshed.
		switch (action) {

		case 0:
			// 右 --> 左
			_viewFlipper.setOutAnimation(_outToLeft);
			_viewFlipper.setInAnimation(_inFromRight);
			_viewFlipper.showPrevious();
			_indexNo--;

			// ボタンの状態
			buttonManager();

			break;

		case 1:
			// 左 --> 右
			_viewFlipper.setInAnimation(_inFromLeft);
			_viewFlipper.setOutAnimation(_outToRight);
			_viewFlipper.showNext();
			_indexNo++;

			// ボタンの状態
			buttonManager();

			break;
		}
	}

	/**
	 * フリップリスナーの設定
	 * 
	 */
	private class FlickTouchListener implements View.OnTouchListener {

		/**
		 * Records x on touch-down and evaluates the swipe on touch-up or cancel; returning true
		 * for every event keeps the flipper receiving the rest of the gesture after the down.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				_lastTouchX = event.getX();

				break;

			case MotionEvent.ACTION_UP:

				_currentX = event.getX();
				setFlicAction();

				break;

			case MotionEvent.ACTION_CANCEL:

				_currentX = event.getX();
				setFlicAction();

				break;
			}

			return true;
		}

		public void setFlicAction() {
			// 右フリック
			if ((_lastTouchX < _currentX) && _indexNo < _flipCount) {
				pageAction(1);
			}
			// 左フリック
			if (_lastTouchX > _currentX && _indexNo > 1) {
				pageAction(0);
			}

			// ボタンの状態
			buttonManager();
		}
	}

}

package storyboard.mycollage.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import storyboard.mycollage.R;

/**
 * Untitled progress dialog shown while a task runs.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * @param activity
	 */
	public CustomProgressDialog(Activity activity) {
		super(activity, R.style.Theme_CustomProgressDialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.custom_progress_dialog);
	}

}

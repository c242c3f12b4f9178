/*
 * Shows the start screen full-screen, with no title bar and the screen kept on. Its menu offers a
 * close item, and the nextStage handler opens the image selection activity.
 */
package storyboard.mycollage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import storyboard.mycollage.R;

public class Main extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.top_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.item_close:
			// Closing only moves the whole task behind other apps; the activity is not finished.
			moveTaskToBack(true);
			break;

		}
		// Returns true for every item, so any selection counts as handled.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// タイトルなし
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title request above must come before this call, because Android rejects window
		// features requested after content is set.
		setContentView(R.layout.main);
	}

	/**
	 * Public with a single View parameter, the signature an android:onClick layout attribute
	 * needs.
	 */
	public void nextStage(View v) {

		// 画像選択画面に遷移する処理
		Intent intent = new Intent();
		String className = "SelectImage";
		// Builds the class name from this class's package, so SelectImage must live in
		// storyboard.mycollage.activity.
		intent.setClassName(getPackageName(), getClass().getPackage().getName() + "." + className);
		startActivity(intent);
	}
}

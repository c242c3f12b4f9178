/*
 * Compresses bitmaps to byte arrays and decodes image files shrunk to fit a target size. file2bmp
 * opens the file twice, first reading only its dimensions, then decoding with a sample size
 * derived from them; a failure before decoding finishes returns null.
 */
package storyboard.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
	public static byte[] bmp2data(final Bitmap bmp, final Bitmap.CompressFormat format, final int quality){
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bmp.compress(format, quality, os);
		return os.toByteArray();
	}

	public static Bitmap file2bmp(final String path, final int w, final int h){
		Bitmap bmp = null;
		InputStream in = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = new FileInputStream(path);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// sample size large enough to fit the image within w x h
			int scaleX = options.outWidth / w + 1;
			int scaleY = options.outHeight / h + 1;
			// For a 1000x600 file with w=h=300, scaleX=4 and scaleY=3, so scale is 4; an exact
			// 300x300 still gets 2, and a zero w or h throws, returning null.
			int scale = Math.max(scaleX, scaleY);

			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			in = new FileInputStream(path);
			bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			if(in != null)
				try {
					in.close();
				} catch (IOException e1) {}
		}
		return bmp;
	}
}

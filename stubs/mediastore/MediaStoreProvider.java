package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Android's media store, as it was when an app listed photos by their _data path and
 * registered a saved file by inserting it. Register it under MediaStore.AUTHORITY before an
 * activity starts. It keeps the rows inserted into it in memory; query returns all of them with
 * every column any row has, whatever the uri, projection or selection.
 */
public class MediaStoreProvider extends ContentProvider {

	private final List<ContentValues> _rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(BaseColumns._ID, _rows.size() + 1);
		_rows.add(row);
		return ContentUris.withAppendedId(uri, _rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Set<String> columns = new LinkedHashSet<String>();
		for (ContentValues row : _rows) {
			columns.addAll(row.keySet());
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (ContentValues row : _rows) {
			MatrixCursor.RowBuilder builder = cursor.newRow();
			for (String column : columns) {
				builder.add(row.get(column));
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

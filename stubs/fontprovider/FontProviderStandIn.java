/*
 * Stands in for a font provider app (the other side of FontsContract): answers the font query
 * ("query = ?" with a family name such as "DejaVu Sans Mono") with one row for each font file in
 * stubs/fontprovider/fonts whose name starts with that family, and opens content://<authority>/file/<id>.
 * The weight and slant come from the file name (Bold, Oblique or Italic).
 */
package fontprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class FontProviderStandIn extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "file_id", "font_ttc_index", "font_variation_settings",
            "font_weight", "font_italic", "result_code"};
    private File[] files;

    @Override
    public boolean onCreate() {
        files = new File("stubs/fontprovider/fonts").listFiles();
        Arrays.sort(files);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String family = selectionArgs[0].replace(" ", "");
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int id = 0; id < files.length; id++) {
            String name = files[id].getName();
            if (name.substring(0, name.lastIndexOf('.')).split("-")[0].equals(family)) {
                boolean italic = name.contains("Oblique") || name.contains("Italic");
                cursor.addRow(new Object[]{id, id, 0, null, name.contains("Bold") ? 700 : 400, italic ? 1 : 0, 0});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int id = Integer.parseInt(uri.getLastPathSegment());
        if (id >= files.length) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files[id], ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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

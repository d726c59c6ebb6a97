// Stand-in for uCrop: com.yalantis.ucrop.util.FileUtils (file system path for a Uri)
package com.yalantis.ucrop.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Document Uris get no special mapping here, unlike uCrop's helper, which resolves
        // DocumentsProvider Uris to paths.
        if (!"content".equals(uri.getScheme()) || context == null) return null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (path != null && !path.isEmpty() && new File(path).canRead()) return path;
            }
        } catch (RuntimeException ignored) {
            // the provider has no _data column: fall back to a copy
        }
        String name = uri.getLastPathSegment();
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_"
                + (name == null ? "file" : name.replaceAll("[^\\w.-]", "_")));
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(file)) {
            if (is == null) throw new IOException("Cannot open " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
            return file.getPath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}

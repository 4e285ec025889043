/*
 * Reads a named file from the app's assets as UTF-8 text and returns its contents as one string.
 */
package app.assets;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    public static String readAsset(Context context, String fileName) throws IOException {
        StringBuilder buf = new StringBuilder();
        InputStream json = context.getAssets().open(fileName);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            // readLine strips line terminators, so lines are joined with no separator: a file
            // holding "a" and "b" on two lines gives "ab".
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } finally {
            // Closing the reader also closes the asset stream it wraps.
            if (in != null) {
                in.close();
            }
        }
        return buf.toString();
    }
}

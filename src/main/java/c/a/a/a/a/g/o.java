/*
 * Builds an immutable record of a name string, an icon resource ID taken from l.d, and that
 * resource's pixel width and height. Only the image bounds are read, so no bitmap is allocated.
 * The factory returns null when the string is null or when any step throws.
 */
package c.a.a.a.a.g;

import android.content.Context;
import android.graphics.BitmapFactory;

import c.a.a.a.a.b.l;
import app.logging.f;

public class o {

    /**
     * Declared first but holds the height: the constructor fills a, b, c and d with the name,
     * resource ID, width and height.
     */
    public final int d;
    public final String a;
    public final int b;
    public final int c;

    public o(String str, int resourceId, int width, int height) {
        this.a = str;
        this.b = resourceId;
        this.c = width;
        this.d = height;
    }

    public static o a(Context context, String str) {
        if (str != null) {
            try {
                int resourceId = l.d(context);
                f.f().a("Fabric", "App icon resource ID is " + resourceId);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight
                // and allocates no pixels, so its return value is ignored. Both sizes stay -1 if
                // the resource cannot be decoded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resourceId, options);
                return new o(str, resourceId, options.outWidth, options.outHeight);
            } catch (Exception e) {
                f.f().b("Fabric", "Failed to load icon", e);
                return null;
            }
        }
        return null;
    }
}

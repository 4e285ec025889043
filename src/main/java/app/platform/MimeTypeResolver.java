/*
 * Maps a file extension such as pdf to a MIME type through MimeTypeMap, or to null when the
 * extension is unknown.
 */
package app.platform;

import android.webkit.MimeTypeMap;

import app.transport.Normalizer;

public class MimeTypeResolver implements Normalizer
{
    @Override
    public String getMimeType(String fileExtension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }
}

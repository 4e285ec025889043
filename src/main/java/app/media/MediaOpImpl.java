/*
 * Loads content from the registry's Store, as a thumbnail for IMAGE or a file for PDF. Any
 * non-null content is put into the registry's Cache, keyed by the source string.
 */
package app.media;

import app.session.ServiceRegistry;
import app.transport.Cache;
import app.transport.Store;

/**
 * Operation implementation.
 * Reads and caches images and documents on demand.
 */
public class MediaOpImpl implements MediaOp {

    @Override
    public MediaResult execute(MediaParams params, ServiceRegistry registry) {
        MediaResult result = new MediaResult();

        // read content
        Store source = registry.get(Store.class);

        // A null kind matches neither branch and leaves content null. Then nothing is cached and
        // converted stays false, but path is still set.
        if (params.kind == MediaKind.IMAGE) {
            result.content = source.getThumbnail(params.source);
        }
        else if (params.kind == MediaKind.PDF) {
            result.content = source.getFile(params.source);
        }

        // remember path
        result.path = params.source;

        // store locally
        if (result.content != null) {
            Cache cache = registry.get(Cache.class);
            cache.put(params.source, result.content);
            result.converted = true;
        }

        return result;
    }

}

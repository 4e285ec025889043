/*
 * Static string helpers for URL decoding and encoding, for shortening text, for slicing
 * slash-separated paths by segment position, and for comparing dotted version numbers.
 */
package app.session;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

public class StringUtils {

 
    public static String urlDecode(String input) {

        try {
            // need to do a replace on + before decoding or + ends up decoding to a space
            input = input.replace("+", "%2B");
            input = URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Logger.log(Log.DEBUG, StringUtils.class.getSimpleName(), "Failed decode " + input);

        }

        // On failure this is the partly processed input, so "a+b%" comes back as "a%2Bb%".
        return input;
    }

    /**
     * Keeps the start of the input and its last charactersAfterEllipsis characters around "...".
     * Null input, or input shorter than maxCharacters, is returned as is, while input of exactly
     * maxCharacters is still rebuilt.
     */
    public static String ellipsize(String input, int maxCharacters, int charactersAfterEllipsis) {
        if (maxCharacters < 3) {
            throw new IllegalArgumentException("maxCharacters must be at least 3 because the ellipsis already take up 3 characters");
        }
        if (maxCharacters < charactersAfterEllipsis + 3) {
            throw new IllegalArgumentException("charactersAfterEllipsis must be less than maxCharacters");
        }
        if (input == null || input.length() < maxCharacters) {
            return input;
        }
        // Example: "abcdefghij" with a maximum of 8 and 2 characters after gives firstPart 3 and
        // "abc...ij", which is eight characters.
        int firstPart = maxCharacters - 3 - charactersAfterEllipsis;
        return input.substring(0, firstPart) + "..." + input.substring(input.length() - charactersAfterEllipsis);
    }

    public static String replaceLastMatch(String input, String match, String replace) {
        // The greedy, dot-all (.*) consumes as much as it can, so only the last occurrence is
        // replaced. match is read as a regex, and replace as a replacement string in which $ and
        // backslash are special.
        return input.replaceFirst("(?s)(.*)" + match, "$1" + replace);
    }

    // code is correct for encoding but keeps & and $ unencoded by treating them as separate params
    public static String toEncodedUri(String s) {

        // The path-only URI constructor percent-escapes characters that are illegal in a path,
        // including any '%' already present, and toASCIIString escapes non-ASCII characters as
        // UTF-8. The three replaces then escape characters that a path may otherwise keep
        // literally.
        URI uri = null;
        try {
            uri = new URI(null, null, s, null, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid path: " + s, e);
        }

        return uri.toASCIIString().replace("&", "%26").replace("$", "%24").replace("+", "%2B");

    }

    public static String getFileExtension(String name) {
        // pos > 0 means a name that only starts with a dot, such as ".profile", has no extension.
        // "a.tar.gz" gives "gz", and "a." gives an empty string.
        int pos = name.lastIndexOf('.');
        if (pos > 0) {
            return name.substring(pos + 1);
        } else {
            return null;
        }
    }

    public static String getParentFolderName(String pathName) {

        // split drops trailing empty strings, so "a/b/" and "a/b" both split to [a, b] and give
        // the parent "a", while "a/b/c.txt" gives "b".
        String[] segments = pathName.split("/");
        if(segments.length < 2) return "";
        return urlDecode(segments[segments.length-2]);

    }

    public static String getParentPath(String pathName) {
        String path = "";

        int pos = pathName.lastIndexOf("/");
        if (pos >= 0) {

            // A trailing slash is dropped first, so "/a/b/" yields "/a", as "/a/b" does; the root
            // "/" is left alone and yields "".
            if(pathName.length() > 1 && pos == pathName.length() - 1) pathName = pathName.substring(0, pathName.lastIndexOf("/"));
            path = pathName.substring(0, pathName.lastIndexOf("/"));
        }

        return path;
    }

    public static String getSecondSegment(String pathName) {
        String[] segments = pathName.split("/");
        // A leading slash makes index 0 empty, so "/x/y" gives "x"; a path with fewer than two
        // segments throws ArrayIndexOutOfBoundsException.
        return segments[1];
    }

    public static String getFileName(String pathName) {

        if(pathName == null) return null;

        String[] segments = pathName.split("/");
        // A path made only of slashes splits to an empty array and is returned unchanged;
        // otherwise the name is the decoded last segment.
        if(segments.length <= 0) return pathName;
        return urlDecode(segments[segments.length-1]);
    }

    public static String getPathAfterFourthSegment(String pathname) {


        pathname = pathname.split("\\?")[0]; // remove the query

        String[] segments = pathname.split("/");
        String afterPath = "";
        // Segments 0 to 3 are skipped. With a leading slash, "/x/y/z/a/b?q=1" splits to ["", x, y,
        // z, a, b] and yields "a/b".
        for (int i = 4 ; i < segments.length;  i++) {
            afterPath += segments[i] + "/";
        }


        if (afterPath.startsWith("/")) afterPath = afterPath.substring(1);
        if (afterPath.endsWith("/")) afterPath = afterPath.substring(0, afterPath.length()-1) ;

        return afterPath;
    }

    public static String getPathWithoutQuery(String pathname) {

        String[] parts = pathname.split("\\?"); // remove the query
        String[] segments = parts[0].split("/");

        int lastIndex = segments.length;
        // "dl=" anywhere in the string, the query included, drops the last path segment. For
        // example, "/x/y/z/a/f?dl=1" yields "a/", and the trailing slash is kept here.
        if (pathname.contains("dl=")) { // if it's a download ignore the last segment
            lastIndex -= 1;
        }

        String afterPath = "";
        for (int i = 4 ; i < lastIndex;  i++) {
            afterPath += segments[i] + "/";
        }

        if (afterPath.startsWith("/")) afterPath = afterPath.substring(1);
        return afterPath;

    }

    // removes the /ServicesPortal/webdav/ prefix and, for PreviousVersions paths, the two version segments
    public static String stripPreviousVersions(String pathName) {

        String remove = "/ServicesPortal/webdav/";
        String newHome = "";
        // Only the first occurrence of the prefix is stripped, wherever it appears; a path without
        // the PreviousVersions marker comes back with just that prefix removed.
        pathName = pathName.replaceFirst(remove, "");
        String [] segments = pathName.split("/");

        int cutOut = 2;
        int skipIndex = 1;

        // Under "backups" the marker sits one segment deeper, so indexes 2 and 3 are skipped
        // instead of 1 and 2. Otherwise "Users/PreviousVersions/v1/dir/f" becomes "Users/dir/f".
        if (pathName.startsWith("backups")) {
            cutOut = 3;
            skipIndex = 2;
        }

        if (segments.length > skipIndex && segments[skipIndex].equals("PreviousVersions")) {
            for (int i = 0; i < segments.length; i++) {
                if (i == skipIndex || i == cutOut) continue;
                newHome = newHome + "/" + segments[i];
            }

            // remove the /
            if (newHome.startsWith("/")) {
                newHome = newHome.substring(1, newHome.length());
            }

            return newHome;
        }


        return pathName;
    }

    public static String lowercaseExtension(String input) {

        int pos = input.lastIndexOf('.');
        if (pos > 0) {
            String extension = input.substring(pos + 1);
            // The extension serves as the regex for the last match, so "Photo.JPG" becomes
            // "Photo.jpg"; with no dot after index 0 the input is unchanged.
            return StringUtils.replaceLastMatch(input, extension, extension.toLowerCase());
        } else {
            return input;
        }
    }

    /**
     * Compares dotted versions part by part as numbers, each part read up to its first non-digit;
     * a missing part counts as 0. For example "10.0" is above "5.5.0", and "6.0" equals "6.0.0".
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Loops to the length of the longer array; versionPart reads 0 for a missing part, so
        // trailing parts with value zero never decide the result.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int cmp = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        long value = 0;
        // The bounds test sits in the loop condition, so an index past the array yields 0; "10rc1"
        // reads as 10, and an empty part reads as 0.
        for (int k = 0; i < parts.length && k < parts[i].length(); k++) {
            char c = parts[i].charAt(k);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

}

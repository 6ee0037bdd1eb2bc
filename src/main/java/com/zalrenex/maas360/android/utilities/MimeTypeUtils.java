/*
 * Maps file names and extensions to MIME types and maps MIME types back to extensions, using the
 * platform MimeTypeMap plus a fixed set of overrides. File names ending in "pfile" are handled by
 * looking one extension further in. When a lookup fails, getMimeType retries after removing a
 * leading "p", and getNormalizedExtension decides whether that "p" should be removed. The public
 * sets group lower-case, dot-free extensions by kind, and isViewerSupported checks one of them.
 */
package com.zalrenex.maas360.android.utilities;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class MimeTypeUtils {

    public static final String APK_EXTENSION = "apk";
    public static final String MIME_TYPE_APK = "application/vnd.android.package-archive";
    public static final String MIME_TYPE_IMAGE = "image/*";
    public static final String MIME_TYPE_ALL = "*/*";

    /**
     * Entries in this set and in the category sets below are lower-case extensions without a dot.
     */
    public static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>();

    static {
        VIDEO_EXTENSIONS.add("mp4");
        VIDEO_EXTENSIONS.add("3gp");
        VIDEO_EXTENSIONS.add("mkv");
        VIDEO_EXTENSIONS.add("mov");
        VIDEO_EXTENSIONS.add("webm");
        VIDEO_EXTENSIONS.add("3gpp");
        VIDEO_EXTENSIONS.add("m4v");
        VIDEO_EXTENSIONS.add("flv");
    }

    public static final Set<String> PRESENTATION_EXTENSIONS = new HashSet<String>();

    static {
        PRESENTATION_EXTENSIONS.add("ppt");
        PRESENTATION_EXTENSIONS.add("pptx");
        PRESENTATION_EXTENSIONS.add("pps");
    }

    public static final Set<String> PDF_EXTENSIONS = new HashSet<String>();

    static {
        PDF_EXTENSIONS.add("pdf");
    }

    public static final Set<String> DOCUMENT_EXTENSIONS = new HashSet<String>();

    static {
        DOCUMENT_EXTENSIONS.add("doc");
        DOCUMENT_EXTENSIONS.add("docx");
        DOCUMENT_EXTENSIONS.add("txt");
        DOCUMENT_EXTENSIONS.add("rtf");
    }

    public static final Set<String> SPREADSHEET_EXTENSIONS = new HashSet<String>();

    static {
        SPREADSHEET_EXTENSIONS.add("xls");
        SPREADSHEET_EXTENSIONS.add("xlsx");
        SPREADSHEET_EXTENSIONS.add("xlsm");
        SPREADSHEET_EXTENSIONS.add("csv");
    }

    public static final Set<String> IMAGE_EXTENSIONS = new HashSet<String>();

    static {
        IMAGE_EXTENSIONS.add("jpeg");
        IMAGE_EXTENSIONS.add("jpg");
        IMAGE_EXTENSIONS.add("gif");
        IMAGE_EXTENSIONS.add("bmp");
        IMAGE_EXTENSIONS.add("png");
    }

    public static final Set<String> AUDIO_EXTENSIONS = new HashSet<String>();

    static {
        AUDIO_EXTENSIONS.add("aac");
        AUDIO_EXTENSIONS.add("flac");
        AUDIO_EXTENSIONS.add("m4a");
        AUDIO_EXTENSIONS.add("mp3");
        AUDIO_EXTENSIONS.add("wav");
        AUDIO_EXTENSIONS.add("ogg");
    }

    public static final Set<String> ARCHIVE_EXTENSIONS = new HashSet<String>();

    static {
        ARCHIVE_EXTENSIONS.add("zip");
        ARCHIVE_EXTENSIONS.add("rar");
    }

    /**
     * This returns a MIME type, not an extension. If the last extension is "pfile", the extension
     * before it is used. For example, "clip.mkv.pfile" becomes "mkv", which maps to
     * video/x-matroska. Only one "pfile" layer is removed.
     */
    public static String getFileExtension(String fileName) {
        String extensionWithoutPfile = FilenameUtils.getExtension(fileName);
        if ("pfile".equalsIgnoreCase(extensionWithoutPfile)) {
            extensionWithoutPfile = FilenameUtils.getExtension(FilenameUtils.removeExtension(fileName));
        }
        return getMimeType(extensionWithoutPfile);
    }

    /**
     * The extension is lower-cased before the lookup. If no type is found, the lookup is tried
     * again without a leading "p". For example, if "pmkv" is unknown, the retry on "mkv" gives
     * video/x-matroska. A null or empty input, or an extension that is still unknown, returns
     * application/octet-stream.
     */
    public static String getMimeType(String extensionWithoutDot) {
        String result = null;
        if (!TextUtils.isEmpty(extensionWithoutDot)) {
            String normalizedExtension = extensionWithoutDot.toLowerCase();
            result = getMimeTypeFromExtension(normalizedExtension);
            if (TextUtils.isEmpty(result)) { //try ignoring p at the beginning
                result = getMimeTypeIgnoringPrefix(normalizedExtension);
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = "application/octet-stream";
        }
        return result;
    }

    /**
     * Takes a file name and returns its lower-case extension without a dot. It returns "" when the
     * name has no extension.
     */
    public static String getNormalizedExtension(String extensionWithDot) {
        String result = "";
        String extensionWithoutDot = FilenameUtils.getExtension(extensionWithDot);
        if (extensionWithoutDot != null && !TextUtils.isEmpty(extensionWithoutDot)) {
            if ("pfile".equalsIgnoreCase(extensionWithoutDot)) {
                extensionWithoutDot = FilenameUtils.getExtension(FilenameUtils.removeExtension(extensionWithDot));
            }
            // This happens when the name has nothing before "pfile", as in "notes.pfile". The
            // result is then "pfile" itself.
            if (extensionWithoutDot.isEmpty()) {
                result = FilenameUtils.getExtension(extensionWithDot);
            } else {
                String mimeType = getMimeTypeFromExtension(extensionWithoutDot);
                // The leading "p" is removed only when the full extension has no specific type but
                // the shorter one does. For example, for "pmp3" the shorter "mp3" maps to
                // audio/mpeg, so the result is "mp3".
                if ((TextUtils.isEmpty(mimeType) || "application/octet-stream".equalsIgnoreCase(mimeType)) && extensionWithoutDot.startsWith("p")) {
                    String extensionWithoutP = extensionWithoutDot.substring(1);
                    String mimeTypeWithoutP = getMimeTypeFromExtension(extensionWithoutP);
                    // A null type or an octet-stream type for the shorter form both keep the full
                    // extension. So an unknown extension such as "pxyz" is returned unchanged.
                    if (mimeTypeWithoutP == null) {
                        result = extensionWithoutDot.toLowerCase();
                    } else if (mimeTypeWithoutP.equalsIgnoreCase("application/octet-stream")) {
                        result = extensionWithoutDot.toLowerCase();
                    } else {
                        result = extensionWithoutP.toLowerCase();
                    }
                } else {
                    result = extensionWithoutDot.toLowerCase();
                }
            }
        }
        return result;
    }

    /**
     * The overrides are applied after the platform lookup, so they win over it. Entries here
     * should stay in step with getExtensionFromMimeType.
     */
    private static String getMimeTypeFromExtension(String ext) {
        // The platform is given the lower-cased extension, while the overrides compare without
        // regard to case. The result is null when neither the platform nor an override knows the
        // extension.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if ("eml".equalsIgnoreCase(ext)) {
            type = "message/rfc822";
        } else if ("msg".equalsIgnoreCase(ext)) {
            type = "application/msg";
        } else if ("rpmsg".equalsIgnoreCase(ext)) {
            type = "application/x-microsoft-rpmsg-message";
        } else if ("mkv".equalsIgnoreCase(ext)) {
            type = "video/x-matroska";
        } else if ("webm".equalsIgnoreCase(ext)) {
            type = "video/webm";
        } else if ("flv".equalsIgnoreCase(ext)) {
            type = "video/flv";
        } else if ("m4a".equalsIgnoreCase(ext)) {
            type = "audio/mp4";
        } else if ("aac".equalsIgnoreCase(ext)) {
            type = "audio/aac";
        } else if ("mp3".equalsIgnoreCase(ext)) {
            type = "audio/mpeg";
        } else if ("sdtid".equalsIgnoreCase(ext)) {
            type = "application/sdtid";
        } else if ("p7m".equalsIgnoreCase(ext)) {
            type = "application/pkcs7-mime";
        } else if ("xlsm".equalsIgnoreCase(ext)) {
            type = "application/vnd.ms-excel.sheet.macroEnabled.12";
        } else if ("rar".equalsIgnoreCase(ext)) {
            type = "application/x-rar-compressed";
        }

        return type;
    }

    /**
     * Removes at most one leading "p", so "pdoc" is looked up as "doc". Input that does not start
     * with "p" is simply looked up again as it is.
     */
    private static String getMimeTypeIgnoringPrefix(String result) {
        if (result.startsWith("p")) {
            result = result.substring(1); // ignore p at the beginning
        }
        result = getMimeTypeFromExtension(result);
        return result;
    }

    /**
     * The extensions that isViewerSupported accepts.
     */
    public static final Set<String> VIEWER_SUPPORTED_TYPES = new HashSet<String>();

    static {
        VIEWER_SUPPORTED_TYPES.add("doc");
        VIEWER_SUPPORTED_TYPES.add("docx");
        VIEWER_SUPPORTED_TYPES.add("ppt");
        VIEWER_SUPPORTED_TYPES.add("pptx");
        VIEWER_SUPPORTED_TYPES.add("pps");
        VIEWER_SUPPORTED_TYPES.add("xls");
        VIEWER_SUPPORTED_TYPES.add("xlsx");
        VIEWER_SUPPORTED_TYPES.add("xlsm");
        VIEWER_SUPPORTED_TYPES.add("csv");
        VIEWER_SUPPORTED_TYPES.add("txt");
        VIEWER_SUPPORTED_TYPES.add("rtf");
        VIEWER_SUPPORTED_TYPES.add("pdf");
        VIEWER_SUPPORTED_TYPES.add("xml");
        VIEWER_SUPPORTED_TYPES.add("htm");
        VIEWER_SUPPORTED_TYPES.add("html");
        VIEWER_SUPPORTED_TYPES.add("mp3");
        VIEWER_SUPPORTED_TYPES.add("wav");
        VIEWER_SUPPORTED_TYPES.add("3gp");
        VIEWER_SUPPORTED_TYPES.add("m4v");
        VIEWER_SUPPORTED_TYPES.add("mov");
        VIEWER_SUPPORTED_TYPES.add("mp4");
        VIEWER_SUPPORTED_TYPES.add("zip");
        VIEWER_SUPPORTED_TYPES.add("bmp");
        VIEWER_SUPPORTED_TYPES.add("gif");
        VIEWER_SUPPORTED_TYPES.add("jpg");
        VIEWER_SUPPORTED_TYPES.add("png");
        VIEWER_SUPPORTED_TYPES.add("jpeg");
        VIEWER_SUPPORTED_TYPES.add("wbmp");
        VIEWER_SUPPORTED_TYPES.add("aac");
        VIEWER_SUPPORTED_TYPES.add("flac");
        VIEWER_SUPPORTED_TYPES.add("ogx");
        VIEWER_SUPPORTED_TYPES.add("ogg");
        VIEWER_SUPPORTED_TYPES.add("mpga");
        VIEWER_SUPPORTED_TYPES.add("mp2");
        VIEWER_SUPPORTED_TYPES.add("3gpp");
        VIEWER_SUPPORTED_TYPES.add("mkv");
        VIEWER_SUPPORTED_TYPES.add("mks");
        VIEWER_SUPPORTED_TYPES.add("mk3d");
        VIEWER_SUPPORTED_TYPES.add("qt");
        VIEWER_SUPPORTED_TYPES.add("webm");
        VIEWER_SUPPORTED_TYPES.add("flv");
        VIEWER_SUPPORTED_TYPES.add("m4a");
        VIEWER_SUPPORTED_TYPES.add("rar");
    }

    /**
     * Expects an extension without a dot, so ".pdf" returns false while "PDF" returns true. A null
     * or empty value returns false.
     */
    public static boolean isViewerSupported(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return VIEWER_SUPPORTED_TYPES.contains(type.toLowerCase());
    }

    /**
     * Works the opposite way to getMimeTypeFromExtension. The overrides are applied after the
     * platform lookup, so they win over it, and two alias types each map to webm and to aac.
     * mimeType must not be null because it is lower-cased before the lookup. An unknown type
     * returns null.
     */
    public static String getExtensionFromMimeType(String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase());
        if ("message/rfc822".equalsIgnoreCase(mimeType)) {
            extension = "eml";
        } else if ("application/msg".equalsIgnoreCase(mimeType)) {
            extension = "msg";
        } else if ("application/x-microsoft-rpmsg-message".equalsIgnoreCase(mimeType)) {
            extension = "rpmsg";
        } else if ("video/x-matroska".equalsIgnoreCase(mimeType)) {
            extension = "mkv";
        } else if ("video/webm".equalsIgnoreCase(mimeType) || "application/webm".equalsIgnoreCase(mimeType)) {
            extension = "webm";
        } else if ("audio/mp4".equalsIgnoreCase(mimeType)) {
            extension = "m4a";
        } else if ("audio/aac".equalsIgnoreCase(mimeType) || "application/aac".equalsIgnoreCase(mimeType)) {
            extension = "aac";
        } else if ("audio/mpeg".equalsIgnoreCase(mimeType)) {
            extension = "mp3";
        } else if ("application/sdtid".equalsIgnoreCase(mimeType)) {
            extension = "sdtid";
        } else if ("video/flv".equalsIgnoreCase(mimeType)) {
            extension = "flv";
        } else if (MIME_TYPE_APK.equalsIgnoreCase(mimeType)) {
            extension = "apk";
        } else if ("application/pkcs7-mime".equalsIgnoreCase(mimeType)) {
            extension = "p7m";
        } else if ("application/vnd.ms-excel.sheet.macroEnabled.12".equalsIgnoreCase(mimeType)) {
            extension = "xlsm";
        } else if ("application/x-rar-compressed".equalsIgnoreCase(mimeType)) {
            extension = "rar";
        }
        return extension;
    }
}

package com.zalrenex.maas360.android.dlpsdk.localization;

import com.zalrenex.maas360.logging.AppLogger;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Use this class to get access to sdk strings.
 */
public class LocalizedStrings {

    private static final String LOG_TAG = LocalizedStrings.class
            .getSimpleName();

    private static final String PATH_FILENAME = "/sdk_strings.xml";
    
    private static final String AM_PATH_FILENAME = "/sdk_share_strings.xml";

    private static final String PATH_PREFIX = "/com/zalrenex/maas360/android/dlpsdk/localization/values";

    /**
     * Gets a localized string for a particular key.
     * @param key       The xml key for the string
     * @param defValue  The default value if translation is not found       
     * @return          The string in the user's locale if found, defValue otherwise
     */
    public static String getString(String key, String defValue) {
        return loadString(key, defValue, false);
    }
    
    /**
     * Gets a localized string for a particular key from the share strings file.
     * @param key       The xml key for the string
     * @param defValue  The default value if translation is not found       
     * @return          The string in the user's locale if found, defValue otherwise
     */    
    public static String getShareString(String key, String defValue) {
        return loadString(key, defValue, true);
    }

    private static String loadString(String key, String defValue, boolean share) {

        String locale = Locale.getDefault().getLanguage();

        if (locale.equals("cs")) {
            locale += "-rCZ";
        }
        // special case for Chinese to add the region on
        else if (locale.equals("zh")) {
            if (Locale.getDefault().toString().contains("Hant")) {
                locale += "-rTW";
            } else {
                locale += "-rCN";
            }
        }
        String fileName = PATH_FILENAME;
        if(share){
            fileName = AM_PATH_FILENAME;
        }
        InputStream in = null;
        String path = locale.equals("en") ? PATH_PREFIX + fileName
                : PATH_PREFIX + "-" + locale + fileName;

        String text = defValue;
        try {
            in = LocalizedStrings.class.getResourceAsStream(path);

            if (in == null) {
                AppLogger.debug(LOG_TAG, "SDK Stream not found for locale "
                        + locale);

                in = LocalizedStrings.class.getResourceAsStream(PATH_PREFIX + fileName);
                if (in == null) {
                    AppLogger.debug(LOG_TAG, "Default SDK Stream not found");
                    return text;
                }
            }
            DocumentBuilder b = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();

            Document doc = b.parse(in);

            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("string");

            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element attribute = (Element) node;
                    if (attribute.getAttribute("name").equals(key)) {
                        text = node.getFirstChild().getTextContent();
                        break;
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.error(LOG_TAG, e, "Parsing exception");
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            return defValue;
        }

        try {
            in.close();
        } catch (Exception e) {
            AppLogger.error(LOG_TAG, e, "Parsing exception");
        }
        return text;
    }
}

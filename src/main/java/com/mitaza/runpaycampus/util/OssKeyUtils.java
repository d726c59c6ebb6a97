/*
 * Builds upload object keys under the account and the current date, and turns a full URL back into
 * its object key by dropping the scheme and host.
 */
package com.mitaza.runpaycampus.util;

import java.text.SimpleDateFormat;

public class OssKeyUtils {
    public static String buildUserImagePath(String account, String imgName) {
        // With this pattern the result is Userprofile/<account>/<yyyy.MM.dd>/<imgName>.
        String timeString = new SimpleDateFormat("yyyy.MM.dd").format(System.currentTimeMillis()) + "/";
        String head = "Userprofile/" + account + "/";
        String path = head + timeString;

        return path + imgName;
    }

    public static String toObjectKey(String key) {
        String str = key.replace("https://", "")
                .replace("http://", "");
        // Keeps everything after the first slash, including any query string. With no slash,
        // indexOf gives -1 and the whole string is returned.
        return str.substring(str.indexOf("/") + 1);
    }
}

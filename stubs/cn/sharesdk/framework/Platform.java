// Stand-in for ShareSDK (cn.sharesdk, not served): a share target. share() writes the image to the app
// cache dir ("share/", served by the FileProvider "<package>.fileProvider") and opens Android's ACTION_SEND chooser.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which passes the content to the named platform's own client and reports
     * back once that share ends, this opens Android's generic ACTION_SEND chooser titled with the
     * name and calls onComplete as soon as the chooser starts; onCancel is never called, and
     * titleUrl, site and siteUrl are never read.
     */
    public void share(ShareParams params) {
        try {
            Context context = MobSDK.getContext();
            if (context == null) throw new IllegalStateException("MobSDK.init(context) has not been called");
            Intent send = new Intent(Intent.ACTION_SEND);
            String text = params.text == null ? params.url : params.url == null ? params.text : params.text + " " + params.url;
            if (params.title != null) send.putExtra(Intent.EXTRA_SUBJECT, params.title);
            if (text != null) send.putExtra(Intent.EXTRA_TEXT, text);
            if (params.shareType == SHARE_IMAGE && params.imageData != null) {
                File dir = new File(context.getCacheDir(), "share");
                if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + dir);
                File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    params.imageData.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                send.setType("image/png").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                send.setType("text/plain");
            }
            Intent chooser = Intent.createChooser(send, name);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(chooser);
            if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        } catch (Exception e) {
            if (listener != null) listener.onError(this, ACTION_SHARE, e);
        }
    }

    public static class ShareParams {
        private Bitmap imageData;
        private String title, titleUrl, text, url, site, siteUrl;
        private int shareType;

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}

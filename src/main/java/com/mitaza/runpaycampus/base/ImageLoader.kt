/*
 * Loads a url into an ImageView through the GlideRequests passed in. It falls back to the
 * placeholder drawable when the url is empty and can ask the server for a resized image.
 * loadDefaultImage makes the same call with a different default placeholder.
 */
package com.mitaza.runpaycampus.base

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalvomex.business.key.KeyCenter
import com.mitaza.runpaycampus.R

@SuppressLint("CheckResult")
class ImageLoader {
    companion object {
        fun loadImage(
            glide: GlideRequests, url: String?,
            imageView: ImageView,
            width: Int = 0,
            height: Int = 0,
            placeholder: Int = R.drawable.ic_default_circle_icon,
            isCircleImage: Boolean = false,
            strategy: DiskCacheStrategy = DiskCacheStrategy.RESOURCE
        ) {
            // Clearing first cancels any earlier request on this view, so a late result cannot
            // overwrite the placeholder.
            if (TextUtils.isEmpty(url)) {
                glide.clear(imageView)
                imageView.setImageResource(placeholder)
            } else {
                var imgUrl = url
                // A size suffix is added only when width and height are both non-zero and the url
                // contains KeyCenter.accessUrl. Otherwise the url is left as is.
                if (width != 0 && height != 0) {
                    val urlBuilder = StringBuilder(imgUrl)
                    if (imgUrl != null && imgUrl.contains(KeyCenter.accessUrl)) {
                        // Example with width 100 and height 80: a url without '?' gains
                        // "?imageslim|imageView2/1/w/100/h/80", while a url that already has a
                        // query gets only the part from "|imageView2" on.
                        if (!imgUrl.contains("?")) {
                            urlBuilder.append("?imageslim")
                        }
                        urlBuilder.append("|imageView2/1/w/$width/h/$height")
                    }
                    imgUrl = urlBuilder.toString()
                }
                val glideRequest = glide.load(imgUrl)

                // A placeholder of 0 sets neither a placeholder nor an error image.
                if (placeholder != 0) {
                    glideRequest.placeholder(placeholder).error(placeholder)
                }

                // The strategy argument is applied only for circle images; other loads keep
                // Glide's default disk caching.
                if (isCircleImage) {
                    glideRequest.diskCacheStrategy(strategy)
                }

                // dontAnimate turns off the cross-fade, so the image appears at once.
                glideRequest.dontAnimate().into(imageView)
            }
        }

        fun loadDefaultImage(
            glide: GlideRequests, url: String?,
            imageView: ImageView,
            width: Int = 0,
            height: Int = 0,
            placeholder: Int = R.drawable.ic_default_img,
            isCircleImage: Boolean = false,
            strategy: DiskCacheStrategy = DiskCacheStrategy.RESOURCE
        ) = loadImage(glide, url, imageView, width, height, placeholder, isCircleImage, strategy)
    }
}

package com.renvozo.library.account.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the account pages' pictures (backgrounds, avatars, icons) with Glide.
 */
public class AccountSdkImageLoadUtils {

    public static void loadImage(ImageView imageView, String url, int placeholderRes) {
        Glide.with(imageView).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }

    /** Loads a picture as a bitmap into the target (e.g. a badge drawn into a text). */
    public static void loadBitmap(android.content.Context context, String url,
                                  com.bumptech.glide.request.target.Target<android.graphics.Bitmap> target) {
        Glide.with(context).asBitmap().load(url).into(target);
    }

    public static void loadAvatar(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }
}

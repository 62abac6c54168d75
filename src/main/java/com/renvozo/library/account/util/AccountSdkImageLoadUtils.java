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

    /** A small badge (e.g. the membership icon). */
    public static void loadIcon(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }

    /** The logged-in account's avatar; the url is kept as the view's tag under its id. */
    public static void loadCurrentAvatar(ImageView imageView, String url) {
        loadTaggedAvatar(imageView, url);
    }

    /** Another stored account's avatar; the url is kept as the view's tag under its id. */
    public static void loadOtherAvatar(ImageView imageView, String url) {
        loadTaggedAvatar(imageView, url);
    }

    private static void loadTaggedAvatar(ImageView imageView, String url) {
        imageView.setTag(imageView.getId(), url);
        int placeholder = com.renvozo.library.account.R.drawable.accountsdk_default_head_ic;
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }
}

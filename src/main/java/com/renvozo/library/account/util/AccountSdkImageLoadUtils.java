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

    public static void loadAvatar(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }
}

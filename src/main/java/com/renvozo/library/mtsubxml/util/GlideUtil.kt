package com.renvozo.library.mtsubxml.util

import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideUtil {
    /**
     * Loads url into view: a numeric url is a drawable resource id (as the window config hands its
     * pictures on); an empty or "null" url leaves the view as it is.
     */
    @JvmStatic
    fun loadImage(url: String?, view: ImageView) {
        if (url.isNullOrEmpty() || url == "null") return
        Glide.with(view).load(url.toIntOrNull() ?: url).into(view)
    }
}

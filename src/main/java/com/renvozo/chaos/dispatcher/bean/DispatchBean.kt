package com.renvozo.chaos.dispatcher.bean

/** A dispatch answer: the CDN addresses and the files of the video. */
class DispatchBean(
    var urls: Array<UrlBean?>? = null,
    var files: Array<FileBean>? = null
)

package com.renvozo.library.mtsubxml.widget

import android.text.method.LinkMovementMethod

/** Link clicks in the protocol text (the links are ClickableSpans). */
class ClickMovementMethod : LinkMovementMethod()

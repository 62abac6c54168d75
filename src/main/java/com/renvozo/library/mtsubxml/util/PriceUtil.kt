package com.renvozo.library.mtsubxml.util

object PriceUtil {

    /** A meidou/meiye price: whole coins (the balance they are paid from counts the same way). */
    @JvmStatic
    fun format(coins: Long): String = coins.toString()
}

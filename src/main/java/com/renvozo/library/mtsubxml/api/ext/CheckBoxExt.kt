package com.renvozo.library.mtsubxml.api.ext

import com.renvozo.library.mtsub.bean.ProductListData

/** The words of the protocol text that link to the agreement. */
fun ProductListData.ListData.getLinkText(): String = check_box.link_words

/** The protocol text holds its link words. */
fun ProductListData.ListData.isAgreementValid(): Boolean {
    val text = check_box.protocol_words.ifEmpty { check_box.explain }
    return check_box.link_words.isNotEmpty() && text.contains(check_box.link_words)
}

/** The product shows the agreement check box. */
fun ProductListData.ListData.isCheckBoxValid(): Boolean = check_box.show_flag

/** The agreement box is shown and must be checked before paying. */
fun ProductListData.ListData.isProtocolCheckNeeded(): Boolean = check_box.show_flag && check_box.must_check

/** The agreement must be checked before paying for the product. */
fun isAgreementRequired(product: ProductListData.ListData): Boolean = product.isProtocolCheckNeeded()

package com.renvozo.library.mtsubxml.ui

import com.renvozo.library.mtsub.bean.UserRightsInfoData
import com.renvozo.library.mtsubxml.R

/** The rights of a product, one "key: value" row each. */
class RightsInfoDialogAdapter(items: List<UserRightsInfoData.ShowItems>) : TextRowAdapter<UserRightsInfoData.ShowItems>(
    items, R.layout.mtsub_vip__item_rights_info, R.id.mtsub_vip__tv_rights_item_key, R.id.mtsub_vip__tv_rights_item_value,
    { item, _ -> item.key to item.value }
)

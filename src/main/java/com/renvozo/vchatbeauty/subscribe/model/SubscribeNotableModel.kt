/*
 * Caches the shop materials fetched from ShopMaterialRepository and marks the cache stale whenever
 * a ShopDataEvent arrives on the EventBus, which it registers with on first use. The next load
 * after that, or after a failed load, fetches again. The callback variant loads on IO and then
 * runs its Runnable on the main thread.
 */
package com.renvozo.vchatbeauty.subscribe.model

import com.renvozo.vchatbeauty.event.ShopDataEvent
import com.renvozo.vchatbeauty.respository.ShopMaterialRepository
import com.renvozo.vchatbeauty.room.entity.ShopMaterial
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object SubscribeNotableModel {

    private var notableList: List<ShopMaterial> = ArrayList()

    // set when shop data changes, forces a reload
    @Volatile
    private var stale = false

    init {
        EventBus.getDefault().register(this)
    }

    fun hasNotable(): Boolean {
        return notableList.isNotEmpty() && !stale
    }

    suspend fun loadSubscribeNotableList(): List<ShopMaterial> {
        if (notableList.isEmpty() || stale) {
            // Clearing stale before fetching lets an event that arrives during the fetch force
            // another reload; a failure marks it stale again and rethrows.
            stale = false
            notableList = try { ShopMaterialRepository.loadShopMaterials() } catch (e: Throwable) { stale = true; throw e }
        }
        return notableList
    }

    fun loadSubscribeNotable(runnable: Runnable) {
        GlobalScope.launch(Dispatchers.IO) {
            loadSubscribeNotableList()
            // run on main thread
            withContext(Dispatchers.Main) {
                runnable.run()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShopDataEvent(shopDataEvent: ShopDataEvent) {
        stale = true
    }
}

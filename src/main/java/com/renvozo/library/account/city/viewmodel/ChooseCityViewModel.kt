package com.renvozo.library.account.city.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvozo.library.account.city.util.AccountSdkPlace
import com.renvozo.library.account.util.AccountSdkLog

/**
 * The region picker's places (read from the assets) and the levels picked so far; the place
 * finally picked (null: none) is posted to selectedPlace.
 */
class ChooseCityViewModel(application: Application) : AndroidViewModel(application) {
    private val placeLiveData = MutableLiveData<AccountSdkPlace?>()
    private var country: AccountSdkPlace.Country? = null
    private var province: AccountSdkPlace.Province? = null
    private var city: AccountSdkPlace.City? = null

    /**
     * The first level: the countries, or China's provinces (China then counts as picked); null
     * when the places can't be read.
     */
    fun loadPlaces(chinaOnly: Boolean): List<Any>? {
        val countries = readCountries() ?: return null
        if (!chinaOnly) {
            return countries
        }
        val china = countries.firstOrNull { it.id == CHINA_ID } ?: return null
        country = china
        return china.provinces
    }

    private fun readCountries(): List<AccountSdkPlace.Country>? = try {
        getApplication<Application>().assets.open(PLACES_ASSET).bufferedReader().use {
            Gson().fromJson<List<AccountSdkPlace.Country>>(it, object : TypeToken<List<AccountSdkPlace.Country>>() {}.type)
        }
    } catch (e: Exception) {
        AccountSdkLog.error("read places: $e")
        null
    }

    fun selectedPlace(): MutableLiveData<AccountSdkPlace?> = placeLiveData

    fun selectCountry(country: AccountSdkPlace.Country) {
        this.country = country
    }

    fun selectProvince(province: AccountSdkPlace.Province) {
        this.province = province
    }

    fun selectCity(city: AccountSdkPlace.City) {
        this.city = city
    }

    fun selectedCountry(): AccountSdkPlace.Country? = country

    fun selectedProvince(): AccountSdkPlace.Province? = province

    fun selectedCity(): AccountSdkPlace.City? = city

    companion object {
        const val PLACES_ASSET = "accountsdk_places.json"
        const val CHINA_ID = 1
    }
}

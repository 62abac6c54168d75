package com.renvozo.library.account.city.util

import java.io.Serializable

/** A place picked in the region picker: country, then province, city and county where they apply. */
class AccountSdkPlace @JvmOverloads constructor(
    val country: Country?,
    val province: Province?,
    val city: City?,
    val county: County? = null
) : Serializable {

    class Country(val id: Int, val name: String, val provinces: List<Province>? = null) : Serializable

    class Province(val id: Int, val name: String, val cities: List<City>? = null) : Serializable

    class City(val id: Int, val name: String, val counties: List<County>? = null) : Serializable

    class County(val id: Int, val name: String) : Serializable
}

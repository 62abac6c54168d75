/*
 * Holds four levels, country down to county, each as an id field and a name field ending in Str.
 * Only the ids have getters, so code reading through getters sees the ids alone, while a
 * field-based serializer also sees the names. A level that was not picked stays null.
 */
package com.renvozo.library.account.bean;

/** The place handed to an account web page: ids of the levels picked and their names. */
public class AccountSdkCityBean {
    private String country;
    private String countryStr;
    private String province;
    private String provinceStr;
    private String city;
    private String cityStr;
    private String county;
    private String countyStr;

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public void setCountryStr(String countryStr) { this.countryStr = countryStr; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public void setProvinceStr(String provinceStr) { this.provinceStr = provinceStr; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public void setCityStr(String cityStr) { this.cityStr = cityStr; }
    public String getCounty() { return county; }
    public void setCounty(String county) { this.county = county; }
    public void setCountyStr(String countyStr) { this.countyStr = countyStr; }
}

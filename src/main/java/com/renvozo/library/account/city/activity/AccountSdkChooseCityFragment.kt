/*
 * Shows one level of the place hierarchy (countries, provinces, cities or counties) as a list, one
 * fragment instance per level. Clicking an item that has children records it in the
 * activity-shared ChooseCityViewModel. It then replaces lly_body with a new fragment for those
 * children and adds that to the back stack, so Back returns one level up. Clicking a leaf posts an
 * AccountSdkPlace to selectedPlace, built from the earlier choices stored in the view model, and
 * the activity finishes on that. Each select call therefore has to happen before the next level
 * can emit a complete place.
 */
package com.renvozo.library.account.city.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvozo.library.account.R
import com.renvozo.library.account.city.util.AccountSdkPlace
import com.renvozo.library.account.city.viewmodel.ChooseCityViewModel
import com.renvozo.library.account.util.AccountSdkUiManager

/**
 * Items are expected to be AccountSdkPlace County, City, Province or Country; any other element is
 * bound with nothing set. The list travels through the constructor rather than fragment arguments.
 */
class AccountSdkChooseCityFragment @JvmOverloads constructor(val cityList: List<Any>? = null) : Fragment() {

    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(ChooseCityViewModel::class.java)
    }

    /**
     * Built once per fragment instance, so onCreateView hands back the same view each time; the
     * custom divider is applied only if the drawable resolves, otherwise the default divider
     * remains.
     */
    private val recyclerView by lazy {
        RecyclerView(requireActivity()).apply {
            addItemDecoration(
                DividerItemDecoration(
                    requireActivity(),
                    DividerItemDecoration.VERTICAL
                ).apply {
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.accountsdk_list_divider
                    )?.let {
                        setDrawable(it)
                    }
                })
            // A null list is shown as an empty one.
            adapter = AddressAdapter(cityList ?: emptyList())
            layoutManager = LinearLayoutManager(requireActivity())
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A null list finishes the host activity, but a view must still be returned, so the empty
        // list is.
        if (cityList == null) {
            this.activity?.finish()
        }
        return recyclerView
    }


    inner class AddressAdapter(private val items: List<Any>) :
        RecyclerView.Adapter<AddressViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
            // The first matching type check wins, tested from County down to Country.
            val item = items[position]
            if (item is AccountSdkPlace.County) {
                bindCounty(item, holder)
            } else if (item is AccountSdkPlace.City) {
                bindCity(item, holder)
            } else if (item is AccountSdkPlace.Province) {
                bindProvince(item, holder)
            } else if (item is AccountSdkPlace.Country) {
                bindCountry(item, holder)
            }
        }

        private fun bindCountry(country: AccountSdkPlace.Country, holder: AddressViewHolder) {
            holder.titleView.setText(country.name)
            // The arrow is hidden entirely under the MD top bar or when arrows are turned off;
            // otherwise a childless row gets INVISIBLE, which keeps the arrow's space so titles
            // stay aligned with rows that have one.
            if (AccountSdkUiManager.isMaterialDesignTopBar() || !AccountSdkUiManager.isShowArrow()) {
                holder.arrowView.visibility = View.GONE
            } else {
                holder.arrowView.visibility = if (country.provinces.isNullOrEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
            holder.itemView.setOnClickListener {
                onCountryClick(country, this@AccountSdkChooseCityFragment, it)
            }
        }

        private fun onCountryClick(
            country: AccountSdkPlace.Country,
            fragment: AccountSdkChooseCityFragment,
            v: View
        ) {
            // A country with provinces is stored, then drilled into; one without is emitted at
            // once with province and city null.
            if (!country.provinces.isNullOrEmpty()) {
                fragment.viewModel.selectCountry(country)
                // If the fragment is already detached, the country stays recorded but no
                // navigation happens.
                val activity = (fragment.activity) ?: return
                activity.supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.lly_body,
                        AccountSdkChooseCityFragment(country.provinces)
                    )
                    .addToBackStack("province").commit()
            } else {
                fragment.viewModel.selectedPlace().setValue(AccountSdkPlace(country, null, null))
            }
        }

        private fun bindCity(city: AccountSdkPlace.City, holder: AddressViewHolder) {
            holder.titleView.setText(city.name)
            if (AccountSdkUiManager.isMaterialDesignTopBar() || !AccountSdkUiManager.isShowArrow()) {
                holder.arrowView.visibility = View.GONE
            } else {
                holder.arrowView.visibility = if (city.counties.isNullOrEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
            holder.itemView.setOnClickListener {
                onCityClick(city, this@AccountSdkChooseCityFragment, it)
            }
        }

        private fun onCityClick(
            city: AccountSdkPlace.City,
            fragment: AccountSdkChooseCityFragment,
            v: View
        ) {
            // A city with no counties is a leaf: the emitted place joins the stored country and
            // province with this city and passes no county.
            val isNeedSelectCounty = !city.counties.isNullOrEmpty()
            val viewModel = fragment.viewModel
            if (!isNeedSelectCounty) {
                viewModel.selectedPlace()
                    .setValue(AccountSdkPlace(fragment.viewModel.selectedCountry(), fragment.viewModel.selectedProvince(), city))
            } else {
                // Stored before navigating so onCountyClick can read it back from the view model.
                viewModel.selectCity(city)
                val activity = (fragment.activity) ?: return
                activity.supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.lly_body,
                        AccountSdkChooseCityFragment(city.counties)
                    )
                    .addToBackStack("county").commit()
            }
        }

        private fun bindCounty(county: AccountSdkPlace.County, holder: AddressViewHolder) {
            holder.titleView.setText(county.name)
            // Counties are always leaves, so they never show an arrow.
            holder.arrowView.visibility = View.GONE
            holder.itemView.setOnClickListener {
                onCountyClick(this@AccountSdkChooseCityFragment, county, it)
            }
        }

        private fun onCountyClick(
            fragment: AccountSdkChooseCityFragment,
            county: AccountSdkPlace.County,
            v: View
        ) {
            // Builds the full four-level place, e.g. country A, then province B, then city C, then
            // county D yields Place(A, B, C, D); a level never chosen in this session comes from
            // whatever the view model holds.
            fragment.viewModel.selectedPlace()
                .setValue(
                    AccountSdkPlace(
                        fragment.viewModel.selectedCountry(),
                        fragment.viewModel.selectedProvince(),
                        fragment.viewModel.selectedCity(),
                        county
                    )
                )
        }

        private fun bindProvince(province: AccountSdkPlace.Province, holder: AddressViewHolder) {
            holder.titleView.setText(province.name)
            if (AccountSdkUiManager.isMaterialDesignTopBar() || !AccountSdkUiManager.isShowArrow()) {
                holder.arrowView.visibility = View.GONE
            } else {
                holder.arrowView.visibility = if (province.cities.isNullOrEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
            holder.itemView.setOnClickListener {
                onProvinceClick(province, this@AccountSdkChooseCityFragment, it)
            }
        }

        private fun onProvinceClick(
            province: AccountSdkPlace.Province,
            fragment: AccountSdkChooseCityFragment,
            v: View
        ) {
            // Same pattern one level up: a province with cities is stored and drilled into,
            // otherwise emitted with the stored country and a null city.
            val isNeedSelectCity = !province.cities.isNullOrEmpty()
            if (isNeedSelectCity) {
                fragment.viewModel.selectProvince(province)
                val activity = (fragment.activity) ?: return
                activity.supportFragmentManager.beginTransaction().replace(
                    R.id.lly_body,
                    AccountSdkChooseCityFragment(province.cities)
                )
                    .addToBackStack("city").commit()
            } else {
                fragment.viewModel.selectedPlace()
                    .setValue(AccountSdkPlace(fragment.viewModel.selectedCountry(), province, null))
            }
        }

        /**
         * Inflated against the parent for correct layout params but not attached; RecyclerView
         * attaches the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
            return AddressViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.accountsdk_city_select_city_item, parent, false)
            )
        }

    }

    /**
     * Looks up the title and arrow views once per row so rebinding does not search the hierarchy
     * again.
     */
    class AddressViewHolder(rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        val titleView: TextView = rootView.findViewById(R.id.tvw_item_title)
        val arrowView: ImageView = rootView.findViewById(R.id.ivw_arrow)
    }
}

/*
 * Backs a list of launchable apps: each row shows an entry's class name, label and icon, and the
 * list can be narrowed by typed text. Filtering runs through the inner ValueFilter, which always
 * searches originalApps and hands its result list to publishResults. publishResults swaps that
 * list into apps and triggers a redraw, so getCount, getItem and getView always read the latest
 * filtered list. ViewHolder caches each row's child views so recycled rows skip repeated lookups.
 */
package com.selvedex.cmdlauncher.cmdlauncher

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import java.util.ArrayList

class AppListAdapter(private val activity: Activity, var apps: ArrayList<AppInfo>) : BaseAdapter(), Filterable {
    /**
     * Starts as the same list object as apps and is never reassigned, so it keeps the full set
     * while apps is swapped for filtered lists.
     */
    private val originalApps : ArrayList<AppInfo> = apps
    private var valueFilter: ValueFilter? = null

    override fun getCount(): Int {
        return apps.size
    }

    override fun getFilter(): Filter {
        // Created on first request and reused afterwards, so every caller shares one filter
        // instance.
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        return valueFilter as ValueFilter
    }

    override fun getItem(position: Int): Any {
        return apps[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so an app's id changes whenever filtering moves it.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: ViewHolder

        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder stored in the tag; reused rows read the holder back from that tag.
        if (view == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.app_list_row, null)
            holder = ViewHolder(view)
            view?.tag = holder

        } else {
            holder = view.tag as ViewHolder
        }

        val app = apps[position]
        holder.getNameView()?.text = app.className
        holder.getLabelView()?.text = app.label
        holder.getIconView()?.setImageDrawable(app.icon)

        return view as View
    }

    private inner class ValueFilter : Filter() {

        //Invoked in a worker thread to filter the data according to the constraint.
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val results = Filter.FilterResults()
            if (constraint != null && constraint.isNotEmpty()) {
                // Any text starting with a dot, such as ".abc", yields an empty list.
                if(constraint[0].toString() == ".") {
                    val noApps = ArrayList<AppInfo>()
                    results.values = noApps
                    results.count = noApps.size
                } else {
                    val filterList = ArrayList<AppInfo>()
                    for (i in 0 until originalApps.size) {
                        // The match ignores case and checks label or class name: "cam" matches a
                        // label "Camera". Kotlin's `or` evaluates both sides.
                        if ((originalApps[i].label.toString().toUpperCase().contains(constraint.toString().toUpperCase()))
                            or (originalApps[i].className.toLowerCase().contains(constraint.toString().toLowerCase()))
                        ) {
                            // Matches are copied into new AppInfo objects rather than reusing the
                            // originals.
                            filterList.add(AppInfo(originalApps[i].label, originalApps[i].packageName,
                                originalApps[i].icon, originalApps[i].className))
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
            } else {
                // Null or empty text restores the full list.
                results.count = originalApps.size
                results.values = originalApps
            }
            return results
        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        override fun publishResults(constraint: CharSequence?,
                                    results: Filter.FilterResults?) {
            // Every branch of performFiltering stores an ArrayList<AppInfo> in values, so this cast
            // holds for results it produced.
            @Suppress("UNCHECKED_CAST")
            apps = results?.values as ArrayList<AppInfo>
            // Without this call the list view would keep drawing the old rows.
            notifyDataSetChanged()
        }
    }

    private class ViewHolder(view: View?) {
        /**
         * Each field is null when the inflated layout has no view with that id, which is why
         * getView uses safe calls.
         */
        private var nameView: TextView? = view?.findViewById(R.id.txtnama)
        private var labelView: TextView? = view?.findViewById(R.id.txtlabel)
        private var iconView: ImageView? =  view?.findViewById(R.id.icon)

        fun getNameView(): TextView? {
            return nameView
        }

        fun getLabelView(): TextView? {
            return labelView
        }

        fun getIconView(): ImageView? {
            return iconView
        }
    }
}

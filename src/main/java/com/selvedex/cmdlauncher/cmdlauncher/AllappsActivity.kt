/*
 * Lists every activity the package manager returns for an ACTION_MAIN intent, in a vertical
 * RecyclerView, with a banner ad. onCreate inflates the layout, starts LoadAppsTask, then loads
 * the ad. The task builds the AppInfo rows off the UI thread and attaches them in onPostExecute.
 */
package com.selvedex.cmdlauncher.cmdlauncher

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlinx.android.synthetic.main.activity_allapps.*

class AllappsActivity : AppCompatActivity() {
    // Filled next to apps with one package name per row, in the same order.
    private var packageNames: MutableList<String> = ArrayList()
    private val apps = ArrayList<AppInfo>()
    fun loadAd(){
        val mAdView = AdView(this)
        ad2container.addView(mAdView)
        mAdView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mAdView.adSize = AdSize.BANNER
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }
    inner class LoadAppsTask : AsyncTask<Void, Void, Void>() {

        /**
         * Runs on a background thread. The intent has no category, so the query is not limited to
         * launcher entries, and an app with several MAIN activities gives several rows.
         */
        public override fun doInBackground(vararg params: Void): Void? {
            packageNames = ArrayList()

            val intent = Intent(Intent.ACTION_MAIN)

            val allApps = packageManager.queryIntentActivities(intent, 0)
            for (ri in allApps) {
                val app = AppInfo()
                app.label = ri.activityInfo.loadLabel(packageManager)
                Log.d("#########allpackagelist", app.label.toString())
                app.packageName = ri.activityInfo.packageName
                app.icon = ri.activityInfo.loadIcon(packageManager)
                app.className = ri.activityInfo.name
                Log.d("############allCLS", app.packageName + " " + app.className)
                apps.add(app)
                packageNames.add(app.packageName)
            }
            return null
        }

        /**
         * Runs on the UI thread after doInBackground returns, so apps is complete before
         * AppListAdapter2 reads it.
         */
        override fun onPostExecute(v: Void?) {
            super.onPostExecute(v)

            val adapter = AppListAdapter2(this@AllappsActivity, apps)

            val rv = findViewById<RecyclerView>(R.id.rvall)
            rv.adapter = adapter
            val llm = LinearLayoutManager(this@AllappsActivity, LinearLayoutManager.VERTICAL, false)
            rv.layoutManager = llm

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allapps)
        supportActionBar?.hide()
        // The task only starts here, so the ad loads without waiting for the list.
        LoadAppsTask().execute()
        loadAd()
    }


}

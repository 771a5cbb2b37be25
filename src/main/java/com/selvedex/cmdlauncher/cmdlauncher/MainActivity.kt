/*
 * Acts as a home screen driven by one autocomplete field: typing filters installed apps, picking a
 * suggestion launches it, and Enter runs a dot command or launches the first suggestion. onCreate
 * starts InitTask, which scans activities off the UI thread and then posts setup of the search
 * box, ad and touch listener back to it, so those run only after apps is filled. The apps list is
 * shared by reference with the search adapter and is refilled in place by .refresh. Short results
 * and errors go to showTextMessage.
 */
package com.selvedex.cmdlauncher.cmdlauncher

import android.app.ActivityManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.text.format.DateUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    private var packageNames: MutableList<String> = ArrayList()
    // The same list object is handed to the search adapter, so it must be changed in place rather
    // than reassigned.
    private var apps = ArrayList<AppInfo>()
    lateinit private var audioManager: AudioManager

    // Shows the text, then hides it after 2000 ms. Each call schedules its own hide.
    private fun showTextMessage(message: String){
        textarea.text = message
        textarea.visibility = View.VISIBLE
        Handler().postDelayed({
            textarea.visibility = View.GONE
        }, 2000)
    }


    // Called from InitTask on a background thread and from .refresh on the UI thread. It gives one
    // AppInfo per activity that matches ACTION_MAIN.
    private fun loadInstalledApps(){

        // packageNames is replaced and apps is emptied in place, so the adapter, which holds this
        // same list, lists each app once after every call.
        packageNames = ArrayList()
        apps.clear()

        val intent = Intent(Intent.ACTION_MAIN)

        val allApps = packageManager.queryIntentActivities(intent, 0)
        for (ri in allApps) {
            val app = AppInfo()
            app.label = ri.activityInfo.loadLabel(packageManager)
            Log.d("###########packagelist", app.label.toString())
            app.packageName = ri.activityInfo.packageName
            app.icon = ri.activityInfo.loadIcon(packageManager)
            app.className = ri.activityInfo.name
            Log.d("############CLS", app.packageName + " " + app.className)
            apps.add(app)
            packageNames.add(app.packageName)
        }
    }
    // The scan runs in doInBackground. The Boolean result is always true, and onPostExecute adds
    // nothing to it.
    inner class InitTask : AsyncTask<Void, Void, Boolean>() {

        public override fun doInBackground(vararg params: Void): Boolean? {
            loadInstalledApps()
            // The search box, ad view and touch listener touch views, so they are posted to the UI
            // thread; they run once the app scan above has finished.
            runOnUiThread(){
                setupSearchBox()
                loadAd()
                setupTouchListener()
            }

            return true
        }


        override fun onPostExecute(b: Boolean?) {
            super.onPostExecute(b)


        }
    }

    // The listener returns true, which marks each touch on the background as consumed.
    fun setupTouchListener(){

        // Touching the background hides the soft keyboard
        lay.setOnTouchListener { view, motionEvent ->
            val inputMethodManager = this@MainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard can only be hidden through the window token of the focused view. When
            // nothing has focus, the keyboard is left as it is.
            val view = this@MainActivity.getCurrentFocus()
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
            true
        }
        lay.setOnClickListener { }
    }

    // Both listeners below capture adapter1, so they read whatever its current filter shows.
    fun setupSearchBox(){

        val adapter1 = AppListAdapter(this@MainActivity, apps)
        ACTv.setAdapter(adapter1)
        ACTv.setText("")
        ACTv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            try {

                // Position indexes the adapter's apps list, the suggestions shown; clearing the
                // field filters that list again, so it is read before the field is cleared.
                val appPackageName = adapter1.apps.get(position).packageName

                // Returns without clearing the field or launching anything.
                if (appPackageName == null)
                    return@OnItemClickListener


                val launchIntent = Intent(Intent.ACTION_MAIN)
                // An explicit component starts exactly that activity. NEW_TASK is needed to start
                // from outside an existing task, and RESET_TASK_IF_NEEDED brings an already
                // running app to its front state as a launcher does.
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                launchIntent.component = ComponentName(adapter1.apps.get(position).packageName, adapter1.apps.get(position).className)
                Log.d("onclick", adapter1.apps.get(position).packageName + " " + adapter1.apps.get(position).className)
                ACTv.setText("")

                try {
                    startActivity(launchIntent)

                } catch (ex: Exception) {

                    // startActivity failures, such as a missing or non-exported activity, end here
                    // and leave the field already cleared.
                    Toast.makeText(this@MainActivity, "Can't start this activity", Toast.LENGTH_SHORT).show()
                }


            } catch (e: Throwable) {
                // Any other failure, such as a position outside the adapter list, gets the same
                // message.
                Toast.makeText(this@MainActivity, "Can't start this activity", Toast.LENGTH_SHORT).show()
            }
        }

        // Acts only on Enter with non-empty text, and returns false either way so the event keeps
        // its normal handling. The event action is not checked: if a key-down and a key-up both
        // arrive, the key-down runs the command and clears the field, so the key-up sees length 0
        // and is ignored.
        ACTv.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && ACTv.length() > 0) {

                try {

                    // The match is exact and case-sensitive. For example ".Refresh" falls to else
                    // and launches the first suggestion.
                    when(ACTv.text.toString()) {
                        ".refresh" -> {
                            // Reloading refills apps in place, so the same adapter sees the new
                            // rows once notified.
                            loadInstalledApps()
                            (ACTv.adapter as BaseAdapter).notifyDataSetChanged()
                        }
                        ".sapps" -> {
                            // true selects system apps. The list stays visible for only two
                            // seconds.
                            this@MainActivity.showTextMessage(appNames(true))
                        }
                        ".reboot" -> try {
                            // su is not waited for, so a root prompt cannot freeze the key handler.
                            Runtime.getRuntime().exec(arrayOf("su", "-c", "reboot"))
                        } catch (ex: Exception) {
                            Log.i("#reboot command", "Could not reboot", ex)
                        }

                        ".uapps" -> {
                            this@MainActivity.showTextMessage(appNames(false))
                        }

                        ".call" -> {
                            // ACTION_DIAL opens the dialer with no number filled in.
                            this@MainActivity.startActivity(Intent(Intent.ACTION_DIAL))
                        }

                        ".cleardef" -> {
                            // Drops any defaults, such as the home choice, that point at this
                            // package, so Android asks again the next time.
                            this@MainActivity.packageManager.clearPackagePreferredActivities(this@MainActivity.packageName)
                        }

                        ".killall" -> {
                            // Every installed application is fetched, with no filter on whether it
                            // is running.
                            val packages = packageManager.getInstalledApplications(0)
                            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                            for (packageInfo in packages) {
                                // FLAG_SYSTEM is bit value 1, so masking and comparing with 1
                                // skips system apps.
                                if ((packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 1) continue
                                // Skips this launcher's own package.
                                if (packageInfo.packageName == packageName) continue
                                am.killBackgroundProcesses(packageInfo.packageName)
                                this@MainActivity.showTextMessage("Background Processes Killed")
                            }
                        }
                        ".help" -> {
                            this@MainActivity.showTextMessage(".refresh .sapps .reboot .uapps .call .cleardef .killall .help " +
                                    ".version .wifion .wifioff .airplane .dataoff .dataon .all .wpon .wpoff .uptime")
                        }

                        ".version" -> {
                            textarea.text = "1.0.3"
                            textarea.visibility = View.VISIBLE
                            Handler().postDelayed({
                                textarea.visibility = View.GONE
                            }, 2000)
                        }

                        ".wifion" ->{
                            // The WifiManager is taken from the application context rather than
                            // the activity.
                            val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            wifi.isWifiEnabled = true
                        }
                        ".wifioff" -> {
                            val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            wifi.isWifiEnabled = false
                        }

                        ".airplane" -> {
                            // Settings.Global only exists from API 17 (JELLY_BEAN_MR1). On older
                            // devices the command does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                Settings.Global.putString(contentResolver, Settings.Global.AIRPLANE_MODE_ON, "1")
                            }

                        }

                        ".dataoff" -> try {
                            // The su process is started but not waited for, like .reboot, so only
                            // a failure to start it is logged.
                            Runtime.getRuntime().exec(arrayOf("su", "-c", "svc data disable"))
                        } catch (ex: Exception) {
                            Log.i("#dataoff command", "Could not turn mobile data off", ex)
                        }
                        ".dataon" -> try {
                            Runtime.getRuntime().exec(arrayOf("su", "-c", "svc data enable"))
                        } catch (ex: Exception) {
                            Log.i("#dataon command", "Could not turn mobile data on", ex)
                        }
                        ".all" -> {
                            Log.d("#CMD", "Where")
                            // An explicit intent opens the full list screen in this app.
                            val intent = Intent(this@MainActivity, AllappsActivity::class.java)
                            this@MainActivity.startActivity(intent)
                        }
                        ".wpon" -> {
                            val wm = WallpaperManager.getInstance(this@MainActivity)
                            // Uses the current system wallpaper as the background of the root
                            // layout.
                            val wallpaperDrawable = wm.drawable
                            lay.setBackgroundDrawable(wallpaperDrawable)
                        }
                        ".wpoff" -> {
                            lay.setBackgroundColor(Color.BLACK)
                        }

                        ".uptime" -> {
                            // elapsedRealtime counts milliseconds since boot, including sleep, and
                            // is divided down to seconds. For example, 3725 s formats as
                            // "1:02:05".
                            this@MainActivity.showTextMessage(DateUtils.formatElapsedTime(SystemClock.elapsedRealtime() / 1000))
                        }


                        else -> {
                            // Launch the first suggested app
                            val launchIntent = Intent(Intent.ACTION_MAIN)
                            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            // Index 0 is the first row of the current filter. If nothing matches,
                            // the lookup throws and the catch below shows "Command Failed!".
                            launchIntent.component = ComponentName(adapter1.apps.get(0).packageName, adapter1.apps.get(0).className)
                            this@MainActivity.startActivity(launchIntent)
                        }
                    }


                    // Reached after every command that did not throw, so the next one starts from
                    // an empty field.
                    ACTv.setText("")
                    return@setOnKeyListener false
                } catch (e: Exception) {
                    // Errors from any command, including a failed launch, are printed and reported
                    // to the user.
                    e.printStackTrace()
                    this@MainActivity.showTextMessage("Command Failed!")
                    return@setOnKeyListener false
                }

            }
            false
        }
    }

    // Labels of the installed system apps, or of the user apps, one a line; FLAG_SYSTEM tells
    // them apart as in .killall.
    private fun appNames(system: Boolean): String {
        val names = StringBuilder()
        for (packageInfo in packageManager.getInstalledApplications(0)) {
            // Compares the system test with the requested kind, so one loop serves both .sapps and
            // .uapps.
            if (((packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 1) == system) {
                names.append(packageInfo.loadLabel(packageManager)).append('\n')
            }
        }
        return names.toString().trim()
    }

    fun loadAd(){
        val mAdView = AdView(this)
        adcontainer.addView(mAdView)
        mAdView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mAdView.adSize = AdSize.BANNER
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    // Back is swallowed so the home screen cannot be closed with it.
    override fun onBackPressed() {

        //do nothing

    }

    // Only the layout and the task start here. The search box, ad and touch handling are set up
    // later, when InitTask posts them.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        audioManager = baseContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        InitTask().execute()

    }



}

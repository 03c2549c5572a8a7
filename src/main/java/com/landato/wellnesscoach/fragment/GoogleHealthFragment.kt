/*
 * Shows a Health Connect linking screen. It checks whether the Health Connect SDK can be used,
 * builds the read and write permission strings for steps, distance, calories, sleep, weight, heart
 * rate, temperature and blood pressure, and lets switches add them to or remove them from a
 * pending request set. initView must run before initEvent, which wires the listeners and registers
 * the permission launcher. A press on the main button sends the pending set through that launcher.
 * The granted set that comes back, or the one fetched from the client at start, goes to
 * checkState, which updates the switch and button on the main thread.
 */
package com.landato.wellnesscoach.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord

import com.landato.wellnesscoach.R
import com.landato.wellnesscoach.activity.MainActivity
import com.landato.wellnesscoach.utils.CheckHealthPermission
import com.landato.wellnesscoach.utils.MTUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * All state lives in fields, so the lateinit views and permission strings can be used only after
 * initView has assigned them.
 */
class GoogleHealthFragment : BaseFragment() {
    /**
     * Stays null when initEvent returns early. The revoke in the main switch listener uses it with
     * !!, which holds because that listener is attached only after the client is created.
     */
    var healthConnectClient: HealthConnectClient? = null
    /**
     * Bound to the main looper so checkState and the main switch listener can post view changes
     * from coroutine threads.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Registered in initEvent and still null on its early-return paths. checkPermissionsAndRun
     * then skips the launch through ?. instead of failing.
     */
    var requestPermissions: ActivityResultLauncher<Set<String>>? = null
    var activity: MainActivity? = null
    /**
     * Cached by showNoHealthConnect so repeated calls reuse one dialog. Its close button reads it
     * to dismiss the dialog.
     */
    var HealthConnectdialog: AlertDialog? = null
    lateinit var AllPERMISSIONS: Set<String>
    /**
     * checkPermissionsAndRun reads this when the main button is pressed, so the request holds
     * whatever the switch listeners have left in the set by then.
     */
    lateinit var REQUESTPERMISSIONS: MutableSet<String>

    private lateinit var statusBarView: View
    private lateinit var userinfCommonTitle: TextView
    private lateinit var userinfCommonBack: ImageView
    private lateinit var userinfCommonDelete: ImageView

    lateinit var googlehealthSwitch: SwitchCompat
    private lateinit var googlehealthContent: TextView
    private lateinit var googlehealthImportLyout: LinearLayout
    private lateinit var googlehealthImportSwitch: SwitchCompat
    private lateinit var googlehealthExportLayout: LinearLayout
    private lateinit var googlehealthExportStepsSwitch: SwitchCompat
    private lateinit var googlehealthExportActivitySwitch: SwitchCompat
    private lateinit var googlehealthExportSleepSwitch: SwitchCompat
    private lateinit var googlehealthExportWeightSwitch: SwitchCompat
    private lateinit var googlehealthExportHeartrateSwitch: SwitchCompat
    private lateinit var googlehealthExportBloodSwitch: SwitchCompat
    private lateinit var googlehealthExportNutritionSwitch: SwitchCompat
    private lateinit var googlehealthExportTemperatureSwitch: SwitchCompat
    lateinit var googlehealthBtn: TextView
    private lateinit var healthConnectDownBtn: TextView
    private lateinit var googlehealthDownBtn: TextView

    /**
     * Assigned in initView from HealthPermission.getReadPermission or getWritePermission. Reading
     * any of these fields before initView runs throws UninitializedPropertyAccessException.
     */
    lateinit var StepsReadPermission: String//步数读
    lateinit var StepsWritePermission: String //步数写
    lateinit var DistanceReadPermission: String //行程读
    lateinit var DistanceWritePermission: String //行程写
    lateinit var activeCaloriesReadPermission: String
    lateinit var activeCaloriesWritePermission: String
    lateinit var totaCaloriesReadPermission: String //卡路里读
    lateinit var totalCaloriesWritePermission: String//卡路里写
    lateinit var SleepSessionWritePermission: String//睡眠
    lateinit var WeightReadPermission: String//体重读
    lateinit var WeightWritePermission: String//体重写
    lateinit var HeartRateReadPermission: String//心跳读
    lateinit var HeartRateWritePermission: String //心跳写
    lateinit var BodyTemperatureWritePermission: String //体温写
    lateinit var BloodPressureReadPermission: String //血压读
    lateinit var BloodPressureWritePermission: String //血压写
    override fun getContentViewId(): Int {
        return R.layout.fragment_google_health
    }

    /**
     * The order matters: initEvent reads the views and permission strings that initView assigns,
     * so calling it first would throw on the first lateinit access.
     */
    override fun initAllMembersView(savedInstanceState: Bundle?) {
        initView()
        initEvent()
    }

    private fun initEvent() {
        userinfCommonTitle.setText(R.string.health_connect_name_app_1)
        setStatusBarHeight(false)
        // The three outcomes are handled in turn: unavailable exits, update-required shows a
        // dialog, and any other status goes on to create the client.
        val availabilityStatus = HealthConnectClient.getSdkStatus(context)
        // Returning here skips every listener registration below, including the back arrow and
        // both download buttons, and leaves healthConnectClient and requestPermissions null.
        if (availabilityStatus == HealthConnectClient.SDK_UNAVAILABLE) {
            return // early return as there is no viable integration
        }
        // The dialog shown for this status has a close button that leaves the fragment, so the
        // screen is not used without the provider.
        if (availabilityStatus == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED) {
            showNoHealthConnect()
            return
        }
        // Create the client
        healthConnectClient = HealthConnectClient.getOrCreate(context)
        // Create the permissions launcher
        val requestPermissionActivityContract = PermissionController.createRequestPermissionResultContract()
        // Shared by the launcher callback and the coroutine below, so whichever runs last leaves
        // its granted set here.
        var permissions :Set<String>? = null
        // The AndroidX activity-result API requires this registration to happen before the
        // fragment is started. The callback receives the set the user granted and passes it to
        // checkState.
        requestPermissions = registerForActivityResult(requestPermissionActivityContract) {granted->
            permissions = granted
            checkState(granted)
        }
        // The callback has not run at this point, so permissions is still null and the granted set
        // is always fetched from the client. getGrantedPermissions is a suspend call, hence the
        // coroutine.
        if (permissions == null || permissions!!.isEmpty()){
            GlobalScope.launch {
                permissions = healthConnectClient?.permissionController?.getGrantedPermissions()
                // This runs off the main thread, which is why checkState posts its view changes to
                // handler instead of touching views directly.
                checkState(permissions!!)
            }
        }
        permissions?.forEach {
            Log.w("initEvent: ",it)
        }
        // Turning the main switch off dims and disables the connect button and revokes
        // permissions. Turning it on only re-enables the button. The view changes are posted to
        // the main thread.
        googlehealthSwitch.setOnCheckedChangeListener { _, isChecked ->
            handler.post{
                if(!isChecked){
                    googlehealthBtn.alpha = 0.5f
                    googlehealthBtn.isClickable = false
                    googlehealthBtn.isEnabled = false
                    GlobalScope.launch {
                        // revokeAllPermissions is a suspend call. It withdraws every Health
                        // Connect permission of this app, not only those in REQUESTPERMISSIONS.
                        healthConnectClient!!.permissionController.revokeAllPermissions()
                    }
                }else{
                    googlehealthBtn.alpha = 1.0f
                    googlehealthBtn.isClickable = true
                    googlehealthBtn.isEnabled = true
                }
            }
        }
        // The six read permissions here are the same six reads in the initial set, so unticking
        // this switch takes every read out of the request.
        googlehealthImportSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                // Ticking Import adds the read permissions, and unticking takes them out again.
                REQUESTPERMISSIONS.addAll(arrayOf(StepsReadPermission,DistanceReadPermission,totaCaloriesReadPermission,WeightReadPermission,HeartRateReadPermission,BloodPressureReadPermission))
            }else{
                REQUESTPERMISSIONS.removeAll(arrayOf(StepsReadPermission,DistanceReadPermission,totaCaloriesReadPermission,WeightReadPermission,HeartRateReadPermission,BloodPressureReadPermission))
            }
        }
        // A single switch carries three write permissions: steps, distance and total calories.
        googlehealthExportStepsSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                REQUESTPERMISSIONS.addAll(arrayOf(StepsWritePermission,DistanceWritePermission,totalCaloriesWritePermission))
            }else{
                REQUESTPERMISSIONS.removeAll(arrayOf(StepsWritePermission,DistanceWritePermission,totalCaloriesWritePermission))
            }
        }
        // Sleep has only a write permission in this screen, so this switch, like the weight and
        // temperature ones, adds or removes a single string.
        googlehealthExportSleepSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                REQUESTPERMISSIONS.add(SleepSessionWritePermission)
            }else{
                REQUESTPERMISSIONS.remove(SleepSessionWritePermission)
            }
        }
        googlehealthExportWeightSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                REQUESTPERMISSIONS.add(WeightWritePermission)
            }else{
                REQUESTPERMISSIONS.remove(WeightWritePermission)
            }
        }
        // The heart-rate switch also carries the blood-pressure write permission, so both enter or
        // leave the request together.
        googlehealthExportHeartrateSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                REQUESTPERMISSIONS.addAll(arrayOf(HeartRateWritePermission,BloodPressureWritePermission))
            }else{
                REQUESTPERMISSIONS.removeAll(arrayOf(HeartRateWritePermission,BloodPressureWritePermission))
            }
        }
        googlehealthExportTemperatureSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                REQUESTPERMISSIONS.add(BodyTemperatureWritePermission)
            }else{
                REQUESTPERMISSIONS.remove(BodyTemperatureWritePermission)
            }
        }
        googlehealthBtn.setOnClickListener {
            // The button's current text chooses the action. While it reads connection_button, a
            // press requests REQUESTPERMISSIONS. After checkState sets the finish text, a press
            // leaves the fragment.
            if(getString(R.string.connection_button) == googlehealthBtn.text.toString()){
                checkPermissionsAndRun(REQUESTPERMISSIONS)
            }else{
                activity?.backFragment()
            }
        }

        // backFragment runs on every press. The permission lookup through CheckHealthPermission
        // runs only when activity is set and its supportHealth flag is true.
        userinfCommonBack.setOnClickListener {
            if (activity != null) {
                if (activity!!.supportHealth) {
                    val instance = activity?.let { it1 -> CheckHealthPermission(it1) }
                    activity?.let { it1 -> instance?.getHealthPermissionsByClient(it1) }
                }
            }
            activity?.backFragment()
        }

        healthConnectDownBtn.setOnClickListener {
            // Both download buttons build the same Play Store intent and differ only in the app id
            // in the market URI.
            val i = Intent(Intent.ACTION_VIEW)
            // setPackage limits the intent to the Play Store app. If that app is not installed,
            // startActivity throws ActivityNotFoundException.
            i.setPackage("com.android.vending")
            i.data = Uri.parse("market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding")
            i.putExtra("overlay", true) // 打开为覆盖窗口
            i.putExtra("callerId", context.packageName)
            context.startActivity(i)
        }
        googlehealthDownBtn.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.setPackage("com.android.vending")
            i.data = Uri.parse("market://details?id=com.google.android.apps.fitness&url=healthconnect%3A%2F%2Fonboarding")
            i.putExtra("overlay", true) // 打开为覆盖窗口
            i.putExtra("callerId", context.packageName)
            context.startActivity(i)
        }
    }

    /**
     * Copies every installed package name into a list and then does a linear contains check. Flag
     * 0 asks getInstalledPackages for basic package info only.
     */
    private fun isAvilible(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager

        // 获取所有已安装程序的包信息
        val pinfo = packageManager.getInstalledPackages(0)

        // 用于存储所有已安装程序的包名
        val pName: MutableList<String> = ArrayList()

        // 从pinfo中将包名字逐一取出，压入pName list中
        for (i in pinfo.indices) {
            val pn = pinfo[i].packageName
            pName.add(pn)
        }

        // 判断packageName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName)
    }

    /**
     * Shows a notice dialog built from the sended_email_dialog layout, with its close button
     * relabelled. Pressing that button dismisses the dialog and leaves the fragment.
     */
    private fun showNoHealthConnect() {
        // builder is null when the fragment has no attached activity. The !! below relies on
        // activity having been set in initView.
        val builder =  activity?.let { AlertDialog.Builder(it) }
        val rootView =
            LayoutInflater.from(activity).inflate(R.layout.sended_email_dialog, null)
        val mClose: TextView = rootView.findViewById(R.id.sended_close)
        val mText: TextView = rootView.findViewById(R.id.sended_text)
        mClose.setText(R.string.tracking_activity_partner_workout_lap_confirm)
        mText.text = getString(R.string.no_health_connect)
        mClose.setOnClickListener {
            if (HealthConnectdialog != null && HealthConnectdialog!!.isShowing) {
                HealthConnectdialog?.dismiss()
            }
            activity?.backFragment()
        }
        builder!!.setView(rootView)
        // The dialog is created only on the first call. Later calls show the cached instance.
        if (HealthConnectdialog == null) {
            HealthConnectdialog = builder.create()
        }
        HealthConnectdialog!!.show()
    }

    /**
     * Only logs the new hidden state before the default handling. Showing the fragment again does
     * not recheck permissions.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Log.w("onHiddenChanged: ", hidden.toString())
        super.onHiddenChanged(hidden)
    }

    /**
     * Any non-empty grant counts as connected. For example, a granted set holding only the steps
     * read permission locks the main switch on and switches the button to the finish text.
     */
    fun checkState(granted:Set<String>){
        handler.post {
            if(granted.isNotEmpty()){
                googlehealthSwitch.isChecked = true
                googlehealthSwitch.isClickable = false
                googlehealthSwitch.isEnabled = false
                // If this text differs from connection_button, the click listener now takes its
                // backFragment branch.
                googlehealthBtn.setText(R.string.health_button_finish)
            }else{
                // With nothing granted, the button is dimmed and disabled. The main switch
                // listener enables it again when the switch is turned on.
                googlehealthBtn.alpha = 0.5f
                googlehealthBtn.isClickable = false
                googlehealthBtn.isEnabled = false
            }
        }
    }
    private fun initView(){
        // The cast yields null when no activity is attached and throws if the host is not a
        // MainActivity.
        activity = getActivity() as MainActivity?
        StepsReadPermission = HealthPermission.getReadPermission(StepsRecord::class)
        StepsWritePermission = HealthPermission.getWritePermission(StepsRecord::class)
        DistanceReadPermission = HealthPermission.getReadPermission(DistanceRecord::class)
        DistanceWritePermission = HealthPermission.getWritePermission(DistanceRecord::class)
        activeCaloriesReadPermission = HealthPermission.getReadPermission(ActiveCaloriesBurnedRecord::class)
        activeCaloriesWritePermission = HealthPermission.getWritePermission(ActiveCaloriesBurnedRecord::class)
        totaCaloriesReadPermission = HealthPermission.getReadPermission(TotalCaloriesBurnedRecord::class)
        totalCaloriesWritePermission = HealthPermission.getWritePermission(TotalCaloriesBurnedRecord::class)
        SleepSessionWritePermission = HealthPermission.getWritePermission(SleepSessionRecord::class)
        WeightReadPermission = HealthPermission.getReadPermission(WeightRecord::class)
        WeightWritePermission = HealthPermission.getWritePermission(WeightRecord::class)
        HeartRateReadPermission = HealthPermission.getReadPermission(HeartRateRecord::class)
        HeartRateWritePermission = HealthPermission.getWritePermission(HeartRateRecord::class)
        BodyTemperatureWritePermission = HealthPermission.getWritePermission(BodyTemperatureRecord::class)
        BloodPressureReadPermission = HealthPermission.getReadPermission(BloodPressureRecord::class)
        BloodPressureWritePermission = HealthPermission.getWritePermission(BloodPressureRecord::class)
        // Both sets are built from the same fourteen strings, but AllPERMISSIONS is immutable,
        // while REQUESTPERMISSIONS below is changed by the switch listeners.
        AllPERMISSIONS = setOf(StepsReadPermission,StepsWritePermission,
            DistanceReadPermission,DistanceWritePermission,
            totaCaloriesReadPermission,totalCaloriesWritePermission,SleepSessionWritePermission,
            WeightReadPermission,WeightWritePermission,HeartRateReadPermission,HeartRateWritePermission,
            BodyTemperatureWritePermission,BloodPressureReadPermission,BloodPressureWritePermission)
        // This starts with the same 14 permissions as AllPERMISSIONS. The switch listeners add
        // their permissions when ticked and remove them when unticked; being a set, repeated
        // toggles add no duplicates.
        REQUESTPERMISSIONS = mutableSetOf(StepsReadPermission,StepsWritePermission,
            DistanceReadPermission,DistanceWritePermission,
            totaCaloriesReadPermission,totalCaloriesWritePermission,SleepSessionWritePermission,
            WeightReadPermission,WeightWritePermission,HeartRateReadPermission,HeartRateWritePermission,
            BodyTemperatureWritePermission,BloodPressureReadPermission,BloodPressureWritePermission)

        statusBarView = mRootView.findViewById<View>(R.id.status_bar_view)

        userinfCommonTitle = mRootView.findViewById<TextView>(R.id.userinf_common_title)
        userinfCommonBack = mRootView.findViewById<ImageView>(R.id.userinf_common_back)
        userinfCommonDelete = mRootView.findViewById<ImageView>(R.id.userinf_common_delete)

        googlehealthSwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_switch)
        googlehealthContent = mRootView.findViewById<TextView>(R.id.googlehealth_content)
        googlehealthImportLyout = mRootView.findViewById<LinearLayout>(R.id.googlehealth_import_lyout)
        googlehealthImportSwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_import_switch)
        googlehealthExportLayout = mRootView.findViewById<LinearLayout>(R.id.googlehealth_export_layout)
        googlehealthExportStepsSwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_export_steps_switch)
        googlehealthExportActivitySwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_export_activity_switch)
        googlehealthExportSleepSwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_export_sleep_switch)
        googlehealthExportWeightSwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_export_weight_switch)
        googlehealthExportHeartrateSwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_export_heartrate_switch)
        googlehealthExportBloodSwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_export_blood_switch)
        googlehealthExportNutritionSwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_export_nutrition_switch)
        googlehealthExportTemperatureSwitch = mRootView.findViewById<SwitchCompat>(R.id.googlehealth_export_temperature_switch)
        googlehealthBtn = mRootView.findViewById<TextView>(R.id.googlehealth_btn)
        healthConnectDownBtn = mRootView.findViewById<TextView>(R.id.health_connect_down_btn)
        googlehealthDownBtn = mRootView.findViewById<TextView>(R.id.googlefit_down_btn)
        // The subtitle's last word becomes a link to a support article. The URL's language path is
        // chosen by MTUtils.IsFrance(activity).
        val contentString = getString(R.string.health_connect_subtitle)
        val url = if (MTUtils.IsFrance(activity))
            "https://support.example/hc/fr/articles/16869968642332-Comment-installer-et-configurer-Health-Connect-et-Google-Fit"
        else
            "https://support.example/hc/en-us/articles/16869968642332-How-to-install-and-to-set-up-Health-Connect-and-Google-Fit"
        // lastWord is always a suffix of contentString, so the indices below fall at the end of
        // the text.
        val lastWord = getLastWord(contentString)

        // lastIndexOf finds the last occurrence, so the span covers the final word itself.
        // For "See the guide": lastWord "guide", startIndex 8, endIndex 13. An empty string
        // gives an empty span at the end of the text.
        val startIndex = contentString.lastIndexOf(lastWord)
        val endIndex = startIndex + lastWord.length

        val spannableString = SpannableString(contentString)
        val urlSpan = URLSpan(url)
        // EXCLUSIVE_EXCLUSIVE keeps the link from spreading to text inserted at either edge of the
        // word.
        spannableString.setSpan(urlSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // URLSpan is only clickable when the TextView has LinkMovementMethod, which turns taps on
        // the span into an ACTION_VIEW of its URL.
        googlehealthContent.movementMethod = LinkMovementMethod.getInstance()
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.text_gray))
        // The colour span covers the same range as the link, giving the word the text_gray colour
        // instead of the default link style.
        spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // highlightColor is the colour shown behind the link while it is pressed, so it is set to
        // the same grey.
        googlehealthContent.highlightColor = resources.getColor(R.color.text_gray)
        googlehealthContent.text = spannableString
    }

    /**
     * Splits only on the last space character, not on tabs or newlines. "a b c" gives
     * lastSpaceIndex 3 and returns "c". "word" returns itself, and "guide " returns "", so a
     * trailing space produces an empty link span.
     */
    private fun getLastWord(str: String?): String {
        if (str == null || str.isEmpty()) {
            return ""
        }

        val lastSpaceIndex = str.lastIndexOf(' ')
        return if (lastSpaceIndex == -1) {
            str
        } else {
            str.substring(lastSpaceIndex + 1)
        }
    }

    private fun checkPermissionsAndRun(needPERMISSIONS:Set<String>) {
        // REQUESTPERMISSIONS is empty once every category is unticked, so the first entry is
        // logged as "null" then.
        Log.w("checkPermissionsAndRun: ", needPERMISSIONS.firstOrNull().toString())
        // The launch opens the Health Connect permission screen for the given set. Its result
        // comes back through the callback registered in initEvent, which calls checkState.
        requestPermissions?.launch(needPERMISSIONS)
    }
}

package com.landato.wellnesscoach.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import androidx.core.os.HandlerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.ICDeviceManagerDelegate;
import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.ScanIntervalConfig;
import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.LocationPermissionFragment;
import com.landato.wellnesscoach.fragment.RemindTimeFragment;
import com.landato.wellnesscoach.fragment.ScanFoodFragment;
import com.landato.wellnesscoach.fragment.ScanWellandQrcodeFragment;
import com.landato.wellnesscoach.fragment.SmartScanStep1Fragment;
import com.landato.wellnesscoach.fragment.StandReminderFragment;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import zenlalix.ble10mmscale.TBLEManager;

public class MainActivity extends BaseActivity implements BackHandledInterface {

	public TBLEManager mTBLEManager;
	public LsBleManager lsBleManager;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ContentResolver contentResolver;
	private ArrayList<MTUnit> currentUnits;


	public DashboardFragment dashboardFragment;
	public List<Fragment> baseFragmentList;
	public MTUser mtUser;
	private Fragment currentFragment;
	public ICDeviceManager icDeviceManager;
	private Handler handler;
	private ICDeviceManagerDelegate deviceManagerDelegate;
	LocationPermissionFragment locationPermissionFragment;
	SmartScanStep1Fragment smartScanStep1Fragment;
	ScanFoodFragment scanFoodFragment;
	ScanWellandQrcodeFragment scanWellandQrcodeFragment;
	SmartScanStep1Fragment scanStep1Fragment;
	ReviewInfo reviewInfo;
	StandReminderFragment standReminderFragment;

	// Resets all units to their metric defaults, or only adds a missing temperature unit
	public void refreshUnits(boolean reset) {
		// Reset overwrites all four units with metric values. Otherwise only a missing or empty
		// temperature unit is filled in.
		if (reset) {
			MTUnit sizeUnit = new MTUnit();
			sizeUnit.setName("Size");
			sizeUnit.setIndicative("cm");
			MTUnit weightUnit = new MTUnit();
			weightUnit.setName("Weight");
			weightUnit.setIndicative("kg");
			MTUnit pressureUnit = new MTUnit();
			pressureUnit.setName("Pressure");
			pressureUnit.setIndicative("mmhg");
			MTUnit temperatureUnit = new MTUnit();
			temperatureUnit.setName("Temperature");
			temperatureUnit.setIndicative("celsius");
			MTUnitDAO.updateUnit(this, sizeUnit);
			MTUnitDAO.updateUnit(this, weightUnit);
			MTUnitDAO.updateUnit(this, pressureUnit);
			MTUnitDAO.updateUnit(this, temperatureUnit);
			currentUnits = MTUnitDAO.getUnits(this);
		}
		else {
			currentUnits = MTUnitDAO.getUnits(this);
			if(MTUnitUtils.getUnitIndicativeWithName(this,"Temperature",false)==null
					||"".equals(MTUnitUtils.getUnitIndicativeWithName(this,"Temperature",false))){
				MTUnit temperatureUnit = new MTUnit();
				temperatureUnit.setName("Temperature");
				temperatureUnit.setIndicative("celsius");
				MTUnitDAO.updateUnit(this, temperatureUnit);
				currentUnits = MTUnitDAO.getUnits(this);
			}
		}
	}

	/*****initialisation  des echelles wellandbane*****/
	/*****Initialisation du calrovia*****/
	public void initLsBleManager() {

		// The manager is created and configured only once. Later calls do nothing.
		if (lsBleManager == null) {

			lsBleManager = LsBleManager.getInstance();
			lsBleManager.initialize(getApplicationContext());
			lsBleManager.enableWriteDebugMessageToFiles(true,"calrovia bluetooth");

			// The result is "" if the directory could not be prepared.
			String blelogFilePath = createPortraitUrl(this, "calrovia/log");

			lsBleManager.setBlelogFilePath(blelogFilePath, "sky", "test");

			// 设置扫描参数
			ScanIntervalConfig sc = new ScanIntervalConfig(true);
			lsBleManager.setCustomConfig(sc);
		}
	}


   public void initTBLEManager(){

		// The instance is created once, but initialize runs on every call.
		if (mTBLEManager == null)
			mTBLEManager = TBLEManager.newInstance();
		mTBLEManager.initialize(getApplicationContext());
	}


	public void initICManager ()
	{
		icDeviceManager=ICDeviceManager.shared();
		ICDeviceManagerConfig ICDeviceManagerConfig = new ICDeviceManagerConfig();
		ICDeviceManagerConfig.context=getApplicationContext();
		icDeviceManager.initMgrWithConfig(ICDeviceManagerConfig);
		Log.w("initICManager: ",icDeviceManager.version());
		ICStartDataCallBack();
	}

	private void ICStartDataCallBack (){
		// An existing delegate is kept. One is installed only if none is set.
		if (icDeviceManager.getDelegate() == null) {
			icDeviceManager.setDelegate(deviceManagerDelegate);
		}
	}

	public void setICDeviceUserInfo(ICDevice deviceInfo)
	{
		Log.w("onReceiveDeviceInfo: ","22222");
		ICUserInfo info = new ICUserInfo();
		// Every gender value other than "M" is sent as female.
		if(mtUser.getGender().contentEquals("M")){
			info.sex= ICConstant.ICSexType.ICSexTypeMale;
		}
		else {
			info.sex= ICConstant.ICSexType.ICSexTypeFemal;
		}

		// The sportsman body model is chosen only for adults whose activity level is 4 or more.
		if(mtUser.getAthleteActivityLevel()>=4&&mtUser.getAgeByBirth()>=18){
			info.peopleType= ICConstant.ICPeopleType.ICPeopleTypeSportman;
		}
		else {
			info.peopleType= ICConstant.ICPeopleType.ICPeopleTypeNormal;
		}
		info.age=mtUser.getAge();
		// The height is truncated, not rounded. For example, 175.9 becomes 175.
		info.height= (int) mtUser.getSize();
		info.weight= (float) mtUser.getWeight();
		MTUnit unit =MTUnitUtils.getUnitWithName(MainActivity.this,"Weight");
		if(unit.getIndicative().equals("kg")){
			info.weightUnit= ICConstant.ICWeightUnit.ICWeightUnitKg;
		}else  if(unit.getIndicative().equals("lbs")){
			info.weightUnit= ICConstant.ICWeightUnit.ICWeightUnitLb;
		}else {
			info.weightUnit= ICConstant.ICWeightUnit.ICWeightUnitSt;
		}

		// Only the part of the token before the first '-' is used as the scale user id. For
		// "123-abc" it is 123. Long.parseLong throws if that part is not numeric.
		if (mtUser.getToken().contains("-")){
			long token = Long.parseLong(mtUser.getToken().split("-")[0]);
			info.userId = token;
		}
		LsDeviceInfo deviceInfo2=MTDeviceDAO.getDeviceByMacAdress(MainActivity.this,deviceInfo.macAddr);
		if(deviceInfo2!=null){
			info.userIndex = deviceInfo2.getDeviceUserNumber();
			// The measurement switches are applied only when the device has a user slot above 0.
			if(deviceInfo2.getDeviceUserNumber()>0){
				boolean enable=MTUtils.getSharedPreferenceValueBoolean(MainActivity.this,"enableMeasureHr");
				boolean enableSmallThing=MTUtils.getSharedPreferenceValueBoolean(MainActivity.this,"enableSmallThing");
				boolean pregnancySwitch=MTUtils.getSharedPreferenceValueBoolean(MainActivity.this,"pregnancySwitch");
				// With the pregnancy switch on, balance and impedance measurement are turned off.
				if(pregnancySwitch){
					info.enableMeasureBalance=false;
					info.enableMeasureImpendence=false;
				}
				info.enableMeasureHr=enable;
				info.enableSmallThing=enableSmallThing;

			}

			info.nickName = MTUtils.RemoveAccents(mtUser.getFirstname());
			if(TextUtils.isEmpty(deviceInfo2.getProtocolType())&&"oldScale". equalsIgnoreCase(deviceInfo2.getProtocolType())){

				icDeviceManager.updateUserInfo(info);
			}else {

				icDeviceManager.getSettingManager().setUserInfo(deviceInfo, info, new ICDeviceManagerSettingManager.ICSettingCallback() {

					@Override
					public void onCallBack(ICConstant.ICSettingCallBackCode settingCallBackCode) {
						Log.w("onCallBack: ",""+settingCallBackCode);
					}
				});
			}

		}


	}

	private void addICWeight (ICDevice deviceInfo,ICWeightData data)
	{
		final MTWeight m = new MTWeight();

		/**
		 *初始化找到最近的用户
		 */
		dashboardFragment.nearestUser = null;

		// The scale time is in seconds. The 1000L factor converts it to milliseconds using long
		// arithmetic.
		Date account_date_create = new Date(data.getTime()*1000L);
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		m.setIdWeight(String.valueOf(System.currentTimeMillis()));
		m.setDate(df.format(account_date_create));
		Log.w("addICWeight: ",m.getDate()+"--->"+data.getTime());
		m.setBodyWater(data.getMoisturePercent());
		LsDeviceInfo appareil =new LsDeviceInfo();
		if(deviceInfo!=null) {
			final LsDeviceInfo appareil2 = MTDeviceDAO.getDeviceByMacAdress(this, deviceInfo.macAddr);
			if(appareil2!=null)
			       appareil.setDeviceName(appareil2.getDeviceName());
		}
		appareil.setDeviceType("02");

		appareil.setMacAddress(deviceInfo.getMacAddr());
		m.setDevice(appareil);
		try {
             m.setFatMass(data.getBodyFatPercent());
		}catch (NullPointerException e){
			Log.e("WellnessCoach","exception",e);
		}
		m.setWeight(data.getWeight_kg());
		// Muscle mass in kg comes from the percentage. For example, 40 % of 80 kg gives 32 kg.
		m.setMuscle((data.getSmPercent()*data.getWeight_kg()/100));
		m.setBoneMass(data.getBoneMass());
		// Placeholder user id, replaced only when the measurement is matched to a user below.
		m.setIdUser("0");
		m.setSource("Welland");
		m.setTotalMuscleMass((data.getMusclePercent()*data.getWeight_kg()/100));

		if(isConnected()){
			Log.w("addICWeight: ","11111");
			if(dashboardFragment.nearestUser!=null){
				Log.w("addICWeight: ",dashboardFragment.nearestUser.toString());
			}

			MTDevice objet=MTUtils.deviceInfoToAppareil(this, appareil);

			objet.setDateSynchro(new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE)
					.format(new Date()));

			MTProductDAO.updateDevice(this, objet);

			// A weight is attributed directly when the token begins with the user id the scale
			// reports, for example token "123-…" and scale user id 123.
			if(data!=null&&mtUser.getToken().startsWith(""+data.getUserId())&&dashboardFragment!=null){
				dashboardFragment.nearestUser=mtUser;
				m.setIdUser(mtUser.getIdUser());
				dashboardFragment.postWeights.add(m);
				// Cancelling any pending upload and reposting it 5 s later means a burst of
				// measurements is sent once, 5 s after the last one arrives.
				if (HandlerCompat.hasCallbacks(handler, dashboardFragment.addWeightSRunnable))
					handler.removeCallbacks(dashboardFragment.addWeightSRunnable);

				handler.postDelayed(dashboardFragment.addWeightSRunnable, 5000);


				Log.w("addICWeight: ","2222");
			}else {
				Log.w("addICWeight: ","3333--->");
				// A measurement within 2 kg of the stored user weight, bounds included, is taken
				// as this user's. For a stored 70 kg, anything from 68 to 72 kg matches.
				if (m.getWeight() >= (mtUser.getWeight() - 2) && m.getWeight() <= (mtUser.getWeight() + 2)){
					Log.w("addICWeight: ","44444--->");
					dashboardFragment.nearestUser =mtUser ;
				}


				Log.e("addICWeight: ",m.getWeight()+"--->"+(mtUser.getWeight() - 2)+"--->"+ (mtUser.getWeight()+ 2));
				if(dashboardFragment.bindedDeviceFragment!=null&&dashboardFragment.bindedDeviceFragment.isAdded()) {
					dashboardFragment.bindedDeviceFragment.reloadDatasAppareils();
				}
				if (dashboardFragment.nearestUser != null){
					Log.w("addICWeight: ","666666--->"+dashboardFragment.nearestUser.toString());
					Log.e("addICWeight: ",mtUser.toString());

					m.setIdUser(dashboardFragment.nearestUser.getIdUser());
					// Cleared right after use so the next measurement starts with no matched user.
					dashboardFragment.nearestUser = null;

					dashboardFragment.postWeights.add(m);

					if (HandlerCompat.hasCallbacks(handler, dashboardFragment.addWeightSRunnable))
						handler.removeCallbacks(dashboardFragment.addWeightSRunnable);

					// Same reset of the 5 s upload delay as above, so matched weights queued close
					// together go out in one batch.
					handler.postDelayed(dashboardFragment.addWeightSRunnable, 5000);
				}else {
					// An unmatched measurement is kept locally with user id "0" instead of being
					// uploaded.
					MTWeightDAO.addWeight(this, m);
					if(dashboardFragment.dateWeightArray!=null&&dashboardFragment.dateWeightArray.size()>0){
						// A date is appended only when it differs from the last entry, so repeated
						// readings with the same timestamp add no consecutive duplicates.
						if(!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size()-1).contentEquals(m.getDate())){
							dashboardFragment.dateWeightArray.add(m.getDate());
						}
					}else {
						dashboardFragment.dateWeightArray=new ArrayList<>();
						dashboardFragment.dateWeightArray.add(m.getDate());
					}


					// notCommitData always runs on the UI thread, whatever thread calls this
					// method.
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dashboardFragment.notCommitData();
						}
					});

				}
			}



		}else {
			// Without a connection every measurement is stored locally and never queued for
			// upload.
			MTWeightDAO.addWeight(this, m);
			if(dashboardFragment.dateWeightArray!=null&&dashboardFragment.dateWeightArray.size()>0){
				if(!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size()-1).contentEquals(m.getDate())){
					dashboardFragment.dateWeightArray.add(m.getDate());
				}
			}else {
				dashboardFragment.dateWeightArray=new ArrayList<>();
				dashboardFragment.dateWeightArray.add(m.getDate());
			}

			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dashboardFragment.notCommitData();
				}
			});

		}
	}

	   /*****End  initialisation  des echelles wellandbane*****/
	/***Creation des fichiers de logs des BLE***/

	/**
	 * 判断SDCard是否存在，并创建日志目录
	 */
	private String createPortraitUrl(Context context,String blelogFileUrl) {
		try {
			boolean hasSDCard = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			StringBuffer blelogFilePath = new StringBuffer();
			if (hasSDCard) {
				blelogFilePath.append(Environment.getExternalStorageDirectory().getPath() + File.separator);
			}else
				blelogFilePath.append(context.getFilesDir().getAbsolutePath() + File.separator);

			blelogFilePath.append(blelogFileUrl+File.separator);

			File file = new File(blelogFilePath.toString());
			if (!file.exists()) {
				file.mkdirs();
				System.err.println("sky-test,create file path >>"
						+ blelogFilePath.toString());
			}

			String finaleblelogFilePath =  blelogFilePath.toString();

			return finaleblelogFilePath;
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/***End Creation des fichiers de logs des BLE***/

	/*fragment*/

	public ContentResolver getContentResolverSynchronisation() {
		contentResolver = getContentResolver();
		return contentResolver;
	}

	public void goFragment(Fragment f) {
		// Fragment transactions are not started on an activity that is finishing or destroyed.
		if(this.isFinishing() || this.isDestroyed()) {
			// 如果 activity 被销毁或者正在被销毁，则不执行后续操作
			return;
		}
		else {
			// Opening the dashboard first removes every fragment previously hidden and recorded in
			// baseFragmentList.
			if(f instanceof DashboardFragment){
				dashboardFragment = (DashboardFragment) f;
				RemoveAllFragment();
			}
			if(f instanceof LocationPermissionFragment) {
				locationPermissionFragment=(LocationPermissionFragment)f;
			}
			if (f instanceof SmartScanStep1Fragment) {
				smartScanStep1Fragment = (SmartScanStep1Fragment) f;
			}
			if (f instanceof ScanFoodFragment) {
				scanFoodFragment = (ScanFoodFragment) f;
			}
			if (f instanceof ScanWellandQrcodeFragment) {
				scanWellandQrcodeFragment = (ScanWellandQrcodeFragment) f;
			}
			if (f instanceof SmartScanStep1Fragment){
				scanStep1Fragment  = (SmartScanStep1Fragment) f;
			}
			if (f instanceof StandReminderFragment){
				standReminderFragment = (StandReminderFragment) f;
			}

			fragmentTransaction = fragmentManager.beginTransaction();
			// Runs earlier pending commits before this transaction is built.
			fragmentManager.executePendingTransactions();
			// A fragment that is detached or being removed is not added. The transaction and back
			// stack entry are still committed, and currentFragment is still set.
			if (f != null &&  !f.isDetached() &&  !f.isRemoving() )
			{
				fragmentTransaction.add(R.id.main_frame, f);
			}

			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Every call pushes a back stack entry, so Back undoes it.
			fragmentTransaction.addToBackStack(null);
			currentFragment = f;
			if (f instanceof RemindTimeFragment){
				RemindTimeFragment timeFragment = (RemindTimeFragment) f;
				// The chosen time is passed to standReminderFragment. That fragment must already
				// have been opened through goFragment, or the field is null.
				timeFragment.setCallBack(new MyCallBack() {
					@Override
					public void callBack(String timeString) {
					    standReminderFragment.setTime(timeString);
					}
				});
			}
			// commitAllowingStateLoss lets the commit run after the state is saved, at the cost of
			// losing this transaction if the activity is recreated.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	public void HideFragment(Fragment fragment) {
		if(fragment !=null)
		{
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(fragment);
			fragmentTransaction.commitAllowingStateLoss();
			// Each hidden fragment is recorded once so RemoveAllFragment can remove it later.
			if(baseFragmentList!=null&&!baseFragmentList.contains(fragment))
				baseFragmentList.add(fragment);
		}
	}
	public void RemoveAllFragment() {
		if(baseFragmentList!=null&&baseFragmentList.size()>0){
			fragmentTransaction = fragmentManager.beginTransaction();
			for (Fragment fragment:baseFragmentList)
			{
				fragmentTransaction.remove(fragment);
			}
			baseFragmentList.clear();

			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	public void showNotationNative() {
		ReviewManager manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				// The review dialog is launched only when the request succeeds. A failure is only
				// logged.
				if (task.isSuccessful()) {
					Log.e("review", "Connection Successful");
					// We got the ReviewInfo object
					reviewInfo = task.getResult();

					manager.launchReviewFlow(MainActivity.this, reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							Log.e("review","Successful");
						}
					});
				} else {
					Log.e("review","Connection failed");
					// There was some problem
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// The search is restarted each time the window regains focus while the dashboard is
			// visible.
			if(dashboardFragment!=null&&dashboardFragment.isVisible()){
				dashboardFragment.initSearch();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}


	public void showDashboardFragment() {
		// Nothing happens when the dashboard is missing, not attached, or already the current
		// fragment.
		if(dashboardFragment==null||!dashboardFragment.isAdded() || (currentFragment instanceof DashboardFragment))
			return;
		if(dashboardFragment.isHidden()){
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(dashboardFragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
		// The previous fragment is hidden after the dashboard is shown. currentFragment keeps
		// pointing at the hidden fragment.
		HideFragment(currentFragment);
	}

}

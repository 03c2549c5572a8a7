/*
 * Decides which trophies the current user has newly earned and queues them for display. Each
 * public check reads progress from the SQLite DAOs: device, sleep, weight, tension and user
 * counts, counters from MTTrophyConfigurationDAO, and dates. It then fetches the matching trophies
 * with MTTrophyDAO. A trophy counts as still locked when its user id is null or empty, and a
 * qualifying locked trophy is appended to the shared trophiesArray. That list lives as long as the
 * instance, so trophies from several checks pile up until launchPopup starts an AddTrophyTask,
 * whose onPostExecute may remove the head entry.
 */
package com.landato.wellnesscoach.utils;

import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTTrophy;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MTTrophyUtils {

	
	///////////////////////////////////////////////////
	// MARK: - Constants
	///////////////////////////////////////////////////

	//Time units in milliseconds
	public final static long SECOND_MILLIS = 1000;
	public final static long MINUTE_MILLIS = 60 * SECOND_MILLIS;
	public final static long HOUR_MILLIS = 60 * MINUTE_MILLIS;
	/**
	 * Every unit is a long, so products such as 365L * DAY_MILLIS (31,536,000,000) stay in long
	 * arithmetic; one day is 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	public final static long DAY_MILLIS = 24 * HOUR_MILLIS;




	///////////////////////////////////////////////////
	// MARK: - Properties
	///////////////////////////////////////////////////

	//Trophies
	private final String TropheeGeneralDebutant = "1";
	/**
	 * The checks below put these ids into request arrays and pick each threshold by the position i
	 * of a trophy in the list the DAO returns. Thresholds therefore line up with the intended ids
	 * only when the DAO returns them in the requested order.
	 */
	private final String TropheeGeneralAccroPoids = "2";
	private final String TropheeGeneralAccroTension = "3";
	private final String TropheeGeneralAccroSommeil = "4";
	private final String TropheeGeneralAccroForme = "5";
	private final String TropheeGeneralAccroAlimentation = "6";
	private final String TropheeGeneralSuperExpert = "7";
	private final String TropheeGeneralChanceDeMonCote = "8";
	private final String TropheeGeneralPremierObjectif = "9";
	private final String TropheeGeneralSocialAddict = "11";
	private final String TropheeGeneral1moisDeja = "12";
	private final String TropheeGeneralPremierBulletin = "13";
	private final String TropheeGeneralMotivationHorsPair = "14";
	private final String TropheeGeneralHappyBirthday = "15";
	private final String TropheeGeneralHyperconnecte = "16";
	private final String TropheeGeneralFamilleConnectee = "17";
	private final String TropheeGeneralMoisTousRecords = "18";
	private final String TropheeGeneralNouveauLook = "19";


	/**
	 * The first three weight ids requested in gainWeight are read as gain trophies and the last
	 * three as loss trophies, again purely by position.
	 */
	private final String TropheePoidsObjectif1KiloGagner = "201";
	private final String TropheePoidsObjectif1KiloPerdu = "202";
	private final String TropheePoidsObjectif5KiloGagner = "203";
	private final String TropheePoidsObjectif5KiloPerdu = "204";
	private final String TropheePoidsObjectif10KiloGagner = "21";
	private final String TropheePoidsObjectif10KiloPerdu = "22";
	private final String TropheePoidsLigneTop = "23";
	private final String TropheePoidsPasUnGramme6Mois = "24";
	private final String TropheePoidsCorpsReve = "25";
	private final String TropheePoidsStabiliteHorsNorme = "26";
	private final String TropheePoidsJoyeuNoel = "27";
	private final String TropheePoidsPreparerEte = "28";
	private final String TropheePoidsNouvelleResolution = "29";
	private final String TropheePoidsDefiAccepte = "30";
	private final String TropheePoidsResteraSecret = "31";


	private final String TropheeTensionAccro = "32";
	private final String TropheeTensionZen = "33";


	private final String TropheeSommeil30Nuits = "34";
	private final String TropheeSommeil50Nuits = "35";
	private final String TropheeSommeil100Nuits = "36";
	private final String TropheeSommeil365Nuits = "37";
	private final String TropheeSommeilNuitSaine = "38";
	private final String TropheeSommeilMarmotte = "39";
	private final String TropheeSommeilSuperMarmotte = "40";
	private final String TropheeSommeilHibernation = "41";
	private final String TropheeSommeilCoucherPoule = "42";
	private final String TropheeSommeilFetard = "43";
	private final String TropheeSommeilLeverCoq = "44";
	private final String TropheeSommeilGrasseMat = "45";


	private final String TropheeFormMarathonSemaine = "46";
	private final String TropheeFormMillionnaire = "47";
	private final String TropheeFormPetitPasHomme = "48";
	private final String TropheeFormGrandPasHumanite = "49";
	private final String TropheeFormRoute66 = "50";
	private final String TropheeForm10000pas = "51";
	private final String TropheeFormParisNewYork = "53";
	private final String TropheeFormTourFrance = "54";
	private final String TropheeFormTraversManche = "55";
	private final String TropheeFormCaChauffe = "56";
	private final String TropheeFormPyromane = "57";


	private final String TropheeBalanceCoComisCuisine = "58";
	private final String TropheeBalanceCoChef = "59";
	private final String TropheeBalanceCoChef3Etoiles = "60";
	private final String TropheeBalanceCoPensioComplete = "62";

	///////////////////////////////////////////////////
	// MARK: - Variables
	///////////////////////////////////////////////////

	//Activity
	private MainActivity activity;

	//Current user
	private MTUser user;

	//Trophy list
	private ArrayList<MTTrophy> trophiesArray;


	///////////////////////////////////////////////////
	// MARK: - Constructors
	///////////////////////////////////////////////////

	public MTTrophyUtils(MainActivity activ, MTUser usr) {
		// The pending list starts empty and is never recreated here, so one instance can gather
		// trophies from many checks before a popup drains them.
		activity = activ;
		trophiesArray = new ArrayList<MTTrophy>();
		user = usr;

	}

	///////////////////////////////////////////////////
	// MARK: - General
	///////////////////////////////////////////////////

	public boolean showFirstDeviceTrophy() {

		// Returns true when the requested trophy exists and is still locked. Unlike the other
		// checks it collects into a local list, so it changes no shared state and starts no popup.
		final String[] trophyIDs = {TropheeGeneralDebutant};    //Trophy IDs

		ArrayList<LsDeviceInfo> devices = MTDeviceDAO.getAllDevices( activity );
		int deviceCount = (devices != null && devices.size() > 0) ? devices.size() : 0;

		ArrayList<MTTrophy> result = new ArrayList<>();

		// Only the local result list is filled, so the caller can test for the trophy without
		// queuing it.
		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		if (array != null && array.size() > 0) {

			//For each trophy
			for (int i = 0; i < array.size(); i++) {

				int trophiesToUnlockCount = 0;
				if (i == 0) { trophiesToUnlockCount = 1; }

				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

					if (1 >= trophiesToUnlockCount) {
						result.add(trophy);
					}

				}

			}

			if(result.size() > 0) {
				return true;
			}
		}

		return false;
	}

	public void devicesApparaige() {


		// Device thresholds by position are 1, 2 and 3 paired devices; with two devices and all
		// three trophies locked, positions 0 and 1 are queued and position 2 is not.
		String[] trophyIDs = {TropheeGeneralDebutant, TropheeGeneralChanceDeMonCote, TropheeGeneralHyperconnecte};    //Trophy IDs

		ArrayList<LsDeviceInfo> devices = MTDeviceDAO.getAllDevices( activity );
		int deviceCount = (devices != null && devices.size() > 0) ? devices.size() : 0;

		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		if (array != null && array.size() > 0) {

			//For each trophy
			for (int i = 0; i < array.size(); i++) {

				int trophiesToUnlockCount = 0;
				if (i == 0) { trophiesToUnlockCount = 1; }
				else if (i == 1) { trophiesToUnlockCount = 2; }
				else if (i == 2) { trophiesToUnlockCount = 3; }

				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

					// A missing or empty device list gives deviceCount 0, which never reaches the
					// smallest threshold of 1.
					if (deviceCount >= trophiesToUnlockCount) {
						trophiesArray.add(trophy);
					}

				}

			}

			// The popup fires whenever the shared list is non-empty, including trophies queued by
			// earlier calls on this instance.
			if (trophiesArray != null && trophiesArray.size() > 0) {
				//Launch popup
				launchPopup();
			}

		}
	}


	public void appUsedSinceDay() {
		if (user == null) { return; }


		// Days since registration are compared against 30, 90, 180 and 365 for positions 0 to 3 of
		// the returned list.
		String[] trophyIDs = {TropheeGeneral1moisDeja, TropheeGeneralPremierBulletin, TropheeGeneralMotivationHorsPair, TropheeGeneralHappyBirthday};    //Trophy IDs



		//Current date
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		Date currentDate = new Date();

		//Inscription date
		String dateString = user.getInscriptionDate();
		Date date = null;
		try {
			// The registration string must match "dd-MMM-yyyy HH:mm:ss" with English month
			// abbreviations. If parsing fails, the fallback is the current time, so the measured
			// span starts now and no threshold can be met on that call.
			date = formatter.parse(dateString);
		} catch (Exception e) {
			date = new Date();     //use current date if needed
			Log.e("WellnessCoach", "exception", e);
		}


		// The day count comes from MTUtils.differenceWithDates between registration and now; for
		// example, 100 days qualifies positions 0 (30) and 1 (90) but not 180 or 365.
		int days = MTUtils.differenceWithDates(date, currentDate);



		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		if (array != null && array.size() > 0) {

			//For each trophy
			for (int i = 0; i < array.size(); i++) {

				int daysToUnlockCount = 0;
				if (i == 0) { daysToUnlockCount = 30; }
				else if (i == 1) { daysToUnlockCount = 90; }
				else if (i == 2) { daysToUnlockCount = 180; }
				else if (i == 3) { daysToUnlockCount = 365; }

				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

					//If the user has unlocked enough trophies
					if (days >= daysToUnlockCount) {
						trophiesArray.add(trophy);
					}

				}

			}

			if (trophiesArray != null && trophiesArray.size() > 0) {
				//Launch popup
				launchPopup();
			}

		}
	}


	public boolean dateOfApparaige() {
		if (user == null) { return false; }


		// Two seasonal trophies: position 0 is tied to a late-December window and position 1 to a
		// spring window. Only the current date matters, not any recorded data.
		String[] trophyIDs = {TropheePoidsJoyeuNoel, TropheePoidsPreparerEte};    //Trophy IDs

		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		if (array != null && array.size() > 0) {

			//For each trophy
			for (int i = 0; i < array.size(); i++) {

				// The year is read on each pass, so both windows are built for the calendar year
				// the device clock reports.
				int year = Calendar.getInstance().get(Calendar.YEAR);


				boolean found = false;

				// Without a time part, each parsed date is midnight in the default time zone. The
				// strict after/before test therefore covers 24 December to 31 December of the
				// current year.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date currentDate = new Date();


				//Christmas case
				if (i == 0) {

					String noelString = "24/12/" + year;
					String noel2String = "01/01/" + (year + 1); //Next year

					Date dateNoel = null;
					Date date2Noel = null;
					try {
						dateNoel = sdf.parse(noelString);
					} catch (Exception e) {dateNoel = null;Log.e("WellnessCoach", "exception", e); }
					try {
						date2Noel = sdf.parse(noel2String);
					} catch (Exception e) {date2Noel = null;Log.e("WellnessCoach", "exception", e); }

					if (dateNoel != null && date2Noel != null) {
						if (currentDate.after(dateNoel) && currentDate.before(date2Noel)) {
							found = true;
						}
					}

				}
				//Summer case
				else if (i == 1) {

					String eteString = "01/03/" + year;
					String ete2String = "21/06/" + year;

					Date dateEte = null;
					Date date2Ete = null;
					try {
						dateEte = sdf.parse(eteString);
					} catch (Exception e) {dateEte = null;Log.e("WellnessCoach", "exception", e); }
					try {
						date2Ete = sdf.parse(ete2String);
					} catch (Exception e) {date2Ete = null;Log.e("WellnessCoach", "exception", e); }

					if (dateEte != null && date2Ete != null) {
						// The compareTo equality only matches the exact midnight instant, so in
						// practice the spring window runs from 1 March to 20 June.
						if ((currentDate.after(dateEte) && currentDate.before(date2Ete)) || currentDate.compareTo(dateEte) == 0 || currentDate.compareTo(date2Ete) == 0) {
							found = true;
						}
					}

				}



				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {


					//If the user has unlocked enough trophies
					if (found == true) {
						trophiesArray.add(trophy);
					}

				}

			}

			// The two windows never overlap, so this call adds at most one trophy. The popup and
			// true result need the shared list to hold exactly one entry; if earlier trophies are
			// pending, the method returns false without launching.
			if (trophiesArray != null && trophiesArray.size() > 0) {
				if (trophiesArray.size() == 1) {
					//Launch popup
					launchPopup();
					return true;
				}
			}

		}


		return false;
	}


	public boolean targetCreated() {

		// The count of created targets is a string stored under MTTrophyTargetCreate for this
		// user; an empty or non-numeric value becomes 0.
		MTTrophy trophy = MTTrophyDAO.getTrophyWithId(activity, user.getIdUser(), TropheeGeneralPremierObjectif);
		String objectivesCountString = MTTrophyConfigurationDAO.valueForKey(activity, MTTrophyConfigurationDAO.MTTrophyTargetCreate, user.getIdUser());
		int objectivesCount = 0;
		if (objectivesCountString != null && objectivesCountString.length() > 0) {
			
			try {
				objectivesCount = Integer.parseInt(objectivesCountString);
			} catch (Exception e) {
				objectivesCount = 0;
				Log.e("WellnessCoach", "exception", e);
			}

		}

		//If the trophy has not been unlocked
		if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

			//If the user has unlocked enough trophies
			if (objectivesCount == 1) {

				trophiesArray.add(trophy);
			}

		}

		// Returns true whenever anything is pending, even if this call added nothing and the
		// entries came from earlier checks.
		if (trophiesArray != null && trophiesArray.size() > 0) {
			//Launch popup
			launchPopup();
			return true;
		}


		return false;
	}


	public boolean sharingSuccess() {

		MTTrophy trophy = MTTrophyDAO.getTrophyWithId(activity, user.getIdUser(), TropheeGeneralSocialAddict);
		// The share counter is stored as text under MTTrophyShareCount; parsing failures are
		// logged and treated as zero shares.
		String shareCountString = MTTrophyConfigurationDAO.valueForKey(activity, MTTrophyConfigurationDAO.MTTrophyShareCount, user.getIdUser());
		int shareCount = 0;
		if (shareCountString != null && shareCountString.length() > 0) {

			try {
				shareCount = Integer.parseInt(shareCountString);
			} catch (Exception e) {
				shareCount = 0;
				Log.e("WellnessCoach", "exception", e);
			}

		}

		//If the trophy has not been unlocked
		if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

			//If the user has unlocked enough trophies
			if (shareCount == 5) {

				trophiesArray.add(trophy);
			}

		}

		if (trophiesArray != null && trophiesArray.size() > 0) {
			//Launch popup
			launchPopup();
			return true;
		}

		return false;
	}


	/**
	 * Queues the trophy with no condition beyond its being locked, then launches the popup if
	 * anything is pending.
	 */
	public void updateAvatar() {

		MTTrophy trophy = MTTrophyDAO.getTrophyWithId(activity, user.getIdUser(), TropheeGeneralNouveauLook);

		//If the trophy has not been unlocked
		if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

			trophiesArray.add(trophy);
		}

		if (trophiesArray != null && trophiesArray.size() > 0) {
			//Launch popup
			launchPopup();
		}

		return;
	}


	public void targetReached() {

		MTTrophy trophy = MTTrophyDAO.getTrophyWithId(activity, user.getIdUser(), TropheeGeneralSuperExpert);
		// The reached-target counter is read the same way as the other configuration counters,
		// with empty or invalid text counted as 0.
		String reachedTargetCountString = MTTrophyConfigurationDAO.valueForKey(activity, MTTrophyConfigurationDAO.MTTrophyTargetReachedCount, user.getIdUser());
		int reachedTargetCount = 0;
		if (reachedTargetCountString != null && reachedTargetCountString.length() > 0) {

			try {
				reachedTargetCount = Integer.parseInt(reachedTargetCountString);
			} catch (Exception e) {
				reachedTargetCount = 0;
				Log.e("WellnessCoach", "exception", e);
			}

		}

		//If the trophy has not been unlocked
		if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

			//If the user has unlocked enough trophies
			if (reachedTargetCount == 1) {

				trophiesArray.add(trophy);
			}

		}

		if (trophiesArray != null && trophiesArray.size() > 0) {
			//Launch popup
			launchPopup();
		}

		return;
	}

	public void familyUsers() {
		if (user == null) { return; }


		//No connection but 3+ profiles


		MTTrophy trophy = MTTrophyDAO.getTrophyWithId(activity, user.getIdUser(), TropheeGeneralFamilleConnectee);

		// Every profile returned by MTUserDAO.getUsers is counted, not just profiles tied to the
		// current user; three or more qualify.
		ArrayList<MTUser> users = MTUserDAO.getUsers(activity);
		int usersCount = (users != null && users.size() > 0) ? users.size() : 0;


		//If the trophy has not been unlocked
		if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

			//If the user has enough profiles
			if (usersCount >= 3) {
				trophiesArray.add(trophy);
			}

		}

		if (trophiesArray != null && trophiesArray.size() > 0) {
			// The popup starts only when this trophy is the sole pending entry; with other
			// trophies already queued, nothing is launched here.
			if(trophiesArray.size() == 1) {
				//Launch popup
				launchPopup();
			}
		}

		return;
	}


	public boolean updateTargetWeight() {


		// Queued unconditionally while locked; the return value reports whether anything is
		// pending and a popup was started.
		MTTrophy trophy = MTTrophyDAO.getTrophyWithId(activity, user.getIdUser(), TropheePoidsNouvelleResolution);

		//If the trophy has not been unlocked
		if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

			trophiesArray.add(trophy);
		}

		if (trophiesArray != null && trophiesArray.size() > 0) {
			//Launch popup
			launchPopup();
			return true;
		}

		return false;
	}

	public boolean firstTargetWeight() {


		MTTrophy trophy = MTTrophyDAO.getTrophyWithId(activity, user.getIdUser(), TropheePoidsDefiAccepte);

		//If the trophy has not been unlocked
		if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

			trophiesArray.add(trophy);
		}

		if (trophiesArray != null && trophiesArray.size() > 0) {
			// As in familyUsers, a popup and true result need exactly one pending trophy.
			if (trophiesArray.size() == 1) {
				//Launch popup
				launchPopup();
				return true;
			}
		}

		return false;
	}

	public boolean deleteWeightData() {


		// Same single-entry rule: if other trophies are pending, this one is still queued but the
		// method returns false.
		MTTrophy trophy = MTTrophyDAO.getTrophyWithId(activity, user.getIdUser(), TropheePoidsResteraSecret);

		//If the trophy has not been unlocked
		if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

			trophiesArray.add(trophy);
		}

		if (trophiesArray != null && trophiesArray.size() > 0) {
			if (trophiesArray.size() == 1) {
				//Launch popup
				launchPopup();
				return true;
			}
		}

		return false;
	}



	///////////////////////////////////////////////////
	// MARK: - Sleep analysis
	///////////////////////////////////////////////////

	public boolean countSleepDatas() {

		//Get the sleep data count
		final String[] trophyIDs = {TropheeSommeil30Nuits, TropheeSommeil50Nuits, TropheeSommeil100Nuits, TropheeSommeil365Nuits};    //Trophy IDs
		// Counts every sleep record returned for the user and compares it with 30, 50, 100 and 365
		// by list position; 60 records qualify positions 0 and 1.
		ArrayList<MTSleep> sleeps = MTSleepDAO.getSleepsForUser( activity, user, false );
		int sleepCount = (sleeps != null && sleeps.size() > 0) ? sleeps.size() : 0;


		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		if (array != null && array.size() > 0) {

			//For each trophy
			for (int i = 0; i < array.size(); i++) {

				int daysToUnlockCount = 0;
				if (i == 0)      { daysToUnlockCount = 30; }
				else if (i == 1) { daysToUnlockCount = 50; }
				else if (i == 2) { daysToUnlockCount = 100; }
				else if (i == 3) { daysToUnlockCount = 365; }

				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

					//If the user has unlocked enough trophies
					if (sleepCount >= daysToUnlockCount) {
						// isInList keeps a trophy from being queued twice when this check runs
						// again on the same instance before the list is drained.
						if (isInList(trophy.getTrophyId()) == false) {
							trophiesArray.add(trophy);
						}
					}

				}

			}

			if (trophiesArray != null && trophiesArray.size() > 0) {
				//Launch popup
				launchPopup();
				return true;
			}

		}


		return false;
	}

	/**
	 * Reads bed and wake times, then tests eight sleep trophies against this one record, the
	 * number of 8-hour nights and a streak of wake-up dates.
	 */
	public void analysisSleeptime(MTSleep sleep) {

		if (sleep == null) { return; }


		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		// The stored timestamps are multiplied by 1000, so they are seconds; the "HH" format then
		// yields the hour from 0 to 23 in the default time zone.
		Date dateBed = new Date(sleep.getBedtime()*1000);
		Date dateWake = new Date(sleep.getSunrise()*1000);

		String stringBed = sdf.format(dateBed);
		String stringWake = sdf.format(dateWake);

		//Get hour as a number
		int bedHour = 0;
		try {
			bedHour = Integer.parseInt(stringBed);
		} catch (Exception e) {
			bedHour = 0;
			Log.e("WellnessCoach", "exception", e);
		}
		int wakeHour = 0;
		try {
			wakeHour = Integer.parseInt(stringWake);
		} catch (Exception e) {
			wakeHour = 0;
			Log.e("WellnessCoach", "exception", e);
		}


		// Records whether trophies were already pending. The popup is started only if the list was
		// empty beforehand, so this call adds to an existing queue without starting another task.
		boolean hadTrophies = false;
		if (trophiesArray != null && trophiesArray.size() > 0) {
			hadTrophies = true;
		}


		//Get the sleep data count
		final String[] trophyIDs = {TropheeSommeilNuitSaine, TropheeSommeilMarmotte, TropheeSommeilSuperMarmotte, TropheeSommeilHibernation, TropheeSommeilCoucherPoule, TropheeSommeilLeverCoq, TropheeSommeilGrasseMat, TropheeSommeilFetard};    //Trophy IDs
		// The DAO result for an 8-hour threshold must reach 7 to unlock the trophy at position 3.
		int eightHoursWeekCount = MTSleepDAO.countSleeptime(activity, user, 8);


		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		// Wake-up strings for the streak test are whole days; parsing them gives midnight in the
		// default time zone.
		SimpleDateFormat sdfDays = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

		if (array != null && array.size() > 0) {

			//For each trophy
			Date previousDate = null;
			for (int i = 0; i < array.size(); i++) {

				boolean needUnlock = false;

				switch (i) {
					//Nuit saine (7h minimum de sommeil)
					case 0:
						// The comparisons are strict: exactly 7.00 hours fails here, and exactly
						// 10.00 fails both position 1 (must be under 10) and position 2 (must be
						// over 10). A 9.5-hour night unlocks positions 0 and 1.
						if (sleep.getSleeptime() > 7.00f) {
							needUnlock = true;
						}
						break;
					//Marmotte : 8+ heures de sommeil
					case 1:
						if (sleep.getSleeptime() > 8.00f && sleep.getSleeptime() < 10.00f) {
							needUnlock = true;
						}
						break;

					//Super marmotte : + de 10h de sommeil
					case 2:
						if (sleep.getSleeptime() > 10.00f) {
							needUnlock = true;
						}
						break;

					//Hibernation
					case 3:
						if (eightHoursWeekCount >= 7) {
							needUnlock = true;
						}
						break;

					//Coucher de poule (Avant 20h)
					case 4:
						// Bed hours 13 to 19 qualify. A 19:30 bedtime gives 19 and counts; 20:00
						// and early-morning hours such as 02 do not.
						if (bedHour < 20 && bedHour > 12) {
							needUnlock = true;
						}
						break;

					//Lever de coq (Avant 6h)
					case 5:
						if (wakeHour < 6) {
							needUnlock = true;
						}
						break;

					//grasses matinées (+ de 11h)
					case 6:
						// The hour must be 12 or later, because 11:45 formats as 11.
						if (wakeHour > 11) {
							needUnlock = true;
						}
						break;

					//Fêtard (Lever après 11h)
					case 7:
						int consecValues = 0;
						// Loads the user's wake-up dates from the DAO. The loop then counts
						// neighbouring entries exactly one day apart.
						ArrayList<String> wakeDatas = MTSleepDAO.getSleepsAndWakeUpTimeValueWithIdUser(activity, user, 0, 0, true);
						if (wakeDatas != null && wakeDatas.size() > 0) {

							//For each wake timestamp, count the number of consecutive values
							for (String wake : wakeDatas) {

								//Check that the date is consecutive
								if (previousDate != null) {
									Date currentDate = null;

									try {
										currentDate = sdfDays.parse(wake);
									} catch (Exception e) {
										currentDate = null;
										Log.e("WellnessCoach", "exception", e);
									}

									if (currentDate != null) {
										// differenceInDay(current, previous) is previous minus
										// current in days, so 1 means the current entry is the day
										// before the previous one, a newest-first walk. The
										// counter is not reset on gaps: dates 10, 9, 8, 5 give 2
										// and never reach 3.
										if (differenceInDay(currentDate, previousDate) == 1) {
											consecValues++;

											if (consecValues == 3) {
												// This break leaves only the for-each over wake
												// dates; the switch case then goes on to the
												// wake-hour test.
												break;
											}
										}
									}
								}


								//Contains the previous date to for the consecutive value
								try {
									previousDate = sdfDays.parse(wake);
								} catch (Exception e) {
									previousDate = null;
									Log.e("WellnessCoach", "exception", e);
								}
							}

						}


						// Needs both a wake hour of 12 or later for this record and three counted
						// one-day steps.
						if (wakeHour > 11 && consecValues >= 3) {
							needUnlock = true;
						}
						break;
				}

				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

					//If the user has unlocked enough trophies
					if (needUnlock == true) {
						trophiesArray.add(trophy);
					}

				}

			}

			if (trophiesArray != null && trophiesArray.size() > 0) {
				if (hadTrophies == false) {
					//Launch popup
					launchPopup();
				}
			}

		}


	}


	///////////////////////////////////////////////////
	// MARK: - Pedometer analysis
	///////////////////////////////////////////////////

	public boolean cumulPedometerDatas() {

		//Pedometer trophies are not evaluated
		SimpleDateFormat formatterDays = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		ArrayList<MTPedometer> allPedometer = new ArrayList<>();
		ArrayList<MTPedometer> pedoYearArray = new ArrayList<>();

		return false;
	}



	///////////////////////////////////////////////////
	// MARK: - Cooking analysis
	///////////////////////////////////////////////////

	public boolean recipeCreated() {

		final String[] trophyIDs = {TropheeBalanceCoComisCuisine, TropheeBalanceCoChef, TropheeBalanceCoChef3Etoiles};    //Trophy IDs

		Log.w("recipeCreated: ", "111");

		// Recipe thresholds by position are 1, 2 and 3 recipes, read from the
		// MTTrophyCookingRecipeCount counter; a count of 2 queues positions 0 and 1.
		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		String recipesCountString = MTTrophyConfigurationDAO.valueForKey(activity, MTTrophyConfigurationDAO.MTTrophyCookingRecipeCount, user.getIdUser());
		int recipesCount = 0;
		if (recipesCountString != null && recipesCountString.length() > 0) {

			try {
				recipesCount = Integer.parseInt(recipesCountString);
			} catch (Exception e) {
				recipesCount = 0;
				Log.e("WellnessCoach", "exception", e);
			}

		}


		if (array != null && array.size() > 0) {

			//For each trophy
			for (int i = 0; i < array.size(); i++) {

				int recipesCountLocal = 0;
				if (i == 0) { recipesCountLocal = 1; }
				else if (i == 1) { recipesCountLocal = 2; }
				else if (i == 2) { recipesCountLocal = 3; }

				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {


					//If the user has unlocked enough trophies
					if (recipesCount >= recipesCountLocal) {

						trophiesArray.add(trophy);
					}

				}

			}

			if (trophiesArray != null && trophiesArray.size() > 0) {
				//Launch popup
				launchPopup();
			}

		}



		// Always returns false, even when trophies were queued and a popup was started above.
		return false;
	}


	///////////////////////////////////////////////////
	// MARK: - Accrobranche analysis
	///////////////////////////////////////////////////

	public boolean accrosDatas(Object obj) {

		// Dispatches on the runtime type of obj to pick one trophy id, a date string and a
		// data-type code passed to the DAO: 0 weight, 1 tension, 2 sleep, 3 pedometer, 4 recipe.
		String[] trophyIDs = {""};    //Trophy IDs

		String currentDateString = "";
		int typeValue = 0;
		boolean enoughDatas = false;


		//Weight datas
		if (obj instanceof MTWeight) {
			MTWeight weight = (MTWeight)obj;

			trophyIDs = new String[]{TropheeGeneralAccroPoids};
			currentDateString = weight.getDate();
			typeValue = 0;

		}
		//Tension datas
		else if (obj instanceof MTTension) {
			MTTension tension = (MTTension)obj;

			trophyIDs = new String[]{TropheeGeneralAccroTension};
			currentDateString = tension.getDate();
			typeValue = 1;

		}
		//Sleep datas
		else if (obj instanceof MTSleep) {
			MTSleep sleep = (MTSleep)obj;

			trophyIDs = new String[]{TropheeGeneralAccroSommeil};
			currentDateString = sleep.getDate();
			typeValue = 2;

		}
		//Pedometer datas
		else if (obj instanceof MTPedometer) {
			MTPedometer pedometer = (MTPedometer)obj;

			trophyIDs = new String[]{TropheeGeneralAccroForme};
			currentDateString = pedometer.getDate();
			typeValue = 3;

		}
		//Cooking datas
		else if (obj instanceof MTCookingRecipe) {
			MTCookingRecipe recipe = (MTCookingRecipe)obj;

			trophyIDs = new String[]{TropheeGeneralAccroAlimentation};
			// The recipe's day and hour parts are joined with a space, so together they must match
			// the "dd-MMM-yyyy HH:mm:ss" pattern parsed below.
			currentDateString = recipe.getDayDate() + " " + recipe.getHourDate();
			typeValue = 4;

		}





		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		// Proceeds only when exactly one trophy matches the chosen id.
		if (array != null && array.size() == 1) {

			MTTrophy trophy = array.get(0);

			//If the trophy has not been unlocked
			if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

				SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
				Date date = null;
				try {
					date = formatter.parse(currentDateString);
				} catch (Exception e) {
					date = null;Log.e("WellnessCoach", "exception", e);
				}

				if (date != null) {
					//Get date 1 week ago
					long delta = date.getTime() - (7 * (24 * 60 * 60 * 1000));
					Date date2 = new Date(delta);

					//Get the datas during 1 week
					int datasCount = MTTrophyDAO.getDatasCountWithUser(activity, user.getIdUser(), (new SimpleDateFormat("yyyy-MM-dd")).format(date2), (new SimpleDateFormat("yyyy-MM-dd")).format(date), typeValue);


					//If the user has unlocked enough trophies
					if (datasCount >= 7) {

						//Add
						if (isInList(trophy.getTrophyId()) == false) {

							trophiesArray.add(trophy);
						}

						enoughDatas = true;
					}
				}

			}


		}


		// No popup is launched here; the caller must call launchPopup. True means exactly one
		// trophy is pending, possibly from an earlier check; otherwise the result is whether this
		// record's week held at least 7 data points.
		if (trophiesArray != null && trophiesArray.size() > 0) {
			if(trophiesArray.size() == 1) {
				return true;
			}
		}

		return enoughDatas;
	}


	public boolean fourTrophiesInOneMonth() {

		// Ends the 30-day window at the date stored on the locked trophy itself. Without a
		// parseable date nothing is checked.
		MTTrophy trophy = MTTrophyDAO.getTrophyWithId(activity, user.getIdUser(), TropheeGeneralMoisTousRecords);
		//If the trophy has not been unlocked
		if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			Date date = null;
			try {
				date = formatter.parse(trophy.getDate());
			} catch (Exception e) {
				date = null;Log.e("WellnessCoach", "exception", e);
			}

			if (date != null) {
				//Get date 30 days ago
				long delta = date.getTime() - 30L * DAY_MILLIS;
				Date date2 = new Date(delta);

				//Get the datas during 30 days
				int datasCount = MTTrophyDAO.getTargetCountWithUser(activity, user.getIdUser(), formatter.format(date2), formatter.format(date));


				//If the user has unlocked enough trophies
				if (datasCount >= 4) {

					if (trophiesArray == null) {
						trophiesArray = new ArrayList<MTTrophy>();
					}

					// Queued without an isInList check; launchPopup calls this only while the
					// pending list is empty, so no duplicate can be present then.
					trophiesArray.add(trophy);

					return true;
				}

			}

		}


		return false;
	}




	//////////////////////////////////////////////////
	// MARK: - Weight trophies
	///////////////////////////////////////////////////

	public void gainWeight(MTWeight weight) {



		//Get objective
		MTTarget target = MTTargetDAO.getTargetForUserAndCategory(activity, user, 1);
		// Needs a category-1 target with positive value and reference; a value above the reference
		// means gaining, below means losing.
		if (target == null) { return; }
		if (target.getValue() <= 0 || target.getReference() <= 0) { return; }

		ArrayList<MTTrophy> results = new ArrayList<MTTrophy>();

		String[] trophyIDs = {TropheePoidsObjectif1KiloGagner, TropheePoidsObjectif5KiloGagner, TropheePoidsObjectif10KiloGagner, TropheePoidsObjectif1KiloPerdu, TropheePoidsObjectif5KiloPerdu, TropheePoidsObjectif10KiloPerdu};    //Trophy IDs


		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		if (array != null && array.size() > 0) {

			//For each trophy
			for (int i = 0; i < array.size(); i++) {
				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

					//Check on one of the three first trophies (gain) + true, otherwise + false
					boolean gain = false;
					// Positions 0 to 2 are the gain trophies and 3 to 5 the loss trophies. dif
					// stays 0 for trophies whose direction differs from the target, so they can
					// never qualify.
					if (i < 3) { gain = true; }
					double dif = 0;

					//If the weight is to gain
					if (target.getValue() > target.getReference() && gain == true) {
						dif = weight.getWeight() - target.getReference();
					}
					//If the weight is to lose
					else if (target.getValue() < target.getReference() && gain == false) {
						dif = target.getReference() - weight.getWeight();
					}


					// Positions 0 and 3 need a difference of 1, positions 1 and 4 need 5, and
					// positions 2 and 5 need 10. Example: reference 80, target 70, current weight
					// 74 gives dif 6 for the loss trophies, so positions 3 and 4 are queued.
					if (
						(i == 3 && gain == false || i == 0 && gain == true) && dif >= 1 ||
						(i == 4 && gain == false || i == 1 && gain == true) && dif >= 5 ||
						(i == 5 && gain == false || i == 2 && gain == true) && dif >= 10
						) {

						//Add
						if (isInList(trophy.getTrophyId()) == false) {
							trophiesArray.add(trophy);
							results.add(trophy);
						}

					}

				}

			}

			if (trophiesArray != null && trophiesArray.size() > 0) {
				// The popup starts only when every pending trophy was added by this call, so an
				// existing queue is not launched a second time.
				if (trophiesArray.size() == results.size()) {
					//Launch popup
					launchPopup();
				}
			}

		}


	}

	public void noGainWeight(MTWeight weight) {

		ArrayList<MTTrophy> results = new ArrayList<MTTrophy>();

		// The windows for positions 0 to 3 are 30, 90, 180 and 365 days ending at the date of this
		// weight record.
		String[] trophyIDs = {TropheePoidsLigneTop, TropheePoidsStabiliteHorsNorme, TropheePoidsPasUnGramme6Mois, TropheePoidsCorpsReve};    //Trophy IDs

		//Get current weight
		double currentWeightValue = weight.getWeight();
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		Date date = null;
		try {
			date = formatter.parse(weight.getDate());
		} catch (Exception e) {
			date = null;Log.e("WellnessCoach", "exception", e);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		// Nothing is checked if the weight date cannot be parsed in the long English format.
		if (date != null && array != null && array.size() > 0) {

			//For each trophy
			for (int i = 0; i < array.size(); i++) {
				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

					//Define the starting date of the no gain interval
					Date startDate = null;

					//Line Top (30 days)
					if (i == 0) {
						startDate = new Date(date.getTime() - 30L * DAY_MILLIS);
					}
					//Stability (90 days)
					else if (i == 1) {
						startDate = new Date(date.getTime() - 90L * DAY_MILLIS);
					}
					//Half a year (180 days)
					else if (i == 2) {
						startDate = new Date(date.getTime() - 180L * DAY_MILLIS);
					}
					//Body of a dream (365 days)
					else if (i == 3) {
						startDate = new Date(date.getTime() - 365L * DAY_MILLIS);
					}
					else {
						// Reached only if the DAO returns more than four trophies; those extra
						// entries get a 30-day window.
						startDate = new Date(date.getTime() - 30L * DAY_MILLIS);
					}



					//Get all the weight values in the interval
					boolean found = MTWeightDAO.getWeightNoMoreWeightWithUserId(activity, user, currentWeightValue, sdf.format(startDate));

					if (found) {
						//Add
						if (isInList(trophy.getTrophyId()) == false) {
							trophiesArray.add(trophy);
							results.add(trophy);
						}
					}

				}

			}

			if (trophiesArray != null && trophiesArray.size() > 0) {
				// As in gainWeight, a popup needs the pending list to consist only of trophies
				// from this call.
				if (trophiesArray.size() == results.size()) {
					//Launch popup
					launchPopup();
				}
			}

		}


	}





	//////////////////////////////////////////////////
	// MARK: - Tension trophies
	///////////////////////////////////////////////////

	public void datasInOneWeek(MTTension tension) {

		// Counts tension records in a window that ends on this record's day. Position 0 needs 35
		// within 7 days and position 1 needs 30 within 30 days.
		ArrayList<MTTrophy> results = new ArrayList<MTTrophy>();

		String[] trophyIDs = {TropheeTensionAccro, TropheeTensionZen};    //Trophy IDs


		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		Date date = null;
		try {
			date = formatter.parse(tension.getDate());
		} catch (Exception e) {
			date = null;Log.e("WellnessCoach", "exception", e);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


		ArrayList<MTTrophy> array = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophyIDs);
		if (date != null && array != null && array.size() > 0) {

			// Declared outside the loop, so a position beyond 1 reuses the value left by the
			// previous iteration. It becomes the DAO's last argument: 5 for position 1 and 0 for
			// position 0.
			boolean zoneVerte = false;

			//For each trophy
			for (int i = 0; i < array.size(); i++) {

				MTTrophy trophy = array.get(i);

				//If the trophy has not been unlocked
				if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {

					//Define the starting date of the interval
					Date startDate = null;

					//Accro (one week)
					if (i == 0) {
						// 604,800,000 ms is seven days of DAY_MILLIS.
						startDate = new Date(date.getTime() - 604800000);
						zoneVerte = false;
					}
					//Zen (30 days)
					else if (i == 1) {
						startDate = new Date(date.getTime() - 30L * DAY_MILLIS);
						zoneVerte = true;
					}
					//normal
					else {
						startDate = new Date(date.getTime() - 604800000);
					}


					//Get data count datas
					int dataCount = MTTensionDAO.getCountTensionForTrophiesValue(activity, user.getIdUser(), sdf.format(startDate), sdf.format(date), zoneVerte ? 5 : 0);

					//If the user has unlocked enough trophies
					if ((i == 0 && dataCount >= 35) || (i == 1 && dataCount >= 30)) {
						//Add
						if (isInList(trophy.getTrophyId()) == false) {
							trophiesArray.add(trophy);
							results.add(trophy);
						}
					}
				}

			}

			if (trophiesArray != null && trophiesArray.size() > 0) {
				// A popup starts only if all pending trophies were added here.
				if (trophiesArray.size() == results.size()) {
					//Launch popup
					launchPopup();
				}
			}

		}


	}



	/**
	 * Linear scan comparing trophy ids by content; an empty or null list reports false.
	 */
	private boolean isInList(String ID) {
		if (trophiesArray != null && trophiesArray.size() > 0) {
			for (MTTrophy trophy : trophiesArray) {
				if (trophy.getTrophyId().contentEquals(ID)) {
					return true;
				}
			}
		}

		return false;
	}

	///////////////////////////////////////////////////
	// MARK: - Widget
	///////////////////////////////////////////////////

	public void launchPopup() {

		// Starts at most one AddTrophyTask per call. With nothing pending it first tries the
		// monthly trophy, which may add one entry and then launch.
		if (trophiesArray != null && trophiesArray.size() > 0) {
			new AddTrophyTask().startTask();
		}
		else {

			//4 trophy in one month
			fourTrophiesInOneMonth();

			//New trophies
			if (trophiesArray != null && trophiesArray.size() > 0) {
				new AddTrophyTask().startTask();
			}

		}
	}





	///////////////////////////////////////////////////
	// MARK: - Utils
	///////////////////////////////////////////////////

	private int differenceInDay(Date d1, Date d2) {
		// Both times are truncated to whole days since the epoch before subtracting, so 3 days + 5
		// h minus 2 days + 20 h gives 1 although they are only 9 hours apart; a null argument
		// gives 0.
		if (d1 == null || d2 == null) return 0;

		long delta = d2.getTime() / DAY_MILLIS - d1.getTime() / DAY_MILLIS;
		return (int)delta;
	}



	///////////////////////////////////////////////////
	// MARK: - Private class
	///////////////////////////////////////////////////

	/**
	 * AsyncTask handling the pending trophies list.
	 *
	 */
	private class AddTrophyTask extends MTAsyncTask {

		/**
		 * onPostExecute removes a pending trophy only when this flag is true.
		 */
		private boolean success = false;

		@Override
		protected void onPostExecute(Void result) {

			//Remove this trophy from the array
			if (success && trophiesArray != null && trophiesArray.size() > 0) {
				// Index 0 is removed, so the pending list acts as a first-in, first-out queue of
				// trophies awaiting display.
				trophiesArray.remove( 0 );
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// No background work is done; the task only exists to run onPostExecute.
			return null;
		}

	}

}

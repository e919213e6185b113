/*
 * Builds a shop record from a JSON object and turns it into display text. The constructor reads
 * the contact fields, the location, two weeks of opening times and the optional exceptions and
 * properties objects. Each HHMM integer goes through getFormattedTime and becomes "HH:MM", or an
 * empty string when the key is missing. Exception days are kept only when ExceptionDay.setDate
 * accepts their date, and are then sorted by date. Property flags equal to "1" become entries in
 * extraServices. The getters only read the state the constructor filled in; distance is never set
 * here, so it stays 0 unless a caller assigns it.
 */
package nl.belbetra.model;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.dornevio.android.util.DateUtils;
import nl.dornevio.android.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop {

	/**
	 * Dutch weekday names that replace the Locale.US weekday names in ExceptionDay.setDate when
	 * the default locale is not Dutch.
	 */
	private static final String monday 		= "maandag"; 
	private static final String tuesday 	= "dinsdag"; 
	private static final String wednesday = "woensdag"; 
	private static final String thursday 	= "donderdag"; 
	private static final String friday 		= "vrijdag"; 
	private static final String saturday 	= "zaterdag"; 
	private static final String sunday 		= "zondag"; 

	/**
	 * Dutch month names, substituted the same way for the month part of exceptionDate.
	 */
	private static final String january 	= "januari"; 
	private static final String february 	= "februari"; 
	private static final String march 		= "maart"; 
	private static final String april 		= "april"; 
	private static final String may 			= "mei"; 
	private static final String june 			= "juni"; 
	private static final String july 			= "juli"; 
	private static final String august 		= "augustus"; 
	private static final String september = "september"; 
	private static final String october 	= "oktober"; 
	private static final String november 	= "november"; 
	private static final String december  = "december"; 

	public String formulaCode;
	public String domainId;
	public String nameForDisplay;
	public String name;
	public String address;
	public String zipCode;
	public String city;
	public String phone;
	public String fax;
	public String manager;
	public Location shopLocation;
	/**
	 * Filled from keys such as openMonday, and the next-week copy from the same keys with a
	 * NextWeek suffix; each field holds "HH:MM", or "" when the key is missing or not an integer.
	 */
	public WeekOpeningTimes opepingTimes = new WeekOpeningTimes();
	public WeekOpeningTimes opepingTimesNextWeek = new WeekOpeningTimes();
	/**
	 * Holds only days whose setDate succeeded and that have both times, sorted ascending by date;
	 * it is never null after construction.
	 */
	public ArrayList<ExceptionDay> exceptionDays;

	/**
	 * Read by getDistanceAsString as meters; the value 0 renders as empty text.
	 */
	public float distance;
	/**
	 * Either "" or a newline followed by the properties comment; getFullContactInfo inserts it
	 * right after the name.
	 */
	public String propertiesString;
	public List <String> extraServices;
	
	public long shopId;
	
	/**
	 * Stays null when the JSON has no properties object.
	 */
	private Property property;
	
	/**
	 * One open/close pair per weekday in the format returned by getFormattedTime;
	 * getWorkTimeString treats a pair of empty strings as a closed day.
	 */
	public static class WeekOpeningTimes {
		public String openMonday;
		public String closeMonday;
		
		public String openTuesday;
		public String closeTuesday;
		
		public String openWednesday;
		public String closeWednesday;

		public String openThursday;
		public String closeThursday;

		public String openFriday;
		public String closeFriday;

		public String openSaturday;
		public String closeSaturday;
		
		public String openSunday;		
		public String closeSunday;
	}
	
	/**
	 * A single deviating day; ordering by date lets Collections.sort put the earliest day first.
	 */
	public static class ExceptionDay implements Comparable < ExceptionDay >{
		public String exceptionText;
		public String dayName;
		public String day;
		public String exceptionDate;
		public String workingTime;
		public Date date;

		public ExceptionDay() {
		}

		/**
		 * 
		 * @param startTime(null or empty for close)
		 * @param closeTime(null or empty for close)
		 */
		public void setWorkingTime(String startTime, String closeTime) {
		 // Both times must be non-empty, and one missing time is enough to store an empty working
		 // time, which marks the day as closed.
		 if(startTime != null && startTime.length() > 0 && closeTime != null && closeTime.length() > 0)	
		  this.workingTime = String.format("%s - %s", startTime, closeTime);
		 else
			 this.workingTime = ""; 
		}
		
		/**
		 * Parses yyyy-MM-dd and returns true only when parsing succeeds and the date lies after
		 * currentDate; on success it fills exceptionDate and day with Dutch text. When it returns
		 * false, the constructor drops the day.
		 */
		public boolean setDate(String dateString) {
			boolean bResult = true;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Resetting first means a failed parse leaves date null instead of keeping a value
			// from an earlier call.
			date = null;
			try {
				date = simpleDateFormat.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
				bResult = false;
			}
			if(date != null) {
				Date currentDate = new Date();
				DateUtils.roundDateToDayFormat(currentDate);
				// The parsed date is midnight local time and must be strictly later than
				// currentDate, so a date that is not later is rejected.
				if(date.getTime() - currentDate.getTime() > 0) {
					// perform formating
	  		Locale defaultLocale = Locale.getDefault();
					String language = defaultLocale.getLanguage();
	  		String country = defaultLocale.getCountry();
	  		// The US path runs only when neither the language nor the country is nl; it formats
	  		// with Locale.US names and maps them onto the Dutch constants, so day 5 of May becomes
	  		// "5 mei" followed by the year.
	  		if(!language.equalsIgnoreCase("nl") && !country.equalsIgnoreCase("nl")) {
					SimpleDateFormat  sdf_day = new SimpleDateFormat("d", Locale.US);
					String currentDay = sdf_day.format(date);
					SimpleDateFormat  sdf_year = new SimpleDateFormat("yyyy", Locale.US);
					String currentYear = sdf_year.format(date);
					SimpleDateFormat sdf_month = new SimpleDateFormat("MMMM", Locale.US);
					String currentMonth = sdf_month.format(date);
						if(currentMonth.equalsIgnoreCase("january")) {
							exceptionDate = currentDay + " " + january + " " + currentYear;
						} else if(currentMonth.equalsIgnoreCase("february")) {
							exceptionDate = currentDay + " " + february + " " + currentYear;							
						} else if(currentMonth.equalsIgnoreCase("march")) {
							exceptionDate = currentDay + " " + march + " " + currentYear;							
						} else if(currentMonth.equalsIgnoreCase("april")) {
							exceptionDate = currentDay + " " + april + " " + currentYear;							
						} else if(currentMonth.equalsIgnoreCase("may")) {
							exceptionDate = currentDay + " " + may + " " + currentYear;							
						} else if(currentMonth.equalsIgnoreCase("june")) {
							exceptionDate = currentDay + " " + june + " " + currentYear;			
						} else if(currentMonth.equalsIgnoreCase("july")) {
							exceptionDate = currentDay + " " + july + " " + currentYear;							
						} else if(currentMonth.equalsIgnoreCase("august")) {
							exceptionDate = currentDay + " " + august + " " + currentYear;			
						} else if(currentMonth.equalsIgnoreCase("september")) {
							exceptionDate = currentDay + " " + september + " " + currentYear;		
						} else if(currentMonth.equalsIgnoreCase("october")) {
							exceptionDate = currentDay + " " + october + " " + currentYear;				
						} else if(currentMonth.equalsIgnoreCase("november")) {
							exceptionDate = currentDay + " " + november + " " + currentYear;							
						} else if(currentMonth.equalsIgnoreCase("december")) {
							exceptionDate = currentDay + " " + december + " " + currentYear;							
						} else {
							exceptionDate = currentDay + " " + currentMonth + " " + currentYear;
						}
						SimpleDateFormat  sdf_weekday= new SimpleDateFormat("EEEE", Locale.US);
						day = sdf_weekday.format(date);
						// A weekday with no match keeps its English text.
						if(day.equalsIgnoreCase("monday")) {
							day = monday;
						} else 	if(day.equalsIgnoreCase("tuesday")) {
							day = tuesday;
						} else 	if(day.equalsIgnoreCase("wednesday")) {
							day = wednesday;
						} else 	if(day.equalsIgnoreCase("thursday")) {
							day = thursday;
						} else 	if(day.equalsIgnoreCase("friday")) {
							day = friday;
						} else 	if(day.equalsIgnoreCase("saturday")) {
							day = saturday;
						} else 	if(day.equalsIgnoreCase("sunday")) {
							day = sunday;
						}
					}
					else {
						// Here the default locale itself supplies the names, so a locale whose
						// country is NL but whose language is not Dutch gets names in that
						// language.
						SimpleDateFormat  dateFormat = new SimpleDateFormat("d MMMM yyyy", defaultLocale);
						exceptionDate = dateFormat.format(date);
						dateFormat = new SimpleDateFormat("EEEE", defaultLocale);
						day = dateFormat.format(date);
					}
				} else {
					bResult = false;
				}		
			} else {
				bResult = false;
			}
			return bResult;
		}

		@Override
		public int compareTo(ExceptionDay another) {
			// A null argument compares as greater, so this day sorts after it; days in the list
			// always have a non-null date because only successful setDate results are added.
			int compareResult = 1;
			if(another != null)
				compareResult = this.date.compareTo(another.date);
			return compareResult;
		}
	};
	
	/**
	 * Raw strings copied from the properties object; only the service flags are interpreted, by
	 * comparing them with "1".
	 */
	public static class Property {
		public String mail;
		public String comment;
		public String lotto;
		public String staatsloterij;
		public String slijterij;
		public String zelfscan;
		public String postnl;
	}

	/**
	 * getString and getDouble throw JSONException for missing required keys, which aborts
	 * construction. Those keys are formulaCode, domainId, name, address, zipCode, city, phone,
	 * manager, latitude and longitude; nameOrNone, fax, exceptions and properties are optional.
	 */
	public Shop(JSONObject jsonObject) throws JSONException {
		formulaCode = jsonObject.getString("formulaCode");
		domainId = jsonObject.getString("domainId");
		nameForDisplay = jsonObject.getString("name");

  // isNull is true for an absent key and for JSON null; in both cases the name falls back to the
  // display name.
  if (!jsonObject.isNull("nameOrNone")) 
			name = jsonObject.getString("nameOrNone");
  else
  		name = nameForDisplay;
          
		address = jsonObject.getString("address");
		zipCode = jsonObject.getString("zipCode");
		city = jsonObject.getString("city");
		phone = jsonObject.getString("phone");
  
  // Using an empty fax makes getFullContactInfo leave out the fax line.
  if (!jsonObject.isNull("fax")) 
			fax = jsonObject.getString("fax");
  else
  			fax = "";
		
		manager = jsonObject.getString("manager");

		// The provider string is empty; only the coordinates are filled in.
		shopLocation = new Location("");
		shopLocation.setLatitude(jsonObject.getDouble("latitude"));
		shopLocation.setLongitude(jsonObject.getDouble("longitude"));

		opepingTimes.openMonday = getFormattedTime(jsonObject, "openMonday");
		opepingTimes.closeMonday = getFormattedTime(jsonObject, "closeMonday");
		
		opepingTimes.openTuesday = getFormattedTime(jsonObject, "openTuesday");
		opepingTimes.closeTuesday = getFormattedTime(jsonObject, "closeTuesday");

		opepingTimes.openWednesday = getFormattedTime(jsonObject, "openWednesday");
		opepingTimes.closeWednesday = getFormattedTime(jsonObject, "closeWednesday");

		opepingTimes.openThursday = getFormattedTime(jsonObject, "openThursday");
		opepingTimes.closeThursday = getFormattedTime(jsonObject, "closeThursday");

		opepingTimes.openFriday = getFormattedTime(jsonObject, "openFriday");
		opepingTimes.closeFriday = getFormattedTime(jsonObject, "closeFriday");

		opepingTimes.openSaturday = getFormattedTime(jsonObject, "openSaturday");
		opepingTimes.closeSaturday = getFormattedTime(jsonObject, "closeSaturday");

		opepingTimes.openSunday = getFormattedTime(jsonObject, "openSunday");
		opepingTimes.closeSunday = getFormattedTime(jsonObject, "closeSunday");
		
		opepingTimesNextWeek.openMonday = getFormattedTime(jsonObject, "openMondayNextWeek");
		opepingTimesNextWeek.closeMonday = getFormattedTime(jsonObject, "closeMondayNextWeek");
		
		opepingTimesNextWeek.openTuesday = getFormattedTime(jsonObject, "openTuesdayNextWeek");
		opepingTimesNextWeek.closeTuesday = getFormattedTime(jsonObject, "closeTuesdayNextWeek");

		opepingTimesNextWeek.openWednesday = getFormattedTime(jsonObject, "openWednesdayNextWeek");
		opepingTimesNextWeek.closeWednesday = getFormattedTime(jsonObject, "closeWednesdayNextWeek");

		opepingTimesNextWeek.openThursday = getFormattedTime(jsonObject, "openThursdayNextWeek");
		opepingTimesNextWeek.closeThursday = getFormattedTime(jsonObject, "closeThursdayNextWeek");

		opepingTimesNextWeek.openFriday = getFormattedTime(jsonObject, "openFridayNextWeek");
		opepingTimesNextWeek.closeFriday = getFormattedTime(jsonObject, "closeFridayNextWeek");

		opepingTimesNextWeek.openSaturday = getFormattedTime(jsonObject, "openSaturdayNextWeek");
		opepingTimesNextWeek.closeSaturday = getFormattedTime(jsonObject, "closeSaturdayNextWeek");

		opepingTimesNextWeek.openSunday = getFormattedTime(jsonObject, "openSundayNextWeek");
		opepingTimesNextWeek.closeSunday = getFormattedTime(jsonObject, "closeSundayNextWeek");
	
	exceptionDays = new ArrayList<ExceptionDay>();
	JSONArray jsonExceptionsArray = null;
	// A missing or non-array exceptions value is logged, and the list stays empty instead of
	// failing the constructor.
	try {
		jsonExceptionsArray = jsonObject.getJSONArray("exceptions");
	} catch (Exception e) {
		 FileUtil.appendLog(e.getStackTrace());		
		 e.printStackTrace();
	}
	if(jsonExceptionsArray != null)
		for(int i = 0; i < jsonExceptionsArray.length(); i++) {
		JSONObject exceptionObject = jsonExceptionsArray.getJSONObject(i);
		ExceptionDay exceptionDay = new ExceptionDay();
		   // The value -1 marks a missing time; both reads share one try, so a missing openTime
		   // also leaves closeTime at -1.
		   int i_OpenTime = -1;
		   int i_CloseTime = -1;
        try {
		  i_OpenTime = exceptionObject.getInt("openTime");
		  i_CloseTime = exceptionObject.getInt("closeTime");		
        } catch (JSONException e) {
        }
        if (!exceptionObject.isNull("exceptionText")) 
        	exceptionDay.exceptionText = exceptionObject.getString("exceptionText");
        // Both times being 0 means closed all day and stores an empty working time; otherwise, for
        // example, 900 and 1700 become "09:00 - 17:00".
        if(i_OpenTime == 0 && i_CloseTime == 0) {
        	exceptionDay.setWorkingTime(null, null);
        } else {
            exceptionDay.setWorkingTime(getFormattedTime(exceptionObject, "openTime"), getFormattedTime(exceptionObject, "closeTime"));
        }

        // exceptionDate and dayName are required here, and a missing one throws out of the whole
        // constructor; dayName from the JSON is stored separately from the day computed by
        // setDate.
        boolean bRes = exceptionDay.setDate(exceptionObject.getString("exceptionDate"));
        exceptionDay.dayName = exceptionObject.getString("dayName");
        // A day is added only when setDate accepted its date and both time keys were read.
        if(bRes  && (i_OpenTime != -1) && (i_CloseTime != -1)) 
        	exceptionDays.add(exceptionDay);
	}
	// Sorts ascending by date through ExceptionDay.compareTo.
	if(exceptionDays != null && exceptionDays.size() > 0)
		Collections.sort(exceptionDays);
	// Initialised before the properties check so that getExtraServicesText and getFullContactInfo
	// work even when there is no properties object.
	extraServices = new ArrayList<String>();
	propertiesString = "";
	property = null;
	if (!jsonObject.isNull("properties")) {
		JSONObject propertyObject = jsonObject.getJSONObject("properties");		
		property = new Property();
		if (!propertyObject.isNull("mail")) 
			property.mail = propertyObject.getString("mail");		
		// The JSON key "opmerking" feeds the comment field, which later becomes propertiesString.
		if (!propertyObject.isNull("opmerking")) 
			property.comment = propertyObject.getString("opmerking");
		if (!propertyObject.isNull("lotto")) {
			property.lotto= propertyObject.getString("lotto");
			// Only the exact string "1" counts; the order of these checks fixes the list order as
			// Lotto, Staatsloterij, Slijterij, Zelfscan, PostNL.
			if(property.lotto != null && property.lotto.equals("1"))
					extraServices.add("Lotto");
		}
		if (!propertyObject.isNull("staatsloterij")) {
			property.staatsloterij = propertyObject.getString("staatsloterij");
			if(property.staatsloterij != null && property.staatsloterij.equals("1"))
				extraServices.add("Staatsloterij");
		}
		if (!propertyObject.isNull("slijterij")) {
			property.slijterij = propertyObject.getString("slijterij");
			if(property.slijterij != null && property.slijterij.equals("1"))
				extraServices.add("Slijterij");
		}
		if (!propertyObject.isNull("zelfscan")) {
			property.zelfscan = propertyObject.getString("zelfscan");
			if(property.zelfscan != null && property.zelfscan.equals("1"))
				extraServices.add("Zelfscan");
		}
		if (!propertyObject.isNull("postnl")) {
			property.postnl = propertyObject.getString("postnl");
			if(property.postnl != null && property.postnl.equals("1"))
				extraServices.add("PostNL");
		}
		if(property.comment != null && property.comment.length() > 0)
			propertiesString = "\n" + property.comment;
	}
	
	}
	
	/**
	 * Splits an HHMM integer into hours and minutes, so 930 gives 9 and 30 and returns "09:30". A
	 * missing key or a non-integer value is swallowed and yields "", and values are not
	 * range-checked, so 2460 would give "24:60".
	 */
	private String getFormattedTime(final JSONObject jsonObject, String name) {
		String formattedTime = "";
		try {
			final int time = jsonObject.getInt(name);
			final int hours = time / 100;
			final int mins = time % 100;
			formattedTime = String.format("%02d:%02d", hours, mins);
		} catch (JSONException e) {
		}
		return formattedTime;
	}
	
	/**
	 * 0 gives ""; 850.7 gives "850 meter". The cast happens before the integer division, so 1999.9
	 * becomes 1999 and then "1 km".
	 */
	public String getDistanceAsString() {
		String distanceString;
		if (distance == 0) {
			distanceString = "";
		} else if (distance < 1000) {
			distanceString = String.format("%d meter", (int) distance);
		} else {
			distanceString = String.format("%d km", (int) distance / 1000);
		}
		return distanceString;
	}

	/**
	 * Returns the city followed by the address cut at its last space; address must contain a space
	 * for the substring to succeed.
	 */
	public String getDisplayName() {
		int lastSpcaePosition = address.lastIndexOf(' ');
		return String.format("%s %s", city, address.substring(0, lastSpcaePosition));
	}
	
	public String getDisplayDetail1() {
		return address;
	}

	public String getDisplayDetail2() {
		return String.format("%s  %s", zipCode, city);
	}

	public String getDisplayDetail3() {
		return String.format("Telefoon: %s", phone);
	}

	public String getDisplayDetail4() {
		return String.format("Fax: %s", fax);
	}
	
	/**
	 * Lines are, in order: name with optional comment, address, zip code and city, phone, fax only
	 * when non-empty, a blank line, the host label and the manager.
	 */
	public String getFullContactInfo() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(nameForDisplay);
		stringBuilder.append(propertiesString);
		stringBuilder.append("\n");
		stringBuilder.append(getDisplayDetail1());
		stringBuilder.append("\n");
		stringBuilder.append(getDisplayDetail2());
		stringBuilder.append("\n");
		stringBuilder.append(getDisplayDetail3());
		if(fax != null && fax.length() > 0) {
		 stringBuilder.append("\n");
		 stringBuilder.append(getDisplayDetail4());
		}
		stringBuilder.append("\n");
		stringBuilder.append("\n");
		stringBuilder.append("Uw gastheer/gastvrouw:");
		stringBuilder.append("\n");
		stringBuilder.append(manager);
		return stringBuilder.toString();
	}

	/**
	 * Writes a header followed by one line per service; with no services only the header remains.
	 */
	public String getExtraServicesText() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Extra services");
		for(String service: extraServices) {
		stringBuilder.append("\n");
		stringBuilder.append(service);			
		}
		return stringBuilder.toString();
	}

	/**
	 * Joins seven lines, Monday through Sunday, with newlines and no trailing newline.
	 */
	private String getWorkingTime(WeekOpeningTimes aOpeningTimes) {
		return getWorkTimeString(aOpeningTimes.openMonday, aOpeningTimes.closeMonday) + "\n" +
		getWorkTimeString(aOpeningTimes.openTuesday, aOpeningTimes.closeTuesday)+ "\n" +
		getWorkTimeString(aOpeningTimes.openWednesday, aOpeningTimes.closeWednesday)+ "\n" +
		getWorkTimeString(aOpeningTimes.openThursday, aOpeningTimes.closeThursday)+ "\n" +
		getWorkTimeString(aOpeningTimes.openFriday, aOpeningTimes.closeFriday)+ "\n" +
		getWorkTimeString(aOpeningTimes.openSaturday, aOpeningTimes.closeSaturday)+ "\n" +
		getWorkTimeString(aOpeningTimes.openSunday, aOpeningTimes.closeSunday);
	}
	
	public String getWorkingTime() {
		return getWorkingTime(opepingTimes);
	}

	public String getWorkingTimeNextWeek() {
		return getWorkingTime(opepingTimesNextWeek);
	}
	
	/**
	 * Only when both times are empty is the day shown as "Gesloten"; otherwise the result is, for
	 * example, "09:00 -  17:00", with two spaces after the dash. Inputs filled by the constructor
	 * are never null because getFormattedTime returns "" at worst.
	 */
	private String getWorkTimeString(String openingTime, String closingTime) {
		String strWorkTime;
		if(openingTime.compareTo("") == 0 && closingTime.compareTo("") == 0)
			strWorkTime = "Gesloten"; 
		else
			strWorkTime = String.format("%s -  %s", openingTime, closingTime);
		return strWorkTime;
	}

}

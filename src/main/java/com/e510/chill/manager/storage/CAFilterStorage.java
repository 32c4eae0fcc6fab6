/*
 * Stores the user's filter and ordering preferences as string values under fixed keys, through
 * loadData, saveData and removeData inherited from CAStorage. Every getter passes
 * DEFAULT_EMPTY_VALUE, so a key that was never saved or was removed reads back as "". Selected
 * tags are the only non-string value: they are written as JSON and parsed back through JSONUtils.
 * restartFilters resets only part of the keys, so the others persist across a reset.
 */
package com.e510.chill.manager.storage;

import com.e510.chill.ChillApplication;
import com.e510.chill.utils.JSONUtils;
import com.e510.libutils.utils.VXArrayList;

public class CAFilterStorage extends CAStorage {

	/**
	 * Each key is a distinct literal equal to its own constant name. Reusing a literal would make
	 * two preferences overwrite each other in storage.
	 */
	private static final String 	DISTANCE_FILTERING_KEY = "DISTANCE_FILTERING_KEY";

	private static final String 	MIN_AGE_FILTERING_KEY = "MIN_AGE_FILTERING_KEY";
	private static final String 	MAX_AGE_FILTERING_KEY = "MAX_AGE_FILTERING_KEY";

	/**
	 * The Chica age bounds are stored apart from MIN_AGE/MAX_AGE. restartFilters clears the plain
	 * pair but leaves this one.
	 */
	private static final String 	MIN_AGE_CHICA_FILTERING_KEY = "MIN_AGE_CHICA_FILTERING_KEY";
	private static final String 	MAX_AGE_CHICA_FILTERING_KEY = "MAX_AGE_CHICA_FILTERING_KEY";

	/**
	 * Weight and height bounds are saved exactly as passed. Nothing checks that they are numeric
	 * or that min does not exceed max.
	 */
	private static final String 	MIN_WEIGHT_FILTERING_KEY = "MIN_WEIGHT_FILTERING_KEY";
	private static final String 	MAX_WEIGHT_FILTERING_KEY = "MAX_WEIGHT_FILTERING_KEY";
    private static final String 	MIN_HEIGHT_FILTERING_KEY = "MIN_HEIGHT_FILTERING_KEY";
    private static final String 	MAX_HEIGHT_FILTERING_KEY = "MAX_HEIGHT_FILTERING_KEY";
	/**
	 * BOYS, GIRLS and COUPLES act as flags. restartFilters writes "1" to them instead of removing
	 * them, so after a reset they read "1" rather than "".
	 */
	private static final String 	BOYS_FILTERING_KEY = "BOYS_FILTERING_KEY";
	private static final String 	GIRLS_FILTERING_KEY = "GIRLS_FILTERING_KEY";
	private static final String 	COUPLES_FILTERING_KEY = "COUPLES_FILTERING_KEY";
	private static final String 	SEXUAL_FILTERING_KEY = "SEXUAL_FILTERING_KEY";
	private static final String 	SEXUAL_CHICA_FILTERING_KEY = "SEXUAL_CHICA_FILTERING_KEY";
	private static final String 	COMPLEXION_FILTERING_KEY = "COMPLEXION_FILTERING_KEY";
	private static final String 	PAIS_FILTERING_KEY = "PAIS_FILTERING_KEY";
	private static final String 	PROVINCIA_FILTERING_KEY = "PROVINCIA_FILTERING_KEY";
    /**
     * The club and partner location keys are kept separate from PAIS/PROVINCIA_FILTERING_KEY, and
     * none of them is cleared by restartFilters.
     */
    private static final String 	PAIS_CLUB_FILTERING_KEY = "PAIS_CLUB_FILTERING_KEY";
    private static final String 	PROVINCIA_CLUB_FILTERING_KEY = "PROVINCIA_CLUB_FILTERING_KEY";
    private static final String 	PAIS_PARTNER_FILTERING_KEY = "PAIS_PARTNER_FILTERING_KEY";
    private static final String 	PROVINCIA_PARTNER_FILTERING_KEY = "PROVINCIA_PARTNER_FILTERING_KEY";
	private static final String 	URBAN_TRIB_FILTERING_KEY = "URBAN_TRIB_FILTERING_KEY";
	private static final String 	CHILLS_ORDERING_KEY = "CHILLS_ORDERING_KEY";
	/**
	 * Holds the JSON text of a VXArrayList, not a plain value like the other keys.
	 */
	private static final String    	CHILLS_SELECTED_TAGS = "CHILLS_SELECTED_TAGS";
	/**
	 * Public so callers can compare a getter's result against it to tell "not set" from a stored
	 * value.
	 */
	public static final String 		DEFAULT_EMPTY_VALUE = "";
	
	/**
	 * Each getter and setter pair reads and writes one key. Saving "" is indistinguishable from
	 * never saving, because both read back as DEFAULT_EMPTY_VALUE.
	 */
	public static String getDistanceFiltering() {
		return loadData(DISTANCE_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setDistanceFiltering(String value) {
		saveData(DISTANCE_FILTERING_KEY, value);
	}

	public static String getMinAgeFiltering() {
		return loadData(MIN_AGE_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setMinAgeFiltering(String value) {
		saveData(MIN_AGE_FILTERING_KEY, value);
	}
	
	public static String getMaxAgeFiltering() {
		return loadData(MAX_AGE_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static String getMinAgeChicaFiltering() {
		return loadData(MIN_AGE_CHICA_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setMinAgeChicaFiltering(String value) {
		saveData(MIN_AGE_CHICA_FILTERING_KEY, value);
	}

	public static String getMaxAgeChicaFiltering() {
		return loadData(MAX_AGE_CHICA_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setMaxAgeChicaFiltering(String value) {
		saveData(MAX_AGE_CHICA_FILTERING_KEY, value);
	}

	/**
	 * Writes the same key that getMaxAgeFiltering reads, although it sits apart from that getter.
	 */
	public static void setMaxAgeFiltering(String value) {
		saveData(MAX_AGE_FILTERING_KEY, value);
	}
	
	public static String getMinWeightFiltering() {
		return loadData(MIN_WEIGHT_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setMinWeightFiltering(String value) {
		saveData(MIN_WEIGHT_FILTERING_KEY, value);
	}
	
	public static String getMaxWeightFiltering() {
		return loadData(MAX_WEIGHT_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setMaxWeightFiltering(String value) {
		saveData(MAX_WEIGHT_FILTERING_KEY, value);
	}

    public static String getMinHeightFiltering() {
        return loadData(MIN_HEIGHT_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
    }

    public static void setMinHeightFiltering(String value) {
        saveData(MIN_HEIGHT_FILTERING_KEY, value);
    }

    public static String getMaxHeightFiltering() {
        return loadData(MAX_HEIGHT_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
    }

    public static void setMaxHeightFiltering(String value) {
        saveData(MAX_HEIGHT_FILTERING_KEY, value);
    }
	
	public static String getBoysFiltering() {
		return loadData(BOYS_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setBoysFiltering(String value) {
		saveData(BOYS_FILTERING_KEY, value);
	}
	
	public static String getGirlsFiltering() {
		return loadData(GIRLS_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setGirlsFiltering(String value) {
		saveData(GIRLS_FILTERING_KEY, value);
	}
	
	public static String getCouplesFiltering() {
		return loadData(COUPLES_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}
	
	public static void setCouplesFiltering(String value) {
		saveData(COUPLES_FILTERING_KEY, value);
	}

	public static String getSexualFiltering() {
		return loadData(SEXUAL_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setSexualFiltering(String value) {
		saveData(SEXUAL_FILTERING_KEY, value);
	}
	
	public static String getSexualChicaFiltering() {
		return loadData(SEXUAL_CHICA_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setSexualChicaFiltering(String value) {
		saveData(SEXUAL_CHICA_FILTERING_KEY, value);
	}

	public static String getComplexionFiltering() {
		return loadData(COMPLEXION_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}
	
	public static void setComplexionFiltering(String value) {
		saveData(COMPLEXION_FILTERING_KEY, value);
	}
	
	public static String getPaisFiltering() {
		return loadData(PAIS_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}
	
	public static void setPaisFiltering(String value) {
		saveData(PAIS_FILTERING_KEY, value);
	}
	
	public static String getProvinciaFiltering() {
		return loadData(PROVINCIA_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}
	
	public static void setProvinciaFiltering(String value) {
		saveData(PROVINCIA_FILTERING_KEY, value);
	}

	public static String getPaisClubFiltering() {
		return loadData(PAIS_CLUB_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setPaisClubFiltering(String value) {
		saveData(PAIS_CLUB_FILTERING_KEY, value);
	}

	public static String getProvinciaClubFiltering() {
		return loadData(PROVINCIA_CLUB_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setProvinciaClubFiltering(String value) {
		saveData(PROVINCIA_CLUB_FILTERING_KEY, value);
	}

	public static String getPaisPartnerFiltering() {
		return loadData(PAIS_PARTNER_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setPaisPartnerFiltering(String value) {
		saveData(PAIS_PARTNER_FILTERING_KEY, value);
	}

	public static String getProvinciaPartnerFiltering() {
		return loadData(PROVINCIA_PARTNER_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setProvinciaPartnerFiltering(String value) {
		saveData(PROVINCIA_PARTNER_FILTERING_KEY, value);
	}
	
	public static String getUrbanTribFiltering() {
		return loadData(URBAN_TRIB_FILTERING_KEY, DEFAULT_EMPTY_VALUE);
	}
	
	public static void setUrbanTribFiltering(String value) {
		saveData(URBAN_TRIB_FILTERING_KEY, value);
	}
	
	/**
	 * Serialises the whole list to one JSON string, so each call replaces the previously stored
	 * tag set entirely.
	 */
	public static void setChillsSelectedTags(VXArrayList selectedTags) {
		saveData(CHILLS_SELECTED_TAGS, JSONUtils.getJSON(selectedTags));
	}

	/**
	 * When no tags are stored, loadData returns "" and that string goes straight to
	 * JSONUtils.getChillsTags. What comes back in that case depends entirely on that parser.
	 */
	public static VXArrayList getChillsSelectedTags() {
		return JSONUtils.getChillsTags(loadData(CHILLS_SELECTED_TAGS, DEFAULT_EMPTY_VALUE));
	}
	
	public static String getChillsOrdering() {
		return loadData(CHILLS_ORDERING_KEY, DEFAULT_EMPTY_VALUE);
	}

	public static void setChillsOrdering(String value) {
		saveData(CHILLS_ORDERING_KEY, value);
	}

	/**
	 * Clears the age, weight, height, ordering, sexual, complexion, urban-tribe and
	 * country/province keys, and sets the boys and girls flags to "1". It never touches distance,
	 * the Chica age and sexual keys, the club and partner locations, or the selected tags. For
	 * example, a saved distance still reads back unchanged after a reset.
	 */
	public static void restartFilters() {
		removeData(MIN_AGE_FILTERING_KEY);
        removeData(MAX_AGE_FILTERING_KEY);
        removeData(MIN_WEIGHT_FILTERING_KEY);
        removeData(MAX_WEIGHT_FILTERING_KEY);
        removeData(MIN_HEIGHT_FILTERING_KEY);
        removeData(MAX_HEIGHT_FILTERING_KEY);
		// Saving "1" rather than removing means the reset state is "enabled", not "unset".
		saveData(BOYS_FILTERING_KEY, "1");
		saveData(GIRLS_FILTERING_KEY, "1");

        // Outside the swinger app, COUPLES is left as it was, so a previously stored value
        // survives the reset.
        if (ChillApplication.isSwingerApp()) {
            saveData(COUPLES_FILTERING_KEY, "1");
        }
		
        // Once a key is removed, its getter falls back to DEFAULT_EMPTY_VALUE again.
        removeData(CHILLS_ORDERING_KEY);
        removeData(SEXUAL_FILTERING_KEY);
        removeData(COMPLEXION_FILTERING_KEY);
        removeData(URBAN_TRIB_FILTERING_KEY);
        removeData(PAIS_FILTERING_KEY);
        removeData(PROVINCIA_FILTERING_KEY);
	}
}

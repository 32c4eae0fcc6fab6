/*
 * Looks up an integer id in one of the option maps held by CAStorage and returns that option's
 * description in display form. Each public getter turns the id into its decimal string key, and
 * getDescripValue formats whatever that lookup yields.
 */
package com.e510.chill.utils;

import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.SelectOption;

public class GeneralDataUtils {

  private static String parseStringWithFirstUpperLetter(String value) {
    // Uppercases the first character and lowercases the rest, so "mORENO" becomes "Moreno". It is
    // only called on values longer than one character.
    return value.substring(ChillConstants._ZERO, ChillConstants._ONE).toUpperCase() + value.substring(ChillConstants._ONE).toLowerCase();
  }

  private static String getDescripValue(SelectOption selectOption) {
    String value = ChillConstants.EMPTY_STRING;
    if (selectOption != null) {
      value = selectOption.descrip;
      // A one-character description is returned as stored, with no case change.
      if(value.length()>ChillConstants._ONE) {
        value = parseStringWithFirstUpperLetter(value);
      }
    }
    return value;
  }

  public static String getComplexionValue(int complexionId) {
    // When the lookup yields null, getDescripValue returns EMPTY_STRING instead of a description.
    return getDescripValue((SelectOption) CAStorage.getComplexionsPreferences().get(String.valueOf(complexionId)));
  }

  public static String getSexualPreferenceValue(int sexualPrefId) {
    return getDescripValue((SelectOption) CAStorage.getSexualPreferences().get(String.valueOf(sexualPrefId)));
  }

  public static String getUserTypeValue(int userTypeId) {
    return getDescripValue((SelectOption) CAStorage.getUserTypePreferences().get(String.valueOf(userTypeId)));
  }

  public static String getUrbanTribeValue(int urbanTribeId) {
    return getDescripValue((SelectOption) CAStorage.getUrbanTribePreferences().get(String.valueOf(urbanTribeId)));
  }

  public static String getWeightValue(int weightId) {
    return getDescripValue((SelectOption) CAStorage.getWeightPreferences().get(String.valueOf(weightId)));
  }

  public static String getHeightValue(int heightId) {
    return getDescripValue((SelectOption) CAStorage.getHeightPreferences().get(String.valueOf(heightId)));
  }
}

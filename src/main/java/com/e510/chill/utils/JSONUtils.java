/*
 * Converts between JSON text and the app's model objects. The list parsers read a JSON array of
 * objects, build each model through initWithDictionary and add it to a VXArrayList keyed by its
 * id. The list builders turn such lists into Spinner rows for pickers, optionally starting with a
 * "no selection" row. Parse errors are logged, and the items read before the error are kept.
 */
package com.e510.chill.utils;

import android.util.Log;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.ChillsTags;
import com.e510.chill.model.Paises;
import com.e510.chill.model.Provincias;
import com.e510.chill.model.SelectOption;
import com.e510.chill.model.Spinner;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

  private static final String TAG = LogUtil.makeLogTag(JSONUtils.class);


  /**
   * Creates a new Gson on each call and serializes the object's fields to a JSON string.
   */
  public static String getJSON(Object javaObject) {
    Gson gson;
    gson = new Gson();
    String json = gson.toJson(javaObject);
    return json;
  }

  /**
   * Uses a raw Class, so the caller must cast the result to the expected type.
   */
  public static Object getObject(String json, Class clase) {
    Object objetoGson = null;
    Gson gson;
    gson = new Gson();
    objetoGson = gson.fromJson(json, clase);
    return objetoGson;
  }

  /**
   * Reads SelectOption entries keyed by codigo. A JSONException, from invalid text or a non-object
   * element, stops the loop; the options parsed up to that point are returned.
   */
  public static VXArrayList getOptionArrayList(String listOptions) {

    VXArrayList optionsList = new VXArrayList();
    try {

      JSONArray objJSONArrResult = new JSONArray(listOptions);
      JSONObject objJSON;
      SelectOption obj;
      for (int i = 0; i < objJSONArrResult.length(); i++) {
        objJSON = objJSONArrResult.getJSONObject(i);
        obj = (SelectOption) new SelectOption().initWithDictionary(objJSON);
        optionsList.addItem( obj.codigo, obj);
      }

    } catch (JSONException e) {
      LogUtil.logE(TAG, "initWithDictionary: "+e.getMessage() ,e);
    }

    return optionsList;
  }

  public static VXArrayList getChillsTags(String listTags) {

    VXArrayList tagsList = new VXArrayList();

    // Null, EMPTY_STRING or the NULL constant text return an empty list without any parsing.
    if(null == listTags || ChillConstants.EMPTY_STRING.equals(listTags) || ChillConstants.NULL.equals(listTags)) {
      return tagsList;
    }

    try {

      JSONArray objJSONArrResult = new JSONArray(listTags);
      JSONObject objJSON;
      ChillsTags obj;
      for (int i = 0; i < objJSONArrResult.length(); i++) {
        objJSON = objJSONArrResult.getJSONObject(i);
        obj = (ChillsTags) new ChillsTags().initWithDictionary(objJSON);
        // codigo is turned into its string form to serve as the key.
        tagsList.addItem(String.valueOf(obj.codigo), obj);
      }

    } catch (JSONException e) {
      LogUtil.logE(TAG, "initWithDictionary: "+e.getMessage() ,e);
    }

    return tagsList;
  }

  /**
   * Parses the whole text on every call, then keeps only the tags whose tipo equals type, in their
   * original order.
   */
  public static VXArrayList getChillsTagsByType(int type, String listTags) {

    VXArrayList tagsByTypeList = new VXArrayList();
    VXArrayList tagsAllList = getChillsTags(listTags);
    ChillsTags objTag;
    for(int i=0; i<tagsAllList.size(); i++) {
      objTag = (ChillsTags) tagsAllList.get(i);
      if(objTag.tipo == type) {
        tagsByTypeList.addItem(String.valueOf(objTag.codigo), objTag);
      }
    }
    return tagsByTypeList;
  }

  /**
   * Same pattern as getChillsTags for countries, keyed by idPais.
   */
  public static VXArrayList getPaises(String paises) {

    VXArrayList objPaisList = new VXArrayList();

    if(null == paises || ChillConstants.EMPTY_STRING.equals(paises) || ChillConstants.NULL.equals(paises)) {
      return objPaisList;
    }

    try {

      JSONArray objJSONArrResult = new JSONArray(paises);
      JSONObject objJSON;
      Paises obj;
      for (int i = 0; i < objJSONArrResult.length(); i++) {
        objJSON = objJSONArrResult.getJSONObject(i);
        obj = (Paises) new Paises().initWithDictionary(objJSON);
        objPaisList.addItem(String.valueOf(obj.idPais), obj);
      }

    } catch (JSONException e) {
      LogUtil.logE(TAG, "initWithDictionary: "+e.getMessage() ,e);
    }

    return objPaisList;
  }

  /**
   * Same pattern for provinces, keyed by idProvincia.
   */
  public static VXArrayList getProvincias(String provincias) {

    VXArrayList provinList = new VXArrayList();

    if(null == provincias || ChillConstants.EMPTY_STRING.equals(provincias) || ChillConstants.NULL.equals(provincias)) {
      return provinList;
    }

    try {

      JSONArray objJSONArrResult = new JSONArray(provincias);
      JSONObject objJSON;
      Provincias obj;
      for (int i = 0; i < objJSONArrResult.length(); i++) {
        objJSON = objJSONArrResult.getJSONObject(i);
        obj = (Provincias) new Provincias().initWithDictionary(objJSON);
        provinList.addItem(String.valueOf(obj.idProvincia), obj);
      }

    } catch (JSONException e) {
      LogUtil.logE(TAG, "initWithDictionary: "+e.getMessage() ,e);
    }

    return provinList;
  }

  /**
   * Builds a Spinner row for each SelectOption, labelled descrip + suffix; for example, descrip
   * "180" with suffix " cm" gives "180 cm". With hasEmpty set, it first adds a row labelled
   * R.string.select whose option has code "-1" and the R.string.no_selection text. The strings
   * come from the application base context.
   */
  public static ArrayList getOptionsList(String suffix, VXArrayList valueList, boolean hasEmpty) {
    ArrayList list = new ArrayList();
    if (hasEmpty) {
      list.add(new Spinner(ChillApplication.INSTANCE.getBaseContext().getResources().getString(R.string.select), new SelectOption("-1", ChillApplication.INSTANCE.getBaseContext().getResources().getString(R.string.no_selection))));
    }

    SelectOption obj;
    for (int i = 0; i < valueList.size(); i++) {
      obj = (SelectOption) valueList.get(i);
      list.add(new Spinner(obj.descrip + suffix, obj));
    }
    return list;
  }

  /**
   * Rows are labelled with each country's name. The optional first row holds a SelectOption rather
   * than a Paises, so code reading these rows must allow both types.
   */
  public static ArrayList getPaisesList(VXArrayList valueList, boolean hasEmpty) {
    ArrayList list = new ArrayList();
    if (hasEmpty) {
      list.add(new Spinner(ChillApplication.INSTANCE.getBaseContext().getResources().getString(R.string.select), new SelectOption("-1", ChillApplication.INSTANCE.getBaseContext().getResources().getString(R.string.no_selection))));
    }

    Paises obj;
    for (int i = 0; i < valueList.size(); i++) {
      obj = (Paises) valueList.get(i);
      list.add(new Spinner(obj.name, obj));
    }
    return list;
  }

  /**
   * Rows are labelled with each province's nombre; the optional first row holds a SelectOption, as
   * in getPaisesList.
   */
  public static ArrayList getProvinciasList(VXArrayList valueList, boolean hasEmpty) {
    ArrayList list = new ArrayList();
    if (hasEmpty) {
      list.add(new Spinner(ChillApplication.INSTANCE.getBaseContext().getResources().getString(R.string.select), new SelectOption("-1", ChillApplication.INSTANCE.getBaseContext().getResources().getString(R.string.no_selection))));
    }

    Provincias obj;
    for (int i = 0; i < valueList.size(); i++) {
      obj = (Provincias) valueList.get(i);
      list.add(new Spinner(obj.nombre, obj));
    }
    return list;
  }

  /**
   * Overload that builds the rows without the leading no-selection row.
   */
  public static ArrayList getOptionsList(String suffix, VXArrayList valueList) {

    return getOptionsList(suffix, valueList, false);
  }

  /**
   * Overload that adds the leading no-selection row before the options.
   */
  public static ArrayList getOptionListWithSelectOptionInList(String suffix, VXArrayList valueList) {

    return getOptionsList(suffix, valueList, true);
  }

  /**
   * Overload that uses EMPTY_STRING as the suffix, so labels are the plain descriptions.
   */
  public static ArrayList getOptionsList(VXArrayList valueList) {

    return getOptionsList(ChillConstants.EMPTY_STRING, valueList, false);
  }

  public static ArrayList getOptionListWithSelectOptionInList(VXArrayList valueList) {

    return getOptionsList(ChillConstants.EMPTY_STRING, valueList, true);
  }

  /**
   * Returns an empty list for null input. On a JSONException, it logs only a debug message and
   * keeps the strings read so far.
   */
  public static ArrayList getStringArrayList(String arrList) {

    ArrayList objStringList = new ArrayList();
    if(null == arrList) {
      return objStringList;
    }
    try {

      JSONArray objJSONArrResult = new JSONArray(arrList);

      for (int i = 0; i < objJSONArrResult.length(); i++) {
        objStringList.add(objJSONArrResult.getString(i));
      }
    }catch (JSONException e) {
      Log.d(TAG, "getStringArrayList");
    }

    return objStringList;
  }
}

/*
 * Selects the converter in VXRetrofit.init: XML uses SimpleXml, JSON uses Gson.
 */
package com.e510.libcommunication.retrofit;

public enum VXRetrofitType {
    XML,
    JSON
}

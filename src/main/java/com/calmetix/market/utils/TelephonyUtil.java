/*
 * Reads the SIM's line number and country from TelephonyManager. It strips the country calling
 * code from the number, finding that code by matching the SIM's ISO country against the app's
 * country_code string array.
 */
package com.calmetix.market.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calmetix.market.R;

public class TelephonyUtil {

    private Context mContext;
    private TelephonyManager telephonyManager;

    public TelephonyUtil(Context context) {
        this.mContext = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getPhoneNumber(){
        // Returns "" when the telephony service is missing, and null when the line number is
        // unavailable.
        String phoneNum = "";
        if (telephonyManager!=null){
            phoneNum = telephonyManager.getLine1Number();
            if (phoneNum != null){
               phoneNum = phoneNum.replace("+","");

                String countryCode = getCountryCode();
                // For example, "+4912345" with code "49" becomes "4912345" and then "12345"; an
                // empty code leaves the number unchanged.
                if (!countryCode.isEmpty() && phoneNum.startsWith(countryCode)){
                    phoneNum = phoneNum.substring(countryCode .length(), phoneNum.length());
                }
            }
        }

        return phoneNum;
    }

    public String getCountryCode(){
        String countryCode = "";

        String nameCode = getCountryNameCode();
        if (!nameCode.isEmpty()){
            String[] countryArr = mContext.getResources().getStringArray(R.array.country_code);
            for (int i=0;i<countryArr.length;i++){
                // Each array entry has the form "ISO!code". The ISO part is uppercased to match
                // the uppercased SIM value, and the first match wins.
                String[] arr = countryArr[i].split("!");
                if (nameCode.equals(arr[0].toUpperCase())){
                    countryCode = arr[1];
                    break;
                }
            }
        }
        return countryCode;
    }

    public String getCountryNameCode(){
        String nameCode = "";

        if (telephonyManager!=null){
            nameCode = telephonyManager.getSimCountryIso();
            if (nameCode != null){
                nameCode = nameCode.toUpperCase();
            }
        }
        return nameCode;
    }
}

/*
 * Country entry holding a code name, a phone country code and a display name, each set one at a
 * time.
 */
package com.calmetix.market.entitiy;

/**
 * A country with its phone country code.
 */
public class Country {
    /**
     * codeName has a setter but no getter, so code in this class can only write it.
     */
    private String codeName;
    private String countryCode;
    private String countryName;

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}

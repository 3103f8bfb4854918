/*
 * Holds the three strings of one country row (flag location, desh and number), which are filled by
 * setters and read by CountryAdapter when it binds a row.
 */
package com.AllaVia.Bean;

public class country {
    private String flag, desh, number;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getDesh() {
        return desh;
    }

    public void setDesh(String desh) {
        this.desh = desh;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}

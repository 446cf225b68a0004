package com.ixtetix.flashloanzhdk.mine.bean;

import java.io.Serializable;

/** A province or city of the shipped city data: its zone id and name. */
public class CityBean implements Serializable {
    private int zone_id;
    private String zone_name;

    public CityBean(int zone_id, String zone_name) {
        this.zone_id = zone_id;
        this.zone_name = zone_name;
    }

    public int getZone_id() {
        return zone_id;
    }

    public String getZone_name() {
        return zone_name;
    }
}

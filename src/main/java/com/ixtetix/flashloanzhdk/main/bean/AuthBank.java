package com.ixtetix.flashloanzhdk.main.bean;

import java.io.Serializable;

/** A bank the institution accepts for a card. */
public class AuthBank implements Serializable {
    private String name;
    private String bankCode;

    public String getName() {
        return name;
    }

    public String getBankCode() {
        return bankCode;
    }
}

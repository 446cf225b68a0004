package com.ixtetix.flashloanzhdk.mine.bean;

import java.io.Serializable;

/** The user's authorisation records: the record's id and the bound bank card, null before one is bound. */
public class AuthInfor {
    private String aid;
    private DataBean data;

    public String getAid() {
        return aid;
    }

    public DataBean getData() {
        return data;
    }

    /** A bound bank card. */
    public static class DataBean implements Serializable {
        private String openbank;
        private String bank_card;
        private String mobile;

        public String getOpenbank() {
            return openbank;
        }

        public String getBank_card() {
            return bank_card;
        }

        public String getMobile() {
            return mobile;
        }
    }
}

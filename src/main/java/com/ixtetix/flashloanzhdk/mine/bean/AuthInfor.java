package com.ixtetix.flashloanzhdk.mine.bean;

import java.io.Serializable;

/** The user's authorisation records. */
public class AuthInfor {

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

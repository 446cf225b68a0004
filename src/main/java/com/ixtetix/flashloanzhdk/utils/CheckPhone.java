package com.ixtetix.flashloanzhdk.utils;

/** Mainland mobile numbers: 11 digits, starting 13 to 19. */
public class CheckPhone {

    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}

package com.ixtetix.flashloanzhdk.main.bean;

/**
 * One loan order as the order detail endpoint sends it. created_at is Unix seconds as text;
 * is_monitor, is_h5 and r_status pick the status text and buttons.
 */
public class OrderDetail {
    private String created_at;
    private Bank bank;
    private int money;
    private int month;
    private int loanday;
    private int is_monitor;
    private int is_h5;
    private int r_status;
    private int whether_pay;
    private int pay_type;
    private int which_form;
    private int authen_book;

    /** The lending institution. */
    public static class Bank {
        private String name;
        private String contact_tel;

        public String getName() {
            return name;
        }

        public String getContact_tel() {
            return contact_tel;
        }
    }

    public String getCreated_at() {
        return created_at;
    }

    public Bank getBank() {
        return bank;
    }

    public int getMoney() {
        return money;
    }

    public int getMonth() {
        return month;
    }

    public int getLoanday() {
        return loanday;
    }

    public int getIs_monitor() {
        return is_monitor;
    }

    public int getIs_h5() {
        return is_h5;
    }

    public int getR_status() {
        return r_status;
    }

    public int getWhether_pay() {
        return whether_pay;
    }

    public int getPay_type() {
        return pay_type;
    }

    public int getWhich_form() {
        return which_form;
    }

    public int getAuthen_book() {
        return authen_book;
    }
}

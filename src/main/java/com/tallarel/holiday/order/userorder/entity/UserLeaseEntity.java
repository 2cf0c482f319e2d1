/*
 * Gson target for the lease order list reply. The top-level fields mirror the reply's keys, and
 * DataEntity mirrors each order inside data. Gson matches by field name, so renaming a field such
 * as usernaem or hosename stops that value from being filled and leaves it null.
 */
package com.tallarel.holiday.order.userorder.entity;

import java.util.List;

/**
 * Description:我的订单==>用户订单==>租
 */

public class UserLeaseEntity {


    private String total;
    /**
     * The only numeric field. UserOrder reads code straight from the JSON and parses into this
     * class only when it is 200.
     */
    private int code;
    /**
     * Held as text here, while UserOrder keeps its own int page counter for requests.
     */
    private String page;
    private String msg;
    private String exedate;
    private String size;
    /**
     * Null when the reply has no data key; UserOrder checks for null before reading the first
     * item.
     */
    private List<DataEntity> data;

    public void setTotal(String total) {
        this.total = total;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setExedate(String exedate) {
        this.exedate = exedate;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getTotal() {
        return total;
    }

    public int getCode() {
        return code;
    }

    public String getPage() {
        return page;
    }

    public String getMsg() {
        return msg;
    }

    public String getExedate() {
        return exedate;
    }

    public String getSize() {
        return size;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One order row as drawn by UserLeaseAdapter; every value, including status and prices,
     * arrives as a string.
     */
    public static class DataEntity {

        private String stime;
        /**
         * The adapter compares this with "1" to "4", and "1" is the only value that enables agree
         * and refuse. The adapter calls equals on it, so it must be present in every row.
         */
        private String status;
        private String muserid;
        private String proaddr;
        /**
         * Passed to OrderOperation when a pending order is agreed or refused.
         */
        private String orderno;
        private String number;
        private String paydate;
        private String usernaem;
        /**
         * The adapter appends this to a fixed base URL to load the row's image.
         */
        private String userhead;
        private String houseid;
        /**
         * Shown after stime with a tilde between them.
         */
        private String etime;
        private String hosename;
        /**
         * Displayed exactly as received with a ¥ prefix, with no number formatting.
         */
        private String original;
        private String orderid;

        public void setStime(String stime) {
            this.stime = stime;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setMuserid(String muserid) {
            this.muserid = muserid;
        }

        public void setProaddr(String proaddr) {
            this.proaddr = proaddr;
        }

        public void setOrderno(String orderno) {
            this.orderno = orderno;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setPaydate(String paydate) {
            this.paydate = paydate;
        }

        public void setUsernaem(String usernaem) {
            this.usernaem = usernaem;
        }

        public void setUserhead(String userhead) {
            this.userhead = userhead;
        }

        public void setHouseid(String houseid) {
            this.houseid = houseid;
        }

        public void setEtime(String etime) {
            this.etime = etime;
        }

        public void setHosename(String hosename) {
            this.hosename = hosename;
        }

        public void setOriginal(String original) {
            this.original = original;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getStime() {
            return stime;
        }

        public String getStatus() {
            return status;
        }

        public String getMuserid() {
            return muserid;
        }

        public String getProaddr() {
            return proaddr;
        }

        public String getOrderno() {
            return orderno;
        }

        public String getNumber() {
            return number;
        }

        public String getPaydate() {
            return paydate;
        }

        public String getUsernaem() {
            return usernaem;
        }

        public String getUserhead() {
            return userhead;
        }

        public String getHouseid() {
            return houseid;
        }

        public String getEtime() {
            return etime;
        }

        public String getHosename() {
            return hosename;
        }

        public String getOriginal() {
            return original;
        }

        public String getOrderid() {
            return orderid;
        }
    }
}

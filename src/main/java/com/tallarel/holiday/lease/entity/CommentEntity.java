/*
 * Holds a paged comment-list result: a status code and message, paging values kept as strings, and
 * one DataEntity per comment. It is a plain bean with setters and getters only. Nothing here
 * parses or checks the values, so whatever fills it decides which fields are set. Fields left
 * unset stay null, or 0 in the case of code.
 */
package com.tallarel.holiday.lease.entity;

import java.util.List;

public class CommentEntity {

    private String total;
    /**
     * The only numeric field; total, page and size are strings, so callers must parse them before
     * doing any arithmetic.
     */
    private int code;
    private String page;
    private String msg;
    private String exedate;
    private String size;

    /**
     * Stays null until setData is called; getData returns this same list reference, not a copy.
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
     * One comment entry; every field is a string and starts as null.
     */
    public static class DataEntity {
        private String evatime;
        private String content;
        private String userid;
        private String evaluateid;
        private String head;
        private String uname;

        public void setEvatime(String evatime) {
            this.evatime = evatime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setEvaluateid(String evaluateid) {
            this.evaluateid = evaluateid;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getEvatime() {
            return evatime;
        }

        public String getContent() {
            return content;
        }

        public String getUserid() {
            return userid;
        }

        public String getEvaluateid() {
            return evaluateid;
        }

        public String getHead() {
            return head;
        }

        public String getUname() {
            return uname;
        }
    }
}

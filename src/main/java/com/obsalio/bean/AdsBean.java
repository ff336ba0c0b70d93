/*
 * Title and content of one notice, as shown by InfoDialog.
 */
package com.obsalio.bean;

/** 公告 / 新闻条目 */
public class AdsBean {
    public String title, content;
}

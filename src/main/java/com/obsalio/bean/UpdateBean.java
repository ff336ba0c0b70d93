/*
 * Update information filled from the server's JSON.
 */
package com.obsalio.bean;

/** 升级信息: 版本号, 下载地址, 提示文字 */
public class UpdateBean {
    public int versionCode;
    public String url, text;
}

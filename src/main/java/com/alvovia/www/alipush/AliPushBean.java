/*
 * Holds one system-notification push. It has setters only, and PushTest's getAliPushData result
 * shows its field names becoming the JSON keys that JS receives.
 */
package com.alvovia.www.alipush;

import java.util.Map;

/**
 * 系统通知推送数据，由InvokeAppFromUrl.getAliPushData转成JSON给rn
 */
public class AliPushBean {
    private String title;
    private String content;
    private Map<String, String> extraMap;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }
}

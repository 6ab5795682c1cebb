/*
 * Serializable value holder for one push notification: title, content, click URL, routing fields
 * such as type, package and game code, a show-content flag and a string-to-string data map. It has
 * no logic of its own. NotificationUtil keeps instances in its static list, and
 * GoatMessageDispatcherHelper fills only the data map and click URL from launch extras.
 */
package com.velsavik.sdk.notification;

import java.io.Serializable;
import java.util.Map;

public class NotificationMessage implements Serializable {
    /**
     * Fixed version for Java serialization; changing the fields without changing it can break
     * reading instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;
    private String content;
    private String title;
    /**
     * taskId and clickOpenUrl start as empty strings while the other strings start null, but
     * setClickOpenUrl can still store null, as it does when launch extras lack the URL key.
     */
    private String taskId = "";
    private String clickOpenUrl = "";
    private String type;
    private String packageName;
    private String gameCode;
    private String advertiser;
    private String messageId;
    private boolean showMessageContent;
    /**
     * Stored by reference, so the setter, the getter and their callers all share the same map.
     */
    private Map<String, String> data;

    public String getAdvertiser() {
        return this.advertiser;
    }

    public String getClickOpenUrl() {
        return this.clickOpenUrl;
    }

    public String getContent() {
        return this.content;
    }

    public Map<String, String> getData() {
        return this.data;
    }

    public String getGameCode() {
        return this.gameCode;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }


    public boolean isShowMessageContent() {
        return showMessageContent;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setClickOpenUrl(String clickOpenUrl) {
        this.clickOpenUrl = clickOpenUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public void setShowMessageContent(boolean showMessageContent) {
        this.showMessageContent = showMessageContent;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }


}

/*
 * Holder for one notification row: a heading in sNotificationFor and body text in sData, filled by
 * AllNotifications and read by AlbumsAdapterNotifications.
 */
package com.evbelia.vdma;

public class AlbumNotifications {
    String sNotificationFor="";
    String sData="";
    /**
     * These four ids have no accessors and stay empty unless code in the same package sets them
     * directly.
     */
    String sFileName="",sJobId="",sSiteId="",sTemplateId="";

    public AlbumNotifications() {
    }

    public AlbumNotifications(String sNotificationFor,String sData) {
        this.sNotificationFor = sNotificationFor;
        this.sData = sData;
    }

    public String getNotificationFor() {
        return sNotificationFor;
    }

    public void setNotificationFor(String sNotificationFor) {
        this.sNotificationFor = sNotificationFor;
    }

    public String getData() {
        return sData;
    }

    public void setData(String sData) {
        this.sData = sData;
    }
}

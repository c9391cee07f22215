/*
 * Builds the form fields for login, registration and password restore and posts them through
 * SyncHelper to paths under its base URI, returning SyncHelper's result unchanged. getProfile
 * sends no body and relies on the cookie that SyncHelper attaches.
 */
package org.velravo.presaller.helpers;

public class LoginHelper {

    public static SyncHelper.myResult auth(String e_mail, String password) {

        SyncHelper.PostValues postValues = new SyncHelper.PostValues();
        postValues.put("email", e_mail);
        postValues.put("password", password);
        // The token is not stored here; SyncHelper only clears TOKEN when a reply's JSON code is
        // 401.
        return SyncHelper.getJsonFromServer(SyncHelper.URI + "login/", postValues);
    }

    public static SyncHelper.myResult getProfile(){
        return SyncHelper.getJsonFromServer(SyncHelper.URI + "profile/self");
    }

    public static SyncHelper.myResult register(String name, String email, String password) {

        SyncHelper.PostValues postValues = new SyncHelper.PostValues();
        postValues.put("name", name);
        postValues.put("email", email);
        postValues.put("password", password);
        // The client clock is sent as milliseconds since the epoch in decimal form.
        postValues.put("datetime",String.valueOf(System.currentTimeMillis()));
        return SyncHelper.getJsonFromServer(SyncHelper.URI + "login/register", postValues);
    }

    public static SyncHelper.myResult restore_password(String email) {

        SyncHelper.PostValues postValues = new SyncHelper.PostValues();
        postValues.put("email", email);

        return SyncHelper.getJsonFromServer(SyncHelper.URI + "login/restore", postValues);
    }

}

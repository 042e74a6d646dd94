// Stand-in for Google Play services (a sign-in service that can't be had here): the Drive API and
// the app-folder scope that saved games are kept in.
package com.google.android.gms.drive;

public class Drive {
    public static final String API = "drive";
    public static final String SCOPE_APPFOLDER = "drive.appfolder";
}

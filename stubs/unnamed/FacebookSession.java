package unnamed;

import java.util.*;
import java.io.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import android.app.*;
import android.graphics.*;
import android.location.*;
import android.database.sqlite.*;
import org.json.*;
import print.io.*;
import print.io.beans.*;
import print.io.beans.cart.*;
import print.io.beans.productvariants.*;
import print.io.network.*;
import print.io.social.*;
import print.io.view.*;
import com.facebook.*;
import com.facebook.widget.*;
import com.slidingmenu.lib.*;
import com.slidingmenu.lib.app.*;

public class FacebookSession {
    public FacebookSession(Context p0) { /*GEN*/ }
    public boolean isClosed() { /*GEN*/ return false; }
    public boolean isOpened() { /*GEN*/ return false; }
    public boolean onActivityResult(Activity p0, int p1, int p2, Intent p3) { /*GEN*/ return false; }
    public String getAccessToken() { /*GEN*/ return null; }
    public List<String> getPermissions() { /*GEN*/ return null; }
    public static FacebookSession getActiveSession() { /*GEN*/ return null; }
    public static FacebookSession openActiveSession(Activity p0, boolean p1, FacebookSession.StatusCallback p2) { /*GEN*/ return null; }
    public static void setActiveSession(FacebookSession p0) { /*GEN*/ }
    public void close() { /*GEN*/ }
    public void closeAndClearTokenInformation() { /*GEN*/ }
    public void openForPublish(FacebookSession.OpenRequest p0) { /*GEN*/ }
    public void requestPublishPermissions(FacebookSession.PermissionsRequest p0) { /*GEN*/ }
    public void requestReadPermissions(FacebookSession.PermissionsRequest p0) { /*GEN*/ }
    public static interface StatusCallback {
        void call(FacebookSession p0, FacebookSessionState p1, Exception p2);
    }
    public static class OpenRequest {
        public OpenRequest(Activity p0) { /*GEN*/ }
        public FacebookSession.OpenRequest setCallback(FacebookSession.StatusCallback p0) { /*GEN*/ return null; }
        public FacebookSession.OpenRequest setPermissions(List<String> p0) { /*GEN*/ return null; }
    }
    public static class PermissionsRequest {
        public PermissionsRequest(Activity p0, List<String> p1) { /*GEN*/ }
    }
}

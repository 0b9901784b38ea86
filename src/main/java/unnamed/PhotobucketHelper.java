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

public class PhotobucketHelper {
    public static boolean loadAlbumPhotos(String p0) { /*GEN*/ return false; }
    public static boolean loadAlbums() { /*GEN*/ return false; }
    public static boolean login(Context p0, String p1, String p2) { /*GEN*/ return false; }
    public static String getAuthToken() { /*GEN*/ return null; }
    public static ArrayList<PhotoBucketPhoto> getPhotos() { /*GEN*/ return null; }
    public static ArrayList<PhotoBucketAlbum> getAlbums() { /*GEN*/ return null; }
}

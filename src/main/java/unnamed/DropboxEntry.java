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

public class DropboxEntry {
    public DropboxEntry(boolean p0, boolean p1, String p2, String p3, String p4, int p5, int p6, boolean p7) { /*GEN*/ }
    public DropboxEntry(JSONObject p0) { /*GEN*/ }
    public boolean isDirectory() { /*GEN*/ return false; }
    public boolean isImage() { /*GEN*/ return false; }
    public boolean isSelected() { /*GEN*/ return false; }
    public boolean isUploaded() { /*GEN*/ return false; }
    public int getHeight() { /*GEN*/ return 0; }
    public int getIndexOfPhoto() { /*GEN*/ return 0; }
    public int getWidth() { /*GEN*/ return 0; }
    public String getPath() { /*GEN*/ return null; }
    public String getThumbnailUrl() { /*GEN*/ return null; }
    public String getUploadCount() { /*GEN*/ return null; }
    public void setIndexOfPhoto(int p0) { /*GEN*/ }
    public void setSelected(boolean p0) { /*GEN*/ }
}

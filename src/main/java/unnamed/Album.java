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

public class Album {
    public Album(String p0, String p1, String p2, int p3) { /*GEN*/ }
    public int getCount() { /*GEN*/ return 0; }
    public String getCoverId() { /*GEN*/ return null; }
    public String getCoverUrl() { /*GEN*/ return null; }
    public String getId() { /*GEN*/ return null; }
    public String getName() { /*GEN*/ return null; }
    public void setCoverUrl(String p0) { /*GEN*/ }
}

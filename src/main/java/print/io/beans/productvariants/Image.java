package print.io.beans.productvariants;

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
import print.io.network.*;
import print.io.social.*;
import print.io.view.*;
import unnamed.*;
import com.facebook.*;
import com.facebook.widget.*;
import com.slidingmenu.lib.*;
import com.slidingmenu.lib.app.*;

public class Image {
    public Image(int p0, String p1, String p2, String p3) { /*GEN*/ }
    public int getIndex() { /*GEN*/ return 0; }
    public String getThumbnailUrl() { /*GEN*/ return null; }
    public String getUrl() { /*GEN*/ return null; }
}

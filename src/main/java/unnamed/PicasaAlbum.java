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

public class PicasaAlbum {
    public PicasaAlbum(JSONObject p0) { /*GEN*/ }
    public int getCount() { /*GEN*/ return 0; }
    public String getCoverUrl() { /*GEN*/ return null; }
    public String getId() { /*GEN*/ return null; }
    public String getTitle() { /*GEN*/ return null; }
}

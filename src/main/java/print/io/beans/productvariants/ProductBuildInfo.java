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

public class ProductBuildInfo {
    public ProductBuildInfo(JSONObject p0) { /*GEN*/ }
    public int getHeight() { /*GEN*/ return 0; }
    public int getWidth() { /*GEN*/ return 0; }
    public int getX1() { /*GEN*/ return 0; }
    public int getX2() { /*GEN*/ return 0; }
    public int getY1() { /*GEN*/ return 0; }
    public int getY2() { /*GEN*/ return 0; }
    public String getBackgroundImageUrl() { /*GEN*/ return null; }
    public String getOverlayImageUrl() { /*GEN*/ return null; }
    public ProductBuildInfo.ProductBuildInfoType getType() { /*GEN*/ return null; }
    public static enum ProductBuildInfoType {
        DESIGN, IMAGE;
    }
}

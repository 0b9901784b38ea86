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

public class OrderItem {
    public OrderItem(int p0, String p1, int p2, ArrayList<Image> p3) { /*GEN*/ }
    public int getQuantity() { /*GEN*/ return 0; }
    public String getSku() { /*GEN*/ return null; }
    public ArrayList<Image> getImages() { /*GEN*/ return null; }
}

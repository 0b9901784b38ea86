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

public class ProductListAdapter extends BaseAdapter implements Filterable {
    public ProductListAdapter(Context p0, ArrayList<Product> p1, int p2, int p3) { /*GEN*/ }
    public Filter getFilter() { /*GEN*/ return null; }
    public View getView(int a, View b, ViewGroup c) { /*GEN*/ return null; }
    public int getCount() { /*GEN*/ return 0; }
    public Object getItem(int a) { /*GEN*/ return null; }
    public long getItemId(int a) { /*GEN*/ return 0; }
}

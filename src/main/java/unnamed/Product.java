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

public class Product {
    public Product(JSONObject p0) { /*GEN*/ }
    public boolean isComingSoon() { /*GEN*/ return false; }
    public int getId() { /*GEN*/ return 0; }
    public String getName() { /*GEN*/ return null; }
    public Product.Price getRetailPrice() { /*GEN*/ return null; }
    public Product.Price getStartingPrice() { /*GEN*/ return null; }
    public Product.ProductCategory[] getCategories() { /*GEN*/ return null; }
    public Product.Section[] getSections() { /*GEN*/ return null; }
    public Product.Tags[] getTags() { /*GEN*/ return null; }
    public class ProductCategory {
        public ProductCategory(int p0, String p1) { /*GEN*/ }
        public int getId() { /*GEN*/ return 0; }
        public String getName() { /*GEN*/ return null; }
    }
    public class Section {
        public String getKey() { /*GEN*/ return null; }
        public String getType() { /*GEN*/ return null; }
        public String[] getValues() { /*GEN*/ return null; }
    }
    public class Tags {
        public String[] getValues() { /*GEN*/ return null; }
    }
    public class Price {
        public double getValue() { /*GEN*/ return 0; }
        public String getFormattedValue() { /*GEN*/ return null; }
    }
}

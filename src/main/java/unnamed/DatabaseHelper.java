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

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context p0) { super(p0, "gen", null, 1); /*GEN*/ }
    public void onCreate(android.database.sqlite.SQLiteDatabase db) { /*GEN*/ }
    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int a, int b) { /*GEN*/ }
}

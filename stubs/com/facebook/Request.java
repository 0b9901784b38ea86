package com.facebook;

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
import unnamed.*;
import com.facebook.widget.*;
import com.slidingmenu.lib.*;
import com.slidingmenu.lib.app.*;

public class Request {
    public Request(FacebookSession p0, String p1, Bundle p2, GraphHttpMethod p3, Request.Callback p4) { /*GEN*/ }
    public static Request a(FacebookSession p0, Request.b p1) { /*GEN*/ return null; }
    public static Request a(FacebookSession p0, Request.c p1) { /*GEN*/ return null; }
    public static void b(Request... p0) { /*GEN*/ }
    public void f() { /*GEN*/ }
    public void setCallback(Request.Callback p0) { /*GEN*/ }
    public static interface Callback {
        void onCompleted(FacebookResponse p0);
    }
    public static interface b {
        void a(FacebookUser p0, FacebookResponse p1);
    }
    public static interface c {
        void a(List<FacebookUser> p0, FacebookResponse p1);
    }
}

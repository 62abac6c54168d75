// Stand-in for the maker's logging SDK (optimus log): a named logger writing to android.util.Log.
package com.renvozo.library.optimus.log;

import android.util.Log;

public class Doggy {
    private String name = "Doggy";

    /** Sets the logger's name. */
    public void j(String name) {
        this.name = name;
    }

    /** verbose */
    public void a(String tag, String msg) { Log.v(tag, msg); }

    /** warning with throwable */
    public void b(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }

    /** error with throwable */
    public void d(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }

    /** debug */
    public void g(String tag, String msg) { Log.d(tag, msg); }

    /** info */
    public void m(String tag, String msg) { Log.i(tag, msg); }

    /** fatal with throwable */
    public void n(String tag, String msg, Throwable t) { Log.wtf(tag, msg, t); }

    public String getName() { return name; }
}

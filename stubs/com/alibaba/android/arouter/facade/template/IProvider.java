/* Stand-in for ARouter (its served router reads routes from dex files, absent on the JVM): a service the router hands out. */
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}

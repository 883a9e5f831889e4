// Stand-in for the @Layout annotation of the SugarAdapter list library (com.zhihu.android:sugaradapter),
// whose fork the app's list layer was written against and which no registry serves. A holder class
// names the layout resource its item view is inflated from; unnamed.BaseFlowAdapter reads it.
package com.zhihu.android.sugaradapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    int value();
}

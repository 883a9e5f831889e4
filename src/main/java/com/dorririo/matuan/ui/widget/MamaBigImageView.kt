/*
 * Adds nothing to BigImageView but two constructors, for use from code or from layout XML.
 */
package com.dorririo.matuan.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.github.piasy.biv.view.BigImageView

class MamaBigImageView : BigImageView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

}

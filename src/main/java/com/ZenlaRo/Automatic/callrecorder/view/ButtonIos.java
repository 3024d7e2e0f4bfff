/*
 * A Button whose text is drawn in a bold font loaded from the app's assets. Each of the three
 * constructors calls setType after the superclass constructor, so the font applies however the
 * button is created.
 */
package com.ZenlaRo.Automatic.callrecorder.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonIos extends Button {
    public ButtonIos(Context context) {
        super(context);
        setType(context);
    }

    public ButtonIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public ButtonIos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }
    /**
     * Creates a new Typeface from the asset file on every call, so every button instance builds
     * its own copy.
     */
    private void setType(Context context){
        Typeface current_typeface =
                Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
        setTypeface(current_typeface);
    }


}

package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the design library's FloatingActionButton (not served by any registry here): a
 * plain button for layouts, with the word the layout gives it instead of an icon.
 */
public class FloatingActionButton extends Button {

    /**
     * A Button, unlike the library's, which is an ImageButton.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

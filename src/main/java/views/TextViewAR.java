package views;

import android.content.Context;
import android.widget.TextView;

/**
 * A label that DateTimePickerView turns on its side (setRotation 270).
 */
public class TextViewAR extends TextView {

	public TextViewAR(Context context) {
		super(context);
	}
}

// Adapter: c.e.b.b.g.d_2 = com.google.android.material.bottomsheet.BottomSheetDialog.
package c.e.b.b.g;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class d_2 extends BottomSheetDialog {

    public d_2(Context context, int theme) {
        super(context, theme);
    }
}

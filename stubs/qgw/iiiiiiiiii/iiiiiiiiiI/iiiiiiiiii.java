// Stand-in for obfuscated outside code whose source can't be had: it accepts the activity and
// does nothing.
package qgw.iiiiiiiiii.iiiiiiiiiI;

import android.app.Activity;

public class iiiiiiiiii {

    public static void iiiiiiiiii(Activity activity) {
    }

}

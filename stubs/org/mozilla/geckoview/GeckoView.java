// Stand-in for the GeckoView engine's GeckoView: a plain view that holds its session and
// captures its own drawing one frame after being asked.
package org.mozilla.geckoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class GeckoView extends View {

    private static final int FRAME_MILLIS = 16;

    private GeckoSession session;

    public GeckoView(Context context) {
        super(context);
    }

    public GeckoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSession(GeckoSession session) {
        this.session = session;
    }

    public GeckoSession getSession() {
        return session;
    }

    /**
     * Completes with a bitmap of the view's drawing, or exceptionally while the view has no size.
     */
    public GeckoResult<Bitmap> capturePixels() {
        GeckoResult<Bitmap> result = new GeckoResult<>();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (getWidth() == 0 || getHeight() == 0) {
                result.completeExceptionally(new IllegalStateException("The view has no size"));
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            result.complete(bitmap);
        }, FRAME_MILLIS);
        return result;
    }

}

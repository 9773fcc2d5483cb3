package app.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AppGlideRequestManager extends d.c.a.j_2 {
    public AppGlideRequestManager(d.c.a.e glide, d.c.a.o.h_2 lifecycle,
                                  d.c.a.o.m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public d.c.a.i_2 l(Class resourceClass) {
        // Every builder made here is an AppRequestBuilder; the casts in m and asDrawable depend on
        // that.
        return new AppRequestBuilder<>(a_4, this, resourceClass, b);
    }

    @Override
    public d.c.a.i_2 m() {
        return (AppRequestBuilder) l(Bitmap.class).B_2(d.c.a.j_2.l);
    }

    @Override
    public void q(d.c.a.r.e requestOptions) {
        // options of another type are wrapped into AppRequestOptions first
        if (requestOptions instanceof AppRequestOptions) {
            super.q(requestOptions);
        } else {
            super.q(new AppRequestOptions().applyOptions(requestOptions));
        }
    }

    public d.c.a.i_2 asDrawable() {
        return (AppRequestBuilder) l(Drawable.class);
    }
}

/*
 * Glide request manager whose builders are AppRequestBuilder instances and whose options passed to
 * setRequestOptions reach Glide as AppRequestOptions. The as method creates the subclass builder,
 * asDrawable routes through it, and setRequestOptions converts other option types before handing
 * them on.
 */
package app.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppGlideRequestManager extends RequestManager {
    public AppGlideRequestManager(Glide glide, Lifecycle lifecycle,
                                  RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        // Every builder made here is an AppRequestBuilder.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public RequestBuilder<Bitmap> asBitmap() {
        return super.asBitmap();
    }

    @Override
    public void setRequestOptions(RequestOptions requestOptions) {
        // options of another type are wrapped into AppRequestOptions first
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // applyOptions copies every setting from the given options onto a fresh
            // AppRequestOptions, so the stored options keep the same settings under the subclass
            // type.
            super.setRequestOptions(new AppRequestOptions().applyOptions(requestOptions));
        }
    }

    public RequestBuilder<Drawable> asDrawable() {
        return as(Drawable.class);
    }
}

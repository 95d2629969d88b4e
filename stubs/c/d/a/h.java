// Adapter: c.d.a.h = com.bumptech.glide.RequestBuilder (wrapped; each call returns a wrapper of the real result).
package c.d.a;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

public class h {
    public final com.bumptech.glide.RequestBuilder builder;

    public h(com.bumptech.glide.RequestBuilder builder) {
        this.builder = builder;
    }

    public h a(BaseRequestOptions<?> options) {
        return new RequestBuilder(builder.apply(options));
    }

    public h A(File file) {
        return new RequestBuilder(builder.load(file));
    }

    public h p(Transformation<Bitmap> transformation, boolean isRequired) {
        return new RequestBuilder((com.bumptech.glide.RequestBuilder) (isRequired
                ? builder.transform(transformation) : builder.optionalTransform(transformation)));
    }

    public ViewTarget<ImageView, ?> z(ImageView view) {
        return builder.into(view);
    }
}

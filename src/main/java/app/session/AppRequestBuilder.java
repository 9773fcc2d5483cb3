package app.session;

import android.content.Context;

import java.util.ArrayList;

/**
 * Narrows every chaining method to AppRequestBuilder so fluent calls keep the app type. Each cast
 * relies on the super method returning this instance or a copy of this class.
 */
public class AppRequestBuilder<TranscodeType> extends d.c.a.i_2<TranscodeType> implements Cloneable {
    public AppRequestBuilder(d.c.a.e glide,
                             d.c.a.j_2 requestManager,
                             Class<TranscodeType> transcodeClass,
                             Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public d.c.a.i_2 A(d.c.a.r.d_2 listener) {
        // A null listener is ignored and this builder is returned unchanged. The list is created
        // on the first non-null add.
        if (listener != null) {
            if (L == null) {
                L = new ArrayList<>();
            }
            L.add(listener);
        }
        return this;
    }

    @Override
    public d.c.a.i_2 B_2(d.c.a.r.a requestOptions) {
        return (AppRequestBuilder) super.B_2(requestOptions);
    }

    @Override
    public d.c.a.i_2 F(Object model) {
        // Stores the model in K and sets N without calling super. G does the same, and any new
        // model setter must match it.
        K = model;
        N = true;
        return this;
    }

    @Override
    public d.c.a.i_2 G(String model) {
        K = model;
        N = true;
        return this;
    }

    /**
     * Same path as B_2, but typed so callers avoid the cast.
     */
    public AppRequestBuilder<TranscodeType> applyRequestOptions(d.c.a.r.a<?> requestOptions) {
        return (AppRequestBuilder) super.B_2(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> h(int errorId) {
        return (AppRequestBuilder) super.h(errorId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> p(int id) {
        return (AppRequestBuilder) super.p(id);
    }

    @Override
    public d.c.a.r.a b(d.c.a.r.a requestOptions) {
        // Routes to B_2, so options applied through either name take the same path.
        return (AppRequestBuilder) super.B_2(requestOptions);
    }

    @Override
    public d.c.a.r.a d_6() {
        // Copying through the base type still yields an AppRequestBuilder.
        return clone();
    }

    @Override
    public d.c.a.r.a e(Class resourceClass) {
        return (AppRequestBuilder) super.e(resourceClass);
    }

    @Override
    public d.c.a.r.a f(d.c.a.n.m.k_2 strategy) {
        return (AppRequestBuilder) super.f(strategy);
    }

    @Override
    public d.c.a.r.a g(d.c.a.n.o.b.k_2 strategy) {
        return (AppRequestBuilder) super.g(strategy);
    }

    @Override
    public d.c.a.r.a k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    public d.c.a.r.a l() {
        return (AppRequestBuilder) super.l();
    }

    @Override
    public d.c.a.r.a m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public d.c.a.r.a o(int width, int height) {
        return (AppRequestBuilder) super.o(width, height);
    }

    @Override
    public d.c.a.r.a q(d.c.a.h_2 priority) {
        return (AppRequestBuilder) super.q(priority);
    }

    @Override
    public d.c.a.r.a s(d.c.a.n.g_2 option, Object value) {
        return (AppRequestBuilder) super.s(option, value);
    }

    @Override
    public d.c.a.r.a t(d.c.a.n.e key) {
        return (AppRequestBuilder) super.t(key);
    }

    @Override
    public d.c.a.r.a u(boolean enabled) {
        return (AppRequestBuilder) super.u(enabled);
    }

    @Override
    public d.c.a.r.a v(d.c.a.n.k_2 transformation) {
        // Uses w with true instead of super.v; the cast relies on w returning this type.
        return (AppRequestBuilder) w(transformation, true);
    }

    @Override
    public d.c.a.r.a z(boolean enabled) {
        return (AppRequestBuilder) super.z(enabled);
    }
}

package app.session;

/**
 * Overrides each chaining method to return AppRequestOptions, so fluent chains keep this type.
 * Each cast holds only if the super method returns this instance or a copy of this class.
 */
public final class AppRequestOptions extends d.c.a.r.e implements Cloneable {
    public AppRequestOptions applyOptions(d.c.a.r.a<?> options) {
        return (AppRequestOptions) super.b(options);
    }

    @Override
    public d.c.a.r.a b(d.c.a.r.a options) {
        return (AppRequestOptions) super.b(options);
    }

    @Override
    public d.c.a.r.a c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies through super.d_6() instead of Object.clone, so both copy paths return the same
        // type.
        return (AppRequestOptions) super.d_6();
    }

    @Override
    public d.c.a.r.a d_6() {
        return (AppRequestOptions) super.d_6();
    }

    @Override
    public d.c.a.r.a e(Class resourceClass) {
        return (AppRequestOptions) super.e(resourceClass);
    }

    @Override
    public d.c.a.r.a f(d.c.a.n.m.k_2 strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public d.c.a.r.a g(d.c.a.n.o.b.k_2 strategy) {
        return (AppRequestOptions) super.g(strategy);
    }

    @Override
    public d.c.a.r.a h(int id) {
        return (AppRequestOptions) super.h(id);
    }

    @Override
    public d.c.a.r.a j() {
        // Unlike the other overrides, this sets y and returns this without calling super.j().
        y = true;
        return this;
    }

    @Override
    public d.c.a.r.a k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public d.c.a.r.a l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    public d.c.a.r.a m() {
        return (AppRequestOptions) super.m();
    }

    @Override
    public d.c.a.r.a o(int width, int height) {
        return (AppRequestOptions) super.o(width, height);
    }

    @Override
    public d.c.a.r.a p(int id) {
        return (AppRequestOptions) super.p(id);
    }

    @Override
    public d.c.a.r.a q(d.c.a.h_2 priority) {
        return (AppRequestOptions) super.q(priority);
    }

    @Override
    public d.c.a.r.a s(d.c.a.n.g_2 option, Object value) {
        return (AppRequestOptions) super.s(option, value);
    }

    @Override
    public d.c.a.r.a t(d.c.a.n.e key) {
        return (AppRequestOptions) super.t(key);
    }

    @Override
    public d.c.a.r.a u(boolean enabled) {
        return (AppRequestOptions) super.u(enabled);
    }

    @Override
    public d.c.a.r.a v(d.c.a.n.k_2 transformation) {
        // Goes through w with true instead of super.v; the cast relies on w returning this type.
        return (AppRequestOptions) w(transformation, true);
    }

    @Override
    public d.c.a.r.a z(boolean enabled) {
        return (AppRequestOptions) super.z(enabled);
    }
}

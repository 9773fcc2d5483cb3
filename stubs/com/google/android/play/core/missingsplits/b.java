// Stand-in for Play Core's component enabler, class "b" in the library
// (com.google.android.play:core, not served by any registry): lists the app's services, receivers
// and providers (disabled ones too) and sets their enabled state.
package com.google.android.play.core.missingsplits;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class b {
    public static final Logger c = new Logger("ComponentEnabler: ");

    private final Context a;
    public final PackageManager b;

    public b(Context context, PackageManager packageManager) {
        this.a = context;
        this.b = packageManager;
    }

    /** Sets every given component to state (a PackageManager.COMPONENT_ENABLED_STATE_* value). */
    public void a(List<ComponentInfo> components, int state) {
        for (ComponentInfo info : components) {
            b.setComponentEnabledSetting(new ComponentName(info.packageName, info.name), state,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /** The app's non-activity components, enabled or not. */
    public List<ComponentInfo> b() {
        PackageInfo packageInfo;
        try {
            packageInfo = b.getPackageInfo(a.getPackageName(), PackageManager.GET_SERVICES
                    | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS
                    | PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            c.a(5, "Failed to resolve own package : %s", new Object[]{e});
            return Collections.emptyList();
        }
        List<ComponentInfo> components = new ArrayList<>();
        if (packageInfo.services != null) {
            Collections.addAll(components, packageInfo.services);
        }
        if (packageInfo.receivers != null) {
            Collections.addAll(components, packageInfo.receivers);
        }
        if (packageInfo.providers != null) {
            Collections.addAll(components, packageInfo.providers);
        }
        return components;
    }
}

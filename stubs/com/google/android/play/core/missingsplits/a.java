// Stand-in for Play Core's MissingSplitsManagerFactory, class "a" in the library
// (com.google.android.play:core, not served by any registry). MyLinkaiveApp inlines the factory
// and uses its shared result: whether required splits are missing, null until computed.
package com.google.android.play.core.missingsplits;

import java.util.concurrent.atomic.AtomicReference;

public final class a {
    public static final AtomicReference<Boolean> a = new AtomicReference<>(null);

    private a() {
    }
}

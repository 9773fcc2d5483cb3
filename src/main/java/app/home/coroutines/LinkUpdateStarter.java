/*
 * Kotlin one-argument callback that receives a link and, if one is given, starts LinkUpdateService
 * as a foreground service from the main activity; it always returns Unit.
 */
package app.home.coroutines;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.data.LinksTableItem;

import com.jalvetra.linkaive.services.LinkUpdateService;
import com.jalvetra.linkaive.views.home.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LinkUpdateStarter extends Lambda<Unit> implements Function1<LinksTableItem, Unit> {

    public final MainActivity activity;

    public LinkUpdateStarter(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override public Unit invoke(LinksTableItem updatedLink) {
        // Null means there is no link to update, so no service is started.
        if (updatedLink != null) {
            Context context = activity;
            Intent intent = LinkUpdateService.createIntent(context);
            ContextCompat.startForegroundService(context, intent);
        }
        return Unit.INSTANCE;
    }
}

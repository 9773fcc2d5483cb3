/*
 * Passes options, component registration and the manifest-parsing switch to one MyGlideModule made
 * in the constructor, and excludes no modules. Each request manager is built with
 * AppGlideRequestManager's constructor. The class must sit in the com.bumptech.glide package,
 * because getExcludedModuleClasses and getRequestManagerFactory are package-private and can only
 * be overridden from there.
 */
package com.bumptech.glide;

import android.content.Context;

import app.session.AppGlideRequestManager;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.jalvetra.linkaive.utils.MyGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate for MyGlideModule. Glide looks this class up by
 * name; through it every Glide.with(...) hands out an AppGlideRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MyGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference must accept the same arguments as RequestManagerFactory.build.
        return AppGlideRequestManager::new;
    }
}

package com.jalvetra.linkaive.utils;

import d.c.a.p.a;

/**
 * Adds no members, so all behaviour is inherited unchanged from the superclass.
 */
public final class MyGlideModule extends a {
}

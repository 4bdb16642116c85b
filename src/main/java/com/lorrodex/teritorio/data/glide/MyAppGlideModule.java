/*
 * Empty AppGlideModule subclass that adds no options or registrations of its own.
 */
package com.lorrodex.teritorio.data.glide;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}

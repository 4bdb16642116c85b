/*
 * RequestManagerRetriever calls build when it needs a new request manager. It gets back a
 * GlideRequests wired to the same Glide instance, lifecycle, tree node and context it passed in.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.lorrodex.teritorio.data.glide.GlideRequests;

/**
 * What Glide's annotation processor generates beside GeneratedAppGlideModuleImpl: every request
 * manager is a GlideRequests.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle,
                                RequestManagerTreeNode treeNode, Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}

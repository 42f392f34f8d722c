/*
 * Gives each model a CompositeDisposable for subclasses to add subscriptions to; onViewDestroy
 * clears it, disposing everything added so far.
 */
package com.x9453.vpn.ui.base;

import io.reactivex.disposables.CompositeDisposable;

public class BaseModel implements IBaseModel {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected final CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public void onViewDestroy() {
        // clear, unlike dispose, leaves the container usable, so subscriptions added later are
        // still tracked.
        compositeDisposable.clear();
    }
}

/*
 * Initialises a component by having a loader, found in the container under keyOfLoader, fill it
 * in. That loader is reported as its only dependency.
 */
package com.huawei.intelligence.component;

import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;

public abstract class AbstractPassiveLoadComponent extends AbstractInitializableComponent {

    protected abstract Object keyOfLoader();

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[] {keyOfLoader()};
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void doInit() {
        // Fetching through the container also initialises the loader first if it is itself
        // initializable.
        Object loader = ComponentAware.getContainer().doGetComponent(keyOfLoader());
        Assert.isTrue(loader instanceof ComponentLoader, "The loader of " + this + " is not a ComponentLoader");
        ((ComponentLoader) loader).loadTo(this);
    }
}

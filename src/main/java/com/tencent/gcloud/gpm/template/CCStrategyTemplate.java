package com.tencent.gcloud.gpm.template;

/** A cloud-control strategy: whether its module and each of its features are switched on. */
public abstract class CCStrategyTemplate {
    public abstract boolean checkModuleEnabled();

    public abstract boolean isFeatureEnabled(String markerTag);
}

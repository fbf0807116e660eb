package com.evleto.android.core.state.service;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.utils.AppSettings;

import bolts.Continuation;
import bolts.Task;

/**
 * The chain a branded app belongs to, as the platform has it now.
 */
public class BrandSession {

    private final ApiClient client;
    private final AppState appState;

    public BrandSession(ApiClient client, AppState appState) {
        this.client = client;
        this.appState = appState;
    }

    /**
     * Reloads the app's chain, named by its app code, and selects it.
     */
    public Task<Chain> refresh() {
        return client.<Chain>get("chains", Chain.class, null, "id", AppSettings.getAppConfig().getAppCode())
                .onSuccess(new Continuation<Chain, Chain>() {
                    @Override
                    public Chain then(Task<Chain> task) {
                        appState.setSelectedChain(task.getResult());
                        return task.getResult();
                    }
                });
    }
}

/*
 * Stand-in for ML Kit's model manager (com.google.mlkit.common.model), which no registry here
 * serves: keeps the codes of the translation models on the device, English from the start.
 */
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.LinkedHashSet;
import java.util.Set;

public final class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();
    private final Set<String> downloaded = new LinkedHashSet<>();

    private RemoteModelManager() {
        downloaded.add("en");
    }

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addDownloadedModel(String language) {
        downloaded.add(language);
    }

    public synchronized boolean isDownloaded(String language) {
        return downloaded.contains(language);
    }

    public synchronized Task<Set<TranslateRemoteModel>> getDownloadedModels(Class<TranslateRemoteModel> type) {
        Set<TranslateRemoteModel> models = new LinkedHashSet<>();
        for (String language : downloaded) {
            models.add(new TranslateRemoteModel(language));
        }
        // Completes at once, unlike ML Kit, which reads the device's models asynchronously.
        return Tasks.forResult(models);
    }
}

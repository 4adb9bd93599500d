/*
 * Stand-in for ML Kit's on-device translation engine (com.google.mlkit.nl.translate), which no
 * registry here serves. It translates nothing: text between two languages comes back marked with
 * the target code, as "[fr] Good morning", and unchanged when both languages are the same. Models
 * are "fetched" at once into RemoteModelManager's list of models on the device.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.RemoteModelManager;

public final class Translator {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    /**
     * Completes at once without fetching anything, unlike ML Kit, which downloads missing models
     * over the network.
     */
    public Task<Void> downloadModelIfNeeded() {
        for (String code : new String[]{options.source, options.target}) {
            if (!TranslateLanguage.getAllLanguages().contains(code)) {
                return Tasks.forException(new IllegalArgumentException("No model for language " + code));
            }
        }
        RemoteModelManager.getInstance().addDownloadedModel(options.source);
        RemoteModelManager.getInstance().addDownloadedModel(options.target);
        return Tasks.forResult(null);
    }

    public Task<String> translate(String text) {
        if (!RemoteModelManager.getInstance().isDownloaded(options.source)
                || !RemoteModelManager.getInstance().isDownloaded(options.target)) {
            return Tasks.forException(new IllegalStateException("Translation model is not on the device"));
        }
        if (options.source.equals(options.target)) {
            return Tasks.forResult(text);
        }
        return Tasks.forResult("[" + options.target + "] " + text);
    }
}

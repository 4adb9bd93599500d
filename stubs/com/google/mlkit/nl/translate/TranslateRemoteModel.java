/*
 * Stand-in for ML Kit's on-device translation engine (com.google.mlkit.nl.translate), which no
 * registry here serves: a translation model on the device, by its language code.
 */
package com.google.mlkit.nl.translate;

public final class TranslateRemoteModel {
    private final String language;

    public TranslateRemoteModel(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}

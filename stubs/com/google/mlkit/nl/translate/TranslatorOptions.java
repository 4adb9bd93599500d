/*
 * Stand-in for ML Kit's on-device translation engine (com.google.mlkit.nl.translate), which no
 * registry here serves: the language pair of a translator.
 */
package com.google.mlkit.nl.translate;

public final class TranslatorOptions {
    final String source;
    final String target;

    private TranslatorOptions(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public static final class Builder {
        private String source;
        private String target;

        public Builder setSourceLanguage(String source) {
            this.source = source;
            return this;
        }

        public Builder setTargetLanguage(String target) {
            this.target = target;
            return this;
        }

        public TranslatorOptions build() {
            return new TranslatorOptions(source, target);
        }
    }
}

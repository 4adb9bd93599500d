/*
 * Holds the translation settings and text as LiveData so pages can observe them, and runs one
 * translation per call to translate(). That call builds a translator for the current pair and
 * downloads its models if needed; only then does it translate. It refreshes availableModels
 * afterwards, since a download may have added models. The list is also loaded once on
 * construction.
 */
package melmetia.bvb.altranslator;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Translates sourceText from sourceLang to targetLang with the on-device engine, fetching the
 * pair's models first. availableModels holds the codes of the models already on the device.
 */
public class MELMETIA_TranslateViewModel extends AndroidViewModel
{
    /**
     * Only the source has a starting value; targetLang must be set before translate() is called,
     * because its getValue() result is dereferenced there.
     */
    public MutableLiveData<Language> sourceLang=new MutableLiveData<>(new Language(TranslateLanguage.ENGLISH));
    public MutableLiveData<Language> targetLang=new MutableLiveData<>();
    public MutableLiveData<String> sourceText=new MutableLiveData<>();
    public MutableLiveData<List<String>> availableModels=new MutableLiveData<>();

    public MELMETIA_TranslateViewModel(@NonNull Application application)
    {
        super(application);
        fetchDownloadedModels();
    }

    public Task<String> translate()
    {
        // Read now, so text typed while the model downloads does not change this request.
        final String text=sourceText.getValue();
        final Translator translator=Translation.getClient(new TranslatorOptions.Builder()
                .setSourceLanguage(sourceLang.getValue().getCode())
                .setTargetLanguage(targetLang.getValue().getCode())
                .build());

        // If the download fails, the returned task fails and translate() is never reached.
        return translator.downloadModelIfNeeded().onSuccessTask(new SuccessContinuation<Void, String>() {
            @NonNull
            @Override
            public Task<String> then(Void unused)
            {
                // Refreshed after every successful download check, even when no model was fetched.
                fetchDownloadedModels();
                return translator.translate(text);
            }
        });
    }

    public List<Language> getAvailableLanguages()
    {
        List<Language> languages=new ArrayList<>();
        // One Language per supported code, in the order the library returns them.
        for (String code:TranslateLanguage.getAllLanguages())
        {
            languages.add(new Language(code));
        }
        return languages;
    }

    private void fetchDownloadedModels()
    {
        RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel.class).addOnSuccessListener(new OnSuccessListener<Set<TranslateRemoteModel>>() {
            @Override
            public void onSuccess(Set<TranslateRemoteModel> models)
            {
                List<String> codes=new ArrayList<>();
                for (TranslateRemoteModel model:models)
                {
                    codes.add(model.getLanguage());
                }
                // setValue needs the main thread; task listeners added without an executor run
                // there.
                availableModels.setValue(codes);
            }
        });
    }

    /**
     * Wraps a language code; the name shown to users comes from Locale, not from the translation
     * library.
     */
    public static class Language
    {
        private final String code;

        public Language(String code)
        {
            this.code=code;
        }

        public String getCode()
        {
            return code;
        }

        /** The language's name in the phone's locale, e.g. "English" for "en". */
        public String getDisplayName()
        {
            return new Locale(code).getDisplayName();
        }
    }
}

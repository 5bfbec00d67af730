/*
 * Keeps the selected language's texts in a key-to-text map that is rebuilt from a JSON string each
 * time setLanguageData runs. The shared instance starts from the string stored in preferences.
 * getLanguagePackData replaces it with the backend's file for SessionState's language code.
 * getString reads the map and falls back to the key itself.
 */
package com.lanmeza.ai.chatgpt.utils;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmeza.ai.chatgpt.AiMainApp;
import com.lanmeza.ai.chatgpt.webservices.RetrofitController;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppConstants;

/**
 * The texts of the selected language. The language file is a JSON array of {"key", "value"}
 * objects; a key with no text in it is shown as it is.
 */
public class LanguagePack {

    /**
     * Built when the class is first used, so AiMainApp's instance must already exist, because the
     * constructor reads preferences through it.
     */
    public static LanguagePack instance = new LanguagePack();

    private String languageData;
    private final Map<String, String> texts = new HashMap<>();

    public LanguagePack() {
        setLanguageData(SessionState.getPreferences(AiMainApp.Companion.getInstance())
                .getString(AppConstants.PREFERENCES.LANGUAGE_DATA.toString(), null));
    }

    public static LanguagePack getInstance() {
        return instance;
    }

    public static String getString(String key) {
        // A missing key and an empty text both fall back to the key, so a non-null key never
        // yields null.
        String text = instance.texts.get(key);
        return text != null && !text.isEmpty() ? text : key;
    }

    public String getLanguageData() {
        return languageData;
    }

    public void setLanguageData(String languageData) {
        this.languageData = languageData;
        // Clearing first means a null or empty string leaves no texts, and every getString call
        // then answers its key.
        texts.clear();
        if (languageData != null && !languageData.isEmpty()) {
            for (JsonElement element : JsonParser.parseString(languageData).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                // Entries lacking either field are skipped; a repeated key keeps the value that
                // comes last in the array.
                if (entry.has("key") && entry.has("value")) {
                    texts.put(entry.get("key").getAsString(), entry.get("value").getAsString());
                }
            }
        }
    }

    public void saveLanguageData(Context context, String json) {
        SessionState.getInstance().saveValuesToPreferences(context,
                AppConstants.PREFERENCES.LANGUAGE_DATA.toString(), json);
    }

    public void getLanguagePackData() {
        getLanguagePackData(null);
    }

    /**
     * Fetches the language file of SessionState's selected language, keeps and stores it, then runs
     * onLoaded (when given) whether or not the fetch succeeded.
     */
    public void getLanguagePackData(Runnable onLoaded) {
        RetrofitController.INSTANCE.fetchLanguageFile(SessionState.getInstance().getSelectedLanguageCode(),
                new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        // On an error status or an empty body, the stored and current texts stay
                        // as they were.
                        if (response.isSuccessful() && response.body() != null) {
                            String json = response.body().toString();
                            // Saved under LANGUAGE_DATA, the key the constructor reads, so the
                            // next launch starts with this file.
                            saveLanguageData(AiMainApp.Companion.getInstance(), json);
                            setLanguageData(json);
                        }
                        // RetrofitController's callback executor posts this to the main thread, so
                        // onLoaded may update views.
                        if (onLoaded != null) onLoaded.run();
                    }

                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        if (onLoaded != null) onLoaded.run();
                    }
                });
    }
}

/*
 * Opens the application's configured post-editing activity with a PostDraft serialised as JSON
 * under the "draft" extra, and reads the "draft" and "clazz" extras back from an intent. If the
 * draft cannot be serialised, no activity is started.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

public class PostNewActivityBaseFactory {

    public static void startActitity(Context context, ZhiyueApplication application, PostDraft postDraft) {

        Intent newIntent = new Intent(context, application.getPostNewActivity());
        try {
            String draftJson = JsonWriter.writeValue(postDraft);
            newIntent.putExtra("draft", draftJson);
        } catch (JsonFormaterException e) {
            // Nulling the intent is what suppresses the start below; the failure itself is not
            // reported.
            newIntent = null;
        }

        if (newIntent != null) {
            context.startActivity(newIntent);
        }
    }

    public static String getDraft(Intent intent) {
        return intent.getStringExtra("draft");
    }

    public static String getClazz(Intent intent) {
        // The "clazz" extra is written by SplashActivityFactory.buildIntentFromDraft with the
        // draft's class name.
        return intent.getStringExtra("clazz");
    }
}

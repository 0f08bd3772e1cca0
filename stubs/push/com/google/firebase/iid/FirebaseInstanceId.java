// Stand-in for Firebase's FirebaseInstanceId (the Firebase servers are not here): the token is a
// random one, made once for this installation and kept in its preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Null until FirebaseApp.initializeApp has run in this process. */
    public String getToken() {
        Context context = FirebaseApp.getContext();
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = pref.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString("token", token).commit();
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(new InstanceIdResult(getToken()));
    }
}

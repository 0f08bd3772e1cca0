// Stand-in for Firebase's FirebaseApp (the Firebase servers are not here): it keeps the
// application context that FirebaseInstanceId stores its token under.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    static Context sContext;

    public static FirebaseApp initializeApp(Context context) {
        sContext = context.getApplicationContext();
        return new FirebaseApp();
    }

    public static Context getContext() {
        return sContext;
    }
}

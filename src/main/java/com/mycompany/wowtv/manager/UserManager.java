/*
 * Holds the signed-in user's id and access token in a single lazily created instance. The User
 * object is stored as JSON in a private preferences file and reloaded when the instance is built.
 * setUser updates the cached user and writes it immediately. getAccessToken returns an empty
 * string when no user is stored.
 */
package com.mycompany.wowtv.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mycompany.wowtv.model.User;

public class UserManager {

    private static final String TAG = "UserManager";

    //singleton Instance
    private static volatile UserManager INSTANCE =  null ;
    private static final String USER_VALUE = "user_value";
    private final SharedPreferences userPreferences;

    private final Gson gson;

    private User user;

    // private so it can't be instantiated from outside
    private UserManager(Context context){

        gson = new GsonBuilder().create();
        userPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Empty or unparsable stored JSON gives null here, so user stays null until setUser is
        // first called.
        user = reloadUser();
    }

    public static UserManager getInstance(Context context){
        if (null == INSTANCE) {
            synchronized (UserManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new UserManager(context);
                }
            }
        }
        return INSTANCE;
    }

    private void saveUser(User user) {
        SharedPreferences.Editor editor = userPreferences.edit();

        //Store user as json in sp
        String user_string = gson.toJson(user);
        editor.putString(USER_VALUE, user_string);
        editor.apply();
    }

    private User reloadUser() {
        try{
            return gson.fromJson(userPreferences.getString(USER_VALUE, ""), User.class);
        }catch (JsonSyntaxException e){
            return null;
        }
    }

    public User getUser(){
        return user;
    }

    public void setUser(String id, String accessToken){

        // The existing User object is reused, so any other state it holds is kept. A new User is
        // created only when none exists yet.
        if (user == null){
            user = new User();
        }

        user.setId(id);
        user.setAccessToken(accessToken);
        this.saveUser(user);
    }

    public String getAccessToken(){
        try {
            // With no user, getUser() returns null and this call throws. The catch turns that into
            // "".
            return getUser().getAccessToken();
        } catch (Exception e) {
            return "";
        }
    }
}

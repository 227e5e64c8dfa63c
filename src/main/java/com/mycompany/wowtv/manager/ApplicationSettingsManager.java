/*
 * Keeps app-wide settings (selected category, account info, country code and device registration
 * code) in memory and mirrors each one as JSON in a private SharedPreferences file. The single
 * instance is created lazily through getInstance, and its constructor reads all four values once.
 * After that, getters return the in-memory copies, while setters update memory first and then
 * queue a write. Values that are missing or cannot be parsed load as null. The category id and
 * name helpers return null instead of throwing when no category is stored.
 */
package com.mycompany.wowtv.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mycompany.wowtv.model.Client;
import com.mycompany.wowtv.model.SelectedCategory;

public class ApplicationSettingsManager {

    private static final String TAG = "ApplicationSettingsManager";

    private static final String APP_SETTINGS_VALUE = "application_settings";
    private static final String USERACCOUNT_INFO_VALUE = "useraccount_info";
    private final SharedPreferences userPreferences;
    /**
     * volatile ensures that a thread seeing a non-null reference in the unlocked first check also
     * sees the fully built object.
     */
    private static volatile ApplicationSettingsManager INSTANCE =  null ;
    private static final String COUNTRY_CODE_VALUE = "country_code";
    private static final String DEVREG_CODE_VALUE = "devreg_code";

    private final Gson gson;

    private SelectedCategory mSelectedCategory;
    private Client mUseraccountInfo;
    private String mCountryCode;
    private String mDevRegCode;

    private ApplicationSettingsManager(Context context){
        gson = new GsonBuilder().create();
        // The file is named after TAG, so all four settings share one preferences file, separate
        // from UserManager's.
        userPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        /// Load data from sp
        mSelectedCategory = reloadSelectedCategory();
        mUseraccountInfo = reloadUseraccountInfo();
        mCountryCode = reloadCountryCode();
        mDevRegCode = reloadDevRegCode();
    }

    /**
     * Double-checked locking means the lock is taken only while no instance exists yet. Only the
     * first call's context is used, and contexts passed on later calls are ignored.
     */
    public static ApplicationSettingsManager getInstance(Context context){
        if (null == INSTANCE) {
            synchronized (ApplicationSettingsManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new ApplicationSettingsManager(context);
                }
            }
        }
        return INSTANCE;
    }

    private SelectedCategory reloadSelectedCategory() {
        try{
            // A missing key yields "", which Gson parses to null, so the first launch loads null.
            // A malformed stored value throws JsonSyntaxException and is also turned into null.
            return gson.fromJson(userPreferences.getString(APP_SETTINGS_VALUE, ""), SelectedCategory.class);
        }catch (JsonSyntaxException e){
            return null;
        }
    }

    private Client reloadUseraccountInfo() {
        try{
            return gson.fromJson(userPreferences.getString(USERACCOUNT_INFO_VALUE, ""), Client.class);
        }catch (JsonSyntaxException e){
            return null;
        }
    }

    private String reloadCountryCode() {
        try{
            return gson.fromJson(userPreferences.getString(COUNTRY_CODE_VALUE, ""), String.class);
        }catch (JsonSyntaxException e){
            return null;
        }
    }

    private String reloadDevRegCode() {
        try{
            return gson.fromJson(userPreferences.getString(DEVREG_CODE_VALUE, ""), String.class);
        }catch (JsonSyntaxException e){
            return null;
        }
    }

    public SelectedCategory getSelectedCategory() {
        return mSelectedCategory;
    }

    public void setSelectedCategory(SelectedCategory mSelectedCategory) {
        this.mSelectedCategory = mSelectedCategory;
        // apply() writes asynchronously, and the field is set first so getters see the new value
        // at once. Passing null stores the JSON text null, which reloads as null.
        userPreferences.edit().putString(APP_SETTINGS_VALUE, gson.toJson(mSelectedCategory)).apply();
    }

    public Client getUseraccountInfo() {
        return mUseraccountInfo;
    }

    public void setUseraccountInfo(Client mUseraccountInfo) {
        this.mUseraccountInfo = mUseraccountInfo;
        userPreferences.edit().putString(USERACCOUNT_INFO_VALUE, gson.toJson(mUseraccountInfo)).apply();
    }

    public String getCategoryId() {
        // Both levels are checked, so a missing category and a category with no selected entry
        // both give null.
        if (this.getSelectedCategory() == null || this.getSelectedCategory().getSelectedCat() == null) {
            return null;
        }
        return this.getSelectedCategory().getSelectedCat().getCatId();
    }

    public String getCategoryName() {
        if (this.getSelectedCategory() == null || this.getSelectedCategory().getSelectedCat() == null) {
            return null;
        }
        return this.getSelectedCategory().getSelectedCat().getCatName();
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
        // Strings are stored JSON-encoded, so ab is saved with its surrounding quotes. That is why
        // reloadCountryCode decodes the value through Gson instead of reading it raw.
        userPreferences.edit().putString(COUNTRY_CODE_VALUE, gson.toJson(mCountryCode)).apply();
    }

    public String getDevRegCode() {
        return mDevRegCode;
    }

    public void setDevRegCode(String mDevRegCode) {
        this.mDevRegCode = mDevRegCode;
        userPreferences.edit().putString(DEVREG_CODE_VALUE, gson.toJson(mDevRegCode)).apply();
    }
}

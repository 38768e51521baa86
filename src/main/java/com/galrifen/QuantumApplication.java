/*
 * Stores the application context in a static field once onCreate runs, then uses it to save, read
 * and apply the UI language. setLanguage writes an int code to a private preferences file.
 * getLanguage reads that code back, and when none is stored it maps the device locale to one of
 * three codes. setLangudge reads the same stored code and pushes the matching Locale into the
 * given context's resources, and it changes nothing until a code has been stored.
 */
package com.galrifen;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.galrifen.data.ConstantClass;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class QuantumApplication extends com.galrifen.data.QuantumApplication {
    /**
     * Assigned only in onCreate. Before that getQuantumContext returns null and the other static
     * methods throw NullPointerException.
     */
    private volatile static Context context;
    /**
     * Name of the private preferences file that setLanguage, getLanguage and setLangudge all open;
     * langInt is the key of the int code inside it.
     */
    private final static String Config="language";
    private final static String langInt="langInt";

    /**
     * Stored language codes; 0, 1 and 2 are the only values getLanguage derives and the only ones
     * setLangudge turns into a locale.
     */
    public final static int English=0;
    public final static int Korean=1;
    public final static int Thailand=2;
    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
    }
    @Retention(RetentionPolicy.SOURCE)
    @interface LanguageType{};


    public static Context getQuantumContext(){
        return context;
    }
    /**
     * commit writes synchronously, so the code is on disk before the call returns; the class-level
     * lock keeps concurrent setters from interleaving.
     */
    public static synchronized void setLanguage(int language){
        SharedPreferences sharedPreferences=context.getSharedPreferences(Config,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
            if(editor!=null){
                editor.putInt(langInt,language);
                editor.commit();
            }
    }
    public static int getLanguage() {
        Configuration phoneConfig = context.getResources().getConfiguration();
        SharedPreferences sharedPreferences=context.getSharedPreferences(Config,Context.MODE_PRIVATE);
        // -1 means nothing stored yet; because setLanguage accepts any int, an explicitly stored
        // -1 also reads as unset.
        int setLanguage=sharedPreferences.getInt(langInt,-1);
        if (setLanguage==-1){
            String lang=phoneConfig.locale.getLanguage();
            ConstantClass.printForLog(context.getClass(),"getLanguage="+lang);
            // For example, a device language of "th" yields 2, and "en", "fr" or any other tag
            // falls to English (0); this derived value is returned but not saved.
            switch (lang){
                case "ko":
                    setLanguage=Korean;
                    break;
                case "th":
                    setLanguage=Thailand;
                    break;
                default:
                    setLanguage=English;
                    break;
            }
        }
        return setLanguage;
    }
    /**
     * Unlike getLanguage, this does nothing when no code is stored, so the device locale stays in
     * effect.
     */
    public static void setLangudge(Context cc){

        Configuration phoneConfig = cc.getResources().getConfiguration();
        // appConfig comes from the application context and feeds only the log line below.
        Configuration appConfig=context.getResources().getConfiguration();
        SharedPreferences sharedPreferences=cc.getSharedPreferences(Config,Context.MODE_PRIVATE);
        int setLanguage=sharedPreferences.getInt(langInt,-1);
        ConstantClass.printForLog("setLangudge","setLangudge phoneConfig="+phoneConfig.locale.getLanguage()+",appConfig= "+appConfig.locale.getLanguage()+",setLanguage="+setLanguage);
        if (setLanguage!=-1){
            Locale locale = null;
            switch (setLanguage){
                case English:
                    locale=new Locale("en");
                    break;
                case Korean:
                    locale=new Locale("ko");
                    break;
                case Thailand:
                    locale=new Locale("th");
                    break;
            }

            // Changes the JVM-wide default locale as well as cc's resources, so strings loaded
            // through cc afterwards use the chosen language.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            cc.getResources().updateConfiguration(config, cc.getResources().getDisplayMetrics());
        }
    }
}

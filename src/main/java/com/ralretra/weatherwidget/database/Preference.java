/*
 * Stores the user's saved addresses as one JSON array string in a private SharedPreferences file
 * and reads it back with Gson. Every change reads the whole stored list, edits it in memory and
 * then rewrites the whole list through saveDataBase.
 */
package com.ralretra.weatherwidget.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralretra.weatherwidget.models.Location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {

    public final static String PREFS_NAME  = "com.ralretra.weatherwidget.WEATHER_APP";
    public static final String WEATHER_LIST     = "WEATHER_LIST";

    /**
     * Replaces the stored list with the given one. commit() writes synchronously, so a read that
     * follows sees the new value.
     */
    public static void saveDataBase(Context context, List<Address> arrayAddres)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String json = gson.toJson(arrayAddres);

        editor.putString(WEATHER_LIST, json);
        editor.commit();
    }

    /**
     * Appends to the end, starting a new list when nothing has been stored yet.
     */
    public static void addDataBase(Context context,Address addressMode){

        List<Address> arrAndress = getAndress(context);

        if(arrAndress == null)
            arrAndress = new ArrayList<>();

        arrAndress.add(addressMode);
        saveDataBase(context, arrAndress);
    }

    /**
     * When nothing is stored this does nothing. An out-of-range position makes remove throw
     * IndexOutOfBoundsException before anything is saved.
     */
    public static void removeDataBase(Context context,int position){
        List<Address> arrAndres = getAndress(context);
        if(arrAndres != null){
            arrAndres.remove(position);
            saveDataBase(context, arrAndres);
        }
    }

    /**
     * Returns null, not an empty list, when the key has never been written.
     */
    public static ArrayList<Address> getAndress(Context context)
    {
        List<Address> arrayAndres = null;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings.contains(WEATHER_LIST))
        {
            String jsonAndress = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] addressItems = gson.fromJson(jsonAndress,
                    Address[].class);

             arrayAndres = Arrays.asList(addressItems);
            // Arrays.asList is fixed-size, so it is copied into an ArrayList so that addDataBase
            // and removeDataBase can add to and remove from the result.
            arrayAndres = new ArrayList<Address>(arrayAndres);
        }
        return (ArrayList<Address>) arrayAndres;
    }
}

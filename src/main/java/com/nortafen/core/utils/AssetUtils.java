/*
 * Reads a text file from the app's assets into one string through the AssetManager and a buffered
 * reader. It returns null when opening or reading fails.
 */
package com.nortafen.core.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetUtils {

    public static String readAsset (Context context, String fileName) {
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStreamReader inputStream = new InputStreamReader(assetManager.open(fileName));
            BufferedReader bufferedReader = new BufferedReader(inputStream);

            StringBuilder stringBuilder = new StringBuilder();
            String line;

            // Lines are appended with no separator, so a file holding the lines "a" and "b" comes
            // back as "ab".
            while ( ( line = bufferedReader.readLine() ) != null ) {
                stringBuilder.append( line );
            }

            inputStream.close();
            bufferedReader.close();
            return stringBuilder.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

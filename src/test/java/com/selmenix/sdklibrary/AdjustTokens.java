/*
 * Looks up the event token for an event name in the app's Adjust config asset, read through the
 * Robolectric application's assets. The file is opened fresh on every call.
 */
package com.selmenix.sdklibrary;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;

/** The event tokens of the shipped assets/rot3-adjust-conf.json. */
final class AdjustTokens {
    static String of(String eventName) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("rot3-adjust-conf.json"))) {
            // Entries are scanned in file order and the first matching event_name wins.
            for (JsonElement event : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("adjust_events")) {
                JsonObject entry = event.getAsJsonObject();
                if (entry.get("event_name").getAsString().equals(eventName)) {
                    return entry.get("event_token").getAsString();
                }
            }
        }
        // Reached only after every entry has been checked without a match; the reader is already
        // closed.
        throw new AssertionError("no token for " + eventName);
    }
}

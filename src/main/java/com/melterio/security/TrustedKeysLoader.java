/*
 * Builds a PinSet from the bundled trustedPublicKeys.json asset: an optional expiration date
 * becomes epoch milliseconds, and each pin-set entry's Base64 key is decoded and paired with its
 * digest. Any read, JSON or date-parse failure makes load return null.
 */
package com.melterio.security;

import android.content.Context;
import android.util.Base64;

import app.assets.AssetReader;
import security.pin.PinEntry;
import security.pin.PinSet;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrustedKeysLoader {

  private long parseExpiration(JSONObject jKeys) throws ParseException {
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String value;
    try {
      value = jKeys.getString("expiration");
    } catch (JSONException e) {
      // A missing expiration yields -1 rather than failing the whole load.
      return -1L;
    }
    // Parsed in the device's default time zone, so the result is local midnight of that day; a
    // malformed date throws ParseException.
    Date expire = dateFormat.parse(value);
    return expire.getTime();
  }

  private void parsePins(JSONObject jKeys, Set<PinEntry> target) throws JSONException {
    JSONArray array = jKeys.getJSONArray("pin-set");
    for (int i = 0; i < array.length(); i++) {
      JSONObject jEntry = array.getJSONObject(i);
      String keyStr = jEntry.getString("key");
      String digest = jEntry.getString("digest");
      byte[] key = decodeKey(keyStr);
      PinEntry pin = new PinEntry(digest, key);
      target.add(pin);
    }
  }

  private byte[] decodeKey(String rawKey) {
    return Base64.decode(rawKey, Base64.DEFAULT);
  }

  public PinSet load(Context context) {
    Set<PinEntry> publicKeys = new HashSet<PinEntry>();
    long expire;
    try {
      String rawJson = readKeysJson(context);
      JSONObject jKeys = new JSONObject(rawJson);
      expire = parseExpiration(jKeys);
      parsePins(jKeys, publicKeys);
    } catch (IOException | JSONException | ParseException e) {
      return null;
    }
    return new PinSet(publicKeys, expire);
  }

  String readKeysJson(Context context) throws IOException {
    String json;
    String filename = "trustedPublicKeys.json";
    json = AssetReader.readAsset(context, filename);
    return json;
  }


}

/*
 * Produces identifiers and simple string checks for the chat client. getOrCreateClientId and
 * getOrCreateMachineId each keep one id in their own private SharedPreferences file. Each reuses a
 * stored value of at least 23 characters; otherwise it generates a new one, saves it and returns
 * it. randomDigits supplies digit strings for the fallback paths, and the two predicates only
 * check the shape of a string.
 */
package app.chat3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IdUtils {

    /**
     * Accepts any non-blank string that contains "@", so "a@" passes; no other address syntax is
     * checked.
     */
    public static boolean isEmail(String email) {
        return email != null && email.trim().length() != 0 && email.contains("@");
    }


    /**
     * Trims the input before matching "[0-9]*", so " 123 " counts as numeric while "12a" and "-1"
     * do not; null or blank input returns false.
     */
    public static boolean isNumeric(String s) {
        try {
            if (s != null && s.trim().length() != 0) {
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher matcher = pattern.matcher(s.trim());
                return matcher.matches();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins two values below one billion and one below one hundred thousand with no zero padding,
     * so the length varies; for example 5, 123456789 and 42 give "512345678942".
     */
    public static String randomDigits() {
        StringBuilder digits = new StringBuilder();
        try {
            int i = (int) (Math.random() * 1000 * 1000 * 1000);
            int j = (int) (Math.random() * 1000 * 1000 * 1000);
            int k = (int) (Math.random() * 1000 * 100);
            digits.append(i).append(j).append(k);
            return digits.toString();
        } catch (Exception e) {
            digits = new StringBuilder();
            int i = (int) (Math.random() * 1000 * 1000 * 1000);
            int j = (int) (Math.random() * 1000 * 1000 * 1000);
            int k = (int) (Math.random() * 1000 * 100);
            digits.append(i).append(j).append(k);
            return digits.toString();
        }
    }

    /**
     * Reads the key "clientid" from the "XNclientid" file and returns the value when it has 23 or
     * more characters. Otherwise it takes the first 20 characters of a dashless UUID, adds a
     * prefix chosen by platform, stores the result with a synchronous commit and returns it.
     */
    public static String getOrCreateClientId(Context context, String token, int platform) {
        try {
            SharedPreferences prefs = null;
            String clientid = null;
            // With a null context, prefs stays null and the stored id reads as "". prefs.edit()
            // below then throws, so the catch branch supplies an id that is not saved.
            if (context != null) {
                prefs = context.getSharedPreferences("XNclientid", Context.MODE_PRIVATE);
                prefs.edit();
            }
            clientid = prefs == null ? "" : prefs.getString("clientid", "");
            if (clientid != null && clientid.length() >= 23)
                return clientid;

            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            if (uuid.length() < 23) {
                uuid = randomDigits();
            }
            // 20 characters plus a three-character prefix gives 23, which is exactly the reuse
            // threshold checked above.
            uuid = uuid.substring(0, 20);

            // 根据类型添加 AS_ 或 AA_ 前缀
            if (platform == 0)
                uuid = "AS_" + uuid;
            // Any other platform leaves 20 characters, which is below the 23 the reuse check
            // needs, so the id is rebuilt on every call.
            if (platform == 1)
                uuid = "AA_" + uuid;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("clientid", uuid != null ? uuid : "");
            editor.commit();

            return uuid;
        } catch (Exception e) {
            // Fallback id: up to 20 random digits with the same prefix rule. It is returned
            // without being stored, so a later call can produce a different one.
            String uuid = randomDigits();
            uuid = uuid.substring(0, Math.min(20, uuid.length()));

            // 根据类型添加 AS_ 或 AA_ 前缀
            if (platform == 0)
                uuid = "AS_" + uuid;
            if (platform == 1)
                uuid = "AA_" + uuid;
            return uuid;
        }
    }

    /**
     * Uses the same reuse rule as the client id, with the key "machineid" in the "XNmachineid"
     * file through PrefsHelper. A new id is "guest" followed by six random integers, and it is
     * saved before it is returned.
     */
    public static String getOrCreateMachineId(Context context, String token) {
        String machineid = "";
        PrefsHelper prefsHelper = null;
        try {
            prefsHelper = new PrefsHelper(context, "XNmachineid");
            String guestid = "";
            guestid = prefsHelper.prefs != null ? prefsHelper.prefs.getString("machineid", "") : "";
            if (guestid != null) {
                if (guestid.length() >= 23) {
                    return guestid;
                }
            }

            // The six draws fall below 1e9, 1e6, 1e3, 1e6, 1e9 and 1e6 and are not padded, so the
            // id is 11 to 44 characters long. An id shorter than 23 fails the reuse check and is
            // replaced on the next call.
            guestid = "guest";
            for (int i = 0; i < 1; i++) {
                int j = (int) (Math.random() * 1000 * 1000 * 1000);
                guestid += j;
                j = (int) (Math.random() * 1000 * 1000);
                guestid += j;
                j = (int) (Math.random() * 1000);
                guestid += j;
                j = (int) (Math.random() * 1000 * 1000);
                guestid += j;
                j = (int) (Math.random() * 1000 * 1000 * 1000);
                guestid += j;
                j = (int) (Math.random() * 1000 * 1000);
                guestid += j;
            }
            machineid = guestid;
            prefsHelper.saveString("machineid", machineid);
        } catch (Exception e) {
            e.printStackTrace();

            // Exceptions from reading or saving lead here; a new id is generated and saving is
            // attempted again.
            machineid = "guest";
            for (int i = 0; i < 1; i++) {
                int j = (int) (Math.random() * 1000 * 1000 * 1000);
                machineid += j;
                j = (int) (Math.random() * 1000 * 1000);
                machineid += j;
                j = (int) (Math.random() * 1000);
                machineid += j;
                j = (int) (Math.random() * 1000 * 1000);
                machineid += j;
                j = (int) (Math.random() * 1000 * 1000 * 1000);
                machineid += j;
                j = (int) (Math.random() * 1000 * 1000);
                machineid += j;
            }

            prefsHelper.saveString("machineid", machineid);
        }

        return machineid;
    }
}

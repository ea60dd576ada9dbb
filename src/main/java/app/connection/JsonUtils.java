/*
 * Static helpers over org.json that turn parse and lookup failures into null, -1, false or a
 * skipped entry instead of throwing. indexOfEntry is the matching core: hasMatchingEntry and
 * mergeBySender both find entries through it. mergeJsonArrays parses two strings and hands them to
 * mergeBySender keyed on the sender field. The size threshold and the field name come from
 * SocketModule.
 */
package app.connection;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 数据处理工具的封装集合。
 */
public class JsonUtils {

    /**
     * 从原始字符串解析 JSON 数组
     */
    public static JSONArray parseJsonArray(String s) {
        // A null string yields null without a parse, and malformed text also yields null.
        if (s == null) return null;
        JSONArray array = null;

        try {
            array = new JSONArray(s);
        } catch (JSONException e) { return null; }

        return array;
    }

    /**
     * 从原始字符串解析 JSON 对象（封装函数）
     */
    public static JSONObject parseJsonObject(String s) {
        JSONObject obj = null;

        try {
            obj = new JSONObject(s);
        } catch (JSONException e) { return null; }

        return obj;
    }

    /**
     * 如果 JSON 数组的数据项数目超过阈值，将从 from 开始的数据项拷贝到一个新的数组（遇到无法读取的项即停止）；
     * 数据项数目不超过阈值时直接返回原数组。
     */
    public static JSONArray copyArrayFrom(JSONArray src, int from) {
        int count = src.length();
        // Copying happens only above the threshold. With 60 entries and from 10, the result holds
        // entries 10 to 59. With 50 entries, the original array is returned and from is ignored.
        // Copying stops at the first entry that is not a JSON object.
        if (count > SocketModule.MAX_ITEMS) {
            JSONArray array = new JSONArray();
            for (int i = from; i < count; ++i) {
                try { array.put(src.getJSONObject(i)); }
                catch (JSONException e) { break; }
            }
            return array;
        } else { return src; }
    }

    /**
     * 在目标 JSON 数组中寻找与指定 JSON 数据匹配的项，返回数组索引。
     */
    public static int indexOfEntry(JSONArray array, JSONObject query, String key) {
        String queryValue = null;

        // With no key, the whole serialized object is compared. With a key, a missing value makes
        // getString throw and leaves queryValue null, which returns -1.
        if (key == null) queryValue = query.toString();
        else try {
            queryValue = query.getString(key);
        } catch (JSONException e) { }
        if (queryValue == null) return -1;
        queryValue = queryValue.trim();
        // A blank query never matches, so a sender of only spaces returns -1.
        if (queryValue.length() == 0) return -1;

        int count = array.length();
        for (int i = 0; i < count; ++i) {
            String entry = null;
            try {
                JSONObject entryJson = array.getJSONObject(i);
                entry = key == null ?
                    entryJson.toString() : entryJson.getString(key);
            } catch (JSONException e) { continue; }
            // Both sides are trimmed, so a query sender " a " matches an entry sender "a". Entries
            // that are not objects or lack the key are skipped.
            if (entry != null) entry = entry.trim();

            if (queryValue.equals(entry)) return i;
        }

        return -1;
    }

    /**
     * 根据消息的发送者执行 JSON 数据的合并。
     * <p> 发送者不在目标数组中的条目被追加到目标数组；merge 为 {@code true} 时，
     * 用输入条目的“sender”取值覆盖目标数组中匹配条目的“sender”取值。
     */
    public static JSONArray mergeBySender(JSONArray dest, JSONArray src, boolean merge) {
        if (dest == null) return src;
        if (src == null) return dest;

        int count = src.length();
        for (int i = 0; i < count; ++i) {
            JSONObject srcEntry = null;
            try {
                srcEntry = src.getJSONObject(i);

                // Entries without a sender make getString throw and are skipped by the empty
                // catch, as are entries that are not objects.
                if (srcEntry.getString(SocketModule.SENDER_KEY) == null) continue;

                int destIndex = indexOfEntry(dest, srcEntry, SocketModule.SENDER_KEY);
                // dest grows during the loop, so a sender repeated within src is appended once.
                // Merging src [{sender:b},{sender:b}] into [{sender:a}] yields
                // [{sender:a},{sender:b}], and dest is changed in place.
                if (destIndex < 0) { dest.put(srcEntry); }
                else if (merge == true) {
                    if (srcEntry.has(SocketModule.SENDER_KEY)) {
                        String sender = srcEntry.getString(SocketModule.SENDER_KEY);
                        dest.getJSONObject(destIndex).put(SocketModule.SENDER_KEY, sender);
                    }
                }
            } catch (JSONException e) {}
        }

        return dest;
    }

    /**
     * 从原始字符串解析数据并以“发送者”为键执行消息的合并。
     */
    public static String mergeJsonArrays(String destString, String srcString) {
        if (destString == null) return srcString;
        if (srcString == null) return destString;

        JSONArray dest = null, src = null;
        try {
            dest = new JSONArray(destString);
            src = new JSONArray(srcString);
        } catch (JSONException e) { return destString; }

        dest = mergeBySender(dest, src, true);
        return dest.toString();
    }

    /**
     * 检查两组数据之间是否存在给定键值相同的条目（键为 {@code null} 时比较整个条目）。
     */
    @Deprecated
    public static boolean hasMatchingEntry(String destString, String srcString, String key) {
        if (destString == null || srcString == null) return false;

        JSONArray dest = null, src = null;
        try { dest = new JSONArray(destString); }
        catch (JSONException e) { return false; }

        try { src = new JSONArray(srcString); }
        catch (JSONException e) { return false; }

        int count = src.length();
        for (int i = 0; i < count; ++i) {
            JSONObject entry = null;
            try { entry = src.getJSONObject(i); } catch (JSONException e) { continue; }

            // Returns true at the first src entry that has a match in dest.
            if (indexOfEntry(dest, entry, key) >= 0) return true;
        }

        return false;
    }

    /**
     * 从 JSON 数组中提取指定的字段
     */
    public static Set<String> extractValues(JSONArray src, String key) {
        // Entries that lack the key or are not objects are skipped, and the set collapses
        // duplicate values; a null array gives an empty set.
        Set<String> set = new HashSet<String>();

        if (src == null) return set;
        for (int i = 0; i < src.length(); ++i) {
            try {
                JSONObject entry = src.getJSONObject(i);
                set.add(key == null ?
                        entry.toString() : entry.getString(key));
            } catch (JSONException e) {}
        }

        return set;
    }

    /**
     * 统计集合中有多少项（如指定 subMark 则两侧加上 subMark）作为子串出现在给定字符串中。
     */
    public static int countMatches(Set<? extends String> items, String subMark, String text) {
        int count = 0;
        if (text == null || text.length() <= 0) return count;

        for (String s : items) {
            if (subMark != null) {
                // With subMark "|" and items {a, b}, the text "|a|c|" counts 1, because "|a|"
                // occurs and "|b|" does not. Each item counts at most once.
                s = subMark + s + subMark;
            }
            if (text.indexOf(s) >= 0) ++count;
        }

        return count;
    }

}

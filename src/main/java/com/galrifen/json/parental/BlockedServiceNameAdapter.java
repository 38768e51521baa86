/*
 * A custom Gson deserializer for the blocked-service names reply. It walks the nameList object,
 * where each key is a category and each value is an array of service-name strings. It builds an
 * ordered list of categories and a matching category-to-names map. Both come out in the order the
 * keys appear in the JSON, so category index i and the i-th map entry always refer to the same
 * category.
 */
package com.galrifen.json.parental;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the get_blocked_name reply, whose "nameList" object maps each category name to the
 * array of its service names. The category names are keys chosen by the router, so they are
 * collected in the order they arrive; the tabs and the delete map follow that order.
 */
public class BlockedServiceNameAdapter implements JsonDeserializer<BlockedServiceNameData> {

    @Override
    public BlockedServiceNameData deserialize(JsonElement json, Type typeOfT,
                                              JsonDeserializationContext context) throws JsonParseException {
        // The root element has to be a JSON object; any other type makes getAsJsonObject throw
        // before this check is reached.
        JsonElement names = json.getAsJsonObject().get("nameList");
        // A missing key or a non-object value, such as an array, is turned into a
        // JsonParseException so Gson reports a parse failure.
        if (names == null || !names.isJsonObject()) {
            throw new JsonParseException("no nameList");
        }
        List<String> category = new ArrayList<>();
        // LinkedHashMap keeps insertion order, so iterating the map gives categories in the same
        // order as the category list.
        Map<String, List<String>> nameMap = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : names.getAsJsonObject().entrySet()) {
            List<String> services = new ArrayList<>();
            // Each category value has to be an array. Any other type throws from getAsJsonArray
            // instead of being skipped.
            JsonArray array = entry.getValue().getAsJsonArray();
            for (JsonElement name : array) {
                // Each element is read as a string. For example, ["A","B"] gives the list [A, B],
                // and an empty array gives an empty list.
                services.add(name.getAsString());
            }
            // The key is added to both collections in the same step. For
            // {"Games":["A"],"Video":["B"]}, category becomes [Games, Video] and the map holds
            // Games=[A], Video=[B].
            category.add(entry.getKey());
            nameMap.put(entry.getKey(), services);
        }
        // An empty nameList object gets this far and yields an empty category list and an empty
        // map.
        return new BlockedServiceNameData(category, new BlockedServiceNameData.NameList(nameMap));
    }
}

/*
 * An immutable pair of an ordered category list and a category-to-service-names map, filled by the
 * custom deserializer rather than by field reflection. Both collections are held as the references
 * given, with no copy.
 */
package com.galrifen.json.parental;

import java.util.List;
import java.util.Map;

/**
 * Reply to get_blocked_name: the service categories in the router's order and, per category,
 * the names of the services that can be blocked. Built by BlockedServiceNameAdapter.
 */
public class BlockedServiceNameData {
    /**
     * The order matches the map's key order when built by the adapter, so an index here can be
     * used to pick the map entry.
     */
    private final List<String> category;
    private final NameList nameList;

    /**
     * Stores both references unchanged; later edits to the passed collections show through the
     * getters.
     */
    public BlockedServiceNameData(List<String> category, NameList nameList) {
        this.category = category;
        this.nameList = nameList;
    }

    public List<String> getCategory() {
        return category;
    }

    public NameList getNameList() {
        return nameList;
    }

    public static class NameList {
        private final Map<String, List<String>> nameMap;

        public NameList(Map<String, List<String>> nameMap) {
            this.nameMap = nameMap;
        }

        /**
         * Returns the held map itself, so callers can change it in place.
         */
        public Map<String, List<String>> getNameMap() {
            return nameMap;
        }

        /**
         * Returns the map's string form. For example, a map holding Games to [A, B] prints as
         * {Games=[A, B]}.
         */
        public String toStrings() {
            return nameMap.toString();
        }
    }
}

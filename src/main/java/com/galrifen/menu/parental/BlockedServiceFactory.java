/*
 * Static helpers that turn a category's list of service names into BlockedServiceDataSet rows and
 * turn rows back into a name-to-flag map. The two list builders keep the order of names given in
 * nameMap; the map builder does not keep row order.
 */
package com.galrifen.menu.parental;

import com.galrifen.menu.parental.dataset.BlockedServiceDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockedServiceFactory {
    private BlockedServiceFactory() {// can't be instantiated
        throw new UnsupportedOperationException("Don't init me");
    }

    /**
     * Every service of the category comes back unchecked; a category missing from nameMap gives an
     * empty list.
     */
    public static List<BlockedServiceDataSet> orderDefaultList(String category, Map<String, List<String>> nameMap) {

        List<BlockedServiceDataSet> list = new ArrayList<>();

        List<String> webs = nameMap.get(category);
        if (webs != null) {
            for (String web : webs) {
                list.add(new BlockedServiceDataSet(web, false));
            }
        }

        return list;
    }


    /**
     * Keeps only services that have a saved flag in blockedServices for the category, in nameMap
     * order. blockedServices must contain the category whenever nameMap does.
     */
    public static List<BlockedServiceDataSet> orderSettingList(String category, Map<String, List<String>> nameMap, Map<String, Map<String, Boolean>> blockedServices) {

        List<BlockedServiceDataSet> list = new ArrayList<>();

        // The data which have check state.
        List<String> webs = nameMap.get(category);
        if (webs != null) {
            Map<String, Boolean> settings = blockedServices.get(category);

            for (String web : webs) {
                Object setting = settings.get(web);
                if (setting != null) {
                    list.add(new BlockedServiceDataSet(web, (boolean) setting));
                }
            }
        }
        return list;
    }

    /**
     * A name listed twice keeps the flag of its later row.
     */
    public static Map<String, Boolean> getBlockedServiceData(List<BlockedServiceDataSet> blockedList) {
        Map<String, Boolean> blockedMap = new HashMap<>();
        for (BlockedServiceDataSet data : blockedList) {
            blockedMap.put(data.getName(), data.isEnable());
        }
        return blockedMap;
    }

}

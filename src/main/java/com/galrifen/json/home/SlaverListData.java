/*
 * A Gson data holder for the node-search reply: a list of found nodes, each with a model name and
 * a serial number and no setters.
 */
package com.galrifen.json.home;

import java.util.List;

/**
 * Reply to search_slave: the nodes found that can be added.
 */
public class SlaverListData {
    /**
     * Null when the reply has no slaverList key. An empty array gives an empty list.
     */
    private List<SlaverListBean> slaverList;

    public List<SlaverListBean> getSlaverList() {
        return slaverList;
    }

    public static class SlaverListBean {
        private String modelName;
        /**
         * The serial number is the only field that identifies a node, since model names can
         * repeat.
         */
        private String serialNum;

        public String getModelName() {
            return modelName;
        }

        public String getSerialNum() {
            return serialNum;
        }
    }
}

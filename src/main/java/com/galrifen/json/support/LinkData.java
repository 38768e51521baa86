/*
 * A Gson data holder for a support-document reply: a list of beans, each exposing one string
 * value.
 */
package com.galrifen.json.support;

import java.util.List;

/**
 * A legal/support document fetched over HTTPS: a list of documents whose value is HTML.
 */
public class LinkData {
    /**
     * Null if the reply has no docList key.
     */
    private List<docsListBean> docList;

    public List<docsListBean> getDocList() {
        return docList;
    }

    /**
     * The nested class name starts in lower case and is referenced that way in the list type.
     */
    public static class docsListBean {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
